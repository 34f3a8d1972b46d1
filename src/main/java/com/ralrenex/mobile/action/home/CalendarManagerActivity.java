/*
 * Hosts three calendar tab pages in a ViewPager under a tab strip and feeds the visible page from
 * one WebSocket that stays open from onCreate to onDestroy. Requests are sent only from the
 * heartbeat callback. After the server signals through onRequestNewDatas, each heartbeat reads the
 * request code and time of the visible CalendarAbsFragment and sends a request when either has
 * changed. Every incoming message goes to the page that is visible at that moment. A side popup,
 * built lazily, holds filter settings that the affirm button hands to the data tab.
 */
package com.ralrenex.mobile.action.home;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cunoraz.gifview.library.GifView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.SocketManager;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.WebSocket;
import okhttp3.Request;

public class CalendarManagerActivity extends BaseImmersiveActivity {

    private ViewPager viewPager;
    private GifView loadingView;
    private AnimHelper animHelper;
    private ImageView filterIcon;
    private PopupWindow filterWindow;
    private SocketManager socketManager;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Set only by CountryFilterAdapter.setSelectedItem, so it stays null until a country is
     * clicked or reset is pressed.
     */
    private String selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_calendar_manager_layout);
        mImmersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).init();
        socketManager = SocketManager.newInstance();
        animHelper = new AnimHelper(this);
        connectSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketManager.closeSocket();
        // filterWindow exists only if the popup was ever opened. Dismissing it here keeps it from
        // staying shown over a destroyed activity.
        if (filterWindow != null) filterWindow.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        socketManager.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        socketManager.onStop();
    }

    /**
     * Closes any earlier connection before opening a new one. The listener below holds its own
     * state, so each call to connectSocket starts with no request recorded.
     */
    private void connectSocket() {
        socketManager.closeSocket();
        Request request = socketManager.createConnection(SocketManager.CALENDAR_SOCKET_URL);
        socketManager.newSocketConnection(request, new SocketManager.SocketListener() {

            // True from the server's onRequestNewDatas signal until a failure. Heartbeats send
            // nothing while it is false.
            private boolean pageConnected = false;
            // With timemillis, holds the code and time of the last request sent. Every heartbeat
            // compares against them so that an unchanged page is not asked again.
            private String requestCode = "";
            private long timemillis = 0;
            // True from the moment a request is sent until the next message reaches a calendar
            // page. The page therefore gets true with the first message after its request and
            // false after that.
            private boolean dataPending = false;

            @Override
            public void onHandleFailure(int code, String responseString) {
                pageConnected = false;
                // A new connection asks again for the visible page's data.
                requestCode = "";
            }

            @Override
            public void onHandleMessage(final String responseString, final SocketManager.Behavior behavior, final boolean pushed) {
                // Hides the loading animation when the first message of any kind arrives.
                if (loadingView.getVisibility() == View.VISIBLE)
                    loadingView.setVisibility(View.GONE);
                // Routes by the page shown now, not by the page that made the request. The
                // behavior and the pending flag are passed along with the raw string, and pushed
                // is not used.
                Fragment fragment = pagerAdapter.getPage(viewPager.getCurrentItem());
                if (fragment instanceof CalendarAbsFragment) {
                    ((CalendarAbsFragment) fragment).onUpdateCalendarDatas(responseString, dataPending, behavior);
                    // Cleared only after a calendar page has received it. A message that arrives
                    // while getPage returns no calendar page leaves the flag set.
                    dataPending = false;
                }
            }

            @Override
            public void onHeartbeat(WebSocket webSocket) {
                if (pageConnected) {
                    Fragment fragment = pagerAdapter.getPage(viewPager.getCurrentItem());
                    if (fragment instanceof CalendarAbsFragment) {
                        CalendarAbsFragment page = (CalendarAbsFragment) fragment;
                        final String code = page.getRequestCode();
                        final long millis = page.getTimemillis();
                        // Sends only on a change. If the visible page reports the same code and
                        // time as the last request, nothing goes out, so there is one request per
                        // change rather than one per heartbeat.
                        if (!TextUtils.equals(code, requestCode) || timemillis != millis) {
                            dataPending = true;
                            // The JSON is built by string concatenation, with the code as a string
                            // and the time as a bare number under data.date.
                            String sendString = "{\"code\":\"" + code + "\",\"data\":{\"date\":" + millis + "}}";
                            webSocket.send(sendString);
                            requestCode = code;
                            timemillis = millis;
                        }
                    }
                }
            }

            @Override
            public void onRequestNewDatas(WebSocket webSocket, String responseString) {
                pageConnected = true;
            }
        });
    }

    @Override
    protected void setupViews() {
        // The tab order fixes the page positions: 0 is CalendarDataFragment, the only page the
        // filter applies to, 1 is CalendarEventFragment and 2 is CalendarVacationFragment.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.navigation_tab_calendar_data, CalendarDataFragment.class)
                        .add(R.string.navigation_tab_calendar_event, CalendarEventFragment.class)
                        .add(R.string.navigation_tab_calendar_vacation, CalendarVacationFragment.class)
                        .create());

        viewPager = findViewById(R.id.clendar_views_container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        SmartTabLayout viewPagerTab = findViewById(R.id.tabs);
        viewPagerTab.setViewPager(viewPager);

        loadingView = findViewById(R.id.gif_progress_layout);
        loadingView.play();
        ((ImageView) findViewById(R.id.action_menu_back)).setOnClickListener(clickListener);
        filterIcon = (ImageView) findViewById(R.id.action_filter);
        filterIcon.setOnClickListener(clickListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // Position 0 is the data tab, so the filter icon is shown only there.
            if (position == 0) {
                animHelper.showAnimView(filterIcon);
            } else {
                animHelper.hideAnimView(filterIcon, false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    /**
     * One listener handles both toolbar icons and the popup's reset and affirm buttons. The popup
     * buttons exist only after initFilterViews has run, which is also the point where signSwitch,
     * publishGroup and countryAdapter become non-null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_filter:
                    showFilterWindow(findViewById(R.id.rootview_layout));
                    break;
                case R.id.action_menu_back:
                    finish();
                    break;
                case R.id.action_reset:
                    // Reset Filter Params
                    signSwitch.setChecked(false);
                    ((RadioButton) publishGroup.findViewById(R.id.action_radio_all)).setChecked(true);
                    // The two calls above return signChecked and publishStatus to false and 0
                    // through signListener and publishListener. This call checks only the first
                    // country and stores its title in selectedCountry.
                    countryAdapter.setSelectedItem(0);
                    break;
                case R.id.action_affirm:
                    // Dismissing first lets the dismiss listener restore full background alpha.
                    // The current switch, radio and country values then go to the data page, but
                    // only if that page is the one shown.
                    filterWindow.dismiss();
                    Fragment fragment = pagerAdapter.getPage(viewPager.getCurrentItem());
                    if (fragment instanceof CalendarDataFragment)
                        ((CalendarDataFragment) fragment).onFilterCalendarDatas(signChecked, publishStatus, selectedCountry);
                    break;
            }
        }
    };

    private RadioGroup publishGroup;
    private SwitchCompat signSwitch;
    private CountryFilterAdapter countryAdapter;

    private boolean signChecked = false;
    private int publishStatus = 0; // 0: All 1: Published 2: Unpublished

    private RadioGroup.OnCheckedChangeListener publishListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkid) {
            switch (checkid) {
                case R.id.action_radio_all:
                    publishStatus = 0;
                    break;
                case R.id.action_radio_published:
                    publishStatus = 1;
                    break;
                case R.id.action_radio_unpublish:
                    publishStatus = 2;
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener signListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
            signChecked = ischecked;
        }
    };

    /**
     * Builds the popup once and reuses it, so filter choices persist between openings. Each
     * opening dims the activity to half alpha, and the dismiss listener restores 1.0 however the
     * popup is closed.
     */
    private void showFilterWindow(View view) {
        if (filterWindow == null) {
            filterWindow = new PopupWindow();
            View windowView = LayoutInflater.from(this).inflate(R.layout.window_calendar_filter_layout, null);
            filterWindow.setContentView(windowView);
            initFilterViews(windowView);
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            // Two thirds of the screen width, with the division done first. For example, 1080 px
            // gives 360 * 2 = 720 px, and 1000 px gives 333 * 2 = 666 px.
            int windowWidth =  (outMetrics.widthPixels / 3) * 2;
            filterWindow.setWidth(windowWidth);
            filterWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            filterWindow.setFocusable(true);
            filterWindow.setTouchable(true);
            filterWindow.setOutsideTouchable(true);
            filterWindow.setClippingEnabled(true);
            filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AnimHelper.setBackgroundAlpha(CalendarManagerActivity.this, 1.0f);
                }
            });
            filterWindow.setAnimationStyle(R.style.FilterWindowAnimation);
            filterWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            filterWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            filterWindow.setBackgroundDrawable(drawable);
        }

        // Show Dark Layout
        AnimHelper.setBackgroundAlpha(this, 0.5f);
        // Gravity.END pins the full-height panel to the end edge of the window.
        filterWindow.showAtLocation(view, Gravity.END, 0, 0);
    }

    /**
     * Keeps a single checked country. setSelectedItem marks only the item at position and records
     * its title. If position is out of range it marks none and leaves selectedCountry unchanged.
     */
    private class CountryFilterAdapter extends BaseQuickAdapter {
        public CountryFilterAdapter(List<CountryItem> items) {
            super(R.layout.window_calendar_filter_item, items);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            CountryItem entity = (CountryItem) item;
            bindCountry(baseViewHolder, entity);
        }

        protected void bindCountry(BaseViewHolder holder, CountryItem item) {
            holder.setText(R.id.action_item_country, item.title)
                    .setChecked(R.id.action_item_country, item.checked);
        }

        public void setSelectedItem(int position) {
            for (int i = 0, total = getItemCount(); i < total; i++) {
                final CountryItem item = (CountryItem) getItem(i);
                // Example: with position 2, every other item becomes unchecked and item 2's title
                // becomes selectedCountry.
                item.checked = i == position;
                if (item.checked)
                    selectedCountry = item.title;
            }
            notifyDataSetChanged();
        }
    }

    private class CountryItem {
        String title;
        boolean checked;

        private CountryItem(String title, boolean checked) {
            this.title = title;
            this.checked = checked;
        }
    }

    private BaseQuickAdapter.OnItemClickListener countryClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            countryAdapter.setSelectedItem(position);
        }
    };

    private void initFilterViews(View view) {
        signSwitch = (SwitchCompat) view.findViewById(R.id.action_sign_switch);
        signSwitch.setOnCheckedChangeListener(signListener);
        publishGroup = (RadioGroup) view.findViewById(R.id.action_publish_container);
        publishGroup.setOnCheckedChangeListener(publishListener);

        RecyclerView countryContainer = (RecyclerView) view.findViewById(R.id.country_area_container);
        // Must match the span count hard-coded in GridSpacingDecoration, which uses it to find the
        // first column.
        final int spanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        countryContainer.setLayoutManager(gridLayoutManager);

        final int spacing = getResources().getDimensionPixelSize(R.dimen.dp_8);
        countryContainer.addItemDecoration(new GridSpacingDecoration(spacing));
        List<CountryItem> items = new ArrayList<>();
        final String [] countrys = getResources().getStringArray(R.array.calendar_filter_countrys);
        for (int i = 0, length = countrys.length; i < length; i++)
            items.add(new CountryItem(countrys[i], i == 0));
        countryAdapter = new CountryFilterAdapter(items);
        countryAdapter.setOnItemClickListener(countryClickListener);
        countryContainer.setAdapter(countryAdapter);
        ((FancyButton) view.findViewById(R.id.action_reset)).setOnClickListener(clickListener);
        ((FancyButton) view.findViewById(R.id.action_affirm)).setOnClickListener(clickListener);
    }

    /**
     * Spacing for a three-column grid. Only first-column items (positions 0, 3, 6 and so on) get a
     * left inset, while every item gets right and bottom insets. As a result, the outer edges and
     * the gaps between columns are all one spacing wide.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int spanCount = 3;
            int position = parent.getChildAdapterPosition(view);
            if (position % spanCount == 0)
                outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }
}
