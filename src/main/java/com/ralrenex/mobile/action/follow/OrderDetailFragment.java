/*
 * Shows two tabbed lists for one trade in a single RecyclerView: the current orders, kept live
 * over a WebSocket, and a paged history of past trades loaded over HTTP. A radio group swaps which
 * adapter is shown. For a logged-in user whose signal has followState 1, fetchBrokerUrl gets a
 * broker path and connectSocket opens the socket. Each message is then parsed by its Behavior into
 * a full order list (QUERY), field updates (UPDATED), or one added or removed order.
 * orderListReady stays false until a QUERY arrives, so earlier incremental messages are dropped.
 * The socket follows the fragment lifecycle: it is stopped in onPause, resumed in onResume and
 * closed in onDestroy.
 */
package com.ralrenex.mobile.action.follow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.evleto.okhttp.view.MaterialProgressDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.follow.CurrentTradeInterestAdapter;
import com.ralrenex.mobile.adapter.follow.OrderTradeHistoryAdapter;
import com.ralrenex.mobile.entitys.HistoryDetailEntity;
import com.ralrenex.mobile.entitys.SignalDetailEntity;
import com.ralrenex.mobile.entitys.TradeEntity;
import com.ralrenex.mobile.entitys.TradeHistoryEntity;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.SocketManager;
import com.ralrenex.mobile.util.Utils;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.Request;
import okhttp3.WebSocket;

import org.parceler.Parcels;

public class OrderDetailFragment extends BaseFragment {
	private RecyclerView recyclerView;
	private CurrentTradeInterestAdapter interestAdapter;
	private OrderTradeHistoryAdapter historyAdapter;
	private LinearLayoutManager layoutManager;
	private SocketManager socketManager;
	/**
	 * Created in onCreate. It is shown while a retry reconnects and dismissed by any socket
	 * message or failure; cancelling it cancels the socket work.
	 */
	private MaterialProgressDialog progressDialog;
	
	/**
	 * Backing list for historyAdapter; each history page is appended to it in place.
	 */
	private ArrayList<TradeHistoryEntity> historyList = new ArrayList<>();
	
	/**
	 * Accordion behaviour: only the tapped history row is marked expanded and every other row is
	 * collapsed. Only the visible range is rebound, because off-screen rows read isExpaned again
	 * when they scroll into view.
	 */
	private BaseQuickAdapter.OnItemChildClickListener historyItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
			
			int size = adapter.getItemCount();
			for(int i=0; i<size; i++) {
				TradeHistoryEntity entity = historyAdapter.getItem(i);
				if(entity != null) {
					entity.isExpaned = i == position;
				}
			}
			
