package com.valsaro.inputmethod.service.assist.local.info;

import android.content.Context;

import com.valsaro.common.util.device.PropertyUtils;
import com.valsaro.inputmethod.service.assist.external.info.AssistInfo;

/** The terminal id read in this process while the assist process is not connected. */
public final class LocalAssistInfo implements AssistInfo {
    private final Context context;

    public LocalAssistInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getUid() {
        return PropertyUtils.getSystemProperty(context, "minebex_ime_uid");
    }
}
