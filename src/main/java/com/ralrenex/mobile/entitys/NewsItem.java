package com.ralrenex.mobile.entitys;

import java.util.List;

/**
 * One news flash of the calendar feed (the EC004 reply's news list).
 */
public class NewsItem {
    public String id;
    /** Epoch milliseconds. */
    public long time;
    public String content;
    public boolean important;
    public List<String> images;
}
