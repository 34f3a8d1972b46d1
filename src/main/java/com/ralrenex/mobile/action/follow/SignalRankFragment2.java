/*
 * Shows a ranked list of signals, sorted by all-time income rate descending, with pull-to-refresh
 * and load-more in pages of 20; tapping a row opens its detail screen. Filter values set by
 * onFilterClick are kept in fields and sent with every request. A header showing an update date is
 * added with the first successful page. Between onCreate and onDestroy, EventBus posts either
 * reload the list or patch one row's followId after a follow is added or cancelled.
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

public class SignalRankFragment2 extends BaseFragment {
	private MustRefreshLayout refreshLayout;
	private RankAdapter rankAdapter;
	private View headerView;
	private TextView headerTitle;
	
	/**
	 * Backing list shared with RankAdapter; a page-1 answer clears it and later pages append to
	 * it.
	 */
	private ArrayList<SignalEntity> signalList = new ArrayList<>();
	/**
	 * 1-based page sent as page.pageNum; reset to 1 by a refresh and raised by load-more.
	 */
	private int pageNum = 1;
	
	private void showUpdateTime(long time) {
		// Formats the time as month and day, then puts that into the update-time string resource.
		String text = FormatUtils.parseTimeFormat("MM月dd日", time);
		text = getResources().getString(R.string.format_label_update_time, text);
		headerTitle.setText(text);
	}
	
	private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			Object obj = adapter.getItem(position);
			// Only SignalEntity rows open the detail screen, passing tradeId and followId as
			// extras.
			if(obj instanceof SignalEntity) {
				SignalEntity entity = (SignalEntity)obj;
				Intent intent = new Intent(context, SignalSourceShowActivity.class);
				intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", entity.tradeId);
				intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", entity.followId);
				startActivity(intent);
			}
		}
	};
	
	private String signalName = "";
	/**
	 * Each bound starts as the literal "undefined", which is sent unchanged until a filter sets
	 * it.
	 */
	private String minProfitAndLoss = "undefined";
	private String maxProfitAndLoss = "undefined";
	private String minResultIncomeRate = "undefined";
	private String maxResultIncomeRate = "undefined";
	private String minProfitPercent = "undefined";
	private String maxProfitPercent = "undefined";
	
	private void loadSignals() {
		// The page asked for: a refresh may reset pageNum before a load-more's answer comes.
		final int requestedPage = pageNum;
		NetworkService.newInstance(context).onPost("signalsource/signal/listNew.do")
				.addParams("page.length", 20)
				.addParams("page.pageNum", pageNum)
				.addParams("page.orderBy", "result_income_rate_all")
				.addParams("page.asc", "desc")
				.addParams("type", "all")
				.addParams("signalType", 2)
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
						refreshLayout.refreshComplete();
						refreshLayout.loadMoreComplete();
						// A failed load-more asks for the same page next time.
						if(pageNum > 1) {
							pageNum --;
						}
					}
					@Override
					public void onSuccess(Response<List<SignalEntity>> response) {
						// A load-more answer that a refresh overtook only ends the load-more.
						if(requestedPage != pageNum) {
							refreshLayout.loadMoreComplete();
							return;
						}
						List<SignalEntity> list = response.body();
						// A page-1 answer, from a refresh, replaces the list; later pages append
						// to it.
						if(pageNum == 1) {
							signalList.clear();
						}
						signalList.addAll(list);
						
						refreshLayout.refreshComplete();
						if(pageNum > 1) {
							refreshLayout.loadMoreComplete();
						}
						
						// Checked on the whole list, so the empty view appears only when no page
						// has produced rows.
						if(signalList.isEmpty()) {
							rankAdapter.setEmptyView(R.layout.fragment_ranking_empty);
						}
						if(pageNum == 1) {
							// The header is added once, on the first page-1 answer; later
							// refreshes find it already present.
							if(rankAdapter.getHeaderLayoutCount() <= 0) {
								rankAdapter.addHeaderView(headerView);
							}
						}
						
						// 20 rows keep load-more on (COMMON_MODEL); 13 rows turn it off (NONE),
						// since the server has no further page.
						refreshLayout.setLoadMoreModel(list.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);
						// Whole-list refresh, because a page-1 answer may have replaced every row.
						rankAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_flow_signal_layout;
	}

	@Override
	protected void onViewReady(View rootView) {
		refreshLayout = (MustRefreshLayout)rootView.findViewById(R.id.easyrefreshlayout);
		refreshLayout.addEasyEvent(refreshListener);
		
		RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		// Inflated against the RecyclerView for its layout params but not attached; addHeaderView
		// attaches it later.
		headerView = LayoutInflater.from(context).inflate(R.layout.fragment_signal_rank_header, recyclerView, false);
		
		rankAdapter = new RankAdapter(signalList, true);
		rankAdapter.setOnItemClickListener(itemClickListener);
		rankAdapter.bindToRecyclerView(recyclerView);
		recyclerView.setAdapter(rankAdapter);
		
		headerTitle = (TextView)headerView.findViewById(R.id.text_show_header_title);
	}

	private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
		@Override
		public void onLoadMore() {
			// Raised before the request so loadSignals sends the next page.
			pageNum ++;
			loadSignals();
		}
		@Override
		public void onRefreshing() {
			// Reset before the request so the answer is treated as page 1 and replaces the list.
			pageNum = 1;
			loadSignals();
		}
	};
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts a refresh, whose onRefreshing callback sets page 1 and loads the first page.
		refreshLayout.autoRefresh();
		
		TimeZone timeZone = TimeZone.getTimeZone("Etc/GMT-8");
		Calendar calendar = Calendar.getInstance(timeZone);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so only Friday (6) and Saturday (7)
		// are moved back to Thursday (5). Saturday subtracts 2 × 86,400,000 = 172,800,000 ms,
		// which still fits in an int. The day is that of UTC+8, which the POSIX zone id writes as
		// Etc/GMT-8.
		if(dayOfWeek > 5) {
			showUpdateTime(System.currentTimeMillis() - (dayOfWeek - 5) * 24 * 60 * 60 * 1000);
		} else {
			showUpdateTime(System.currentTimeMillis());
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	public void onFilterClick(CharSequence name, String minProfitLoss,
	                          String maxProfitLoss, String minMoneyRate,
	                          String maxMoneyRate, String minWinRate, String maxWinRate) {
		// The name is trimmed, so "  abc " is sent as "abc".
		signalName = name.toString().trim();
		minProfitAndLoss = minProfitLoss;
		
		// A minimum of 10000 or more makes the range open-ended, and the maximum becomes
		// Integer.MAX_VALUE (2147483647). With "5000" the passed maximum is kept. Integer.valueOf
		// throws NumberFormatException for a string that is not an integer.
		if(!minProfitAndLoss.equals("undefined") && Integer.valueOf(minProfitAndLoss) >= 10000) {
			maxProfitAndLoss = String.valueOf(Integer.MAX_VALUE);
		} else {
			maxProfitAndLoss = maxProfitLoss;
		}
		
		minResultIncomeRate = minMoneyRate;
		maxResultIncomeRate = maxMoneyRate;
		minProfitPercent = minWinRate;
		maxProfitPercent = maxWinRate;
		
		//更新数据
		refreshLayout.autoRefresh();
	}
	
	/**
	 * A successful MT4 switch reloads the whole list from page 1.
	 */
	@Subscribe public void onHandlerFollowEvent(EventDevice<TextPair> eventDevice) {
		if(eventDevice.action == EventDevice.EventActions.ACTION_SWITCH_MT4_SUCCESSFUL) {
			refreshLayout.autoRefresh();
			return;
		}
		// Only adding and cancelling a follow carry a TextPair; other posts are not for this list.
		if(eventDevice.action != EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL
				&& eventDevice.action != EventDevice.EventActions.ACTION_CANCEL_FOLLOW_SUCCESSFUL) {
			return;
		}
		
		// followId stays "0" on cancel, which is what the matched row is reset to.
		String followId = "0"; String matchId;
		if(eventDevice.action == EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL) {
			//跟单成功
			followId = eventDevice.data.second;
		}
		
		// On cancel, data.first is matched against each row's followId and that row is reset to
		// "0". On add-follow it is matched against tradeId, and followId becomes data.second.
		boolean cancelled = eventDevice.action == EventDevice.EventActions.ACTION_CANCEL_FOLLOW_SUCCESSFUL;
		matchId = eventDevice.data.first;
		
		int size = signalList.size();
		// Stops at the first matching row; any later rows with the same id are left unchanged.
		for(int i=0; i<size; i++) {
			SignalEntity entity = signalList.get(i);
			String itemId = cancelled ? entity.followId : entity.tradeId;
			if(TextUtils.equals(itemId, matchId)) {
				//进行更新本地
				entity.followId = followId;
				// Replaces the row at its own position so only that item is rebound.
				rankAdapter.setData(i, entity);
				break;
			}
		}
	}
}
