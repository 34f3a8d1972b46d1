/*
 * Builds a five-week strip of day cells around today and serves it as seven-day pages for a
 * ViewPager, while subclasses supply the data, request code and click handling. createWeekViews
 * fills the shared days list and wraps each seven-day slice in a horizontal RecyclerView with a
 * CalendarAdapter, so getWeekDays works only after it has run. The selection is a month and day
 * pair: buildDays sets it to today, setCheckedDay changes it, and the page change listener applies
 * it to each page as that page comes into view.
 */
package com.ralrenex.mobile.action.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.home.RecyclerViewPagerAdapter;
import com.ralrenex.mobile.entitys.CalendarDay;
import com.ralrenex.mobile.util.SocketManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class CalendarAbsFragment  extends BaseFragment {

    public abstract boolean isEmptyByCalendarDatas();
    public abstract BaseQuickAdapter.OnItemClickListener getOnItemClickListener();
    public abstract String getRequestCode();
    public abstract long getTimemillis();
    public abstract void onUpdateCalendarDatas(String datas, boolean pending, SocketManager.Behavior behavior);

    /**
     * Keyed by Calendar.DAY_OF_WEEK values, from SUNDAY (1) to SATURDAY (7), so bindDay can look
     * up a label directly from CalendarDay.dayOfWeek.
     */
    private final SparseArray<String> weekLabels = new SparseArray<>();
    private int checkedMonth;
    private int checkedDay;
    /**
     * Null until createWeekViews runs. Each CalendarAdapter's data is a subList view over this
     * list, so every page works on these same CalendarDay objects.
     */
    private List<CalendarDay> days;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeekLabels(context);
    }

    /**
     * Only stores the pair, so no cell changes until onPageSelected marks a page again. A later
     * buildDays call replaces both values with today.
     */
    public void setCheckedDay(int checkedMonth, int checkedDay) {
        this.checkedMonth = checkedMonth;
        this.checkedDay = checkedDay;
    }

    private void initWeekLabels(Context context) {
        Resources resources = context.getResources();
        weekLabels.put(Calendar.MONDAY, resources.getString(R.string.label_monday));
        weekLabels.put(Calendar.TUESDAY, resources.getString(R.string.label_tuesday));
        weekLabels.put(Calendar.WEDNESDAY, resources.getString(R.string.label_wednesday));
        weekLabels.put(Calendar.THURSDAY, resources.getString(R.string.label_thursday));
        weekLabels.put(Calendar.FRIDAY, resources.getString(R.string.label_friday));
        weekLabels.put(Calendar.SATURDAY, resources.getString(R.string.label_saturday));
        weekLabels.put(Calendar.SUNDAY, resources.getString(R.string.label_sunday));
    }

    /**
     * Walks one day at a time from the Sunday count weeks before the current week to the Saturday
     * count weeks after it, which gives (2 * count + 1) * 7 days. Each step adds one day to a time
     * that keeps today's time of day, and the month, day and weekday are read in GMT+8.
     */
    private List<CalendarDay> buildDays(int count) {
        List<CalendarDay> items = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Days passed since the start of the week (Sunday)
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Today's month and day of month become the selection. Checked cells are matched on
        // both, since a day of month recurs within the 35 days.
        checkedMonth = calendar.get(Calendar.MONTH) + 1;
        checkedDay = day;
        final long unit = 86400000L; // one day in milliseconds
        final long today = System.currentTimeMillis();
        final long range = count * 7 * unit;
        // Example: on a Wednesday week is 3, so start is 17 days before today, a Sunday, and end
        // is 18 days after today. The loop then runs exactly 35 times, because end - start is 35
        // units.
        long start = today - range - week * unit;
        long end = today + range + (7 - week) * unit;
        long time = start;
        while (time < end) {
            calendar.setTimeInMillis(time);
            int mon = calendar.get(Calendar.MONTH) + 1;
            int mday = calendar.get(Calendar.DAY_OF_MONTH);
            int wday = calendar.get(Calendar.DAY_OF_WEEK);
            CalendarDay item = new CalendarDay();
            item.dayOfWeek = wday;
            item.month = mon;
            item.day = mday;
            item.timemillis = time;
            // Each seven-day slice starts on a Sunday, so the month label appears on the first
            // cell of every row.
            item.monthVisible = wday == Calendar.SUNDAY;
            item.checked = mon == checkedMonth && mday == checkedDay;
            items.add(item);
            time += unit;
        }
        return items;
    }

    /**
     * pos ranges from 0 to 4 for the five rows that buildDays(2) produces. A larger pos makes
     * subList throw IndexOutOfBoundsException.
     */
    protected List<CalendarDay> getWeekDays(int pos) {
        int offset = pos * 7;
        return days.subList(offset, offset + 7);
    }

    /**
     * Each time a page is selected, every cell on that page has its checked flag recomputed from
     * checkedMonth and checkedDay, and the page is redrawn. A page is skipped unless the pager
     * adapter is a RecyclerViewPagerAdapter and the list's adapter is a CalendarAdapter.
     */
    public void setOnCalendarPagerChangeListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter instanceof RecyclerViewPagerAdapter) {
                    RecyclerView recyclerView = ((RecyclerViewPagerAdapter) adapter).getViewByPosition(position);
                    RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                    if (recyclerAdapter instanceof CalendarAdapter) {
                        CalendarAdapter calendarAdapter = (CalendarAdapter) recyclerAdapter;
                        for (CalendarDay entity : (List<CalendarDay>) calendarAdapter.getData()) {
                            // The flag is assigned rather than only set to true, so a cell that
                            // was checked before is cleared once the selection has moved.
                            entity.checked = entity.month == checkedMonth && entity.day == checkedDay;
                        }
                        calendarAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Rebuilds days on every call and creates one RecyclerView per seven-day slice, each wired to
     * the subclass's click listener. The views are in the same order as the positions that
     * getWeekDays uses.
     */
    protected ArrayList<RecyclerView> createWeekViews() {
        ArrayList<RecyclerView> views = new ArrayList<>();
        days = buildDays(2);
        for(int i = 0, total = days.size(); i < total; i += 7) {
            RecyclerView recyclerView = new RecyclerView(context);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // i + 7 never goes past days.size(), because buildDays returns a whole number of
            // weeks.
            CalendarAdapter cellAdapter = new CalendarAdapter(days.subList(i, i + 7));
            cellAdapter.setOnItemClickListener(getOnItemClickListener());
            recyclerView.setAdapter(cellAdapter);
            views.add(recyclerView);
        }
        return views;
    }

    /**
     * Adds a fixed top inset of topSpace pixels above every item.
     */
    public class TopSpaceDecoration extends RecyclerView.ItemDecoration {

        private int topSpace = 0;

        public TopSpaceDecoration(int topSpace) {
            this.topSpace = topSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topSpace;
        }
    }

    /**
     * The calendar is created once when the adapter is built and is never updated. As a result,
     * today in bindDay is the day of month at creation in GMT+8, and only the day of month is
     * compared.
     */
    protected class CalendarAdapter extends BaseQuickAdapter {
        private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        public CalendarAdapter(List<CalendarDay> datas) {
            super(R.layout.view_calendar_item, datas);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            CalendarDay entity = (CalendarDay) item;
            bindDay(baseViewHolder, entity);
        }

        protected void bindDay(BaseViewHolder holder, CalendarDay entity) {
            Resources resources = mContext.getResources();
            int displayWidth = resources.getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Seven cells share the screen width. For example, 1080 px gives 154 px cells, because
            // integer division drops the remainder.
            layoutParams.width = displayWidth / 7;
            holder.itemView.setLayoutParams(layoutParams);
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            // The checked state comes first: a checked cell gets white text on the gradient
            // background, otherwise today gets the gray round background, and any other cell is
            // transparent. The week label uses the accent color only when the cell is both checked
            // and today.
            int textColor = resources.getColor(entity.checked ? R.color.white : R.color.color_gray_light_content_text);
            String label = entity.day == today ? resources.getString(R.string.label_today) : weekLabels.get(entity.dayOfWeek);
            int res = entity.checked ? R.drawable.bg_round_gradual : (entity.day == today ? R.drawable.bg_round_gray : R.drawable.transparent);
            int weekColor = resources.getColor(entity.checked & entity.day == today ? R.color.colorAccent : R.color.color_gray_light_content_text);
            // Weekend cells then override both colors with the same black text color, whether or
            // not they are checked or today.
            if (entity.dayOfWeek == Calendar.SUNDAY || entity.dayOfWeek == Calendar.SATURDAY) {
                textColor = resources.getColor(R.color.color_black_bottom_text);
                weekColor = textColor;
            }
            holder.setText(R.id.text_calendar_month, resources.getString(R.string.format_month, entity.month))
                    .setVisible(R.id.text_calendar_month, entity.monthVisible)
                    .setText(R.id.text_calendar_day, String.valueOf(entity.day))
                    .setTextColor(R.id.text_calendar_day, textColor)
                    .setBackgroundRes(R.id.text_calendar_day, res)
                    .setText(R.id.text_calendar_week, label)
                    .setTextColor(R.id.text_calendar_week, weekColor);
        }
    }
}
