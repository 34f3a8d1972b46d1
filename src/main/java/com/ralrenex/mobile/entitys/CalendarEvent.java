package com.ralrenex.mobile.entitys;

import android.text.TextUtils;

/**
 * One event of the calendar feed (EC002); equal ids are the same event.
 */
public class CalendarEvent {
    public String id;
    public int importance;
    public String time;
    public String eventName;
    public String content;
    public String flagUrl;

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarEvent && TextUtils.equals(id, ((CalendarEvent) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
