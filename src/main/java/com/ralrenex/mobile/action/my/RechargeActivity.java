/*
 * Shows the account balance, takes a top-up amount and sends it as a recharge, and hosts two tabs
 * of history fragments. The balance is fetched on create and again after each answer from the
 * recharge request. Only a PayResponse code equal to PAY_SUCCESS gives the success toast, and
 * other codes show the message the server returned.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.PayResponse;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 充值中心: the balance, a top-up paid through the payment service, and the recharge and purchase
 * histories. Opened from the personal centre, and from SignalLevelDialog when the balance is short.
 */
public class RechargeActivity extends BaseImmersiveActivity {

    /**
     * PayResponse.code of a paid order; any other code leaves the order awaiting payment.
     */
    private static final int PAY_SUCCESS = 10000;

    /**
     * loadBalance's callback writes into this view, so setupViews must assign it before the
     * balance response arrives.
     */
    private TextView balanceText;
    private FormEditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_recharge_layout);
        loadBalance();
    }

    @Override
    protected void setupViews() {
        balanceText = (TextView) findViewById(R.id.text_show_balance);
        amountInput = (FormEditText) findViewById(R.id.edit_recharge_amount);
        FancyButton rechargeButton = (FancyButton) findViewById(R.id.action_recharge);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });

        // Tabs follow the order of the add calls: recharge history first, then consumption
        // history, each titled from a string resource.
        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.label_recharge_history, RechargeHistoryFragment.class)
                        .add(R.string.label_consumption_history, ConsumptionHistoryFragment.class)
                        .create());
        ViewPager viewPager = (ViewPager) findViewById(R.id.recharge_views_container);
        viewPager.setAdapter(pagerAdapter);
        SmartTabLayout tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // The tab strip is tied to the pager, so swiping pages and tapping tabs stay in step.
        tabLayout.setViewPager(viewPager);
    }

    private void loadBalance() {
        NetworkService.newInstance(this).onPost("account/balance.do")
                .onGetRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response body is the balance as a string, and it is formatted to two
                        // decimal places before going into the format string.
                        balanceText.setText(getResources().getString(R.string.format_recharge_balance,
                                FormatUtils.formatDecimal(response.body(), 2)));
                    }
                });
    }

    /**
     * Orders the amount and pays it; the balance is read again whatever the payment's answer.
     */
    private void recharge() {
        // An invalid amount shows the field's own error and sends nothing.
        if (!amountInput.testValidity()) return;
        Utils.hideInputView(this);
        NetworkService.newInstance(this).onPost("account/recharge.do")
                .addParams("amount", amountInput.getText().toString())
                .addParams("payMethod", "ALIPAY")
                .onPostRequest(new ObjectCallback<PayResponse>(PayResponse.class) {
                    @Override
                    public void onSuccess(Response<PayResponse> response) {
                        PayResponse payResponse = response.body();
                        // For example, a code of 10000 shows the success toast, and any other code
                        // shows payResponse.message as an alert.
                        if (payResponse.code == PAY_SUCCESS) {
                            Toasts.showSuccessToast(RechargeActivity.this, R.string.label_recharge_success);
                        } else {
                            Toasts.showAlertToast(RechargeActivity.this, payResponse.message);
                        }
                        loadBalance();
                    }
                }.showProgressDialog(this, R.string.message_progress_recharge));
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_recharge;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
