/*
 * Result listener that logs each result at debug level only when debug logging is on; flag, status
 * and code are ignored.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.task;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;

public class ResultLogger implements ResultListener {
    private static final String TAG = "b";

    @Override
    public void onResult(int flag, ApiResponse result, int status, long code) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG,"onResule result = " + result);
        }
    }
}
