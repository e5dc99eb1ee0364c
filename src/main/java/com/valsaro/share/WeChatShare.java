/*
 * Builds WeChat SDK messages and sends them to the WeChat app. share records the listener, channel
 * and params, creates the api lazily, and calls send if WeChat is installed; otherwise it shows a
 * toast. send picks one of three message kinds from the params: an image if forceImage is set, a
 * mini program card if miniId and miniPath are both present, and otherwise a webpage link.
 * Subclasses reuse initApi and send with their own channel and scene. validate also requires a
 * non-null image, because every branch of send compresses it.
 */
package com.valsaro.share;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare extends ShareStrategy {

    /**
     * This field is static and public, so all instances and subclasses share it. Each share call
     * overwrites it with its own channel name, and the most recent call wins.
     */
    public static String channel = "weixin";
    /**
     * This field and shareInfo are set at the start of each share call to that call's listener and
     * params.
     */
    protected Listener pendingListener;
    protected ShareParams shareInfo;
    protected IWXAPI api;

    protected final void initApi(Context context) {
        // The api is created and registered once per instance, using the application context and
        // the app id from ShareConfig. Later calls reuse it even when they pass a different
        // context.
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareConfig.getInstance().wechatAppId, false);
            api.registerApp(ShareConfig.getInstance().wechatAppId);
        }
    }

    /**
     * 微信分享
     *
     * @param context 上下文
     * @param shareParams 分享参数
     */
    @Override
    public void share(Context context, ShareParams shareParams) {
        pendingListener = this.listener;
        channel = "weixin";
        shareInfo = shareParams;
        initApi(context);
        // If WeChat is not installed, nothing is sent and only a toast is shown.
        if (api.isWXAppInstalled()) {
            this.send(shareParams, 0);
        } else {
            ShareUtils.showToast(context, "您还没有安装微信");
        }
    }

    /**
     * 校验部分参数
     */
    @Override
    protected void validate(ShareParams shareParams) {
        // The base checks run first, so an empty title, url, imageUrl or description throws before
        // the image is checked.
        super.validate(shareParams);
        if (shareParams.image == null) {
            throw new IllegalArgumentException();
        }
    }

    protected final void send(ShareParams shareParams, int scene) {
        WXMediaMessage message;
        SendMessageToWX.Req request;

        // The branch order matters: forceImage wins even when the mini program fields are also
        // set.
        if (shareParams.forceImage) {
            WXImageObject object = new WXImageObject();
            // A local file path is used if one is given. Otherwise the bitmap is JPEG-encoded and
            // shrunk until it is at most 500000 bytes.
            if (!TextUtils.isEmpty(shareParams.localPath)) {
                object.imagePath = shareParams.localPath;
            } else {
                object.imageData = ShareUtils.compressJpeg(shareParams.image);
            }
            message = new WXMediaMessage(object);
            // The thumbnail always comes from the bitmap, so image must be non-null even when a
            // local path is given.
            message.thumbData = ShareUtils.compressThumbnail(shareParams.image);
            // Unlike the other two branches, this one sets no transaction.
            request = new SendMessageToWX.Req();
        } else if (!TextUtils.isEmpty(shareParams.miniId) && !TextUtils.isEmpty(shareParams.miniPath)) {
            // 跳转小程序
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = shareParams.url;
            object.userName = shareParams.miniId;
            object.path = shareParams.miniPath;
            object.miniprogramType = shareParams.miniProgramType;
            object.withShareTicket = true;
            message = new WXMediaMessage(object);
            message.title = shareParams.title;
            message.description = shareParams.description;
            // Mini program cards get a larger PNG thumbnail: longest side up to 400 and at most
            // 128000 bytes, against 150 and 32000 elsewhere.
            message.thumbData = ShareUtils.compressPng(shareParams.image);
            request = new SendMessageToWX.Req();
            // The transaction is the current time in milliseconds, written as a string.
            request.transaction = String.valueOf(System.currentTimeMillis());
        } else {
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = shareParams.url;
            message = new WXMediaMessage(object);
            message.title = shareParams.title;
            message.description = shareParams.description;
            message.thumbData = ShareUtils.compressThumbnail(shareParams.image);
            request = new SendMessageToWX.Req();
            request.transaction = String.valueOf(System.currentTimeMillis());
        }

        request.message = message;
        // The scene comes from the caller: share passes 0 and the timeline webpage share passes
        // WXSceneTimeline.
        request.scene = scene;

        api.sendReq(request);
    }
}
