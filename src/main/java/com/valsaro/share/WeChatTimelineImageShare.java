/*
 * Posts the params' image to the WeChat timeline as an image message. It records the listener,
 * sets channel to "timeline", saves the params and creates the api. It sends only if WeChat is
 * installed and getWXAppSupportAPI reaches the fixed threshold; otherwise it shows one of two
 * toasts. It builds the request itself instead of calling send, so forceImage and the mini program
 * fields have no effect here.
 */
package com.valsaro.share;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

final class WeChatTimelineImageShare extends WeChatShare {
    /**
     * The inherited validate still requires title, url, imageUrl, description and image, even
     * though only image and localPath are used below.
     */
    @Override
    public final void share(Context context, ShareParams shareParams) {
        pendingListener = this.listener;
        channel = "timeline";
        this.shareInfo = shareParams;

        initApi(context);

        // The install check comes before the API-level check, so a missing app gets the install
        // toast and not the unsupported toast.
        if (!api.isWXAppInstalled()) {
            ShareUtils.showToast(context, "您还没有安装微信");
        } else if (api.getWXAppSupportAPI() >= 0x21020001) {
            // 判断微信版本是否支持朋友圈
            WXImageObject imageObject = new WXImageObject();
            // A local path takes priority for the full image, but the bitmap is still needed for
            // the thumbnail.
            if (!TextUtils.isEmpty(shareParams.localPath)) {
                imageObject.imagePath = shareParams.localPath;
            } else {
                imageObject.imageData = ShareUtils.compressJpeg(shareParams.image);
            }
            WXMediaMessage wxMediaMessage = new WXMediaMessage(imageObject);

            wxMediaMessage.thumbData = ShareUtils.compressThumbnail(shareParams.image);

            // No transaction is set on this request.
            SendMessageToWX.Req wxMessage = new SendMessageToWX.Req();
            wxMessage.message = wxMediaMessage;
            wxMessage.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(wxMessage);
        } else {
            ShareUtils.showToast(context, "您的微信不支持分享到朋友圈");
        }
    }
}
