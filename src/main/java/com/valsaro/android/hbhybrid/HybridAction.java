package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One JS action of the hybrid bridge; HybridBridge finds the class "HybridAction" + target and
 * runs it on the web view's thread. The action answers once through the callback.
 */
public interface HybridAction {

    void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback);
}
