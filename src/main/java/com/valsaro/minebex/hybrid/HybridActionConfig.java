/*
 * Answers the page's capability handshake. For each key in jsApiList it asks HybridBridge whether
 * a class is registered for that action and returns the supported keys as a JSON array. An
 * unsupported key marked required instead shows an update dialog and ends the call without a
 * result. The host activity must still be alive; otherwise the call returns at once.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.update.HBUpdateAgent;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionConfig implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, final Context context, HybridActionCallback callback) {
        // When the context is an Activity that is finishing or destroyed, nothing is shown and the
        // callback is not called.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity)context;
            boolean isFinish = activity == null || activity.isFinishing();
            boolean isDestroyed;
            // isDestroyed is only queried on API 17 and newer; older versions treat the activity
            // as not destroyed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = false;
            } else {
                isDestroyed = activity.isDestroyed();
            }
            if (isFinish || isDestroyed) {
                return;
            }
        }

        try {
            // A missing jsApiList throws JSONException and finishes with the failed error.
            JSONObject apiList = param.getJSONObject("jsApiList");
            JSONArray support = new JSONArray();
            Iterator<String> iterator = apiList.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                // Supported keys are kept in iteration order; e.g. {a: optional, b: optional} with
                // only a registered gives [a].
                if (HybridBridge.getClassForTarget(key) != null) {
                    support.put(key);
                }  else {
                    // Unsupported keys with any other value are just left out; the first
                    // unsupported required key stops the loop, so keys after it are never checked.
                    if ("required".equals(apiList.getString(key))) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle("提升");
                        dialog.setMessage("需要升级新版本，才能拥有该功能~");
                        // Both buttons finish the activity; the positive one calls HBUpdateAgent's
                        // update first.
                        dialog.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = (Activity) context;
                                activity.finish();
                            }
                        });
                        dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HBUpdateAgent.getInstance().update();
                                Activity activity = (Activity) context;
                                activity.finish();
                            }
                        });
                        dialog.show();
                        // Returning here means the page receives neither the support list nor an
                        // error.
                        return;
                    }
                }
            }
            callback.actionDidFinish(null, support);

        } catch (JSONException ex) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
