/*
 * Shares through WeChat exactly as WeChatShare.share does, except that it sets the channel to
 * "weixinminiprogram". A mini program card is only sent if send finds both miniId and miniPath and
 * forceImage is not set.
 */
package com.valsaro.share;

import android.content.Context;

import com.valsaro.share.util.ShareUtils;

final class WeChatMiniProgramShare extends WeChatShare {
    @Override
    public final void share(Context context, ShareParams shareParams) {
        pendingListener = this.listener;
        channel = "weixinminiprogram";
        shareInfo = shareParams;

        initApi(context);

        if (api.isWXAppInstalled()) {
            // The scene is 0, the same as the plain WeChat share.
            this.send(shareParams, 0);
        } else {
            ShareUtils.showToast(context, "您还没有安装微信");
        }
    }
}
