/*
 * Shows the trading risk statement from a bundled HTML asset. Agreeing starts broker selection and
 * closes this screen, so pressing back from there does not return to the statement.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.view.ProgressWebView;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * @desc: 交易风险声明
 */
public class TradingRiskStatementActivity extends BaseImmersiveActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_trading_risk_statement_layout);
    }

    @Override
    protected void setupViews() {
        ProgressWebView webView = findViewById(R.id.web_risk_desc);
        String localPageUrl = "file:///android_asset/web/bindMt4App.html";
        webView.loadUrl(localPageUrl);
        // The view is given the same asset URL it loads, through setWebViewClientUrl.
        webView.setWebViewClientUrl(localPageUrl);

        FancyButton acceptButton = findViewById(R.id.action_agree);
        acceptButton.setOnClickListener(agreeClickListener);
    }

    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Agreeing is the only path onward to ChooseBrokerActivity from here; finish removes
            // the statement from the back stack.
            Intent intent = new Intent(TradingRiskStatementActivity.this,ChooseBrokerActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_trading_risk_statement;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
