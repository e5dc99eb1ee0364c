/*
 * Loads HTML text on a background thread and shows it in the WebView of a PrivacyWebViewActivity.
 * Subclasses choose the source in loadContent, which runs in doInBackground. onPostExecute then
 * checks the activity, finishes it if nothing was loaded, or hands the text to the WebView.
 */
package com.valsaro.privacy.task;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.privacy.activity.PrivacyWebViewActivity;

import java.lang.ref.WeakReference;

/**
 * 加载储存在本地的静态网页内容
 */
public abstract class ContentLoadTask extends AsyncTask<Object, Integer, String> {
    /**
     * A weak reference lets the activity be collected while the task runs, so each use must check
     * get() for null.
     */
    protected WeakReference<BaseSettingActivity> activityRef;

    public ContentLoadTask(BaseSettingActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected String doInBackground(Object[] params) {
        String content = loadContent();
        return content;
    }

    @Override
    protected void onPostExecute(String content) {
        super.onPostExecute(content);
        // The result is dropped when the activity is gone or finishing, or, from API 17 where
        // isDestroyed exists, destroyed.
        boolean isSafe = activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
        //Android4.2及以上，检查Activity是否已经销毁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isSafe = isSafe && !activityRef.get().isDestroyed();
        }
        if (isSafe) {
            if (TextUtils.isEmpty(content)) {
                activityRef.get().finish();
                return;
            }
            if (activityRef.get() instanceof PrivacyWebViewActivity) {
                WebView webView = ((PrivacyWebViewActivity) activityRef.get()).webView;
                if (webView != null) {
                    //加载数据
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                }
            }
        }
    }

    protected abstract String loadContent();
}
