package com.ralrenex.mobile.entitys;

/**
 * One cell of the calendar week strip.
 */
public class CalendarDay {
    /** Calendar.DAY_OF_WEEK */
    public int dayOfWeek;
    /** 1 to 12 */
    public int month;
    /** Day of month */
    public int day;
    public long timemillis;
    public boolean monthVisible;
    public boolean checked;
}
