/*
 * Shows a paged ranking of signals fetched from the server, 20 per page ordered by
 * result_income_rate_all descending, with a filter, a date header and pull-to-refresh with
 * load-more. loadListener turns refresh and load-more gestures into pageNum changes followed by
 * loadSignals, whose callback replaces or extends signals, the list RankAdapter is built on.
 * onFilterClick stores new filter values and starts a refresh. EventBus follow events change the
 * followId of one matching row in place, and an account-switch event reloads the list. Tapping a
 * row opens the signal's detail screen with its trade and follow ids.
 */
package com.ralrenex.mobile.action.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.follow.RankAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TextPair;
import com.ralrenex.mobile.entitys.SignalEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 信号排行榜
 *
 * @ClassName: {@link SignalRankFragment}
 * @PackageName: com.ralrenex.mobile.action.follow
 */
public class SignalRankFragment extends BaseFragment {
    private MustRefreshLayout refreshLayout;

    /**
     * Rows shown by rankAdapter: loadSignals clears it on page 1 and appends later pages, and
     * follow events edit its entries in place.
     */
    private ArrayList<SignalEntity> signals = new ArrayList<>();
    private RankAdapter rankAdapter;
    /**
     * Header holding the update date, inflated once in onViewReady and added to the adapter after
     * the first page-1 load succeeds.
     */
    private View headerView;
    private TextView headerTitleText;

    /**
     * 1-based page index. onRefreshing resets it to 1, onLoadMore advances it before each
     * request, and a failed load-more steps it back.
     */
    private int pageNum = 1;

