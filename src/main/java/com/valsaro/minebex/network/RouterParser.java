/*
 * Pulls the uni_router_action field out of a JSON reply for BaseApiRequest.
 */
package com.valsaro.minebex.network;

import android.text.TextUtils;

import com.valsaro.minebex.analyse.XLogReporter;
import com.valsaro.minebex.utils.GsonUtils;

public final class RouterParser {
    static String parseRouterAction(String responseJson) {
        // Returns "" when the field is missing or empty, or when parsing throws. Exceptions are
        // reported to XLogReporter and other Throwables are swallowed.
        String actionJson = "";
        try {
            RouterResponse response = GsonUtils.fromJson(responseJson, RouterResponse.class);
            if (response != null && !TextUtils.isEmpty(response.action)) {
                actionJson = response.action;
            }
        } catch (Exception e) {
            XLogReporter.getInstance().report("RouterNetInterceptor", "getActionJson(String response) method ; e:"
                    + e.toString());
            e.printStackTrace();
        } catch (Throwable ignored) {
        }

        return actionJson;
    }
}
