/*
 * User center screen: shows the signed-in user's portrait, name, signature, VIP term and balance,
 * and links to settings, recharge, invite and other account screens. Every onResume reloads data
 * when the user is signed in, or clears the profile views when not. The profile is fetched only
 * while needRefresh is true. showUserInfo clears the flag after a successful load and a return
 * from settings sets it again, so later resumes refetch only the balance. A scroll listener fades
 * in a black background behind the action bar, which sits under a transparent status bar.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.WebContentShowActivity;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.util.FormatUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * <p>用户中心页<p/>
 */

public class MyinfoActivity extends BaseImmersiveActivity {
    /**
     * Action bar holder laid over the scroll content; its background alpha follows the scroll
     * position and its top margin is offset by the status bar height.
     */
    private FrameLayout actionBarContainer;

    private CircleImageView portraitImage;
    private TextView usernameText;
    private TextView signatureText;
    private TextView accountSumText;
    private TextView vipTermText;
    private FancyButton personalSettingsButton;

    /**
     * True until a profile load succeeds; it starts true so the first resume fetches the profile.
     */
    private boolean needRefresh = true;
    /**
     * Request code used when launching SettingsActivity so onActivityResult can tell that return
     * apart; as a final constant it can serve as a switch case label.
     */
    private final int settingsRequestCode = 14;