    /**
     * Only SignalEntity items open the detail screen; the extras carry that row's tradeId and
     * followId.
     */
    private BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object object = adapter.getItem(position);
            if (object instanceof SignalEntity) {
                SignalEntity entity = (SignalEntity) object;
                Intent intent = new Intent(context, SignalSourceShowActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", entity.tradeId);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", entity.followId);
                startActivity(intent);
            }
        }
    };

    /**
     * Filter sent with every page request. "undefined" is the value of each bound before any
     * filter is applied, and signalName starts empty; onFilterClick replaces all seven.
     */
    private String signalName = "", minProfitAndLoss = "undefined", maxProfitAndLoss = "undefined",
            minResultIncomeRate = "undefined", maxResultIncomeRate = "undefined", minProfitPercent = "undefined", maxProfitPercent = "undefined";

    private void loadSignals() {
        // The page asked for: a refresh may reset pageNum before a load-more's answer comes.
        final int requestedPage = pageNum;
        NetworkService.newInstance(context)
                .onPost("signalsource/signal/listNew.do")
                .addParams("page.length", 20)
                .addParams("page.pageNum", pageNum)
                .addParams("page.orderBy", "result_income_rate_all")
                .addParams("page.asc", "desc")
                .addParams("type", "all")
                .addParams("signalType", 0)
                .addParams("signalName", signalName)
                .addParams("minProfitAndLoss", minProfitAndLoss)
                .addParams("maxProfitAndLoss", maxProfitAndLoss)
                .addParams("minResultIncomeRate", minResultIncomeRate)
                .addParams("maxResultIncomeRate", maxResultIncomeRate)
                .addParams("minProfitPercent", minProfitPercent)
                .addParams("maxProfitPercent", maxProfitPercent)
                .onPostRequest(new ArrayCallback<SignalEntity>(SignalEntity.class) {
                    @Override
                    public void onError(Response<List<SignalEntity>> response) {
                        // Both completions are called because the failed request may have come
                        // from a refresh or from a load-more.
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete();
                        // A failed load-more asks for the same page next time.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }

                    @Override
                    public void onSuccess(Response<List<SignalEntity>> response) {
                        // A load-more answer that a refresh overtook only ends the load-more.
                        if (requestedPage != pageNum) {
                            refreshLayout.loadMoreComplete();
                            return;
                        }
                        List<SignalEntity> datas = response.body();
                        // A page-1 answer replaces the rows, so a refresh or a new filter never
                        // keeps rows from the previous list.
                        if (pageNum == 1) {
                            signals.clear();
                        }
                        // 先刷新，再显示缺省视图
                        signals.addAll(datas);

                        refreshLayout.refreshComplete();

                        // Only a load-more is ended here; a page-1 answer has already ended its
                        // refresh above.
                        if (pageNum > 1) {
                            refreshLayout.loadMoreComplete();
                        }

                        if (signals.isEmpty()) {
                            rankAdapter.setEmptyView(R.layout.fragment_ranking_empty);
                        }

                        if (pageNum == 1) {
                            // The count check adds the header on the first page-1 success and
                            // keeps later refreshes from adding it again.
                            if (rankAdapter.getHeaderLayoutCount() <= 0) {
                                rankAdapter.addHeaderView(headerView);
                            }
                        }

                        // A page shorter than 20 rows means no further page, so load-more is
                        // turned off: 20 rows keep it on, 7 rows switch it off. After a full last
                        // page, the next load-more returns fewer rows and turns it off.
                        refreshLayout.setLoadMoreModel(datas.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);

                        rankAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Writes the month and day of now into the header title; headerTitleText must already be
     * found, which onViewReady does.
     */
    private void showUpdateTime(long now) {
        String timeValue = FormatUtils.parseTimeFormat("MM月dd日", now);
        String timeDesc = getResources().getString(R.string.format_label_update_time, timeValue);
        headerTitleText.setText(timeDesc);
    }

    private EasyRefreshLayout.EasyEvent loadListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // pageNum moves before the request, so loadSignals asks for the next page.
            pageNum++;
            loadSignals();
        }

        @Override
        public void onRefreshing() {
            pageNum = 1;
            loadSignals();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_flow_signal_layout;
    }

    @Override
    protected void onViewReady(View root) {

        refreshLayout = (MustRefreshLayout) root.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(loadListener);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Inflated with the list as parent but not attached, so it gets the list's layout params
        // and is attached later as the adapter header.
        headerView = LayoutInflater.from(context).inflate(R.layout.fragment_signal_rank_header, recyclerView, false);

        rankAdapter = new RankAdapter(signals, false);
        rankAdapter.setOnItemClickListener(onItemClickListener);
        // Binding the adapter to the RecyclerView lets setEmptyView inflate its layout by resource
        // id into this list later.
        rankAdapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(rankAdapter);

        headerTitleText = (TextView) headerView.findViewById(R.id.text_show_header_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a refresh, which goes through loadListener.onRefreshing and loads page 1.
        refreshLayout.autoRefresh();

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Friday (6) steps back one day, Saturday
        // (7) steps back two, and every other day shows today. offset is at most 2, so the int
        // product (172,800,000 ms) does not overflow. The day is that of UTC+8, which the POSIX
        // zone id writes as Etc/GMT-8.
        int dow = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8")).get(Calendar.DAY_OF_WEEK);
        int offset = 0;
        if (dow > 5) {
            offset = dow - 5;
        }
        showUpdateTime(System.currentTimeMillis() - offset * 24 * 60 * 60 * 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so onHandlerFollowEvent receives
        // posts for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Stores the filter and calls autoRefresh. Any minProfitLoss other than "undefined" must parse
     * as an int, or Integer.valueOf throws.
     */
    public void onFilterClick(CharSequence name, String minProfitLoss, String maxProfitLoss,
                              String minIncomeRate, String maxIncomeRate, String minWinRate, String maxWinRate) {
        signalName = name.toString().trim();
        minProfitAndLoss = minProfitLoss;
        // A minimum of 10000 or more replaces the given maximum with Integer.MAX_VALUE, e.g. min
        // "10000" sends max "2147483647" whatever maxProfitLoss was.
        if (!minProfitLoss.equals("undefined") && Integer.valueOf(minProfitLoss) >= 10000) {
            maxProfitAndLoss = String.valueOf(Integer.MAX_VALUE);// 当前最大限定值
        } else {
            maxProfitAndLoss = maxProfitLoss;
        }

        minResultIncomeRate = minIncomeRate;
        maxResultIncomeRate = maxIncomeRate;
        minProfitPercent = minWinRate;
        maxProfitPercent = maxWinRate;
        refreshLayout.autoRefresh();
    }

    @Subscribe
    public void onHandlerFollowEvent(EventDevice<TextPair> event) {
        // An account switch reloads from page 1 through a refresh rather than editing rows.
        if (event.action == EventDevice.EventActions.ACTION_SWITCH_MT4_SUCCESSFUL) {
            refreshLayout.autoRefresh();
        } else if (event.action == EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL
                || event.action == EventDevice.EventActions.ACTION_CANCEL_FOLLOW_SUCCESSFUL) {
            // Only these two actions carry a TextPair; other posts are not for this list.
            // followId is reset to "0" on a cancel. On an add it takes the new id from
            // event.data.second.
            String followId = "0";
            // A cancel event finds its row by followId; an add finds it by tradeId.
            boolean cancelled = event.action == EventDevice.EventActions.ACTION_CANCEL_FOLLOW_SUCCESSFUL;
            if (event.action == EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL) {
                followId = event.data.second;
            }

            String matchId = event.data.first;
            int dataSize = signals.size();
            // Only the first matching row is changed and the loop then stops; with no match, e.g.
            // a row not yet loaded, nothing changes.
            for (int i = 0; i < dataSize; i++) {
                SignalEntity entity = signals.get(i);
                if (TextUtils.equals(cancelled ? entity.followId : entity.tradeId, matchId)) {
                    entity.followId = followId;
                    // setData puts the entity back at index i so the adapter redraws that one row.
                    rankAdapter.setData(i, entity);
                    break;
                }
            }
        }
    }
}
