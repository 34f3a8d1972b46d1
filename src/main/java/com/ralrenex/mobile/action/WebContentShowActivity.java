/*
 * Web page screen: setupViews sets the title, binds a PageBridge to the page's script and then
 * loads the URL. Bridge calls that touch the UI are moved to the main thread before they reach
 * WebViewHelper with the web view. Back walks the page history before it closes the screen.
 */
package com.ralrenex.mobile.action;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.util.WebViewHelper;
import com.ralrenex.mobile.view.ProgressWebView;

/**
 * Shows the page at KEY_EXTRA_DATA under the title KEY_EXTRA_TITLE. The page reaches the
 * WebViewHelper functions through the script object "WebViewHelper".
 */
public class WebContentShowActivity extends BaseImmersiveActivity {

    /**
     * Assigned in setupViews, and used by both the bridge calls and Back.
     */
    private ProgressWebView webView;

    /**
     * Page calls arrive off the main thread; each one is handed to WebViewHelper on it.
     */
    private class PageBridge {
        @JavascriptInterface
        public void alert(final String info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewHelper.alert(webView, info);
                }
            });
        }

        @JavascriptInterface
        public void alertDialog(final String title, final String info) {
            // A page call with two arguments lands here and means an autoClose of 0.
            alertDialog(title, info, 0);
        }

        @JavascriptInterface
        public void alertDialog(final String title, final String info, final int autoClose) {
            // The arguments are final so the Runnable can capture them for its later run on the
            // main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewHelper.alertDialog(webView, title, info, autoClose);
                }
            });
        }

        @JavascriptInterface
        public String getLocalToken() {
            // Answers on the calling thread without the main-thread hop, since the page needs the
            // value returned.
            return WebViewHelper.getLocalToken(webView);
        }

        @JavascriptInterface
        public void onInviteFriends() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewHelper.onInviteFriends(webView);
                }
            });
        }

        @JavascriptInterface
        public void onJumpAppHome() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewHelper.onJumpAppHome(webView);
                }
            });
        }

        @JavascriptInterface
        public void submitSurveyResult(final String id, final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewHelper.submitSurveyResult(webView, id, result);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_web_content_show_layout);
    }

    @Override
    protected int getToolbarTitle() {
        return 0;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        setToolbarTitle(getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE"));
        webView = findViewById(R.id.web_content);
        // Bound before the URL loads, because an interface added to a WebView takes effect only
        // from the next page load.
        webView.addJavascriptInterface(new PageBridge(), "WebViewHelper");
        webView.setWebViewClientUrl(getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
