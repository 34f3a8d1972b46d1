/*
 * Serves as a base for the calendar list adapters, giving subclasses an HH:mm formatter in the
 * default locale.
 */
package com.ralrenex.mobile.adapter.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class CalendarAbsAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    /**
     * CalendarDataAdapter formats publish times with this.
     */
    protected final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public CalendarAbsAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
