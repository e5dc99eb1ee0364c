/*
 * Sends a WeChat subscribe-message request built from the params' scene, templateId and reserved
 * fields if WeChat is installed, and otherwise shows a toast. Unlike the other WeChat strategies,
 * it leaves channel, pendingListener and shareInfo unchanged.
 */
package com.valsaro.share;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

/**
 * 微信订阅
 */
public final class WeChatSubscribeShare extends WeChatShare {
    @Override
    public final void share(Context context, ShareParams shareParams) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = shareParams.scene;
        req.templateID = shareParams.templateId;
        req.reserved = shareParams.reserved;
        // The request is built before the install check, but it is only sent when the app is
        // present.
        initApi(context);
        if (!api.isWXAppInstalled()) {
            ShareUtils.showToast(context, "您还没有安装微信");
        } else {
            api.sendReq(req);
        }
    }

    @Override
    protected final void validate(ShareParams shareParams) {
        // This replaces the inherited validation entirely, so only templateId is required and
        // title, url and image may be empty.
        if (TextUtils.isEmpty(shareParams.templateId)) {
            throw new IllegalArgumentException();
        }
    }
}
