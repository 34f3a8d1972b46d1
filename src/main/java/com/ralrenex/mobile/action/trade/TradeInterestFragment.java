/*
 * Shows the summary and open orders of the user's selected broker account, kept live over a
 * WebSocket. onActivityCreated calls loadBrokers, which fetches the bound brokers, picks the
 * flagged one and passes it to connectToBroker. When the socket asks for data, that connection
 * sends a query and then routes each message by behaviour: QUERY and UPDATED go to
 * applyTradeUpdate, ADDED and REMOVED to applyOrderUpdate. Both lead to refreshOrderList, which
 * fills the header and applies the tab filter. The orders list and the ordersQueried and
 * socketConnected flags are shared across these paths and decide which empty view appears. Picking
 * another broker in the header popup asks the server to switch, then reconnects.
 */
package com.ralrenex.mobile.action.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.evleto.okhttp.view.MaterialProgressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.adapter.WindowSelectorTextAdapter;
import com.ralrenex.mobile.adapter.trade.TradeInterestAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.BrokerEntity;
import com.ralrenex.mobile.entitys.TradeEntity;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.SocketManager;
import com.ralrenex.mobile.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.WebSocket;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A header carries the account figures, a signal-source selector and filter tabs, above a list of
 * order rows. One reusable empty view, in either a no-order or a not-bound state, or a
 * connection-failure view replaces the rows when there are none.
 */
public class TradeInterestFragment extends BaseFragment {

    /**
     * Full unfiltered order list. A QUERY replaces it, UPDATED merges into it by order number, and
     * the adapter shows either this list or a filtered copy of it.
     */
    private ArrayList<TradeOrderEntity> orders;
    /**
     * Bound broker accounts from the last loadBrokers call. The popup adapter is built on this
     * same list, so clearing or refilling it changes what the popup offers. Its emptiness also
     * switches the signal-source and goto buttons to opening the risk statement screen.
     */
    private ArrayList<BrokerEntity> brokers;

    private ImageView brokerLogo;
    private CheckedTextView signalSourceView;
    private TextView floatResultView;
    private TextView surplusPriceView;
    private TextView usableView;
    private TextView usedView;
    private TextView earnestView;
    private TextView netWorthView;

    private TradeInterestAdapter interestAdapter;
    private WindowSelectorTextAdapter windowAdapter;
    private PopupWindow brokerPopup;

    private View emptyView;
    private FancyButton emptyGotoButton;
    private TextView emptyText;
    /**
     * Codes passed to setEmptyState to pick the text, icon and button label of the shared empty
     * view.
     */
    private final int stateNoOrder = 1;
    private final int stateNotBound = 2;

    private View failView;
    private FancyButton failCarryOnButton;
    
    /**
     * Last non-null summary shown. refreshOrderList merges incoming trades against it.
     */
    private TradeEntity currentTrade;

    private SocketManager socketManager;

    private MaterialProgressDialog progressDialog;

    /**
     * Set true by any socket message and false by any failure. refreshOrderList uses it to choose
     * between the empty view and the failure view.
     */
    private boolean socketConnected;
    /**
     * Becomes true after a broker switch succeeds. It only selects "retry" rather than "connect"
     * wording for the progress message.
     */
    private boolean mt4Connected;
    /**
     * Counts socket failures starting at 1. Failures 1 to 3 offer the reconnect dialog, and from
     * the fourth on the failure view is shown directly.
     */
    private int reconnectCount = 1;

    public TradeInterestFragment() {
        orders = new ArrayList<>();
        brokers = new ArrayList<>();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rob_layout;
    }

    @Override
    protected void onViewReady(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        interestAdapter = new TradeInterestAdapter();
        // Keeps the header visible while the adapter shows an empty view, so the account figures
        // stay on screen with no orders.
        interestAdapter.setHeaderAndEmpty(true);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Row child clicks drive the expand and collapse toggle in itemChildClickListener.
        interestAdapter.setOnItemChildClickListener(itemChildClickListener);
        recyclerView.setAdapter(interestAdapter);
        interestAdapter.bindToRecyclerView(recyclerView);

        // Inflated against the RecyclerView without attaching, so its layout params suit the list;
        // the adapter then adds it as the header.
        View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_robwarehouse_header, recyclerView, false);
        interestAdapter.addHeaderView(headerView);
        brokerLogo = headerView.findViewById(R.id.image_broker_logo);
        signalSourceView = headerView.findViewById(R.id.action_item_signal_sources);
        signalSourceView.setOnClickListener(signalSourceClickListener);

