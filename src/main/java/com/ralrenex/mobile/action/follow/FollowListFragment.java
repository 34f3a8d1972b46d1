/*
 * Shows the followers of one trade as a paged list. The trade id comes from the fragment
 * arguments, each page of 20 is posted to the followers endpoint, and the rows are appended to
 * tradeList, which the adapter was built from. onViewReady must create the adapter before
 * onActivityCreated starts the first load, because the callbacks use it. Reaching the end of the
 * list bumps page and loads again, and a short page ends paging.
 */
package com.ralrenex.mobile.action.follow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.follow.OrderTradeFollowAdapter;
import com.ralrenex.mobile.entitys.FollowDetailEntity;
import com.ralrenex.mobile.entitys.TradeFollowEntity;

import java.util.ArrayList;

public class FollowListFragment extends BaseFragment {
	private OrderTradeFollowAdapter adapter;
	/**
	 * Backing list handed to the adapter in onViewReady; rows are only ever appended, so each
	 * response extends it in place.
	 */
	private ArrayList<TradeFollowEntity> tradeList = new ArrayList<>();
	/**
	 * 1-based index sent as pageIndex; raised before each load-more request and stepped back when
	 * that request fails.
	 */
	private int page = 1;
	
	private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			// Raised before the request so loadData sends the next page number.
			page ++;
			loadData();
		}
	};
	
	private void loadData() {
		final String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		NetworkService.newInstance(context).onPost("signalsource/signal/nowFollowers.do")
				.addParams("followTradeId", tradeId)
				.addParams("pageSize", 20)
				.addParams("pageIndex", page)
				.onGetRequest(new ObjectCallback<FollowDetailEntity>(FollowDetailEntity.class) {
					@Override
					public void onSuccess(Response<FollowDetailEntity> response) {
						FollowDetailEntity entity = response.body();
						
						// Index where the new rows begin, read before addAll; with 20 rows held
						// and 7 arriving this gives notifyItemRangeInserted(20, 7).
						int startIndex = tradeList.size();
						tradeList.addAll(entity.entities);
						
						// Only a load-more page has a pending load-more footer to settle; page 1
						// skips this.
						if(page > 1) {
							adapter.loadMoreComplete();
						}
						// Fewer rows than the 20 requested means no further page, so the footer
						// stops offering more.
						if(entity.entities.size() < 20) {
							adapter.loadMoreEnd();
						}
						// Set whenever this response has no rows, which on page 1 means the trade
						// has no followers.
						if(entity.entities.isEmpty()) {
							adapter.setEmptyView(R.layout.fragment_order_detail_empty_layout);
						}
						
						adapter.notifyItemRangeInserted(startIndex, entity.entities.size());
					}
					
					@Override
					public void onError(Response<FollowDetailEntity> response) {
						super.onError(response);
						// A failed load-more steps the page back; a tap on the load-more row asks
						// for it again.
						if(page > 1) {
							page --;
							adapter.loadMoreFail();
						}
					}
				});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_follow_detail_layout;
	}

	@Override
	protected void onViewReady(View rootView) {
		RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new OrderTradeFollowAdapter(tradeList);
		adapter.bindToRecyclerView(recyclerView);
		// Called after binding so the adapter can see the RecyclerView; a first page that does not
		// fill the screen then does not fire load-more.
		adapter.disableLoadMoreIfNotFullPage(recyclerView);
		adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
		
		recyclerView.setAdapter(adapter);
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onViewReady has created the adapter that the callback
		// uses.
		loadData();
	}
}
