/*
 * Shows one trade's details in a single RecyclerView that switches between two adapters, current
 * orders and paged trade history, chosen by a radio tab group. onViewReady builds both adapters
 * and checks the first tab. onActivityCreated then sends the current-order request and the first
 * history page, both keyed by the trade id from the fragment arguments. In both lists, rows expand
 * one at a time through the child-click listeners. History pages are appended to historyList,
 * which is passed to the history adapter, and pageNumber tracks the last page requested.
 */
package com.ralrenex.mobile.action.square;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.follow.CurrentTradeInterestAdapter;
import com.ralrenex.mobile.adapter.follow.OrderTradeHistoryAdapter;
import com.ralrenex.mobile.entitys.TradeHistoryEntity;
import com.ralrenex.mobile.entitys.TradeOrderEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private CurrentTradeInterestAdapter currentOrderAdapter;
	private OrderTradeHistoryAdapter historyAdapter;

	private ArrayList<TradeHistoryEntity> historyList = new ArrayList<>();

	private BaseQuickAdapter.OnItemChildClickListener historyExpandListener = new BaseQuickAdapter.OnItemChildClickListener() {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			// Works like an accordion: the tapped row expands and every other row collapses. Every
			// row is redrawn, so a row kept off-screen in the view cache picks up its flag too.
			int itemCount = adapter.getItemCount();
			for (int index = 0; index < itemCount; index++) {
				TradeHistoryEntity history = historyAdapter.getItem(index);
				if (history != null) {
					history.isExpaned = index == position;
				}
			}
			historyAdapter.notifyItemRangeChanged(0, itemCount);
		}
	};

	/**
	 * Same one-open-row rule as the history listener, applied to current orders. The null check
	 * skips positions that have no order entity behind them.
	 */
	private BaseQuickAdapter.OnItemChildClickListener orderExpandListener = new BaseQuickAdapter.OnItemChildClickListener() {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			int itemCount = adapter.getItemCount();
			for (int index = 0; index < itemCount; index++) {
				TradeOrderEntity order = currentOrderAdapter.getItem(index);
				if (order != null) {
					order.isExpaned = index == position;
				}
			}
			currentOrderAdapter.notifyItemRangeChanged(0, itemCount);
		}
	};

	/**
	 * Both tabs share one RecyclerView and its layout manager by swapping the adapter. A checked
	 * id other than the two tabs leaves the current adapter in place.
	 */
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			BaseQuickAdapter adapter;
			switch (checkedId) {
				case R.id.action_tab_all_order:
					adapter = currentOrderAdapter;
					break;
				case R.id.action_tab_auto_interset:
					adapter = historyAdapter;
					break;
				default:
					return;
			}
			recyclerView.setAdapter(adapter);
		}
	};

	/**
	 * Body of the order-detail response. Only its currentOrders array is read.
	 */
	private class OrderListResponse {
		@SerializedName("currentOrders")
		List<TradeOrderEntity> currentOrders;
	}

	/**
	 * Fetches the trade's current orders once. The progress empty view set in onViewReady stays
	 * until this response replaces it: with the orders, with the empty layout, or with the fail
	 * layout on error.
	 */
	private void loadOrderDetail() {
		// The fragment must be created with arguments holding this id, since getArguments() is
		// dereferenced directly.
		String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		NetworkService.newInstance(context)
		.onGet("bind/getAccountDetail")
		.addParams("tradeId", tradeId)
		.onGetRequest(new ObjectCallback<OrderListResponse>(OrderListResponse.class) {

					@Override
					public void onSuccess(com.lzy.okgo.model.Response<OrderListResponse> response) {
						OrderListResponse responseData = response.body();
						currentOrderAdapter.setNewData(responseData.currentOrders);
						// No current orders: the empty layout replaces the progress view.
						if (responseData.currentOrders.isEmpty()) {
							currentOrderAdapter.setEmptyView(R.layout.fragment_society_order_empty);
						}
					}

					@Override
					public void onError(com.lzy.okgo.model.Response<OrderListResponse> response) {
						currentOrderAdapter.setEmptyView(R.layout.fragment_society_order_fail);
					}
				}, NetworkService.NetworkDomType.SECIETY);
	}

	/**
	 * Pages are 1-based. pageNumber is raised before each load-more request, and lowered again
	 * when it fails.
	 */
	private int pageNumber = 1;
	/**
	 * Raises the page before the request, so loadHistory asks for the next page; onError lowers it
	 * again.
	 */
	private BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			pageNumber++;
			loadHistory();
		}
	};

	/**
	 * Requests page pageNumber of 20 history rows and appends them. The first call comes from
	 * onActivityCreated with pageNumber 1, and later calls come from the load-more listener.
	 */
	private void loadHistory() {
		String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		NetworkService.newInstance(context)
		.onGet("bind/history")
		.addParams("tradeId", tradeId)
		.addParams("pageSize", 20)
		.addParams("currPage", pageNumber)
		.onGetRequest(new ArrayCallback<TradeHistoryEntity>(TradeHistoryEntity.class) {

					@Override
					public void onSuccess(com.lzy.okgo.model.Response<List<TradeHistoryEntity>> response) {
						List<TradeHistoryEntity> responseData = response.body();
						// The insert starts at the old size. For example, with 20 rows held and 20
						// more arriving, rows 20 to 39 are reported as inserted.
						int curPos = historyList.size();
						historyList.addAll(responseData);
						// Only a load-more call is finished here, because the first page was not
						// started by the load-more footer.
						if (pageNumber > 1) {
							historyAdapter.loadMoreComplete();
						}
						// A short page, such as 7 rows, ends load-more. A full page of 20 leaves
						// it on, and the next request may then come back with 0 rows and end it.
						if (responseData.size() < 20) {
							historyAdapter.loadMoreEnd();
						}
						historyAdapter.notifyItemRangeInserted(curPos, responseData.size());
					}

					// On the first page, where pageNumber is 1, a failure changes nothing in the
					// list or the page count.
					@Override
					public void onError(com.lzy.okgo.model.Response<List<TradeHistoryEntity>> response) {
						// A failed load-more gives its page back; a tap on the failed row asks for it
						// again.
						if (pageNumber > 1) {
							pageNumber--;
							historyAdapter.loadMoreFail();
						}
					}
				}, NetworkService.NetworkDomType.SECIETY);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_order_detail_layout;
	}

	@Override
	protected void onViewReady(View rootView) {
		RadioGroup tabGroup = (RadioGroup)rootView.findViewById(R.id.action_tab_group);
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		// Parents are asked not to intercept touches. Change animations are then disabled, so the
		// full-range redraw from the expand listeners updates rows in place without the default
		// change animation.
		recyclerView.requestDisallowInterceptTouchEvent(true);
        ((SimpleItemAnimator)recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
		currentOrderAdapter = new CurrentTradeInterestAdapter();
		// Current orders are bound to the RecyclerView first, with load-more off and a progress
		// layout as the empty view until loadOrderDetail answers.
		currentOrderAdapter.bindToRecyclerView(recyclerView);
		currentOrderAdapter.setEnableLoadMore(false);
		currentOrderAdapter.setEmptyView(R.layout.fragment_society_order_progress, recyclerView);
		currentOrderAdapter.setOnItemChildClickListener(orderExpandListener);
		
		// The history adapter wraps historyList and reaches the RecyclerView only when its tab is
		// checked. It is given the load-more listener here, so scrolling to its end raises
		// pageNumber.
		historyAdapter = new OrderTradeHistoryAdapter(historyList);
		historyAdapter.disableLoadMoreIfNotFullPage(recyclerView);
		historyAdapter.setOnLoadMoreListener(requestLoadMoreListener, recyclerView);
		historyAdapter.setOnItemChildClickListener(historyExpandListener);
		// Checking the first tab fires tabCheckListener when the check actually changes, which
		// puts the current-order adapter on the RecyclerView.
		RadioButton currentTabButton = (RadioButton)tabGroup.findViewById(R.id.action_tab_all_order);
		currentTabButton.setChecked(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both requests go out only after onViewReady has built the adapters, because their
		// callbacks write to those adapters.
		loadOrderDetail();
		loadHistory();
	}

}
