/*
 * Loads a page into the WebView of a PrivacyWebViewActivity that it holds only through a weak
 * reference. For privacy types 1 and 2 with a network it starts a PrivacyPolicyCache download and
 * loads the URL. Without a network it runs a local load task on the thread pool. Any other type
 * loads the URL directly.
 */
package com.valsaro.privacy.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebView;

import com.valsaro.privacy.PrivacyPolicyCache;
import com.valsaro.privacy.task.AgreementLoadTask;
import com.valsaro.privacy.task.UserAgreementLoadTask;
import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;

import java.lang.ref.WeakReference;

/**
 * 按隐私类型加载页面，无网络时改用本地任务加载
 */
public final class PageLoader {
    protected WeakReference<BaseSettingActivity> activityRef;

    public PageLoader(BaseSettingActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final void loadUrl(String url, boolean networkAvailable, int type) {
        // Returns before touching the WebView if the activity was collected or is finishing;
        // isDestroyed exists only from API 17, hence the version check.
        boolean activityGone = activityRef == null || activityRef.get() == null || activityRef.get().isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activityGone = activityGone || activityRef.get().isDestroyed();
        }

        if (activityGone) {
            return;
        }
        // Only a PrivacyWebViewActivity exposes a WebView; any other BaseSettingActivity ends the
        // call here.
        WebView webView = activityRef.get() instanceof PrivacyWebViewActivity ? ((PrivacyWebViewActivity) activityRef.get()).webView : null;
        if (null == webView) {
            return;
        }
        // 1: 隐私政策, 2: 用户协议
        if (type == 1
                || type == 2) {
            if (networkAvailable) {
                if (type == 1) {
                    PrivacyPolicyCache.downloadPrivacyPolicy(activityRef.get(), url);
                } else {
                    PrivacyPolicyCache.downloadUserAgreement(activityRef.get(), url);
                }
                webView.loadUrl(url);
            } else {
                // Offline, the WebView is not given the URL here; the task receives only the
                // activity.
                if (type == 1) {
                    new AgreementLoadTask(activityRef.get()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new UserAgreementLoadTask(activityRef.get()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            webView.loadUrl(url);
        }
    }
}
