/*
 * Shows the terms and conditions page, bundled as a local HTML asset, in a ProgressWebView under
 * its own toolbar title.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.view.ProgressWebView;

/**
 * 条款和协议页面
 */
public class TermsConditionsActivity extends BaseImmersiveActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_terms_conditions_layout);
    }

    @Override
    protected void setupViews() {
        ProgressWebView webView = findViewById(R.id.web_terms_conditions);
        String localPageUrl = "file:///android_asset/web/stipulationApp.html";
        webView.loadUrl(localPageUrl);
        // The view is given the same asset URL it loads, through setWebViewClientUrl.
        webView.setWebViewClientUrl(localPageUrl);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_terms_conditions;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