        floatResultView = headerView.findViewById(R.id.text_show_float_result);   // 项目浮动盈亏
        surplusPriceView = headerView.findViewById(R.id.text_show_surplus_price);  //剩余保证金
        usableView = headerView.findViewById(R.id.text_show_usable);       //未用保证金
        usedView = headerView.findViewById(R.id.text_show_used);             //已用保证金
        earnestView = headerView.findViewById(R.id.text_show_earnest);         //预扣保证金
        netWorthView = headerView.findViewById(R.id.text_show_net_worth);      //净值

        ((RadioGroup) headerView.findViewById(R.id.action_rob_tabs)).setOnCheckedChangeListener(tabCheckListener);


        // The empty and failure views are inflated once here. Later code only swaps which one the
        // adapter uses and, for the empty view, its contents.
        emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_rob_empty, recyclerView, false);
        emptyText = emptyView.findViewById(R.id.text_empty_content);
        emptyGotoButton = emptyView.findViewById(R.id.action_item_goto);
        emptyGotoButton.setOnClickListener(actionClickListener);

        failView = LayoutInflater.from(context).inflate(R.layout.fragment_connection_fail_layout, recyclerView, false);
        failCarryOnButton = failView.findViewById(R.id.action_item_carryon);
        failCarryOnButton.setOnClickListener(actionClickListener);
    }

    /**
     * A non-null trade is merged with the previous summary and shown; null leaves the header
     * alone. The empty view is chosen before the data is set, and the rows shown follow
     * orderFilter. For example, with filter 2 and three orders of which one has the first type
     * label, one row is shown.
     */
    private void refreshOrderList(TradeEntity trade) {
        if (trade != null) {
            TradeEntity latest = currentTrade != null ? Utils.comparisonMergeToLatest(currentTrade, trade) : trade;
            showAccountSummary(latest, "");
        }
        if (orders.isEmpty()) {
            setEmptyState(stateNoOrder);
            // A live socket with no orders means "no orders". Without a connection, the failure
            // view with its retry button is shown instead.
            interestAdapter.setEmptyView(socketConnected ? emptyView : failView);
        }
        switch (orderFilter) {
            case 1:
                interestAdapter.setNewData(orders);
                break;
            case 2:
            case 3:
                ArrayList<TradeOrderEntity> filtered = new ArrayList<>();
                // Filter 2 keeps orders whose type equals the first fixed label, and filter 3
                // those matching the second. Values other than 1 to 3 leave the adapter data
                // unchanged.
                String typeString = orderFilter == 2 ? "手动" : "跟随";
                for (TradeOrderEntity entity : orders) {
                    if (entity.type.equals(typeString)) {
                        filtered.add(entity);
                    }
                }
                interestAdapter.setNewData(filtered);
                break;
        }
    }

    /**
     * QUERY replaces the list and marks it as loaded. UPDATED is ignored until then, and it only
     * refreshes orders already present, matched by orderNumber; unknown orders in an update are
     * not added.
     */
    private void applyTradeUpdate(TradeEntity trade, SocketManager.Behavior behavior) {
        switch (behavior) {
            case QUERY:
                orders.clear();
                orders.addAll(trade.orders);
                ordersQueried = true;
                break;
            case UPDATED:
                if (ordersQueried) {
                    for (TradeOrderEntity entity : trade.orders) {
                        for (int i = 0, size = orders.size(); i < size; i++) {
                            TradeOrderEntity order = orders.get(i);
                            if (order != null) {
                                if (TextUtils.equals(entity.orderNumber, order.orderNumber)) {
                                    // Copying isExpaned and cmd from the held row keeps an
                                    // expanded row open and its local command through the merge.
                                    entity.isExpaned = order.isExpaned;
                                    entity.cmd = order.cmd;
                                    TradeOrderEntity latest = Utils.comparisonMergeToLatest(order, entity);
                                    orders.set(i, latest);
                                }
                            }
                        }
                    }
                }
                break;
        }
        refreshOrderList(trade);
    }

    /**
     * With null, zero placeholders and the "_n" label variants are shown, with signalSource as the
     * only real value, and currentTrade is left as it was. A non-null trade becomes currentTrade.
     * Each figure is formatted to two decimals and styled with one colour and size.
     */
    private void showAccountSummary(TradeEntity trade, String signalSource) {
        boolean isNull = (trade == null);
        if (isNull) {
            trade = new TradeEntity();
            trade.signalSource = signalSource;
            trade.floatResult = "0.0";
            trade.surplusPrice = "0.0";
            trade.usable = "0.0";
            trade.used = "0.0";
            trade.earnest = "0.0";
            trade.netWorth = "0.0";
        } else {
            this.currentTrade = trade;
        }
        signalSourceView.setText(trade.signalSource);
        floatResultView.setText(String.format(Locale.getDefault(), "$%s", FormatUtils.formatDecimal(trade.floatResult, 2)));
        Resources resources = getResources();
        int blackInt = resources.getColor(R.color.color_black_90_text);
        int sp14px = resources.getDimensionPixelSize(R.dimen.sp_14);

        String surplusPriceText = getResources().getString(R.string.format_label_surplus_price,
                FormatUtils.formatDecimal(trade.surplusPrice, 2));
        // For the surplus figure, the styled range runs from the offset
        // FormatUtils.getStringLength finds for the full-width colon to the end of the text.
        SpannableString surplusPriceSpannableString = FormatUtils.arrangeContentStyle(surplusPriceText,
                FormatUtils.getStringLength(R.string.format_label_surplus_price, '：', true), surplusPriceText.length(), blackInt, sp14px, 0);
        surplusPriceView.setText(surplusPriceSpannableString);

        // The other four figures style from 0 to the text length minus FormatUtils.getStringLength
        // of their format resource, so the trailing part keeps the view's own style.
        int usableStringId = isNull ? R.string.format_label_usable_n : R.string.format_label_usable;
        String usableText = resources.getString(usableStringId,
                FormatUtils.formatDecimal(trade.usable, 2, isNull));
        SpannableString usableSpannableString = FormatUtils.arrangeContentStyle(usableText,
                0, usableText.length() - FormatUtils.getStringLength(usableStringId), blackInt, sp14px, 0);
        usableView.setText(usableSpannableString);

        int usedStringId = isNull ? R.string.format_label_used_n : R.string.format_label_used;
        String usedText = resources.getString(usedStringId, FormatUtils.formatDecimal(trade.used, 2, isNull));
        SpannableString usedSpannableString = FormatUtils.arrangeContentStyle(usedText,
                0, usedText.length() - FormatUtils.getStringLength(usedStringId), blackInt, sp14px, 0);
        usedView.setText(usedSpannableString);

        int earnestStringId = isNull ? R.string.format_label_earnest_n : R.string.format_label_earnest;
        String earnestText = resources.getString(earnestStringId, FormatUtils.formatDecimal(trade.earnest, 2, isNull));
        SpannableString earnestSpannableString = FormatUtils.arrangeContentStyle(earnestText,
                0, earnestText.length() - FormatUtils.getStringLength(earnestStringId), blackInt, sp14px, 0);
        earnestView.setText(earnestSpannableString);

        int netWorthStringId = isNull ? R.string.format_label_net_worth_n : R.string.format_label_net_worth;
        String netWorthText = resources.getString(netWorthStringId, FormatUtils.formatDecimal(trade.netWorth, 2, isNull));
        SpannableString netWorthSpannableString = FormatUtils.arrangeContentStyle(netWorthText,
                0, netWorthText.length() - FormatUtils.getStringLength(netWorthStringId), blackInt, sp14px, 0);
        netWorthView.setText(netWorthSpannableString);
    }

    /**
     * False until a QUERY fills orders, and reset in onRequestNewDatas before each new query.
     * Until it is true again, UPDATED, ADDED and REMOVED messages do not touch the list.
     */
    private boolean ordersQueried = false;

    /**
     * ADDED and REMOVED change orders (the adapter is given orders first), then the list shown
     * follows the filter again. After a REMOVED empties the list, the plain empty view is shown,
     * never the failure view.
     */
    private void applyOrderUpdate(TradeOrderEntity order, SocketManager.Behavior behavior) {
        if (ordersQueried) {
            // Giving the adapter the unfiltered list first lets the add or remove act on all
            // orders before refreshOrderList applies the tab filter again.
            interestAdapter.setNewData(orders);
            switch (behavior) {
                case ADDED:  // 有新的订单建立(有新的订单加入)
                    interestAdapter.addData(order);
                    break;
                case REMOVED:
                    interestAdapter.removeOrder(order.orderNumber);   //有订单取消
                    break;
            }
            // Null keeps the header figures and only re-evaluates the empty view and the filter.
            refreshOrderList(null);
        }
        //重新检测Recyclerview是否为空
        if (interestAdapter.getItemCount() == 0) {
            setEmptyState(stateNoOrder);
            interestAdapter.setEmptyView(emptyView);
        }
    }

    /**
     * The previous socket is closed first, so only the latest broker's messages reach these
     * callbacks. The listener captures broker for retries and for the query it sends.
     */
    private void connectToBroker(BrokerEntity broker) {
        socketManager.closeSocket();
        Request request = socketManager.createConnection(broker.connectionHost, broker.connectionPort);
        socketManager.newSocketConnection(request, new SocketManager.SocketListener() {
            // With no orders loaded, shows the connection-failure view whose retry button reconnects to this broker
            private void showEmptyOrders() {
                if (orders.isEmpty()) {
                    failCarryOnButton.setTag(R.id.tag_item_data, broker);
                    interestAdapter.setEmptyView(failView);
                }
            }

            @Override
            public void onHandleMessage(String text, SocketManager.Behavior behavior, boolean isPush) {
                // Any message dismisses the connecting dialog and counts as a live connection,
                // whatever its behaviour.
                progressDialog.dismiss();
                socketConnected = true;

                switch (behavior) {
                    case QUERY:
                    case UPDATED:
                        TradeEntity trade = new Gson().fromJson(text, TradeEntity.class);
                        // The header shows the broker login as the signal source for every parsed
                        // trade.
                        trade.signalSource = broker.login;    //Login
                        applyTradeUpdate(trade, behavior);
                        break;
                    case ADDED:
                    case REMOVED:
                        TradeOrderEntity order = new Gson().fromJson(text, TradeOrderEntity.class);
                        applyOrderUpdate(order, behavior);
                        break;
                }
            }

            @Override
            public void onHandleFailure(int errorId, String errorDescribe) {
                progressDialog.dismiss();
                socketConnected = false;
                showAccountSummary(null, broker.login);   //只显示权益账户
                if (reconnectCount <= 3 ) {
                    // The first listener falls back to the failure view. The second shows progress
                    // and reconnects to the same broker, which closes the old socket first.
                    AnimHelper.showSocketReconnDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showEmptyOrders();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.setProgressMessage(mt4Connected ? R.string.message_retry_conn : R.string.message_connec_mt4);
                            progressDialog.show();
                            connectToBroker(broker);
                        }
                    });
                } else {
                    showEmptyOrders();
                }
                reconnectCount++;
            }

            @Override
            public void onHeartbeat(WebSocket webSocket) {

            }

            @Override
            public void onRequestNewDatas(WebSocket webSocket, String token) {
                // Query with code "008", keyed by the socket's token and carrying this broker's
                // login and brokerId, built by string concatenation.
                String request = "{\"id\":\"" + token + "\", \"code\": \"008\", \"data\": {\"login\": \"" +
                        broker.login + "\", \"brokerId\": \"" + broker.brokerId + "\"}}";
                // Cleared before sending, so updates that arrive before this query's answer are
                // ignored until the fresh QUERY rebuilds the list.
                ordersQueried = false;
                webSocket.send(request);
            }
        });
    }

    /**
     * Only the content of the shared emptyView changes. Callers still set it on the adapter.
     */
    private void setEmptyState(int state) {
        switch (state) {
            case stateNoOrder:
                emptyText.setText(R.string.label_not_order);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_not_follow, 0, 0);
                emptyGotoButton.setText(getResources().getString(R.string.label_place_order));
                break;
            case stateNotBound:
                emptyText.setText(R.string.label_not_bindmt4);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_not_bindmt4, 0, 0);
                emptyGotoButton.setText(getResources().getString(R.string.label_goto_bindmt4));
                break;
        }
    }

    /**
     * With no brokers bound, tapping opens the risk statement screen. Otherwise the checked state
     * toggles, opening the popup when checked and dismissing it when not; dismissing by any route
     * unchecks it again.
     */
    private View.OnClickListener signalSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (brokers.isEmpty()) {
                startActivity(new Intent(context, TradingRiskStatementActivity.class));
            } else {
                signalSourceView.toggle();
                if (signalSourceView.isChecked()) {
                    showBrokerPopup(v);
                } else {
                    if (brokerPopup != null)
                        brokerPopup.dismiss();
                }
            }
        }
    };

    /**
     * @see RadioGroup#check(int)
     **/
    private int orderFilter = 1;
    /**
     * Maps the three tab ids to filter values 1, 2 and 3; any other id keeps the current value.
     * The list is redrawn only when brokers exist, since otherwise the not-bound empty view stays.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.action_tab_all_order:
                    orderFilter = 1;
                    break;
                case R.id.action_tab_auto_interset:
                    orderFilter = 2;
                    break;
                case R.id.action_tab_follow_interset:
                    orderFilter = 3;
                    break;
            }
            if (!brokers.isEmpty()) refreshOrderList(null);
        }
    };

    /**
     * The popup is built on first use and reused. Each show dims the activity to 70% alpha, and
     * the dismiss listener restores full alpha and unchecks the selector.
     */
    private void showBrokerPopup(View anchor) {
        if (brokerPopup == null) {
            brokerPopup = new PopupWindow();
            View popupView = LayoutInflater.from(context).inflate(R.layout.window_selector_layout, null);
            brokerPopup.setContentView(popupView);
            initPopupList(popupView);
            brokerPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            brokerPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            brokerPopup.setFocusable(true);
            brokerPopup.setTouchable(true);  //设置window可以点击
            brokerPopup.setOutsideTouchable(true);
            brokerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AnimHelper.setBackgroundAlpha(getActivity(), 1f);
                    signalSourceView.setChecked(false);
                }
            });
            brokerPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            brokerPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            brokerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A background drawable is set so that outside-touch dismissal works on older platform
            // versions.
            brokerPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AnimHelper.setBackgroundAlpha(getActivity(), 0.70f);
        // The vertical offset pulls the popup up over the anchor.
        int yOffset = AnimHelper.dip2px(context, -12.0F);
        brokerPopup.showAsDropDown(anchor, 0, yOffset);
    }

    /**
     * The list adapter wraps the brokers list itself, so refreshed brokers appear without
     * rebuilding the popup.
     */
    private void initPopupList(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        windowAdapter = new WindowSelectorTextAdapter(brokers);
        windowAdapter.setOnItemClickListener(brokerItemClickListener);
        recyclerView.setAdapter(windowAdapter);
    }

    /**
     * Marks only the tapped login as checked, then asks the server to make it current. On success
     * it reconnects to the broker the server returns, not to the tapped item. An error only
     * dismisses progress and toasts the exception message.
     */
    private BaseQuickAdapter.OnItemClickListener brokerItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            brokerPopup.dismiss();
            final BrokerEntity broker = (BrokerEntity) adapter.getItem(position);
            progressDialog.setProgressMessage(R.string.message_switch_mt4);
            progressDialog.show();
            signalSourceView.setChecked(false);
            for (BrokerEntity entity : brokers) {
                entity.checked = entity.login.equals(broker.login);
            }
            windowAdapter.notifyDataSetChanged();
            NetworkService.newInstance(context).onPost("login/isFlag.do")
                    .addParams("login", broker.login)
                    .addParams("brokerId", broker.brokerId)
                    .onGetRequest(new ObjectCallback<BrokerEntity>(BrokerEntity.class) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<BrokerEntity> response) {
                            progressDialog.dismiss();
                            Toasts.showAlertToast(context, response.getException().getMessage());
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<BrokerEntity> response) {
                            BrokerEntity switchedBroker = response.body();
                            // Set before reconnecting, so later progress messages use the retry
                            // wording.
                            mt4Connected = true;  //设置当前已连接MT4

                            EventBus.getDefault()
                                    .post(new EventDevice<>(EventDevice.EventActions.ACTION_SWITCH_MT4_SUCCESSFUL));
                            
                            UserEntity.setCurrentMt4(switchedBroker.login);
                            connectToBroker(switchedBroker);
                        }
                    });

        }
    };

    /**
     * Cancelling the progress dialog also cancels the pending socket work in SocketManager.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            socketManager.cancel();
        }
    };

    /**
     * Runs before onActivityCreated starts loadBrokers, so the socket manager and progress dialog
     * exist before any callback uses them; the EventBus registration here is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        socketManager = SocketManager.newInstance();
        progressDialog = MaterialProgressDialog.getInstance(context);
        progressDialog.setOnCancelListener(cancelListener);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onSwitchResume();
    }

    /**
     * Delivered on the main thread in post order. Only BIND_MT4_SUCCESS reloads the brokers; other
     * actions carrying an Integer payload are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBindedMT4SuccessEvent(EventDevice<Integer> event) {
        if (event.action == EventDevice.EventActions.BIND_MT4_SUCCESS) {
            loadBrokers();
        }
    }

    private void loadBrokers() {
        // When not logged in, nothing loads and the views keep their current state.
        if (!Utils.isLogined(context)) return;
        NetworkService.newInstance(context).onPost("broker/userBrokers.do")
                .onGetRequest(new ArrayCallback<BrokerEntity>(BrokerEntity.class) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<List<BrokerEntity>> response) {
                        // A failed request resets to the not-bound state: no brokers, blank logo,
                        // no dropdown arrow and placeholder figures.
                        Toasts.showAlertToast(context, R.string.label_not_bind_fllow_mt4);

                        brokers.clear();
                        brokerLogo.setImageResource(R.drawable.transparent);
                        signalSourceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        showAccountSummary(null, "");
                        setEmptyState(stateNotBound);
                        interestAdapter.setEmptyView(emptyView);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<List<BrokerEntity>> response) {
                        List<BrokerEntity> entities = response.body();
                        BrokerEntity entity = null;
                        // The selected broker is the one whose currentFlag is 1. If several are
                        // flagged, the last one wins; if none is, the first is shown and marked.
                        for (BrokerEntity e : entities) {
                            e.checked = (e.currentFlag == 1);
                            if (e.checked) entity = e;
                        }
                        brokers.clear();
                        brokers.addAll(entities);
                        // An empty list is treated like the error path.
                        if (brokers.isEmpty()) {
                            Toasts.showAlertToast(context, R.string.label_not_bind_fllow_mt4);

                            brokerLogo.setImageResource(R.drawable.transparent);
                            signalSourceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                            showAccountSummary(null, "");
                            setEmptyState(stateNotBound);
                            interestAdapter.setEmptyView(emptyView);
                        } else {
                            progressDialog.setProgressMessage(R.string.message_connec_mt4);
                            progressDialog.show();
                            BrokerEntity mark = entity != null ? entity : brokers.get(0);
                            mark.checked = true;
                            // The dropdown arrow appears only when there are brokers to choose
                            // from.
                            signalSourceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkbox_arrow_drop_toggle, 0);
                            // The logo address is built from the selected brokerId.
                            String logoUrl = "http://m.broker-logos.example/img/logo-" + mark.brokerId + ".jpg";
                            // The placeholder drawable is used only for its intrinsic size, which
                            // the loaded logo is scaled to match.
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_broker_logo);
                            
                            Glide.with(context).asBitmap()
                                    .load(logoUrl)
                                    .apply(new RequestOptions()
                                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                                    .into(brokerLogo);
                            connectToBroker(mark);
                        }
                    }
                });
    }

    /**
     * Public entry point that reloads brokers and reconnects; onActivityCreated also uses it.
     */
    public void onSwitchResume() {
        loadBrokers();
    }

    /**
     * Accordion toggle over the rows shown: the tapped row flips and every other row collapses.
     * With row 0 open, tapping row 2 closes 0 and opens 2, and tapping 2 again closes it.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            List<TradeOrderEntity> shown = interestAdapter.getData();
            int count = shown.size();
            for (int i = 0; i < count; i++) {
                TradeOrderEntity order = shown.get(i);
                if (order != null) order.isExpaned = (i == position) & !order.isExpaned;
            }
            interestAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The retry button reconnects only when showEmptyOrders has tagged it with a broker. The goto
     * button opens the risk statement screen when no broker is bound, and otherwise posts an event
     * to switch to the ranking page.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_item_carryon:
                    Object object = v.getTag(R.id.tag_item_data);
                    if (object instanceof BrokerEntity) {
                        progressDialog.setProgressMessage(mt4Connected ? R.string.message_retry_conn : R.string.message_connec_mt4);
                        progressDialog.show();
                        
                        connectToBroker((BrokerEntity) object);
                    }
                    break;
                case R.id.action_item_goto:
                    if (brokers.isEmpty()) {
                        startActivity(new Intent(context, TradingRiskStatementActivity.class));
                    } else {
                        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.SWITCH_CHIND_PAGE, R.id.toolbar_action_ranking));
                    }
                    break;
            }
        }
    };

    /**
     * Closes the socket and unregisters from EventBus, undoing what onCreate set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        socketManager.closeSocket();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Socket activity is stopped while the fragment is paused, and onResume hands control back
        // to SocketManager.
        socketManager.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        socketManager.onResume();
    }
}
