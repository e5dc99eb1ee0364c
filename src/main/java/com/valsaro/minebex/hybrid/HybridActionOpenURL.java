/*
 * Opens a URL in a new WebViewInputActivity and finishes the page's callback the next time the
 * original host resumes.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import org.json.JSONException;
import org.json.JSONObject;

// 打开浏览器
public class HybridActionOpenURL implements HybridAction , LifeCycle.OnResumeListener{

    /**
     * Held from doAction until onResume answers it.
     */
    private HybridActionCallback callback;

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        try {
            // The host must be a LifeCycleListener; the new page is started and the listener is
            // registered on the current host, whose resume is the one awaited.
            if (context instanceof LifeCycleListener) {
                // A missing url makes getString throw JSONException, which finishes with the
                // failed error before anything is started.
                WebViewInputActivity.start(context, param.getString("url"), "", true);
                this.callback = callback;
                ((LifeCycleListener)context).addListener(this);
            } else {
                callback.actionDidFinish(HybridActionError.getFailedError(), null);
            }
        } catch (JSONException e) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }

    }

    @Override
    public void onResume(Activity activity) {
        if (callback != null) {
            callback.actionDidFinish(null, null);
            // The listener is removed after the first resume, so later resumes do not answer
            // again.
            if (activity instanceof LifeCycleListener) {
                ((LifeCycleListener)activity).removeListener(this);
            }
        }
    }

}
