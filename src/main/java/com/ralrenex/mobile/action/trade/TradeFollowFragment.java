/*
 * Shows the user's follow trades as one list in two sections: a title row and entries for current
 * follows, then a title row and entries for cancelled ones. A refresh first requests the current
 * follows and rebuilds followItems from them. Only after that does it request the history, whose
 * callback appends the second section, ends the refresh and notifies the adapter. Rows are told
 * apart by itemType: 17 for a section title, 50 for a follow entry, and 11 or 12 for the
 * placeholder of an empty current or history section.
 */
package com.ralrenex.mobile.action.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.action.follow.SignalSourceShowActivity;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.adapter.trade.TradeFollowAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.TradeFollowEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TradeFollowFragment extends BaseFragment {
    private MustRefreshLayout refreshLayout;
    /**
     * The adapter was created with this list, so both sections are written into it in place. It is
     * cleared only when the current follows arrive.
     */
    private ArrayList<TradeFollowEntity> followItems = new ArrayList<>();
    private TradeFollowAdapter followAdapter;
    /**
     * Only follow entries (itemType 50) react to a row tap. The tap opens SignalSourceShowActivity
     * with the entry's followTradeId and followAccountid as extras.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            final Object object = adapter.getItem(position);
            if (object instanceof TradeFollowEntity) {
                TradeFollowEntity followEntity = (TradeFollowEntity) object;
                if (followEntity.itemType == 50) {
                    Intent intent = new Intent(context, SignalSourceShowActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", followEntity.followTradeId);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", followEntity.followAccountid);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Child clicks matter only on the empty current-section placeholder (itemType 11). Its
     * isNeedBindMt4 flag, set from a NOBIND_MT4 error, chooses the risk statement screen over the
     * page-switch event.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            final Object object = adapter.getItem(position);
            if (object instanceof TradeFollowEntity) {
                TradeFollowEntity followEntity = (TradeFollowEntity) object;

                if (followEntity.itemType == 11) {
                    if (followEntity.isNeedBindMt4) {
                        Intent intent = new Intent(context, TradingRiskStatementActivity.class);
                        startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.SWITCH_CHIND_PAGE, R.id.toolbar_action_ranking));
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_follow_layout;
    }

    @Override
    protected void onViewReady(View rootView) {
        refreshLayout = (MustRefreshLayout) rootView.findViewById(R.id.easyrefreshlayout);
        // All data arrives in a single refresh, so load more is turned off and onLoadMore below
        // does nothing.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(loadListener);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        followAdapter = new TradeFollowAdapter(followItems);
        followAdapter.setOnItemClickListener(itemClickListener);
        followAdapter.setOnItemChildClickListener(itemChildClickListener);
        followAdapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(followAdapter);
    }


    private EasyRefreshLayout.EasyEvent loadListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onRefreshing() {
            // Starts the chained load; loadHistoryFollows is reached only through renderCurrent.
            loadCurrentFollows();
        }

        @Override
        public void onLoadMore() {
        }


    };

    /**
     * Appends the history section without clearing followItems, so it must run after renderCurrent
     * has rebuilt the list.
     */
    private void loadHistoryFollows() {
        NetworkService.newInstance(context).onPost("signalsource/signal/myHistoryFollowTrade.do")
                .onGetRequest(new ArrayCallback<TradeFollowEntity>(TradeFollowEntity.class) {
                    private void renderHistory(List<TradeFollowEntity> datas) {
                        // 添加头部标题
                        TradeFollowEntity historyHeader = new TradeFollowEntity();
                        historyHeader.mTabname = getResources().getString(R.string.label_canceled);
                        historyHeader.itemType = 17;

                        followItems.add(historyHeader);

                        // Entries are marked followType 0 and itemType 50. A null or empty result,
                        // which includes every error, gives a single itemType 12 placeholder so
                        // the section still shows under its title.
                        if (datas != null && !datas.isEmpty()) {
                            for (TradeFollowEntity entity : datas) {
                                entity.followType = 0;
                                entity.itemType = 50;
                                followItems.add(entity);
                            }
                        } else {
                            TradeFollowEntity empty = new TradeFollowEntity();
                            empty.itemType = 12;
                            followItems.add(empty);
                        }

                        // The refresh ends here, after both sections are in followItems, and the
                        // adapter is notified once for the whole list.
                        refreshLayout.refreshComplete();
                        followAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(Response<List<TradeFollowEntity>> response) {
                        renderHistory(response.body());
                    }

                    @Override
                    public void onError(Response<List<TradeFollowEntity>> response) {
                        renderHistory(null);
                    }
                });
    }


    private void loadCurrentFollows() {
        NetworkService.newInstance(context).onPost("signalsource/signal/myNowFollowTrade.do")
                .onGetRequest(new ArrayCallback<TradeFollowEntity>(TradeFollowEntity.class) {

                    // Rebuilds followItems from scratch with the current section. The adapter is
                    // not notified yet; that happens once the history section has been appended.
                    private void renderCurrent(List<TradeFollowEntity> datas,boolean isNeedBindMt4) {
                        followItems.clear();

                        // 添加头部标题
                        TradeFollowEntity currentHeader = new TradeFollowEntity();
                        currentHeader.mTabname = getResources().getString(R.string.label_following);
                        currentHeader.itemType = 17;

                        followItems.add(currentHeader);
                        // Current entries get followType 1. With no entries, the itemType 11
                        // placeholder carries isNeedBindMt4 so its child click can choose where to
                        // go.
                        if (datas != null && !datas.isEmpty()) {
                            for (TradeFollowEntity entity : datas) {
                                entity.followType = 1;
                                entity.itemType = 50;
                                followItems.add(entity);
                            }
                        } else {
                            TradeFollowEntity empty = new TradeFollowEntity();
                            empty.isNeedBindMt4 = isNeedBindMt4;
                            empty.itemType = 11;
                            followItems.add(empty);
                        }

                        // The cancelled follows are appended after the current ones
                        TradeFollowFragment.this.loadHistoryFollows();
                    }


                    @Override
                    public void onSuccess(Response<List<TradeFollowEntity>> response) {
                        // A successful response passes false, so an empty current list never shows
                        // the bind prompt.
                        renderCurrent(response.body(),false);
                    }

                    @Override
                    public void onError(Response<List<TradeFollowEntity>> response) {
                        // Only server errors rebuild the list, showing the bind prompt for
                        // NOBIND_MT4. Other failures leave the list unchanged, skip the history
                        // request and end the refresh.
                        final Throwable t = response.getException();
                        if (t instanceof NetworkResponseException) {
                            final NetworkResponseException.ErrorState state = ((NetworkResponseException) t).getState();
                            final boolean isNoBindMt4 = state != null && state == NetworkResponseException.ErrorState.NOBIND_MT4;
                            renderCurrent(null,isNoBindMt4);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        refreshLayout.autoRefresh();
    }

    @Subscribe
    public void onSwitchMt4SuccessEvent(EventDevice action) {
        if ((action.action == EventDevice.EventActions.ACTION_SWITCH_MT4_SUCCESSFUL) && refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }
}
