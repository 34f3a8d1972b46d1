/*
 * Shows one signal source's detail, fetched by the trade id in the intent, and lets a logged-in
 * user follow it, edit or cancel a follow, toggle attention and share it. onCreate registers with
 * EventBus and calls loadDetail, whose success calls bindDetail to fill the header and set signal,
 * followState and attention, then builds a three-tab pager that shares one bundle. The follow
 * button runs a server check and opens a level dialog or the follow-method popup, or, when already
 * following, loads the old follow and reopens that popup. Cancelling goes confirm dialog, then
 * requestCancelFollow, then closeFollow, either directly or through CancelFollowDialog. The
 * current follow id lives in the intent extra KEY_EXTRA_DATA_FOLLOW_ID, which loadDetail and the
 * add-follow event write and the edit, cancel-check and close requests read.
 */
package com.ralrenex.mobile.action.follow;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TextPair;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.FollowEntity;
import com.ralrenex.mobile.entitys.SignalDetailEntity;
import com.ralrenex.mobile.entitys.SignalEntity;
import com.ralrenex.mobile.entitys.SignalStrategyEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.CancelFollowDialog;
import com.ralrenex.mobile.view.FollowMethodPopup;
import com.ralrenex.mobile.view.SharePopup;
import com.ralrenex.mobile.view.SignalLevelDialog;

import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * setupViews must have bound every view field before a network callback or bus event touches them,
 * since the callbacks write to those views without null checks.
 */
public class SignalSourceShowActivity extends BaseImmersiveActivity {
    private CollapsingToolbarLayout collapsingToolbar;

    private TextView signalText;
    private TextView signalDescText;
    private TextView followProfitText;
    private TextView winProbabilityText;
    private TextView rateProbabilityText;
    private TextView totalProfitLossText;

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    private LinearLayout actionContainer;
    private FancyButton cancelButton;
    private FancyButton followOrderButton;

    /**
     * Stays null until the detail request succeeds; the click listener and the menu code check it,
     * so taps before loading do nothing.
     */
    private SignalEntity signal;
    /**
     * 0 means not following and any other value is treated as following, which switches the follow
     * button to edit and shows cancel; it is set by bindDetail, the add-follow event (1) and the
     * closeFollow reply.
     */
    private int followState = 0;
    /**
     * Comes from isAttention == 1 in the detail, flips after each successful focus update, and
     * picks both the menu icon and the flag sent to the server.
     */
    private boolean attention = false;
    /**
     * Empty until bindDetail runs; it fills the cancel confirmation message.
     */
    private String simpleNumber = "";

