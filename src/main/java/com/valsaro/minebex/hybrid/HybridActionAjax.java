/*
 * Bridges a page's ajax call to a native HTTP request. It checks the parameters, merges query and
 * form into one parameter map, and hands the map with AjaxRequest.class to the hosting
 * WebViewInputActivity. The anonymous listener later turns the ApiResponse into a JSON object with
 * code, success, data and message, and finishes the page's callback with it. A missing url, a
 * wrong host or a thrown exception finishes the callback with an error instead.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.inputmethod.service.assist.callback.HttpResultListener;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.AjaxRequest;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HybridActionAjax implements HybridAction{


    /**
     * Rebuilt on every doAction call, so it holds only the listener of the most recent request.
     */
    private HttpResultListener listener;




    @Override
    public void doAction(JSONObject param, WebView view, Context context,
                         final HybridActionCallback callback) {
        String url = param.optString("url");
        // url is required even though a non-empty apiURL later replaces it; an empty or absent url
        // stops here with an invalid-param error naming url.
        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        }
        // Defaults to GET; a non-empty method is upper-cased, so post becomes POST.
        String method = "GET";
        if (!TextUtils.isEmpty(param.optString("method"))) {
            method = param.optString("method").toUpperCase();
        }
        try {
            final String apiUrl = param.optString("apiURL");
            // A non-empty apiURL wins over url as the address that is sent.
            if (!TextUtils.isEmpty(apiUrl)) {
                url = apiUrl;
            }
            JSONObject query = param.optJSONObject("query");
            JSONObject form = param.optJSONObject("form");
            // The request can only go through a WebViewInputActivity; any other context fails
            // before a listener is built.
            if (!(context instanceof WebViewInputActivity)) {
                callback.actionDidFinish(HybridActionError.getFailedError(), null);
                return;
            }
            final WebViewInputActivity activity = (WebViewInputActivity) context;

            listener = new HttpResultListener() {
                // Empty body: results reach the page only through onHttpResult.
                @Override
                public void onResult(int requestId, ApiResponse response, int responseCode, long responseTime) {

                }

                @Override
                public void onHttpResult(ApiResponse apiResponse, final int json, final long start, final Class cls) {
                    // A null response finishes with the failed error; otherwise the reply is
                    // assembled from the response fields.
                    if (apiResponse != null) {
                        try {
                            JSONObject responseJson = new JSONObject();
                            responseJson.put("code", apiResponse.code);
                            responseJson.put("success", apiResponse.success);
                            // A failure while converting data only drops the data key; code,
                            // success and message are still sent.
                            try {
                                if (apiResponse.data != null) {
                                    // Data is serialized with GsonUtils and read back with
                                    // JSONTokener.nextValue, so it lands as a nested JSON value
                                    // rather than a quoted string; null data leaves the key out.
                                    responseJson.put("data", new JSONTokener(GsonUtils.toJson(apiResponse.data)).nextValue());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            responseJson.put("message", apiResponse.message);
                            callback.actionDidFinish(null, responseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.actionDidFinish(HybridActionError.getFailedError(), null);
                    }
                }
            };



            // Query entries go in first and form entries second, so a key in both keeps the form
            // value; e.g. query {a:1} and form {a:2,b:3} give {a:2,b:3}.
            Map<String, Object> params = new HashMap<String, Object>();
            if (query != null) {
                Iterator iterator = query.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    params.put(key, query.opt(key));
                }
            }
            if (form != null) {
                Iterator iterator = form.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    params.put(key, form.opt(key));
                }
            }
            // api_url and request_type are put last, so they overwrite any same-named key from
            // query or form.
            params.put("api_url", url);
            params.put("request_type", method);
            activity.requestHttpWithListener(AjaxRequest.class ,params, listener);
        } catch (Exception e) {
            // Any exception thrown inside the try, including from requestHttpWithListener,
            // finishes with the failed error.
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            e.printStackTrace();
        }

    }
}
