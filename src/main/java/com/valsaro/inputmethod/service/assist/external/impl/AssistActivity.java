package com.valsaro.inputmethod.service.assist.external.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsaro.common.util.device.BrowserUtils;

/**
 * Shows an assist prompt the assist process received ("extra_assist_prompt"); a tap opens its
 * address ("extra_assist_url") in the browser and closes the prompt.
 */
public final class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String prompt = getIntent().getStringExtra("extra_assist_prompt");
        final String url = getIntent().getStringExtra("extra_assist_url");
        TextView text = new TextView(this);
        text.setText(prompt);
        text.setTextColor(0xFF222222);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setPadding(48, 48, 48, 48);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    BrowserUtils.openInBrowser(AssistActivity.this, url);
                }
                finish();
            }
        });
        setContentView(text);
    }
}
