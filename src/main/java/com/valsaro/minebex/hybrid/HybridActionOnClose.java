/*
 * Lets the page learn when its host activity closes: doAction registers an OnCloseListener and
 * keeps the callback, and onClose finishes that callback and unregisters.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;

import org.json.JSONObject;

/**
 * 当WebView消失的时候调用回调
 */
public class HybridActionOnClose implements HybridAction, LifeCycle.OnCloseListener{

    private HybridActionCallback callback;

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        // Only a LifeCycleListener host can report closing; otherwise nothing is registered and
        // the callback is never finished.
        if (context instanceof LifeCycleListener) {
            ((LifeCycleListener)context).addListener(this);
            this.callback = callback;
        }
    }

    @Override
    public boolean onClose(Activity activity) {
        // Unregistering after the first close stops later closes of the same host from finishing
        // the callback again.
        if (callback != null) {
            callback.actionDidFinish(null, null);
            if (activity instanceof LifeCycleListener) {
                ((LifeCycleListener)activity).removeListener(this);
            }
        }
        return false;
    }
}
