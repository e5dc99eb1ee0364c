/*
 * Setting view that builds a JavaScript-enabled WebView and first loads the bundled help page from
 * assets. Once that first page finishes, it navigates to the link passed in the intent, if any.
 * The WebView is created in initialize, so getView returns null before it runs; destroy releases
 * it.
 */
package com.valsaro.inputmethod.setting.view.help;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.inputmethod.setting.view.base.BaseSettingView;

/**
 * 显示本地帮助页面的设置视图
 */
public final class HelpWebView extends BaseSettingView {
    WebView webView;
    /**
     * 通过 intent 传入的网页链接
     */
    String linkUrl;
    /**
     * 是否是刚开始加载的状态
     */
    boolean pendingLoad;

    public HelpWebView(Activity activity) {
        super(activity);
    }

    @Override
    public final void initialize(Intent intent) {
        if (intent != null) {
            // A null intent or a missing extra leaves linkUrl null, and the view stays on the help
            // page.
            linkUrl = intent.getStringExtra("extra_web_link");
        }
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This object is exposed to page scripts under the name javatojs.
        webView.addJavascriptInterface(this, "javatojs");
        pendingLoad = true;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                // pendingLoad makes the redirect happen once: onPageFinished also fires for the
                // linked page, and without clearing the flag it would load the link again each
                // time.
                if (pendingLoad) {
                    if (!TextUtils.isEmpty(linkUrl)) {
                        webView.loadUrl(linkUrl);
                    }
                    pendingLoad = false;
                }
            }
        });
        webView.loadUrl("file:///android_asset/help/help.html");
    }

    @Override
    public final void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public final View getView() {
        return webView;
    }

    @Override
    public final int getViewType() {
        return 4864;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public final void show(Intent intent) {
    }

    @Override
    public final void pause() {
    }

}
