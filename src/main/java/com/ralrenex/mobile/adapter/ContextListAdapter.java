/*
 * Base for ListView-style adapters over a list supplied by the caller. The framework's getView is
 * forwarded to an abstract four-argument getView, which also receives the stored context and the
 * whole list. Count and item lookups read that list directly, and each row's position doubles as
 * its id.
 */
package com.ralrenex.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ContextListAdapter<T> extends BaseAdapter {
    private List<T> items;
    private final Context context;

    public ContextListAdapter(Context context, List<T> items){
        super();

        this.context = context;
        this.items = items;
    }

    public Context getContext(){
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getView(context, view, position, items);
    }

    public abstract View getView(Context context, View view, int position, List<T> items);


    public List<T> getObjs() {
        return items;
    }


    public void  onResetDatas(List<T> items) {
        // Only the reference is swapped; later changes the caller makes to the new list show up
        // here after the next notify.
        this.items  = items;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the list instance held by the adapter and does nothing when that list is null.
     */
    public void addNewData(final T t) {
        if (items != null) {
            items.add(t);
            notifyDataSetChanged();
        }
    }
}