    /**
     * Shared by the cancel and follow buttons; nothing runs until the detail has set signal.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (signal == null) return;
            switch (v.getId()) {
                case R.id.action_follow_order:// 跟单或编辑跟单
                    // Stops when Utils.isLogined reports false.
                    if (!Utils.isLogined(SignalSourceShowActivity.this)) {
                        return;
                    }
                    // The tag is the signal that bindDetail stored; the instanceof test also
                    // rejects a missing tag.
                    Object tagObject = followOrderButton.getTag(R.id.tag_item_data);
                    if (tagObject instanceof SignalEntity) {
                        SignalEntity tagData = (SignalEntity) tagObject;
                        // Not following yet: the server check decides whether the user may follow
                        // before any popup opens.
                        if (followState == 0) {
                            NetworkService.newInstance(SignalSourceShowActivity.this)
                                    .onGet("documentary/checkSignal.do").addParams("followTradeId", tagData.tradeId)
                                    .onGetRequest(new ObjectCallback<CheckSignalResult>(CheckSignalResult.class) {
                                        @Override
                                        public void onError(Response<CheckSignalResult> response) {
                                            // The alert text is the exception message from the
                                            // failed request.
                                            String msg = response.getException().getMessage();
                                            Toasts.showAlertToast(SignalSourceShowActivity.this, msg);
                                        }

                                        @Override
                                        public void onSuccess(Response<CheckSignalResult> response) {
                                            CheckSignalResult data = response.body();
                                            // Codes 201 and 202 open the level dialog with level,
                                            // the code as state and followFreeze, and its pay
                                            // button leads to the follow-method popup; 200 opens
                                            // that popup at once. Any other code does nothing.
                                            switch (data.code) {
                                                case 201:
                                                case 202:
                                                    Bundle bundle = new Bundle();

                                                    bundle.putString("com.ralrenex.mobile.KEY_EXTRA_LEVEL", data.level);
                                                    bundle.putInt("com.ralrenex.mobile.KEY_EXTRA_STATE", data.code);
                                                    bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", data.followFreeze);

                                                    SignalLevelDialog dialog = SignalLevelDialog.newInstance(bundle);
                                                    dialog.setOnPayClickListener(new PayClickListener(tagData.tradeId));
                                                    dialog.show(SignalSourceShowActivity.this);
                                                    break;
                                                case 200:
                                                    bundle = new Bundle();
                                                    bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", tagData.tradeId);

                                                    FollowMethodPopup popup = FollowMethodPopup.newInstance(SignalSourceShowActivity.this, bundle);
                                                    popup.show(findViewById(R.id.coordinator_layout));
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // Already following: the follow id in the intent is used to load the
                            // existing settings so the popup opens for editing.
                            String accountFollowId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID");
                            loadFollowMessage(accountFollowId, tagData.tradeId);
                        }
                    }
                    break;
                case R.id.action_cancel:
                    // The negative button has no listener, so giving up only closes the dialog;
                    // the positive one closes it and starts the cancel pre-check.
                    String formatMessage = getResources().getString
                            (R.string.label_cancel_follow_message, simpleNumber);
                    new AlertDialog.Builder(SignalSourceShowActivity.this)
                            .setTitle(R.string.label_cancel_follow_order).setMessage(formatMessage)
                            .setNegativeButton(R.string.label_giveup, null).setPositiveButton(R.string.label_determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestCancelFollow();
                        }
                    }).create().show();
                    break;
            }
        }
    };

    /**
     * 添加跟单成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAddFollowSuccessEvent(EventDevice<TextPair> eventDevice) {
        // Runs on the main thread and handles only ACTION_ADD_FOLLOW_SUCCESSFUL, whose data.second
        // is the new follow id. Saving it in the intent lets a later edit, cancel check or close
        // in this screen use it without reloading the detail. The UI then switches to the
        // following state.
        if (eventDevice.action == EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL) {
            String followId = eventDevice.data.second;
            getIntent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", followId);
            followState = 1;
            cancelButton.setVisibility(View.VISIBLE);
            followOrderButton.setText(getResources().getString(R.string.label_edit));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is passed to the base class; registering before the request means add-follow
        // events are caught for the whole life of the screen.
        super.onCreate(savedInstanceState, R.layout.activity_signal_source_show_layout);
        EventBus.getDefault().register(this);

        loadDetail();
    }

    private void loadDetail() {
        // The signal's trade id from the opener; it is sent as tradeId and passed on to every tab.
        final String signalSourceId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
        NetworkService.newInstance(this).onPost("signalsource/signal/detail.do").addParams("tradeId", signalSourceId)
                .onGetRequest(new ObjectCallback<SignalDetailEntity>(SignalDetailEntity.class) {
                    @Override
                    public void onSuccess(Response<SignalDetailEntity> response) {
                        SignalDetailEntity detailEntity = response.body();

                        // The follow id the opener supplied, which may be missing.
                        String followId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID");

                        // bindDetail runs first so signal, followState and the header are set
                        // before the tabs are built.
                        bindDetail(detailEntity);
                        Bundle bundle = new Bundle();
                        if (detailEntity.mSignalData != null) {
                            String ownFollowId = detailEntity.mSignalData.followId;
                            // Example: detail followId "0" or empty with intent id "57" gives the
                            // detail "57"; detail followId "91" replaces whatever the intent held
                            // with "91".
                            if (TextUtils.isEmpty(ownFollowId) || TextUtils.equals(ownFollowId, "0")) {
                                detailEntity.mSignalData.followId = followId;
                            } else {
                                // The detail's own follow id is the current one (an opener such
                                // as My attention may hold none or an old one): edit,
                                // cancel-check and close read it from the intent.
                                getIntent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", ownFollowId);
                            }
                        }
                        // The follow id must be settled above before wrapping, because all three
                        // fragments read this same wrapped detail.
                        bundle.putParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(detailEntity));
                        bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", signalSourceId);

                        // Tab order is statistics, order detail, follow list, and each fragment
                        // gets the detail and trade id.
                        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                                FragmentPagerItems.with(SignalSourceShowActivity.this)
                                        .add(R.string.navigation_tab_data_statistics, DataStatisticsFragment.class, bundle)
                                        .add(R.string.navigation_tab_order_detail, OrderDetailFragment.class, bundle)
                                        .add(R.string.navigation_tab_follow_detail, FollowListFragment.class, bundle)
                                        .create());
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setViewPager(viewPager);
                    }
                }.showProgressDialog(this, R.string.message_progress_common));
    }

    /**
     * Reads mSignalData, mStrategyEntity and mFollowData without null checks, so the detail must
     * carry all three.
     */
    private void bindDetail(SignalDetailEntity signalDetailEntity) {
        attention = signalDetailEntity.isAttention == 1;
        signal = signalDetailEntity.mSignalData;
        // The menu is inflated only once signal is non-null, so this rebuilds it now that the
        // detail has arrived.
        invalidateOptionsMenu();

        // The follow and cancel buttons appear only after a detail has loaded.
        actionContainer.setVisibility(View.VISIBLE);

        SignalStrategyEntity strategyEntity = signalDetailEntity.mStrategyEntity;

        String styleDefault = getResources().getString(R.string.message_empty_style);
        String style = styleDefault;
        // A style of "0" stands for none and shows the default text; the result is shown as "#"
        // plus the style.
        if (!TextUtils.equals(strategyEntity.style, "0")) {
            style = strategyEntity.style;
        }

        signalDescText.setText(String.format(Locale.getDefault(), "#%s", style));

        Resources resources = getResources();

        // The follow profit is formatted to two decimals and placed into the label format.
        String followProfit = resources.getString(R.string.format_label_follow_profit, FormatUtils.formatDecimal(
                signalDetailEntity.mFollowData.totalProfit, 2));
        int stateColor = resources.getColor(R.color.red_style1);
        int textSize = resources.getDimensionPixelSize(R.dimen.sp_13);
        int start = 0;
        // The span covers from 0 up to the formatted length minus what getStringLength gives for
        // the format resource; for a 12-character label and a result of 4, characters 0 to 7 get
        // the red 13sp style.
        int end = followProfit.length() - FormatUtils.getStringLength(R.string.format_label_follow_profit);
        SpannableString contentStyle = FormatUtils.arrangeContentStyle(followProfit, start, end,
                stateColor, textSize, Typeface.NORMAL);
        followProfitText.setText(contentStyle);

        // The click listener reads this tag to get the trade id.
        followOrderButton.setTag(R.id.tag_item_data, signal);

        // The short number is kept for the cancel message and also shown in the collapsed toolbar
        // and the header.
        simpleNumber = signal.mSimpleNumber;
        collapsingToolbar.setTitle(simpleNumber);
        signalText.setText(simpleNumber);

        // The win rate arrives as a fraction and is multiplied by 100 before formatting, so 0.5
        // becomes "50.0" ahead of formatDecimalTwo.
        String winProbability = resources.getString(R.string.format_label_win_probability_f, FormatUtils
                .formatDecimalTwo(Double.toString(signal.mWinProbability * 100.0)));
        end = winProbability.length() - FormatUtils.getStringLength(R.string.format_label_win_probability_f);
        contentStyle = FormatUtils.arrangeContentStyle(winProbability, start, end, Color.BLACK,
                textSize, Typeface.NORMAL);
        winProbabilityText.setText(contentStyle);

        // A null rate is treated as 0, so the label shows the formatted value of "0.0"; otherwise
        // the fraction is scaled by 100 and formatted to two decimals.
        String rateProbability = resources.getString(R.string.format_label_rate_probability_p, FormatUtils
                .formatDecimal(Double.toString((signal.rateProbability == null ? 0.0 : signal.rateProbability) * 100.0), 2));
        end = rateProbability.length() - FormatUtils.getStringLength(R.string.format_label_rate_probability_p);
        contentStyle = FormatUtils.arrangeContentStyle(rateProbability, start, end, stateColor,
                textSize, Typeface.NORMAL);
        rateProbabilityText.setText(contentStyle);

        // Total profit and loss uses the blue accent colour for its leading span.
        int profitLossColor = resources.getColor(R.color.colorAccentTextBlue);
        String totalPL = resources.getString(R.string.format_label_total_pl, FormatUtils.formatDecimal(signal.mProfitLoss, 2));
        end = totalPL.length() - FormatUtils.getStringLength(R.string.format_label_total_pl);
        contentStyle = FormatUtils.arrangeContentStyle(totalPL, start, end, profitLossColor, textSize, Typeface.NORMAL);
        totalProfitLossText.setText(contentStyle);

        // A zero state hides cancel and keeps the layout's follow label; any other state turns the
        // follow button into edit.
        followState = signal.followState;
        if (followState == 0) {
            cancelButton.setVisibility(View.GONE);
        } else {
            followOrderButton.setText(getResources().getString(R.string.label_edit));
        }
    }

