package com.ralrenex.mobile.entitys;

import android.text.TextUtils;

/**
 * One economic data release of the calendar feed (EC003). Two entries are the same release when
 * their ids are equal, so an update replaces the entry in place.
 */
public class CalendarData {
    public String id;
    /** 1 to 5 stars */
    public int importance;
    /** Epoch milliseconds. */
    public long publishTime;
    public String content;
    public String previousValue;
    public String forecastValue;
    public String actualValue;
    /** The actual value as a number, null while unpublished. */
    public Double value;
    public String effect;
    public String flagUrl;
    /** Country, as in R.array.calendar_filter_countrys. */
    public String label;

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarData && TextUtils.equals(id, ((CalendarData) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
