package com.valsaro.inputmethod.wxapi;

import android.content.Context;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WxApiManager {

    /** The WeChat auth result goes to the settings main screen, whose More tab logs in or binds with it. */
    public static Class targetActivity = SettingsMainActivity.class;
    private static IWXAPI api;

    /**
     * The API is created and registered once, on the first call, with that caller's context; later
     * contexts are ignored.
     */
    public static IWXAPI getApi(Context context) {
        if ( api == null )
        {
            DebugLog.info("WXApi", "init");
            api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",false);
            api.registerApp("YOUR_WX_APP_ID");
        }
        return api;
    }
}
