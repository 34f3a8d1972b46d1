/*
 * Shows the user's orders from the myFollowerOrder endpoint as a paged list, under a summary
 * header of profit, factor, volume, win rate and count. Pulling to refresh resets currentPage to 1
 * and sends two independent requests: one for the header figures and one for the first page.
 * Loading more fetches the next page of 20 and appends it to the shared orders list that the
 * adapter displays. Failed or empty loads install an empty view whose button opens the risk
 * statement screen or posts a page-switch event. The list refreshes on every resume and on an
 * ACTION_SWITCH_MT4_SUCCESSFUL event.
 */
package com.ralrenex.mobile.action.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.adapter.trade.TradeHistoryAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.TradeEntity;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryFragment extends BaseFragment {
    private MustRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TradeHistoryAdapter historyAdapter;
    /**
     * The adapter was built on this list, so every load changes it in place and then notifies the
     * adapter; replacing the list would leave the adapter showing the old one.
     */
    private ArrayList<TradeOrderEntity> orders = new ArrayList<>();
    private TextView allProfitText, factorText, volumeText, winRateText, allCountText;

    /**
     * Summary figures parsed from the documentary/myHistoryFollowsData.do response. renderHeader
     * multiplies the two rates by 100 before showing them.
     */
    @Keep
    private class HistoryHeader {
        @SerializedName("allCount")
        int allCount;

        /**
         * Unlike the other fields, allProfit has no SerializedName, so it is matched by its field
         * name.
         */
        @Keep
        @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
        String allProfit;

        @SerializedName("profitCoefficient")
        double profitCoefficient;

        @SerializedName("allVolume")
        @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
        @Keep
        String volume;

        @SerializedName("winRate")
        double winRate;
    }

    /**
     * Writes the five header texts. A null header becomes a zeroed placeholder, and isNoneContent
     * then picks the _n variant of each label resource and is passed on to formatDecimal.
     */
    private void renderHeader(HistoryHeader header) {
        final boolean isNoneContent = header == null;

        // Both onError and a success with no body reach this branch, so the header is reset
        // instead of keeping the previous figures.
        if (isNoneContent) {
            header = new HistoryHeader();
            header.allProfit = "0.0";
            header.profitCoefficient = 0;
            header.volume = "0.0";
            header.winRate = 0;
            header.allCount = 0;
        }

        final Resources resources = getResources();
        // An empty allProfit on a non-null header is also replaced, so formatDecimal gets a number
        // string either way.
        if (TextUtils.isEmpty(header.allProfit)) {
            header.allProfit = "0.0";
        }
        final String floatText = resources.getString(R.string.format_label_price, FormatUtils.formatDecimal(header.allProfit, 2));
        allProfitText.setText(floatText);
        final int color = resources.getColor(R.color.color_black_90_text);
        final int size = getResources().getDimensionPixelSize(R.dimen.sp_14);


        // The coefficient is shown as a percentage: 0.125 becomes 12.5, which is then formatted to
        // two decimals.
        final double factor = header.profitCoefficient * 100;
        String factorStr = resources.getString(R.string.format_label_factor,//倍数
                FormatUtils.formatDecimal(Double.toString(factor), 2, isNoneContent));
        // Only the leading part is styled. The span runs from 0 to the text length minus
        // FormatUtils.getStringLength of the same resource. Each label below repeats this pattern
        // with its own id, so the id given to getString and to getStringLength must be the same.
        SpannableString colorFactor = FormatUtils.arrangeContentStyle(factorStr, 0, factorStr.length() - FormatUtils.getStringLength(R.string.format_label_factor), color, size, 0);
        factorText.setText(colorFactor);

        if (TextUtils.isEmpty(header.volume)) {
            header.volume = "0.0";
        }

        // With no content, the _n variant of the label is used and formatDecimal is told so
        // through isNoneContent.
        final int volumeId = isNoneContent ? R.string.format_label_follow_hand_count_n : R.string.format_label_follow_hand_count;
        String volumeStr = resources.getString(volumeId, FormatUtils.formatDecimal(header.volume, 2, isNoneContent));
        SpannableString colorVol = FormatUtils.arrangeContentStyle(volumeStr, 0, volumeStr.length() - FormatUtils.getStringLength(volumeId), color, size, 0);
        volumeText.setText(colorVol);

        final int probabilityId = isNoneContent ? R.string.format_label_win_probability_f_n : R.string.format_label_win_probability_f;
        // A winRate of 0.625 gives 62.5 here, the same scaling as the factor.
        final double probability = header.winRate * 100;
        String probabilityStr = resources.getString(probabilityId, FormatUtils.formatDecimal(Double.toString(probability), 2, isNoneContent));
        SpannableString colorProbability = FormatUtils.arrangeContentStyle(probabilityStr, 0, probabilityStr.length() - FormatUtils.getStringLength(probabilityId), color, size, 0);
        winRateText.setText(colorProbability);

        final int allCountId = isNoneContent ? R.string.format_label_follow_count_n : R.string.format_label_follow_count;
        // The count is printed as is, or as " - - " rather than 0 when there is no header data.
        String allCount = resources.getString(allCountId, isNoneContent ? " - - " : String.valueOf(header.allCount));
        SpannableString colorAllCount = FormatUtils.arrangeContentStyle(allCount, 0, allCount.length() - FormatUtils.getStringLength(allCountId), color, size, 0);
        allCountText.setText(colorAllCount);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_history_layout;
    }

    @Override
    protected void onViewReady(View rootView) {
        // All loading goes through refreshLayout: the refresh and load-more callbacks in
        // loadListener call loadHeaderData and loadOrders.
        refreshLayout = (MustRefreshLayout) rootView.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(loadListener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Inflated with the RecyclerView as parent but not attached, so it gets list layout
        // params; addHeaderView then hands it to the adapter.
        final View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_history_header, recyclerView, false);

        historyAdapter = new TradeHistoryAdapter(orders);
        // Keeps the header on screen while the adapter shows an empty view, so the summary stays
        // visible for an empty or failed list.
        historyAdapter.setHeaderAndEmpty(true);
        historyAdapter.setOnItemChildClickListener(itemChildClickListener);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.bindToRecyclerView(recyclerView);
        historyAdapter.addHeaderView(headerView);

        // These TextViews are found here and written only by renderHeader, so renderHeader must
        // not run before onViewReady.
        allProfitText = (TextView) headerView.findViewById(R.id.text_show_float_result);
        factorText = (TextView) headerView.findViewById(R.id.text_show_usable);
        volumeText = (TextView) headerView.findViewById(R.id.text_show_used);
        winRateText = (TextView) headerView.findViewById(R.id.text_show_earnest);
        allCountText = (TextView) headerView.findViewById(R.id.text_show_net_worth);
    }


    /**
     * Expands the order whose child view was tapped, collapses every other order, then redraws the
     * whole list.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the tapped order stays expanded
            final int count = historyAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                TradeOrderEntity order = (TradeOrderEntity) historyAdapter.getItem(i);
                if (order != null) {
                    // getItemCount also counts the header view, so the loop can reach indexes with
                    // no order; the null check skips them.
                    order.isExpaned = i == position;
                }
            }
            historyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Page of the latest request. Page 1 rebuilds the list from scratch; higher pages append to
     * it.
     */
    private int currentPage = 1;
    private EasyRefreshLayout.EasyEvent loadListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onRefreshing() {
            // Resets paging and reloads both the header and the first page; the two requests
            // complete independently.
            currentPage = 1;
            loadHeaderData();
            loadOrders(currentPage);
        }

        @Override
        public void onLoadMore() {
            // Asks for the page after the last one requested; with 20 rows per page, page 3 holds
            // orders 41 to 60.
            currentPage++;
            loadOrders(currentPage);
        }
    };

    /**
     * Shared by both empty layouts. Each inflated empty view wires only its own button here, so a
     * click is routed by that button's id.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_item_bind_mt4: {
                    Intent intent = new Intent(context, TradingRiskStatementActivity.class);
                    startActivity(intent);
                    break;
                }

                case R.id.action_item_goto: {
                    EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.SWITCH_CHIND_PAGE, R.id.toolbar_action_ranking));
                    break;
                }
            }
        }
    };

    /**
     * Requests one page of 20 rows and merges it into orders: page 1 replaces the list and later
     * pages append to it.
     */
    private void loadOrders(final int page) {
        NetworkService.newInstance(context).onPost("signalsource/signal/myFollowerOrder.do")
                .addParams("currentPage", page).addParams("row", 20)
                .onGetRequest(new ObjectCallback<TradeEntity>(TradeEntity.class) {
                    @Override
                    public void onSuccess(Response<TradeEntity> response) {
                        final List<TradeOrderEntity> entities = response.body().orders;
                        // The list is cleared only once the first page has arrived, so the old
                        // rows stay on screen while a refresh is in flight.
                        if (page == 1) {
                            orders.clear();
                        }

                        orders.addAll(entities);

                        refreshLayout.refreshComplete();
                        // refreshComplete runs for every page, but loadMoreComplete is needed only
                        // when this was a load-more request.
                        if (page > 1) {
                            refreshLayout.loadMoreComplete();
                        }

                        // A short page marks the end. With 45 orders, pages 1 and 2 return 20 each
                        // and page 3 returns 5, which turns load more off.
                        refreshLayout.setLoadMoreModel(entities.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);

                        // The empty view is installed only when the merged list has no orders, and
                        // it is inflated afresh on each such load.
                        if (orders.isEmpty()) {
                            final View emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_history_follow_empty, recyclerView, false);
                            historyAdapter.setEmptyView(emptyView);
                            FancyButton fancyButton = (FancyButton) emptyView.findViewById(R.id.action_item_goto);
                            fancyButton.setOnClickListener(emptyClickListener);
                        }

                        historyAdapter.notifyDataSetChanged();
                    }


                    @Override
                    public void onError(Response<TradeEntity> response) {
                        refreshLayout.refreshComplete();// 刷新完成
                        refreshLayout.loadMoreComplete(); // 停止加载更多
                        refreshLayout.setLoadMoreModel(LoadModel.NONE);// 加载完成，显示没有更多数据
                        final Throwable t = response.getException();
                        if (t instanceof NetworkResponseException) {
                            final NetworkResponseException.ErrorState state = ((NetworkResponseException) t).getState();
                            // Only the NOBIND_MT4 state chooses the bind empty view, and it is set
                            // whether or not orders is empty.
                            final boolean isNoBindMt4 = state != null && state == NetworkResponseException.ErrorState.NOBIND_MT4;
                            if (isNoBindMt4) {
                                final View emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_history_empty, recyclerView, false);
                                historyAdapter.setEmptyView(emptyView);
                                FancyButton fancyButton = (FancyButton) emptyView.findViewById(R.id.action_item_bind_mt4);
                                fancyButton.setOnClickListener(emptyClickListener);
                            } else {
                                // Other server errors set the follow-empty view only when no
                                // orders are listed. Failures that are not a
                                // NetworkResponseException leave the empty view as it was.
                                if (orders.isEmpty()) {
                                    final View emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_history_follow_empty, recyclerView, false);
                                    historyAdapter.setEmptyView(emptyView);
                                    FancyButton fancyButton = (FancyButton) emptyView.findViewById(R.id.action_item_goto);
                                    fancyButton.setOnClickListener(emptyClickListener);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Success and error both call renderHeader; on error it gets null, which produces the
     * placeholder header.
     */
    private void loadHeaderData() {
        NetworkService.newInstance(context).onPost("documentary/myHistoryFollowsData.do")
                .onGetRequest(new ObjectCallback<HistoryHeader>(HistoryHeader.class) {
                    @Override
                    public void onSuccess(Response<HistoryHeader> response) {
                        renderHeader(response.body());
                    }

                    @Override
                    public void onError(Response<HistoryHeader> response) {
                        // 网络异常或数据异常
                        renderHeader(null);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts the fragment's whole lifetime, so onSwitchMt4SuccessEvent can
        // arrive before the view exists; that is why it checks refreshLayout for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the header and the first page each time the fragment resumes; refreshLayout must
        // already have been set by onViewReady.
        refreshLayout.autoRefresh();
    }

    @Subscribe
    public void onSwitchMt4SuccessEvent(EventDevice action) {
        // Other actions are ignored, and no second refresh is started while one is already
        // running.
        if ((action.action == EventDevice.EventActions.ACTION_SWITCH_MT4_SUCCESSFUL) && refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

}
