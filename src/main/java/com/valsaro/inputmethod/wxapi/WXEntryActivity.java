/*
 * Receives callbacks from the WeChat SDK. The launching intent, and any later intent delivered to
 * this instance, is handed to the shared API object, which calls back onReq or onResp. An
 * authorization response is forwarded as extras to WxApiManager.targetActivity, and the activity
 * finishes itself rather than staying on screen.
 */
package com.valsaro.inputmethod.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.view.WizardActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WxApiManager.getApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == 3) {
            WizardActivity.start(this);
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.info("WXEntryActivity", "onResp:  = " + resp.errCode);

        if(resp instanceof SendAuth.Resp) {
            // The receiver gets the code under key_code, the fixed marker wechat_auth under
            // key_state and the SDK error code under key_errcode.
            String code = ((SendAuth.Resp)resp).code;
            Intent intent = new Intent();
            intent.putExtra("key_code", code);
            intent.putExtra("key_state", "wechat_auth");
            intent.putExtra("key_errcode", resp.errCode);
            intent.setClass(this, WxApiManager.targetActivity);
            finish();
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Finishing on every resume closes the activity as soon as it comes to the front, whether
        // or not a callback arrived.
        this.finish();
        super.onResume();
    }
}
