/*
 * Reuses the LoginInputActivity screen with its own layout and carries an open id in the
 * key_open_id extra. startWithOpenId puts the id into the intent, and onCreate reads it back into
 * the inherited bindToken field once the parent setup has run.
 */
package com.valsaro.inputmethod.setting.view.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputx.R;

@PageTag(id = true, value = "BindPhoneActivity")
@AnalyseName(description = "settings/bind")
public class BindPhoneActivity extends LoginInputActivity {

    public static void startWithOpenId(Context context, String openId) {
        Intent intent = new Intent();
        intent.setClass(context, BindPhoneActivity.class);
        intent.putExtra("key_open_id", openId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the key is absent, so bindToken is null if the page was
        // opened without going through startWithOpenId.
        bindToken = getIntent().getStringExtra("key_open_id");
    }
}
