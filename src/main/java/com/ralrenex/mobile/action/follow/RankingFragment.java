/*
 * Hosts two signal ranking pages in a tabbed ViewPager, plus a side popup for filtering them. The
 * toolbar either opens the attention list, if the user is logged in, or shows the filter window.
 * That window is built on its first opening and then reused. Its option cells and buttons share
 * one listener, which copies lower and upper bounds from two ID-keyed maps into six string fields.
 * Confirming, or switching pages, sends the keyword and those six bounds to the current page
 * through dispatchFilter, so both pages read one shared filter state.
 */
package com.ralrenex.mobile.action.follow;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.AnimHelper;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 跟牛
 * @title RankingFragment
 * @package com.ralrenex.mobile.action.follow
 *
 */
public class RankingFragment extends BaseFragment{

    private ViewPager viewPager;

    private FragmentPagerItemAdapter pagerAdapter;

    /**
     * Null until showFilterWindow first runs. After that the same window and its bound views are
     * reused.
     */
    private PopupWindow filterWindow;

    /**
     * Assigned by bindWindowViews, so these stay null until the window is first built. selectItem
     * and bindItemClicks return early on null.
     */
    private TableLayout profitLossTable, ratioTable, winPercentTable;

    /**
     * Null before the window exists. dispatchFilter then falls back to an empty keyword.
     */
    private EditText sourceInput;

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Branches on the ID of the clicked toolbar icon. Both icons are wired to this
            // listener in onViewReady.
            int i = view.getId();
            if(i == R.id.action_my_attention){
                if(UserEntity.checkLoginState())
                    startActivity(new Intent(context, MyAttentionActivity.class));
                else
                    Toasts.showAlertToast(context, R.string.label_not_login);

            }else if(i == R.id.action_filter){
                // The fragment's root view only serves as the anchor that showAtLocation needs.
                showFilterWindow(getView());
            }
        }
    };

    /**
     * 用于保存各页面的筛选框所输入的内容
     */
    private final SparseArray<CharSequence> pageInputs = new SparseArray<>();

    /**
     * 用于保存筛选条件的下限值
     */
    private final SparseArray<String> lowerBounds = new SparseArray<>();

    /**
     * 用于保存筛选条件的上限值
     */
    private final SparseArray<String> upperBounds = new SparseArray<>();

    /**
     * "盈亏"筛选下限
     */
    private String minProfitLoss = "undefined";

    /**
     * "盈亏"筛选上限
     */
    private String maxProfitLoss = "undefined";

    /**
     * "盈亏比"筛选下限
     */
    private String minRatio = "undefined";

    /**
     * "盈亏比"筛选上限
     */
    private String maxRatio = "undefined";

    /**
     * "胜率"筛选下限
     */
    private String minWinPercent = "undefined";

    /**
     * "胜率"筛选上限
     */
    private String maxWinPercent = "undefined";

    /**
     * Shared by every clickable view in the filter window. Cancel only dismisses the window.
     * Bounds chosen before cancelling are already stored in the fields, and they go out with the
     * next dispatch, for example on a page change.
     */
    private View.OnClickListener windowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The page index is read before branching, because the reset branch needs it.
            int index = viewPager.getCurrentItem(), i = view.getId();
            if(i == R.id.action_cancel){
                filterWindow.dismiss();

            }else if(i == R.id.action_reset){
                // Reset clears the input, checks the first cell of each table, and sets every
                // bound back to "undefined". It does not dispatch, so the pages keep their old
                // filter until confirm or a page change.
                sourceInput.setText("");
                pageInputs.put(index, "");
                selectItem(profitLossTable, R.id.action_profit_loss_item_a);
                selectItem(ratioTable, R.id.action_pl_ratio_item_a);
                selectItem(winPercentTable, R.id.action_win_percent_item_a);
                minProfitLoss = maxProfitLoss = "undefined";
                minRatio = maxRatio = "undefined";
                minWinPercent = maxWinPercent = "undefined";

            }else if(i == R.id.action_affirm){
                // Confirm dismisses first, then reads the index again and saves the typed text for
                // this page. dispatchFilter reads sourceInput itself, not pageInputs.
                filterWindow.dismiss();
                index = viewPager.getCurrentItem();
                Editable keys = sourceInput.getText();
                pageInputs.put(index, keys);
                dispatchFilter(index);

            }else if(i == R.id.action_profit_loss_item_a || i == R.id.action_profit_loss_item_b ||
                    i == R.id.action_profit_loss_item_c || i == R.id.action_profit_loss_item_d){
                // Only ids that fillLowerBounds and fillUpperBounds register may reach these
                // branches. Any other id would make the lookups return null.
                selectItem(profitLossTable, i);
                // Choosing profit_loss_item_c sends 5000 as the lower bound and 10000 as the
                // upper.
                minProfitLoss = lowerBounds.get(i);
                maxProfitLoss = upperBounds.get(i);

            }else if(i == R.id.action_pl_ratio_item_a || i == R.id.action_pl_ratio_item_b ||
                    i == R.id.action_pl_ratio_item_c || i == R.id.action_pl_ratio_item_d){
                // Picking pl_ratio_item_c gives minRatio "0.5" and maxRatio "1.0".
                selectItem(ratioTable, i);
                minRatio = lowerBounds.get(i);
                maxRatio = upperBounds.get(i);

            }else if(i == R.id.action_win_percent_item_a || i == R.id.action_win_percent_item_b ||
                    i == R.id.action_win_percent_item_c || i == R.id.action_win_percent_item_d){
                // Picking win_percent_item_b gives minWinPercent "10" and maxWinPercent "40".
                selectItem(winPercentTable, i);
                minWinPercent = lowerBounds.get(i);
                maxWinPercent = upperBounds.get(i);
            }

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            // Applies the current keyword and bounds to the newly selected page, so a filter
            // confirmed on one tab also reaches the other tab when it is shown.
            dispatchFilter(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected void onViewReady(View rootView) {
        // Two pages, indexed 0 and 1 in the order added. dispatchFilter tells them apart by class.
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(context)
                    .add(R.string.navigation_tab_flow_signal, SignalRankFragment.class)
                    .add(R.string.navigation_tab_mark_signal, SignalRankFragment2.class)
                    .create());
        viewPager = (ViewPager)rootView.findViewById(R.id.ranking_views_container);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is more than the two pages, so both stay created. That lets getPage in
        // dispatchFilter find either one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);

        SmartTabLayout tabLayout = (SmartTabLayout)rootView.findViewById(R.id.tabs);
        tabLayout.setViewPager(viewPager);

        ((ImageView)rootView.findViewById(R.id.action_my_attention)).setOnClickListener(toolbarClickListener);
        ((ImageView)rootView.findViewById(R.id.action_filter)).setOnClickListener(toolbarClickListener);

        // The bound maps must be filled before any option click. Otherwise the get calls in
        // windowClickListener return null.
        this.fillLowerBounds();
        this.fillUpperBounds();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_ranking_layout;
    }

    /**
     * 填充各筛选条件的下限值
     */
    private void fillLowerBounds(){
        // "undefined" marks an open end. Each item_a is open on both ends and means no limit.
        // Neighbouring items share an edge: profit_loss b is 0 to 5000, c is 5000 to 10000, and d
        // is 10000 with no upper limit.
        lowerBounds.append(R.id.action_profit_loss_item_a, "undefined");
        lowerBounds.append(R.id.action_profit_loss_item_b, "0");
        lowerBounds.append(R.id.action_profit_loss_item_c, "5000");
        lowerBounds.append(R.id.action_profit_loss_item_d, "10000");

        lowerBounds.append(R.id.action_pl_ratio_item_a, "undefined");
        lowerBounds.append(R.id.action_pl_ratio_item_b, "0");
        lowerBounds.append(R.id.action_pl_ratio_item_c, "0.5");
        lowerBounds.append(R.id.action_pl_ratio_item_d, "1.0");

        lowerBounds.append(R.id.action_win_percent_item_a, "undefined");
        lowerBounds.append(R.id.action_win_percent_item_b, "10");
        lowerBounds.append(R.id.action_win_percent_item_c, "40");
        lowerBounds.append(R.id.action_win_percent_item_d, "60");

    }

    /**
     * 填充各筛选条件的上限值
     */
    private void fillUpperBounds(){
        // Upper bounds are keyed by the same IDs as the lower bounds, so each option reads one
        // lower and one upper value. Every item_d is open above.
        upperBounds.append(R.id.action_profit_loss_item_a, "undefined");
        upperBounds.append(R.id.action_profit_loss_item_b, "5000");
        upperBounds.append(R.id.action_profit_loss_item_c, "10000");
        upperBounds.append(R.id.action_profit_loss_item_d, "undefined");

        upperBounds.append(R.id.action_pl_ratio_item_a, "undefined");
        upperBounds.append(R.id.action_pl_ratio_item_b, "0.5");
        upperBounds.append(R.id.action_pl_ratio_item_c, "1.0");
        upperBounds.append(R.id.action_pl_ratio_item_d, "undefined");

        upperBounds.append(R.id.action_win_percent_item_a, "undefined");
        upperBounds.append(R.id.action_win_percent_item_b, "40");
        upperBounds.append(R.id.action_win_percent_item_c, "60");
        upperBounds.append(R.id.action_win_percent_item_d, "undefined");
    }

    /**
     * 选中筛选条件
     * @param root 筛选容器
     * @param itemId 选中的筛选项标识
     */
    private void selectItem(TableLayout root, int itemId){
        // Guards the case where the window has not been built yet.
        if(root == null) return;
        CheckedTextView item;
        Resources resources = getResources();
        int i, j, rows = root.getChildCount(), columns;
        boolean isSelected;
        for(i = 0; i < rows; i++){
            // The casts require every child of the table to be a TableRow and every cell to be a
            // CheckedTextView. Any other view type throws ClassCastException.
            TableRow row = (TableRow) root.getChildAt(i);
            columns = row.getChildCount();
            for(j = 0; j < columns; j++){
                item = (CheckedTextView) row.getChildAt(j);
                // Checks only the cell whose ID matches. If itemId is not in this table, every
                // cell ends up unchecked.
                isSelected = itemId == item.getId();
                item.setChecked(isSelected);
                // A checked cell gets the selected tab color, and every other cell gets grey41.
                int color = isSelected ?
                        R.color.navigation_tab_selected : R.color.grey41;
                item.setTextColor(resources.getColor(color));
            }
        }
    }

    /**
     * 绑定筛选条件选择事件
     * @param root 筛选容器
     */
    private void bindItemClicks(TableLayout root){
        if(root == null) return;
        int i, j, rows = root.getChildCount(), columns;
        for(i = 0; i < rows; i++){
            TableRow row = (TableRow) root.getChildAt(i);
            columns = row.getChildCount();
            for(j = 0; j < columns; j++){
                View item = row.getChildAt(j);
                // Every cell shares windowClickListener, which tells the options apart by view ID.
                item.setOnClickListener(windowClickListener);
            }
        }
    }

    /**
     * 绑定筛选窗口内的View
     * @param rootView 筛选窗口的布局
     */
    private void bindWindowViews(View rootView){
        ((TextView)rootView.findViewById(R.id.action_cancel)).setOnClickListener(windowClickListener);

        // The three tables are stored in fields because reset and option clicks call selectItem on
        // them later.
        profitLossTable = (TableLayout) rootView.findViewById(R.id.action_profit_loss_container);
        this.bindItemClicks(profitLossTable);

        ratioTable = (TableLayout) rootView.findViewById(R.id.action_pl_ratio_container);
        this.bindItemClicks(ratioTable);

        winPercentTable = (TableLayout) rootView.findViewById(R.id.action_win_percent_container);
        this.bindItemClicks(winPercentTable);

        sourceInput = (EditText)rootView.findViewById(R.id.edit_source_input);

        ((FancyButton)rootView.findViewById(R.id.action_reset)).setOnClickListener(windowClickListener);
        ((FancyButton)rootView.findViewById(R.id.action_affirm)).setOnClickListener(windowClickListener);
    }

    /**
     * 显示筛选窗口
     * @param rootView 当前页面的布局
     */
    private void showFilterWindow(View rootView){
        // Inflates and configures the window only once. Later calls skip straight to dimming and
        // showing it.
        if(filterWindow == null) {
            filterWindow = new PopupWindow();
            View windowView = LayoutInflater.from(context)
                    .inflate(R.layout.window_cattle_filter_layout, null);

            filterWindow.setContentView(windowView);
            this.bindWindowViews(windowView);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Divides before multiplying, so the window is two-thirds of the screen width, rounded
            // down. For example, 1000 px gives 333 * 2 = 666 px.
            filterWindow.setWidth((metrics.widthPixels / 3) * 2);
            filterWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable lets the EditText take keyboard input. Outside-touchable lets a tap
            // outside dismiss the window, which fires the dismiss listener.
            filterWindow.setFocusable(true);
            filterWindow.setTouchable(true);
            filterWindow.setOutsideTouchable(true);
            filterWindow.setClippingEnabled(true);

            filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.5 dimming applied in the last step of showFilterWindow.
                    AnimHelper.setBackgroundAlpha(getActivity(), 1.0F);
                }
            });

            filterWindow.setAnimationStyle(R.style.FilterWindowAnimation);
            // Lets the keyboard appear for the keyword field and resizes the window to fit around
            // it.
            filterWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            filterWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            filterWindow.setBackgroundDrawable(dw);
        }
        // Dims the activity each time the window is shown, and the dismiss listener restores full
        // alpha. Gravity.END places the window against the trailing edge of the screen.
        AnimHelper.setBackgroundAlpha(getActivity(), 0.5F);
        filterWindow.showAtLocation(rootView, Gravity.END, 0, 0);
    }

    /**
     * Sends the live input text, plus all six bound fields, to the page at index. A null page, or
     * a page of any other class, fails both instanceof checks and is skipped.
     */
    private void dispatchFilter(int index){
        // Empty keyword if the window has never been opened.
        CharSequence keyword = "";
        if(sourceInput != null){
            keyword = sourceInput.getText();
        }
        Fragment fragment = pagerAdapter.getPage(index);
        if(fragment instanceof SignalRankFragment){
            SignalRankFragment rankFragment = (SignalRankFragment) fragment;
            rankFragment.onFilterClick(keyword, this.minProfitLoss, this.maxProfitLoss,
                    this.minRatio, this.maxRatio, this.minWinPercent, this.maxWinPercent);
        }
        if(fragment instanceof SignalRankFragment2){
            SignalRankFragment2 rankFragment = (SignalRankFragment2) fragment;
            rankFragment.onFilterClick(keyword, this.minProfitLoss, this.maxProfitLoss,
                    this.minRatio, this.maxRatio, this.minWinPercent, this.maxWinPercent);
        }
    }


}
