/*
 * Shows a weekly ranking list with pull-to-refresh and load-more. A refresh resets currentPage to
 * 1 and a load-more raises it; loadRankData then fetches 20 entries for that page. On the first
 * page, the current-level entry leads rankList, ranks one to three fill the header's podium views,
 * and entries from the fourth on follow; later pages only append. Taps on rows and podium images
 * open the signal page for an entry's id, and row taps check status and viewability first.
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

public class SocietyRankFragment extends LevelChartBaseFragment {

	/**
	 * Holds 0 until a refresh sets it to 1. Load-more raises it, and a failed load-more lowers it
	 * back.
	 */
	private int currentPage;
	private MustRefreshLayout refreshLayout;
	private SocietyRankAdapter rankAdapter;
	private ArrayList<ChartEntity> rankList = new ArrayList<>();
	private MustCountdownView countdownView;

	private RoundedImageView championImage;
	private TextView championName;
	private RoundedImageView runnerUpImage;
	private TextView runnerUpName;
	private RoundedImageView bronzeImage;
	private TextView bronzeName;

	private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			ChartEntity chart = (ChartEntity) rankAdapter.getItem(position);
			Intent intent;
			// Entries with status below 2 that are not viewable go to the risk statement when the
			// status is exactly 1. Any other status in that range sends a relogin broadcast and
			// opens nothing. Viewable entries, or status 2 and up, open the signal page for the
			// chart id.
			if (chart.status < 2 && !chart.viewable) {
				if (chart.status != 1) {
					Utils.sendReloginBroadcast(context);
					return;
				}
				intent = new Intent(context, TradingRiskStatementActivity.class);
			} else {
				intent = new Intent(context, SignalSocietyShowActivity.class);
				intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", chart.id);
			}
			startActivity(intent);
		}
	};

	/**
	 * Podium images carry their entry in tag_item_data, set by bindTopRanks. Before the first load
	 * that tag is unset, so the instanceof check makes the tap do nothing. Unlike row taps, podium
	 * taps open the signal page without a status check.
	 */
	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object chartData = view.getTag(R.id.tag_item_data);
			if (chartData instanceof ChartEntity) {
				ChartEntity chart = (ChartEntity)chartData;
				Intent intent = new Intent(context, SignalSocietyShowActivity.class);
				intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", chart.id);
				startActivity(intent);
			}
		}
	};

	/**
	 * Places entries by their rank field, not by list position. Ranks other than 1 to 3 are
	 * skipped, and a slot that no entry fills keeps its earlier text, tag and image.
	 */
	private void bindTopRanks(List<ChartEntity> ranks) {
		Resources res = getResources();
		for (ChartEntity chart : ranks) {
			// The format string receives the nickname and the profit, in that order.
			String nameProfit = res.getString(R.string.format_society_uprofit,
											chart.nickname, chart.profit);
			switch (chart.rank) {
				case 1:
					championName.setText(nameProfit);
					championImage.setTag(R.id.tag_item_data, chart);
					loadAvatar(championImage, chart.portrait,
								R.drawable.ic_occupy_portrait_square_big);
					break;
				case 2:
					runnerUpName.setText(nameProfit);
					runnerUpImage.setTag(R.id.tag_item_data, chart);
					loadAvatar(runnerUpImage, chart.portrait,
								R.drawable.ic_occupy_portrait_square_big_s);
					break;
				case 3:
					bronzeName.setText(nameProfit);
					bronzeImage.setTag(R.id.tag_item_data, chart);
					loadAvatar(bronzeImage, chart.portrait,
								R.drawable.ic_occupy_portrait_square_big_s);
					break;
				default:
			}
		}
	}

	/**
	 * The placeholder drawable's intrinsic width and height set the loaded image's size, so a
	 * portrait fills the same box as its placeholder. That drawable also shows while loading and
	 * on error. The URL is the portrait base URL followed by the given path.
	 */
	private void loadAvatar(ImageView imageView, String url, int resId) {
		Resources res = getResources();
		Drawable drawable = res.getDrawable(resId);
		Glide.with(context)
		.load(NetworkService.BASE_PORTRAIT_URL + url)
		.apply(new RequestOptions()
				.placeholder(resId)
				.error(resId)
				.centerCrop()
				.override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
		.into(imageView);
	}

	/**
	 * Requests category 1, type week, page currentPage, 20 entries per page. The same call serves
	 * both refresh and load-more, and currentPage decides how the result is merged.
	 */
	private void loadRankData() {
		NetworkService.newInstance(context)
		.onGet("bind/findChartsApp")
		.addParams("category", 1)
		.addParams("type", "week")
		.addParams("currPage", currentPage)
		.addParams("pageSize", 20)
		.onGetRequest(new ObjectCallback<LevelChartResponse>(LevelChartResponse.class) {

					@Override
					public void onSuccess(com.lzy.okgo.model.Response<LevelChartResponse> response) {
						LevelChartResponse responseData = response.body();
						if (currentPage == 1) {
							// own level first, the top three go to the header
							rankList.clear();
							// The own entry is forced not viewable, so a click on it is routed by
							// its status alone.
							responseData.currentLevel.viewable = false;
							rankList.add(responseData.currentLevel);
							// The whole charts list is passed on, and bindTopRanks picks ranks one
							// to three from it by their rank field.
							bindTopRanks(responseData.charts);
							int size = responseData.charts.size();
							// Entries from index 3 onward follow the own level. For example, 20
							// charts add 17 rows, while 3 or fewer charts leave only the own level
							// in the list.
							if (size > 3) {
								rankList.addAll(responseData.charts.
										subList(3, size));
							}
							// The header countdown restarts from the response's updateTime on
							// every first-page load.
							countdownView.start(responseData.updateTime);
						} else {
							rankList.addAll(responseData.charts);
						}
						// refreshComplete runs on every success, including load-more, so any
						// running refresh indicator is finished.
						refreshLayout.refreshComplete();
						if (currentPage > 1) {
							refreshLayout.loadMoreComplete();
						}
						// Fewer than 20 entries, for example 12, turns load-more off; a full page
						// of 20 keeps it on.
						refreshLayout.setLoadMoreModel(responseData.charts.size() <
										20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);
						// The adapter is handed the same rankList on every success, so all rows
						// are rebound after each page.
						rankAdapter.setNewData(rankList);
					}

					@Override
					public void onError(com.lzy.okgo.model.Response<LevelChartResponse> response) {
						// A failed load-more gives its page back, so the next one asks for it again.
						if (currentPage > 1) {
							currentPage--;
						}
						// Both finish calls run whichever kind of load failed, so neither
						// indicator keeps spinning.
						refreshLayout.refreshComplete();
						refreshLayout.loadMoreComplete();
					}
				}, NetworkService.NetworkDomType.SECIETY);
	}

	/**
	 * A pull sets page 1 and a load-more takes the next page. Both go through loadRankData, which
	 * merges by currentPage.
	 */
	private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
		@Override
		public void onLoadMore() {
			currentPage++;
			loadRankData();
		}

		@Override
		public void onRefreshing() {
			currentPage = 1;
			loadRankData();
		}
	};

	@Override
	protected void onViewReady(View rootView) {
		refreshLayout = (MustRefreshLayout)rootView.findViewById(R.id.easyrefreshlayout);
		refreshLayout.addEasyEvent(refreshListener);

		RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		rankAdapter = new SocietyRankAdapter(rankList);
		rankAdapter.setOnItemClickListener(itemClickListener);
		rankAdapter.bindToRecyclerView(recyclerView);
		rankAdapter.setRole(2);
		// The header is inflated against the RecyclerView for its layout parameters but not
		// attached to it. The adapter places it above the rows.
		View headerView = getLayoutInflater().inflate(R.layout.fragment_society_rank_header, recyclerView, false);
		rankAdapter.setHeaderView(headerView);
		recyclerView.setAdapter(rankAdapter);
		// The podium and countdown views come from the header. They must be found here, before any
		// response, since the first-page success writes to them.
		countdownView = (MustCountdownView)headerView.findViewById(R.id.text_rank_countdown);
		runnerUpImage = (RoundedImageView)headerView.findViewById(R.id.image_user_runnerup);
		runnerUpImage.setOnClickListener(userClickListener);
		runnerUpName = (TextView)headerView.findViewById(R.id.image_user_runnerup_uname);
		championImage = (RoundedImageView)headerView.findViewById(R.id.image_user_champion);
		championImage.setOnClickListener(userClickListener);
		championName = (TextView)headerView.findViewById(R.id.image_user_champion_uname);
		bronzeImage = (RoundedImageView)headerView.findViewById(R.id.image_user_bronze);
		bronzeImage.setOnClickListener(userClickListener);
		bronzeName = (TextView)headerView.findViewById(R.id.image_user_bronze_uname);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts through the refresh layout, which shows the refresh indicator and goes
		// through onRefreshing.
		refreshLayout.autoRefresh();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_society_rank_layout;
	}

	@Override
	protected void loadData() {
		refreshLayout.autoRefresh();
	}
}
