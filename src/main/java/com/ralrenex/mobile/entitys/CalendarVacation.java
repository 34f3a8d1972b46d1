package com.ralrenex.mobile.entitys;

import android.text.TextUtils;

/**
 * One market holiday of the calendar feed (EC001); equal ids are the same holiday.
 */
public class CalendarVacation {
    public String id;
    public String eventName;
    public String content;
    public String flagUrl;

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarVacation && TextUtils.equals(id, ((CalendarVacation) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
