/*
 * Wraps a pull-to-refresh WebView and gives the inner WebView the same setup from every
 * constructor. That setup turns zoom and file access off, turns JavaScript and DOM/database
 * storage on, and lets script open windows. It also exposes a HybridBridge to pages as
 * WebViewJavascriptBridge and appends a hybrid tag with the app version to the user agent.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valsaro.common.util.device.AppInfoUtils;

public class HBWebView extends PullToRefreshWebView {

    public HBWebView(Context context) {
        super(context);
        init();
    }

    public HBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HBWebView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

    public void disablePullToRefresh() {
        setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Runs after each super constructor, so getRefreshableView already returns the created inner
     * WebView.
     */
    public void init() {
        WebView webView = getRefreshableView();

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        // 启用数据库
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // 添加JavaScript接口
        webView.addJavascriptInterface(new HybridBridge(webView, getContext()),
                "WebViewJavascriptBridge");

        // If reading the version name throws, setUserAgentString is never reached and the default
        // agent stays; the error is only printed.
        try {
            // 设置User Agent
            String userAgent = settings.getUserAgentString();
            // Appends text such as " Hybrid/1.0.1 Shopapp/<version name> (Android)" to whatever
            // agent the WebView already reports.
            userAgent += String.format(" Hybrid/1.0.1 Shopapp/%s (Android)", AppInfoUtils.getVersionName(getContext()));
            settings.setUserAgentString(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
