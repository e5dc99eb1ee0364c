/*
 * Receives JSON messages from page script, runs a matching action on the WebView's thread, and
 * reports the outcome back to the page. sendMessage reads id, target and data, and
 * getClassForTarget turns target into a class name under one of the registered package prefixes.
 * That class is instantiated by reflection, and its doAction is posted to the WebView. The
 * action's callback builds a WebViewJavascriptBridge.actionDidFinish call and posts that too.
 * WebView and Context are held only weakly, and every stage re-reads them, stopping quietly once
 * either is gone.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {
    /**
     * Static, so prefixes added by any bridge instance are shared by all; as a set, repeated
     * registration of the same package adds nothing.
     */
    private static Set<String> packagePrefix = new HashSet<String>();
    private WeakReference<Context> contextRef;
    private WeakReference<WebView> webViewRef;

    public HybridBridge(WebView webView, Context context) {
        this.contextRef = new WeakReference<Context>(context);
        this.webViewRef = new WeakReference<WebView>(webView);

        addHybridPackage(context.getPackageName() + ".hybrid");
        addHybridPackage("com.valsaro.minebex.hybrid");
    }

    /**
     * "com.x.hybrid" is stored as the prefix "com.x.hybrid.HybridAction", to which the capitalised
     * target is appended.
     */
    public static void addHybridPackage(String packageName) {
        packagePrefix.add(packageName + ".HybridAction");
    }

    public static Class getClassForTarget(String target) {
        for (String prefix : packagePrefix) {
            try {
                // With prefix "com.x.hybrid.HybridAction", target "share" is tried as
                // "com.x.hybrid.HybridActionShare"; the first prefix that loads wins. An empty
                // target makes substring throw, and that exception is not caught here.
                return Class.forName(prefix + target.substring(0, 1).toUpperCase() + target.substring(1));
            } catch (ClassNotFoundException e) {
                continue;
            }
        }
        // Reached when no prefix yields a loadable class.
        return null;
    }

    /**
     * Accepts a Boolean as is, the exact strings "true", "t" or "1", and Integers above zero.
     * Anything else, including null, "TRUE" or a Long, counts as false.
     */
    public boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String strValue = (String) value;
            return strValue.equals("true") || strValue.equals("t") || strValue.equals("1");
        } else if (value instanceof Integer) {
            return (Integer) value > 0;
        }
        return false;
    }

    @JavascriptInterface
    public void sendMessage(String message) {
        try {
            // Bridge calls arrive off the UI thread, so all WebView work below is posted rather
            // than done here.
            final WebView webView = this.webViewRef.get();
            if (webView == null) {
                Log.d("Hybrid", "webview is recycled....");
                return;
            }

            Log.d("Hybrid", message);
            JSONObject jsonObj = new JSONObject(message);
            // A missing id or target throws JSONException, which lands in the outer catch, so the
            // page never gets a callback.
            final int messageId = jsonObj.getInt("id");
            String target = jsonObj.getString("target");

            JSONObject data = null;
            // A missing or non-object data field becomes an empty object. The message id is then
            // copied in as web_global_message_id so the action can see it.
            if (jsonObj.optJSONObject("data") != null) {
                data = jsonObj.optJSONObject("data");
            } else {
                data = new JSONObject();
            }
            data.put("web_global_message_id", messageId);

            Log.d("Hybrid", "target: " + target + ", data: " + data.toString());
            // An unknown target makes getClassForTarget return null, and the call fails into the
            // outer catch. A class that is not a HybridAction fails the cast the same way.
            final HybridAction action = (HybridAction) getClassForTarget(target).newInstance();

            final JSONObject finalData = data;

            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = webViewRef.get();
                    Context context = contextRef.get();

                    if (webView == null || context == null) {
                        // WebView或Context已被回收
                        return;
                    }

                    // The callback may fire later and from any thread, so it fetches WebView and
                    // Context again instead of using the ones captured here.
                    action.doAction(finalData, webView, context, new HybridActionCallback() {
                        @Override
                        public void actionDidFinish(HybridActionError error, Object data) {
                            final WebView webView = webViewRef.get();
                            Context context = contextRef.get();

                            if (webView == null || context == null) {
                                return;
                            }

                            final String finalCallbackUrl;

                            // An error is sent as actionDidFinish(id, {"code":..,"message":..});
                            // success is sent as actionDidFinish(id, null, data). For example, id
                            // 7 with data "ok" gives actionDidFinish(7, null, "ok").
                            if (error != null) {
                                JSONObject dataJson = new JSONObject();

                                try {
                                    dataJson.put("code", error.code);
                                    dataJson.put("message", error.message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                finalCallbackUrl = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, %s)", messageId, dataJson);
                            } else {
                                if (data instanceof String) {
                                    // JSONObject.quote escapes the string and wraps it in double
                                    // quotes, so it reaches script as a string literal. Other data
                                    // values are formatted with their toString, so a JSONObject
                                    // appears as JSON and null as null.
                                    finalCallbackUrl = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", messageId, JSONObject.quote((String) data));
                                } else {
                                    finalCallbackUrl = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", messageId, data);
                                }
                            }

                            if (webView != null) {
                                // Posting again keeps script execution on the WebView's thread
                                // even when the action finishes on a worker thread.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Have to re-get the WebView instance
                                            WebView webView = HybridBridge.this.webViewRef.get();
                                            Context context = contextRef.get();

                                            if (webView != null && context != null) {

                                                // evaluateJavascript exists from KitKat on; older
                                                // systems run the javascript: URL through loadUrl.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    webView.evaluateJavascript(finalCallbackUrl, null);
                                                } else {
                                                    webView.loadUrl(finalCallbackUrl);
                                                }
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class HybridException extends Exception {
        public HybridException(String detailMessage) {
            super(detailMessage);
        }
    }

}
