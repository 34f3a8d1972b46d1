/*
 * Adds a horizontal ProgressBar as a child of the WebView itself and drives it from the
 * WebChromeClient's progress callback, so no wrapper layout is needed. JavaScript and DOM storage
 * are on from construction. setWebViewClientUrl installs the client that keeps navigation inside
 * the view and makes the first load, and clearCacheCookie wipes the cache, the history and all
 * cookies.
 */
package com.ralrenex.mobile.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top while a page loads.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 3 dp tall; at density 2.0 that is 6 px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView.LayoutParams takes x and y, so 0, 0 pins the bar to the top-left corner of the
        // content.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while progress is below 100 and hides once the page reports 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Keeps the links of the page in this view, and loads url when nothing is shown yet.
     */
    public void setWebViewClientUrl(String url) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                view.loadUrl(link);
                // Returning true after loadUrl keeps each link in this view instead of handing it
                // to another app.
                return true;
            }
        });
        // getUrl is null until something has loaded, so repeat calls only replace the client and
        // keep the current page.
        if (getUrl() == null) {
            loadUrl(url);
        }
    }

    public void setCacheMode(int mode) {
        getSettings().setCacheMode(mode);
    }

    public void clearCacheCookie() {
        clearCache(true);
        clearHistory();
        // removeAllCookies exists from Android 5.0 on; older versions use the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }
}
