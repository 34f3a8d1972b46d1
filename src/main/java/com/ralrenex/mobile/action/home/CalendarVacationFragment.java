/*
 * Shows a week pager above a vertical list of CalendarVacation items parsed from JSON for the
 * CA_VACATION behaviour. onViewReady creates the pager and the list, and onActivityCreated then
 * moves the pager, which depends on pager already being assigned. Clicking a day in the week
 * checks only that day, stores its time in timemillis and passes its month and day to
 * setCheckedDay. Updates replace or merge into datas, and the whole list goes to the adapter
 * without filtering.
 */
package com.ralrenex.mobile.action.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleto.okhttp.type.TypeToken;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.adapter.home.CalendarVacationAdapter;
import com.ralrenex.mobile.adapter.home.RecyclerViewPagerAdapter;
import com.ralrenex.mobile.entitys.CalendarDay;
import com.ralrenex.mobile.entitys.CalendarVacation;
import com.ralrenex.mobile.util.SocketManager;

import java.util.ArrayList;
import java.util.List;

public class CalendarVacationFragment extends CalendarAbsFragment {

    private CalendarVacationAdapter adapter;

    /**
     * The same list object is passed to the adapter at construction and again on each update.
     */
    private List<CalendarVacation> datas = new ArrayList<>();

    private ViewPager pager;
    /**
     * Starts at the current time and changes to the clicked day's time; read through
     * getTimemillis.
     */
    private long timemillis = System.currentTimeMillis();

    private final Gson gson = new Gson();
    private final TypeToken listType = new TypeToken<List<CalendarVacation>>(){};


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
        adapter = new CalendarVacationAdapter(datas);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on pager being assigned in onViewReady; opens the pager at page index 2.
        pager.setCurrentItem(2);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_calendar_vacation_layout;
    }

    @Override
    public boolean isEmptyByCalendarDatas() {
        // Reports true regardless of the contents of datas.
        return true;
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
                    // The adapter used here is the listener's parameter for the clicked week; each
                    // other day is unchecked, so one day stays selected.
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

    @Override
    public void onUpdateCalendarDatas(String jsonArray, boolean fresh, SocketManager.Behavior behavior) {
        // Only CA_VACATION updates are applied, matching the request code this fragment returns.
        if(behavior == SocketManager.Behavior.CA_VACATION) {
            List<CalendarVacation> list = gson.fromJson(jsonArray, listType.getType());
            if(fresh) {
                datas.clear();
                datas.addAll(list);
            } else {
                for(CalendarVacation data : list) {
                    // Equal entries, by equals, are overwritten at their index; unseen ones are
                    // each inserted at index 0, so new items a, b come out as b, a above the
                    // existing ones.
                    if(datas.contains(data)) {
                        int index = datas.indexOf(data);
                        datas.set(index, data);
                    } else {
                        datas.add(0, data);
                    }
                }
            }
            adapter.setNewData(datas);
            // An empty view is set only when none exists yet and the list is empty after the
            // update.
            if(adapter.getEmptyViewCount() == 0 && datas.isEmpty()) {
                adapter.setEmptyView(R.layout.fragment_calendar_vacation_empty);
            }
        }
    }

    @Override
    public String getRequestCode() {
        return SocketManager.Behavior.CA_VACATION.toString();
    }

    @Override
    public long getTimemillis() {
        return timemillis;
    }
}
