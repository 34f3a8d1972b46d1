/*
 * Shows a week pager above a vertical list of CalendarData items that arrive as JSON for the
 * CA_DATA behaviour. The items are merged into datas, then narrowed by the current filter before
 * they reach the adapter. onViewReady builds both views, and onActivityCreated then moves the
 * pager, so it relies on pager already being set. Clicking a day in the current week marks that
 * day checked, stores its time in timemillis and passes its month and day to setCheckedDay. The
 * filter settings are kept in fields, so each data update re-applies the last filter chosen.
 */
package com.ralrenex.mobile.action.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evleto.okhttp.type.TypeToken;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.adapter.home.CalendarDataAdapter;
import com.ralrenex.mobile.adapter.home.RecyclerViewPagerAdapter;
import com.ralrenex.mobile.entitys.CalendarData;
import com.ralrenex.mobile.entitys.CalendarDay;
import com.ralrenex.mobile.util.SocketManager;

import java.util.ArrayList;
import java.util.List;

public class CalendarDataFragment extends CalendarAbsFragment {

    /**
     * Full unfiltered list; the adapter shows either this list itself or a filtered copy of it.
     */
    private List<CalendarData> datas = new ArrayList<>();
    private CalendarDataAdapter adapter;
    private ViewPager pager;
    /**
     * Time of the selected day; it holds the current time until a day is clicked, and
     * getTimemillis returns it.
     */
    private long timemillis = System.currentTimeMillis();
    private boolean filterEnabled = false;
    /**
     * 0 means no type filter; 1 and 2 match the type computed in onFilterCalendarDatas.
     */
    private int filterType = 0;

    /**
     * Null until the first filter call; a null label passed in is replaced by the "all" label.
     */
    private String filterLabel;
    private final Gson gson = new Gson();
    private final TypeToken listType = new TypeToken<List<CalendarData>>(){};

    @Override
    protected void onViewReady(View v) {

        pager = (ViewPager) v.findViewById(R.id.calendar_page_container);
        ArrayList<RecyclerView> weekViews = createWeekViews();
        RecyclerViewPagerAdapter pagerAdapter = new RecyclerViewPagerAdapter(weekViews);
        pager.setAdapter(pagerAdapter);
        setOnCalendarPagerChangeListener(pager);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        int dp_6 = getResources().getDimensionPixelSize(R.dimen.dp_6);
        recyclerView.addItemDecoration(new TopSpaceDecoration(dp_6));
        adapter = new CalendarDataAdapter(datas);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs pager from onViewReady; opens the pager at page index 2.
        pager.setCurrentItem(2);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_calendar_data_layout;
    }

    @Override
    public boolean isEmptyByCalendarDatas() {
        return datas.isEmpty();
    }

    @Override
    public BaseQuickAdapter.OnItemClickListener getOnItemClickListener() {
        return new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int pagerIndex =pager.getCurrentItem();
                List<CalendarDay> calendars = getWeekDays(pagerIndex);
                int size = calendars.size();
                for(int i = 0; i < size; i++) {
                    CalendarDay day = calendars.get(i);
                    // Inside this listener, adapter is the week adapter passed in, not the list
                    // adapter field; only the day at position ends up checked, and every other day
                    // is cleared.
                    boolean checked = i == position;
                    if(checked) {
                        timemillis = day.timemillis;
                        setCheckedDay(day.month, day.day);
                    }
                    day.checked = checked;
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    public void onFilterCalendarDatas(boolean filterEnabled, int filterType, String filterLabel) {
        String allLabel = getResources().getString(R.string.label_all);
        this.filterEnabled = filterEnabled;
        this.filterType = filterType;
        if(filterLabel == null) {
            filterLabel = allLabel;
        }
        this.filterLabel = filterLabel;
        // With no importance filter, no type filter and an empty or "all" label, datas itself is
        // shown unfiltered and no empty view is set.
        if(!filterEnabled && filterType == 0 && (TextUtils.isEmpty(filterLabel) || TextUtils.equals(filterLabel, allLabel))) {
            adapter.setNewData(datas);
        } else {
            // Items that fail any check are removed from a copy, so datas stays whole. Example: an
            // item with importance 2 is dropped when filterEnabled is true.
            List<CalendarData> list = new ArrayList<>(datas);
            for(CalendarData data : datas) {
                if(filterEnabled) {
                    if(data.importance < 3) {
                        list.remove(data);
                    }
                }
                // A non-null, non-zero value gives type 1 and null or 0 gives type 2, so a value
                // of 5 is dropped when filterType is 2.
                int type = (data.value != null && data.value != 0) ? 1 : 2;
                if(filterType > 0) {
                    if(filterType != type) {
                        list.remove(data);
                    }
                }
                if(!TextUtils.isEmpty(filterLabel) && !TextUtils.equals(allLabel, filterLabel)) {
                    if(!TextUtils.equals(data.label, filterLabel)) {
                        list.remove(data);
                    }
                }
            }
            // The empty view is set only on the filtered path and only when nothing passed the
            // filter.
            if(list.isEmpty()) {
                adapter.setEmptyView(R.layout.fragment_calendar_data_empty);
            }
            adapter.setNewData(list);
        }
    }

    @Override
    public void onUpdateCalendarDatas(String jsonArray, boolean fresh, SocketManager.Behavior behavior) {
        if(behavior == SocketManager.Behavior.CA_DATA) {
            List<CalendarData> list = gson.fromJson(jsonArray, listType.getType());
            if(fresh) {
                datas.clear();
                datas.addAll(list);
            } else {
                for(CalendarData data : list) {
                    // Equal items, as defined by equals, replace the old entry in place; each new
                    // item goes to index 0, so new items a, b end up as b, a ahead of the old
                    // items.
                    if(datas.contains(data)) {
                        int index = datas.indexOf(data);
                        datas.set(index, data);
                    } else {
                        datas.add(0, data);
                    }
                }
            }
            // Re-applies the stored filter, so the shown list reflects the current filter
            // settings.
            onFilterCalendarDatas(filterEnabled, filterType, filterLabel);
        }
    }

    @Override
    public String getRequestCode() {
        return SocketManager.Behavior.CA_DATA.toString();
    }

    @Override
    public long getTimemillis() {
        return timemillis;
    }
}