			// the range count includes the last visible row
			historyAdapter.notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1);
		}
	};
	
	/**
	 * Same accordion rule for the order list, but here the whole list is rebound.
	 */
	private BaseQuickAdapter.OnItemChildClickListener orderItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			int size = adapter.getItemCount();
			for(int i=0; i<size; i++) {
				TradeOrderEntity entity = interestAdapter.getItem(i);
				if(entity != null) {
					entity.isExpaned = i == position;
				}
			}
			
			interestAdapter.notifyDataSetChanged();
		}
	};
	
	private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Both adapters keep their own data; switching only replaces the RecyclerView's
			// adapter, so each list keeps its loaded rows across tab switches.
			switch (checkedId) {
				case R.id.action_tab_auto_interset:
					recyclerView.setAdapter(historyAdapter);
					break;
				case R.id.action_tab_all_order:
					recyclerView.setAdapter(interestAdapter);
					break;
			}
		}
	};
	
	/**
	 * 1-based history page index sent as pageIndex.
	 */
	private int historyPage = 1;
	
	private BaseQuickAdapter.RequestLoadMoreListener historyLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			historyPage ++;
			loadHistory();
		}
	};
	
	private void loadHistory() {
		final String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		NetworkService.newInstance(context).onPost("signalsource/signal/historyTradeList.do")
				.addParams("tradeId", tradeId)
				.addParams("pageSize", 20)
				.addParams("pageIndex", historyPage)
				.onGetRequest(new ObjectCallback<HistoryDetailEntity>(HistoryDetailEntity.class) {
					@Override
					public void onSuccess(Response<HistoryDetailEntity> response) {
						HistoryDetailEntity entity = response.body();
						
						// Insert position for the new rows; 40 held plus 20 new gives
						// notifyItemRangeInserted(40, 20).
						int startIndex = historyList.size();
						historyList.addAll(entity.signals);
						
						if(historyPage > 1) {
							historyAdapter.loadMoreComplete();
						}
						
						// A page shorter than the 20 requested ends history paging.
						if(entity.signals.size() < 20) {
							historyAdapter.loadMoreEnd();
						}
						
						historyAdapter.notifyItemRangeInserted(startIndex, entity.signals.size());
					}
					
					@Override
					public void onError(Response<HistoryDetailEntity> response) {
						super.onError(response);
						// A failed load-more steps the page back; a tap on the load-more row asks
						// for it again.
						if(historyPage > 1) {
							historyPage --;
							historyAdapter.loadMoreFail();
						}
					}
				});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_order_detail_layout;
	}

	@Override
	protected void onViewReady(View rootView) {
		RadioGroup tabGroup = (RadioGroup)rootView.findViewById(R.id.action_tab_group);
		// The listener is set before the orders tab is checked at the end of this method, so that
		// check runs it and puts interestAdapter on screen first.
		tabGroup.setOnCheckedChangeListener(tabCheckedListener);
		
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.requestDisallowInterceptTouchEvent(true);
		
		((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		
		interestAdapter = new CurrentTradeInterestAdapter();
		interestAdapter.bindToRecyclerView(recyclerView);
		// The order list arrives whole over the socket, so it has no paging.
		interestAdapter.setEnableLoadMore(false);
		interestAdapter.setOnItemChildClickListener(orderItemClickListener);
		
		historyAdapter = new OrderTradeHistoryAdapter(historyList);
		// A history first page that does not fill the screen will not fire load-more.
		historyAdapter.disableLoadMoreIfNotFullPage(recyclerView);
		historyAdapter.setOnLoadMoreListener(historyLoadMoreListener, recyclerView);
		historyAdapter.setOnItemChildClickListener(historyItemClickListener);
		
		((RadioButton)tabGroup.findViewById(R.id.action_tab_all_order)).setChecked(true);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The signal arrives wrapped with Parceler; the trade id used by every request is a
		// separate string argument.
		SignalDetailEntity signalEntity = Parcels.unwrap(getArguments().getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
		// There are three cases. A logged-out user gets the login empty view, and a logged-in user
		// who is not following (followState not 1) gets the empty-order view. A follower starts
		// the broker-URL and socket chain. History loads in every case.
		if(UserEntity.checkLoginState()) {
			if(signalEntity.mSignalData.followState == 1) {
				fetchBrokerUrl();
			} else {
				interestAdapter.setEmptyView(R.layout.fragment_order_detail_empty_layout, recyclerView);
			}
		} else {
			interestAdapter.setEmptyView(R.layout.fragment_mycircle_nlogin, recyclerView);
		}
		
		loadHistory();
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager and dialog exist from onCreate, before onResume and onPause call into the
		// manager.
		socketManager = SocketManager.newInstance();
		progressDialog = MaterialProgressDialog.getInstance(context);
		progressDialog.setOnCancelListener(cancelListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		socketManager.closeSocket();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		socketManager.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		socketManager.onResume();
	}
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			socketManager.cancel();
		}
	};
	
	/**
	 * QUERY replaces the whole order list and opens the gate for incremental messages. UPDATED
	 * matches each incoming order to a held one by orderNumber, carries over its local isExpaned
	 * and cmd, and stores Utils.comparisonMergeToLatest(held, item) at the same position. Incoming
	 * orders with no matching orderNumber are ignored.
	 */
	private void applyTradeUpdate(TradeEntity entity, SocketManager.Behavior behavior) {
		switch (behavior) {
			case QUERY:
				interestAdapter.setNewData(entity.orders);
				orderListReady = true;
				break;
			case UPDATED:
				// Before the first QUERY there is no list to patch, so updates are dropped.
				if(orderListReady) {
					for(TradeOrderEntity item : entity.orders) {
						int size = interestAdapter.getItemCount();
						for(int i=0; i<size; i++) {
							TradeOrderEntity held = interestAdapter.getItem(i);
							if(held != null) {
								if(TextUtils.equals(item.orderNumber, held.orderNumber)) {
									item.isExpaned = held.isExpaned;
									item.cmd = held.cmd;
									TradeOrderEntity merged = Utils.comparisonMergeToLatest(held, item);
									interestAdapter.setData(i, merged);
								}
							}
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Set by the first QUERY message; until then, UPDATED, ADDED and REMOVED messages change
	 * nothing.
	 */
	private boolean orderListReady = false;
	
	/**
	 * ADDED appends to the end of the list and REMOVED deletes by orderNumber; both apply only
	 * once a QUERY has filled the list.
	 */
	private void applyOrderUpdate(TradeOrderEntity entity, SocketManager.Behavior behavior) {
		if(orderListReady) {
			switch (behavior) {
				case ADDED:
					interestAdapter.addData(entity);
					break;
				case REMOVED:
					interestAdapter.removeOrder(entity.orderNumber);
					break;
			}
		}
	}

	private void connectSocket(final String brokerPath) {
		String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		// The connection request is built from the broker path plus this trade's id; the listener
		// below then drives the order list.
		Request request = socketManager.createConnection(brokerPath, tradeId);
		
		socketManager.newSocketConnection(request, new SocketManager.SocketListener() {
			@Override
			public void onHandleFailure(int errorCode, String error) {
				// On failure the order list shows a retry layout. The retry button carries
				// brokerPath in its tag, so retryClickListener reconnects to the same broker
				// without fetching the URL again.
				progressDialog.dismiss();
				
				View view = LayoutInflater.from(context)
						.inflate(R.layout.fragment_connection_fail_layout, recyclerView, false);
				interestAdapter.setEmptyView(view);
				
				FancyButton retryButton = (FancyButton)view.findViewById(R.id.action_item_carryon);
				retryButton.setTag(R.id.tag_item_data, brokerPath);
				retryButton.setOnClickListener(retryClickListener);
			}
			
			@Override
			public void onHeartbeat(WebSocket socket) {}
			
			@Override
			public void onRequestNewDatas(WebSocket socket, String tradeId) {
				//确认是更新哪个信号的数据
				String data = "{\"id\":\"" + tradeId + "\", \"code\": \"008\", \"data\": {\"followTradeId\": \"" + tradeId + "\"}}";
				socket.send(data);
			}
			
			@Override
			public void onHandleMessage(String message, SocketManager.Behavior behavior, boolean first) {
				// Any message ends the progress that a retry showed.
				progressDialog.dismiss();
				
				switch (behavior) {
					case QUERY:
					case UPDATED:
						// QUERY and UPDATED carry a whole TradeEntity; ADDED and REMOVED carry a
						// single order.
						TradeEntity entity = new Gson().fromJson(message, TradeEntity.class);
						applyTradeUpdate(entity, behavior);
						break;
					case ADDED:
					case REMOVED:
						TradeOrderEntity orderEntity = new Gson().fromJson(message, TradeOrderEntity.class);
						applyOrderUpdate(orderEntity, behavior);
						break;
				}
				
				// Checked after every message, so a QUERY with no orders, or a REMOVED of the last
				// order, shows the empty-order view.
				if(interestAdapter.getItemCount() == 0) {
					interestAdapter.setEmptyView(R.layout.fragment_order_detail_empty_layout, recyclerView);
				}
			}
		});
	}
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int type = v.getId();
			switch (type) {
				case R.id.action_item_carryon:
					String brokerPath = (String)v.getTag(R.id.tag_item_data);
					// A null or empty tag does nothing, so the dialog is never shown without a
					// connection attempt.
					if(!TextUtils.isEmpty(brokerPath)) {
						progressDialog.setProgressMessage(R.string.message_connec_mt4);
						progressDialog.show();
						connectSocket(brokerPath);
					}
					break;
			}
		}
	};

	/**
	 * Asks the server for this trade's broker path and opens the socket with the returned body.
	 * Only onSuccess is overridden here, so on error no socket is opened.
	 */
	private void fetchBrokerUrl() {
		String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		NetworkService.newInstance(context).onPost("broker/url.do")
				.addParams("tradeId", tradeId)
				.onGetRequest(new ObjectCallback<String>(String.class) {
					@Override
					public void onSuccess(Response<String> response) {
						connectSocket(response.body());
					}
				});
	}
}
