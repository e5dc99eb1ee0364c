/*
 * Sends to the WeChat timeline through the shared send method, after the same install and
 * API-level checks as the timeline image share. Depending on the params it sends an image, a mini
 * program card or a webpage, and it sets channel to "timeline".
 */
package com.valsaro.share;

import android.content.Context;

import com.valsaro.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

final class WeChatTimelineWebpageShare extends WeChatShare {
    @Override
    public final void share(Context context, ShareParams shareParams) {
        pendingListener = this.listener;
        channel = "timeline";
        this.shareInfo = shareParams;

        initApi(context);

        if (!api.isWXAppInstalled()) {
            ShareUtils.showToast(context, "您还没有安装微信");
        } else if (api.getWXAppSupportAPI() >= 0x21020001) {
            // 判断微信版本是否支持朋友圈
            this.send(shareParams, SendMessageToWX.Req.WXSceneTimeline);
        } else {
            ShareUtils.showToast(context, "您的微信不支持分享到朋友圈");
        }
    }
}