    /**
     * Fetches the saved settings of an existing follow and opens the follow-method popup with them
     * and the state flag set to true, unlike the new-follow paths, which pass only the trade id.
     */
    private void loadFollowMessage(String accountFollowId, final String tradeId) {
        NetworkService.newInstance(this).onPost("documentary/getFollowMessage.do").addParams("accountFollowId", accountFollowId)
                .onGetRequest(new ObjectCallback<FollowEntity>(FollowEntity.class) {
                    @Override
                    public void onError(Response<FollowEntity> response) {
                        // Any failure shows the same fixed message and no popup opens.
                        Toasts.showAlertToast(SignalSourceShowActivity.this, R.string.message_progress_get_e);
                    }

                    @Override
                    public void onSuccess(Response<FollowEntity> response) {
                        FollowEntity entity = response.body();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", tradeId);
                        bundle.putParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(entity));
                        bundle.putBoolean("com.ralrenex.mobile.KEY_EXTRA_STATE", true);

                        FollowMethodPopup popup = FollowMethodPopup.newInstance(SignalSourceShowActivity.this, bundle);
                        popup.show(findViewById(R.id.coordinator_layout));
                    }
                }.showProgressDialog(this, R.string.message_progress_get_oldfollow));
    }

    /**
     * 请求取消跟单
     */
    private void requestCancelFollow() {
        // The follow id kept in the intent by loadDetail or the add-follow event.
        String accountFollowId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID");

        // The server first checks whether this follow may end now, before anything is closed.
        NetworkService.newInstance(this).onPost("documentary/cancelFollowBefore.do")
                .addParams("accountFollowId", accountFollowId)
                .onGetRequest(new ObjectCallback<CancelCheckResult>
                        (CancelCheckResult.class) {
                    @Override
                    public void onError(Response<CancelCheckResult> response) {
                        Toasts.showAlertToast(SignalSourceShowActivity.this, response.getException().getMessage());
                    }

                    @Override
                    public void onSuccess(Response<CancelCheckResult> response) {
                        CancelCheckResult cancelCheckResult = response.body();
                        // State 200 closes at once; state 12 shows CancelFollowDialog with
                        // betweenDays, and its confirm button calls closeFollow through
                        // cancelClickListener. Other states do nothing.
                        switch (cancelCheckResult.state) {
                            case 200:
                                closeFollow();
                                break;
                            case 12:
                                Bundle bundle = new Bundle();
                                bundle.putInt("com.ralrenex.mobile.KEY_EXTRA_DATA", cancelCheckResult.betweenDays);

                                CancelFollowDialog dialog = CancelFollowDialog.newInstance(bundle);
                                dialog.setOnCancelClickListener(cancelClickListener);
                                dialog.show(SignalSourceShowActivity.this);

                                break;
                        }
                    }
                }.showProgressDialog(this, R.string.message_progress_cancel_ready));
    }

    /**
     * 结束跟单
     */
    private void closeFollow() {
        // Sends the current MT4 login, the user's broker id and, as followTradeId, the follow id
        // from the intent rather than the signal's trade id.
        UserEntity currentUser = UserEntity.getUserData();
        final String followId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID");
        NetworkService.newInstance(this).onPost("documentary/closeFollow.do").addParams("login",
                UserEntity.getCurrentMt4())
                .addParams("followTradeId", followId).addParams("brokerId",
                currentUser.brokerId)
                .onGetRequest(new ObjectCallback<FollowStateResult>(FollowStateResult.class) {
                    @Override
                    public void onError(Response<FollowStateResult> response) {
                        Toasts.showAlertToast(SignalSourceShowActivity.this, response.getException().getMessage());
                    }

                    @Override
                    public void onSuccess(Response<FollowStateResult> response) {
                        FollowStateResult result = response.body();
                        // The server's isFollowed value becomes the new follow state.
                        followState = result.followed;

                        // The buttons return to the not-following layout whatever value came back.
                        cancelButton.setVisibility(View.GONE);
                        followOrderButton.setText(getResources().getString(R.string.label_follow));

                        Toasts.showSuccessToast(SignalSourceShowActivity.this, R.string.label_follow_reduce_successful);

                        // Only first is set, carrying the closed follow id so other screens
                        // subscribed to ACTION_CANCEL_FOLLOW_SUCCESSFUL can act on it.
                        TextPair textPair = new TextPair();
                        textPair.first = followId;
                        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_CANCEL_FOLLOW_SUCCESSFUL, textPair));
                    }
                }.showProgressDialog(this, R.string.message_progress_cancel_follow));
    }

    /**
     * Links the confirm button of CancelFollowDialog to closeFollow.
     */
    private CancelFollowDialog.CancelClickListener cancelClickListener = new CancelFollowDialog
            .CancelClickListener() {
        @Override
        public void onClick(View view) {
            closeFollow();
        }
    };


    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        // The expanded title is transparent, so the short number set in bindDetail shows only once
        // the toolbar collapses.
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.actionbar_text_color));
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            collapsingToolbar.setElevation(0);
        }
        signalText = (TextView) findViewById(R.id.text_signal_source);
        signalDescText = (TextView) findViewById(R.id.text_signal_desc);
        followProfitText = (TextView) findViewById(R.id.text_follow_profit);
        winProbabilityText = (TextView) findViewById(R.id.text_win_probability);
        rateProbabilityText = (TextView) findViewById(R.id.text_rate_probability);
        totalProfitLossText = (TextView) findViewById(R.id.text_total_profit_loss);

        actionContainer = (LinearLayout) findViewById(R.id.action_container);
        cancelButton = (FancyButton) findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(actionClickListener);
        followOrderButton = (FancyButton) findViewById(R.id.action_follow_order);
        followOrderButton.setOnClickListener(actionClickListener);

        viewPager = (ViewPager) findViewById(R.id.signal_show_views_container);
        // With three tabs, a limit of 3 keeps every page alive once created.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the detail loads, the menu stays empty; afterwards the attention icon shows the
        // current attention state.
        if (signal != null) {
            getMenuInflater().inflate(R.menu.menu_actions_signal_show, menu);
            MenuItem item = menu.findItem(R.id.actionbar_item_attention);
            item.setIcon(attention ? R.drawable.ic_action_success_attention : R.drawable.ic_action_add_attention);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation is handled before the login check so it works when logged out.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Logged out: a toast is shown and the item falls through to the base handling at the end.
        if (!UserEntity.checkLoginState()) {
            Toasts.showAlertToast(this, R.string.label_not_login);
        } else {
            if (signal == null) {
                return super.onOptionsItemSelected(item);
            }
            switch (item.getItemId()) {
                case R.id.actionbar_item_attention:// 关注信号源
                    // The flag asks for the opposite of the current state, e.g. attention true
                    // sends 0. On success the flag is flipped, the menu rebuilt and
                    // ACTION_CANCELED_ATTENTION posted with the trade id, whichever way it
                    // changed.
                    NetworkService.newInstance(SignalSourceShowActivity.this).onPost
                            ("focus/updateState.do").addParams("tradeId", signal.tradeId)
                            .addParams("flag", attention ? 0 : 1).onPostRequest(new ObjectCallback<String>(String.class) {
                        @Override
                        public void onError(Response<String> response) {
                            Toasts.showAlertToast(SignalSourceShowActivity.this, R.string.label_attention_fail);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            attention = !attention;
                            Toasts.showAlertToast(SignalSourceShowActivity.this, attention ? R.string.label_attention_success : R
                                    .string.label_cancel_success);
                            invalidateOptionsMenu();

                            EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_CANCELED_ATTENTION, signal.tradeId));
                        }
                    });
                    break;
                case R.id.actionbar_item_share:
                    // The share link carries the trade id, the broker name and the user's unique
                    // code as query parameters.
                    UserEntity userData = UserEntity.getUserData();
                    String shareUrl = "http://mobile.example/".concat("blank.html?page=signalbankdetail&tradeId="
                            + signal.tradeId + "&brokerAlias=" + signal.mSecuritiesName + "&uniqueCode="
                            + userData.unquineCode);

                    Bundle shareBundle = new Bundle();

                    String shareTitle = getResources().getString(R.string.format_signal_share_title, signal.mSimpleNumber);

                    // The shared description uses the signal's profit to two decimals.
                    String profitString = FormatUtils.formatDecimal(signal.mProfitLoss, 2);

                    String shareDesc = getResources().getString(R.string.format_signal_share_desc, profitString);

                    // The popup receives type "webpage" with the link, title and description.
                    shareBundle.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "webpage");
                    shareBundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", shareUrl);
                    shareBundle.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", shareTitle);
                    shareBundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT", shareDesc);

                    SharePopup sharePopup = SharePopup.newInstance(this, shareBundle);
                    sharePopup.show(findViewById(R.id.coordinator_layout));
                    break;
            }
        }
        // Both handled items and the logged-out case end here with the base result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reply of the cancel pre-check: state picks the path and betweenDays feeds the dialog.
     */
    class CancelCheckResult {
        @SerializedName("state")
        int state;
        @SerializedName("betweenDays")
        int betweenDays;
    }

    /**
     * isFollowed is stored straight into followState after closing.
     */
    private class FollowStateResult {
        @SerializedName("isFollowed")
        int followed;
    }

    /**
     * Reply of the follow check, mapped by Gson; code picks the dialog or the popup.
     */
    private class CheckSignalResult {
        @SerializedName("code")
        public int code;

        @SerializedName("level")
        public String level;

        @SerializedName("followFreeze")
        public String followFreeze;
    }

    /**
     * 支付点击后打开跟单方式
     */
    private class PayClickListener implements SignalLevelDialog.OnPayClickListener {
        /**
         * The trade id captured when the level dialog was created.
         */
        private String tradeId;

        PayClickListener(String tradeId) {
            this.tradeId = tradeId;
        }

        @Override
        public void onClick(View v) {
            // Opens the same follow-method popup as code 200, once the pay button is pressed.
            Bundle bundle = new Bundle();

            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", tradeId);

            FollowMethodPopup popup = FollowMethodPopup.newInstance(SignalSourceShowActivity.this, bundle);
            popup.show(findViewById(R.id.coordinator_layout));
        }
    }
}
