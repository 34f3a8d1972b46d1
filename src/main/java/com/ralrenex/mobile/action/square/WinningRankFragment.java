/*
 * Shows the weekly win-rate ranking as a paged list with pull-to-refresh and load-more, plus a
 * countdown in the list header. A refresh sets the page to 1 and a load-more moves it up by one,
 * and both call loadRankData, which asks for 20 entries of category 2, type "week". Page 1
 * rebuilds the shared list with the user's current-level row first, puts the entries ranked 1 to 3
 * into the header avatars, appends the rest and starts the countdown from the response's
 * updateTime. Later pages are only appended. Row and avatar taps open SignalSocietyShowActivity
 * with the chart id, and restricted rows go to the risk statement or to a new login.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.adapter.square.SocietyRankAdapter;
import com.ralrenex.mobile.entitys.ChartEntity;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.MustCountdownView;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WinningRankFragment extends LevelChartBaseFragment {

    /**
     * 1-based page number shared by the refresh listener and both request callbacks; it goes back
     * down by one when a load-more fails.
     */
    private int currentPage;
    /**
     * The adapter holds this very list, from its constructor and from setNewData. On page 1, index
     * 0 is the current-level row.
     */
    private ArrayList<ChartEntity> rankList = new ArrayList<>();

    private MustRefreshLayout refreshLayout;
    private SocietyRankAdapter rankAdapter;
    private MustCountdownView countdownView;
    private RoundedImageView champion;
    private TextView championName;
    private RoundedImageView runnerUp;
    private TextView runnerUpName;
    private RoundedImageView bronze;
    private TextView bronzeName;

    private BaseQuickAdapter.OnItemClickListener itemClickListener
            = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            ChartEntity chartEntity = (ChartEntity) rankAdapter.getItem(position);
            // Restricted entry: status 1 must accept the risk statement first, otherwise log in again
            if (chartEntity.status < 2 && !chartEntity.viewable) {
                // Examples: status 1 and not viewable goes to the risk statement; status 0 and not
                // viewable sends the relogin broadcast; status 2 or above goes to the detail
                // screen even when viewable is false.
                if (chartEntity.status == 1) {
                    startActivity(new Intent(context, TradingRiskStatementActivity.class));
                } else {
                    Utils.sendReloginBroadcast(context);
                }
            } else {
                Intent intent = new Intent(context, SignalSocietyShowActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", chartEntity.id);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindTopThree stores the ChartEntity under this tag, so before the first successful
            // load an avatar tap finds nothing and is ignored.
            Object obj = v.getTag(R.id.tag_item_data);
            if (obj instanceof ChartEntity) {
                ChartEntity chartEntity = (ChartEntity) obj;
                Intent intent = new Intent(context, SignalSocietyShowActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", chartEntity.id);
                startActivity(intent);
            }
        }
    };

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onRefreshing() {
            // Starting again at page 1 makes onSuccess clear and rebuild the list and restart the
            // countdown.
            currentPage = 1;
            loadRankData();
        }

        @Override
        public void onLoadMore() {
            currentPage ++;
            loadRankData();
        }
    };

    /**
     * The pageSize of 20 here is the same 20 that onSuccess compares against to find the last
     * page.
     */
    private void loadRankData() {
        NetworkService.newInstance(context)
                .onGet("bind/findChartsApp")
                .addParams("category", 2)
                .addParams("type", "week")
                .addParams("currPage", currentPage)
                .addParams("pageSize", 20)
                .onGetRequest(new ObjectCallback<LevelChartResponse>(LevelChartResponse.class) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<LevelChartResponse> response) {
                        LevelChartResponse chartResponse = response.body();
                        // Page 1 replaces the whole list, so the current-level row, the header and
                        // the countdown all come from the latest response.
                        if (currentPage == 1) {
                            rankList.clear();
                            // Clearing viewable sends this row through the restricted-entry check
                            // whenever status is below 2.
                            chartResponse.currentLevel.viewable = false;
                            rankList.add(chartResponse.currentLevel);
                            // Header slots follow each entry's rank field, while the subList below
                            // drops entries by position. The two agree only when ranks 1 to 3 come
                            // first.
                            bindTopThree(chartResponse.charts);
                            // The first three are shown in the header
                            int size = chartResponse.charts.size();
                            if (size > 3) {
                                // Example: 20 charts leave the current-level row plus 17 entries,
                                // 18 rows. With 3 or fewer charts, only the current-level row
                                // stays.
                                rankList.addAll(chartResponse.charts.subList(3, size));
                            }
                            // Only page-1 responses restart the countdown; load-more responses
                            // leave it running.
                            countdownView.start(chartResponse.updateTime);
                        } else {
                            rankList.addAll(chartResponse.charts);
                        }
                        // refreshComplete is called after every success, and loadMoreComplete only
                        // for pages past the first.
                        refreshLayout.refreshComplete();
                        if (currentPage > 1) {
                            refreshLayout.loadMoreComplete();
                        }
                        // Fewer than 20 entries means the last page. Example: 30 entries come as
                        // 20 and 10, and load-more stops after page 2. A last page of exactly 20
                        // keeps load-more on for one more request.
                        refreshLayout.setLoadMoreModel(chartResponse.charts.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);
                        rankAdapter.setNewData(rankList);
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<LevelChartResponse> response) {
                        // Both states are closed because the failed request may have been a
                        // refresh or a load-more; a failed load-more gives its page back.
                        if (currentPage > 1) {
                            // Example: a failed page 4 sets currentPage back to 3, and the next
                            // load-more asks for 4 again. Page 1 is never lowered.
                            currentPage--;
                        }
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete();
                    }
                }, NetworkService.NetworkDomType.SECIETY);
    }

    /**
     * Loads BASE_PORTRAIT_URL plus the portrait path. The placeholder is also the error image, and
     * its intrinsic width and height are the override size, so the center-cropped portrait matches
     * the placeholder.
     */
    private void loadAvatar(ImageView imageView, String url, int phId) {
        Resources resources = getResources();
        final Drawable phDrawable = resources.getDrawable(phId);
        Glide.with(context)
                .load(NetworkService.BASE_PORTRAIT_URL + url)
                .apply(new RequestOptions()
                        .placeholder(phId)
                        .error(phId)
                        .centerCrop()
                        .override(phDrawable.getIntrinsicWidth(), phDrawable.getIntrinsicHeight())
                ).into(imageView);
    }

    private void bindTopThree(List<ChartEntity> chartList) {
        Resources resources = getResources();
        for (ChartEntity chart : chartList) {
            // Only ranks 1 to 3 fill header slots. A repeated rank is overwritten by the later
            // entry, and a missing rank keeps that slot's earlier content.
            switch (chart.rank) {
                case 1:
                    // winningRate goes into the format string as it arrives, with no DecimalFormat
                    // step as in the overall tab.
                    championName.setText(resources.getString(R.string.format_society_winning,chart.nickname, chart.winningRate));
                    champion.setTag(R.id.tag_item_data, chart);
                    // The champion gets the large placeholder; second and third place use the "_s"
                    // drawable.
                    loadAvatar(champion, chart.portrait, R.drawable.ic_occupy_portrait_square_big);
                    break;
                case 2:
                    runnerUpName.setText(resources.getString(R.string.format_society_winning,chart.nickname, chart.winningRate));
                    runnerUp.setTag(R.id.tag_item_data, chart);
                    loadAvatar(runnerUp, chart.portrait, R.drawable.ic_occupy_portrait_square_big_s);
                    break;
                case 3:
                    bronzeName.setText(resources.getString(R.string.format_society_winning,chart.nickname, chart.winningRate));
                    bronze.setTag(R.id.tag_item_data, chart);
                    loadAvatar(bronze, chart.portrait, R.drawable.ic_occupy_portrait_square_big_s);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_society_rank_layout;
    }

    @Override
    protected void onViewReady(View rootView) {
        refreshLayout = (MustRefreshLayout) rootView.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);
        RecyclerView contentListView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentListView.setLayoutManager(layoutManager);

        // Wrapping rankList directly is what lets the request callbacks change the list in place.
        rankAdapter = new SocietyRankAdapter(rankList);
        rankAdapter.setOnItemClickListener(itemClickListener);
        rankAdapter.bindToRecyclerView(contentListView);
        rankAdapter.setRole(3);
        // This header layout holds the countdown view as well as the three avatars; it is inflated
        // against the list but not attached.
        View headerView = getLayoutInflater().inflate(R.layout.fragment_society_rank_header, contentListView, false);
        rankAdapter.setHeaderView(headerView);
        contentListView.setAdapter(rankAdapter);

        // Must be set before the first successful response, because onSuccess starts it without a
        // null check.
        countdownView = (MustCountdownView) headerView.findViewById(R.id.text_rank_countdown);

        // bindTopThree writes to these header views without checks, so they must exist before data
        // arrives.
        runnerUp = (RoundedImageView) headerView.findViewById(R.id.image_user_runnerup);
        runnerUp.setOnClickListener(avatarClickListener);
        runnerUpName = (TextView) headerView.findViewById(R.id.image_user_runnerup_uname);
        champion = (RoundedImageView) headerView.findViewById(R.id.image_user_champion);
        champion.setOnClickListener(avatarClickListener);
        championName = (TextView) headerView.findViewById(R.id.image_user_champion_uname);
        bronze = (RoundedImageView) headerView.findViewById(R.id.image_user_bronze);
        bronze.setOnClickListener(avatarClickListener);
        bronzeName = (TextView) headerView.findViewById(R.id.image_user_bronze_uname);
    }

    @Override
    protected void loadData() {
        // RankManagerFragment calls this on login changes; autoRefresh runs onRefreshing, so
        // everything reloads from page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load; refreshLayout must already have been set by onViewReady.
        refreshLayout.autoRefresh();
    }
}