    /**
     * Sends up to two independent requests: the profile, only while needRefresh is true, and the
     * balance on every call. Their callbacks may complete in either order, and each updates only
     * its own views.
     */
    private void loadAccountInfo() {
        NetworkService service = NetworkService.newInstance(this);
        if (needRefresh) {
            service.onPost("account/accountData.do")
                    .onGetRequest(new ObjectCallback<UserEntity>(UserEntity.class) {
                        @Override
                        public void onSuccess(Response<UserEntity> response) {
                            showUserInfo(response.body());
                        }
                    });
        }
        service.onPost("account/balance.do")
                .onGetRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The balance body goes through FormatUtils.formatDecimal with 2 as its
                        // digit argument before it is placed in the format string.
                        accountSumText.setText(getResources().getString(R.string.format_label_account_sum,
                                FormatUtils.formatDecimal(response.body(), 2)));
                    }
                });
    }

    private void showUserInfo(UserEntity userInfo) {
        // Cleared first so that the next onResume fetches only the balance until something sets
        // needRefresh again.
        needRefresh = false;
        // The placeholder's intrinsic size is used as Glide's target size, so the loaded portrait
        // is scaled to the same size as the placeholder and error image.
        Drawable occupyDrawable = getResources().getDrawable(R.drawable.ic_occupy_big_large_portrait);
        Glide.with(getApplicationContext()).load(userInfo.portrait)
                .apply(new RequestOptions()
                        .error(R.drawable.ic_occupy_big_large_portrait)
                        .placeholder(R.drawable.ic_occupy_big_large_portrait)
                        .override(occupyDrawable.getIntrinsicWidth(), occupyDrawable.getIntrinsicHeight())
                        .circleCrop())
                .into(portraitImage);
        usernameText.setText(userInfo.scrrenname);
        signatureText.setText(userInfo.summary);
        vipTermText.setText(getResources().getString(R.string.format_label_vip_term, userInfo.vipTerm));
        vipTermText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs_ic_vip, 0, 0, 0);
        // Stores the loaded entity through UserEntity.onSaveUserData; the invite item later reads
        // it back with UserEntity.getUserData.
        UserEntity.onSaveUserData(userInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from settings may have changed the profile, so the flag is set before
            // loading; when signed out, the flag stays true for the next resume.
            case settingsRequestCode:
                needRefresh = true;
                if (UserEntity.checkLoginState()) {
                    loadAccountInfo();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_layout);

        ActivityStack.addActivity(this);
        // Transparent status bar with content drawn beneath it; the action bar margin set in
        // setupViews keeps the bar's controls below the status bar.
        mImmersionBar.statusBarColor(android.R.color.transparent)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean logined = UserEntity.checkLoginState();
        // The settings button is shown only to a signed-in user.
        personalSettingsButton.setVisibility(logined ? View.VISIBLE : View.GONE);
        if (logined) {
            loadAccountInfo();
        } else {
            // Resetting the flag means a later sign-in reloads the profile on the next resume
            // instead of leaving the fields empty.
            needRefresh = true;
            portraitImage.setImageResource(R.drawable.ic_occupy_big_large_portrait);
            usernameText.setText("");
            signatureText.setText("");
            accountSumText.setText("");
            vipTermText.setText("");
            // Removes the VIP icon that showUserInfo adds, so no icon remains beside the empty
            // text.
            vipTermText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void setupViews() {
        actionBarContainer = (FrameLayout) findViewById(R.id.action_bar_container);

        NestedScrollView scrollParent = (NestedScrollView) findViewById(R.id.scroll_overall_panel);
        // scrollListener and clickListener are field initializers, so they already exist here even
        // though they are declared further down.
        scrollParent.setOnScrollChangeListener(scrollListener);

        ((ImageView) findViewById(R.id.action_bar_back)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.text_language)).setOnClickListener(clickListener);

        portraitImage = (CircleImageView) findViewById(R.id.image_my_portrait);
        LinearLayout userGroupLayout = (LinearLayout) findViewById(R.id.group_user_panel);
        portraitImage.setOnClickListener(clickListener);
        userGroupLayout.setOnClickListener(clickListener);
        usernameText = (TextView) findViewById(R.id.text_show_username);
        signatureText = (TextView) findViewById(R.id.text_show_signature);
        accountSumText = (TextView) findViewById(R.id.text_show_account_sum);
        vipTermText = (TextView) findViewById(R.id.text_show_vip_term);

        LinearLayout actionContainer = (LinearLayout) findViewById(R.id.action_container);
        // Every direct child of the action container gets the shared listener; the switch in
        // clickListener picks the behaviour by view id, and ids it does not list do nothing.
        for (int i = 0; i < actionContainer.getChildCount(); ++i) {
            actionContainer.getChildAt(i).setOnClickListener(clickListener);
        }
        personalSettingsButton = (FancyButton) findViewById(R.id.action_personal_settings);
        personalSettingsButton.setOnClickListener(clickListener);

        // On API 21 and up the action bar is pushed down by the status bar height, because the
        // status bar is transparent and drawn over content.
        if (Build.VERSION.SDK_INT >= 21) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionBarContainer.getLayoutParams();
            params.topMargin = ImmersionBar.getStatusBarHeight(this);
            actionBarContainer.setLayoutParams(params);
        }

        ImageView messageStateImage = (ImageView) findViewById(R.id.image_message_state);
        messageStateImage.setImageResource(R.drawable.transparent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyinfoActivity mContext = MyinfoActivity.this;
            switch (v.getId()) {
                case R.id.action_bar_back:
                    finish();
                    break;
                case R.id.text_language:
                    startActivity(new Intent(mContext, LanguageActivity.class));
                    break;
                case R.id.image_my_portrait:
                case R.id.group_user_panel:
                    // Each guarded case returns early when Utils.isLogined reports false, so the
                    // target screen opens only for a signed-in user.
                    if (!Utils.isLogined(mContext)) return;
                    break;
                case R.id.action_item_sys_settings:
                    startActivity(new Intent(mContext, SysSettingsActivity.class));
                    break;
                case R.id.action_item_feedback:
                    startActivity(new Intent(mContext, FeedbackActivity.class));
                    break;
                case R.id.action_item_invite:
                    if (!Utils.isLogined(mContext)) return;
                    // User data comes from the stored entity; the page address carries the mobile
                    // number and the current network token as query parameters.
                    UserEntity userInfo = UserEntity.getUserData();
                    String token = NetworkService.getToken(mContext);
                    Intent intent = new Intent(mContext, WebContentShowActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE",
                            getString(R.string.actionbar_title_invite_friends));
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA",
                            "https://m.invite.example/setting-invite.html?phone=" + userInfo.mobile + "&token=" + token + "&isIos=2");
                    startActivity(intent);
                    break;
                case R.id.action_item_recharge:
                    if (!Utils.isLogined(mContext)) return;
                    startActivity(new Intent(mContext, RechargeActivity.class));
                    break;
                case R.id.action_item_shared:
                    if (!Utils.isLogined(mContext)) return;
                    startActivity(new Intent(mContext, ShareActivity.class));
                    break;
                case R.id.action_item_bind_mt4:
                    if (!Utils.isLogined(mContext)) return;
                    startActivity(new Intent(mContext, TradingRiskStatementActivity.class));
                    break;
                case R.id.action_item_message:
                    if (!Utils.isLogined(mContext)) return;
                    startActivity(new Intent(mContext, MessageNoticeActivity.class));
                    break;
                case R.id.action_item_bank_card:
                    if (!Utils.isLogined(mContext)) return;
                    startActivity(new Intent(mContext, BankCardActivity.class));
                    break;
                case R.id.action_personal_settings:
                    if (Utils.isLogined(mContext)) {
                        // Started for a result so that onActivityResult can force a profile reload
                        // on return.
                        startActivityForResult(new Intent(mContext, SettingsActivity.class),
                                settingsRequestCode);
                    }
                    break;
            }
        }
    };

    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Alpha follows the scroll offset up to 255: scrollY 100 gives a background with alpha
            // 100, and any value from 255 up gives fully opaque black.
            int alpha = scrollY < 255 ? scrollY : 255;
            actionBarContainer.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    };
}
