/*
 * Wraps the WeChat open SDK. isWeChatAvailable creates and registers one static IWXAPI handle,
 * which the share methods then use to send text, image and emoji messages. Callers must call
 * isWeChatAvailable first. Until it sets the handle, and after a registration failure clears it,
 * every share method returns false. Image and emoji thumbnails come from ImageCompressor.
 */
package com.valsaro.share;

import com.valsaro.inputx.R;
import android.content.Context;
import android.os.Build;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatHelper {
    private static final String TAG = "j";
    /**
     * This shared handle is null when it has not been created or the last registration failed.
     */
    private static IWXAPI api;

    private static WXMediaMessage buildMessage(WXMediaMessage.IMediaObject media, String description, byte[] thumb) {
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = media;
        if (description != null) {
            message.description = description;
        }

        if (thumb != null) {
            message.thumbData = thumb;
        }

        return message;
    }

    /**
     * True only when registration succeeds, WeChat is installed, its reported support level
     * reaches the constant below, and the platform is at least ECLAIR_MR1.
     */
    public static boolean isWeChatAvailable(Context context) {
        boolean result = false;
        registerApi(context, "YOUR_WECHAT_APP_ID");
        if (api == null) {
            return result;
        }

        if (api != null && api.isWXAppInstalled() && api != null) {
            int WXAPI_SHARE_TIMELINE = 553779201;
            IWXAPI wxapi = api;
            boolean supportApi = false;
            if (wxapi != null) {
                if (api.getWXAppSupportAPI() >= WXAPI_SHARE_TIMELINE) {
                    supportApi = true;
                }
            }

            if (supportApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Creates the handle once, bound to the application context so no Activity is retained, and
     * re-registers on every call. A false result or an exception clears the handle.
     */
    private static boolean registerApi(Context context, final String appId) {
        try {
            if (api == null) {
                api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
            }

            if (!api.registerApp(appId)) {
                api = null;
                return false;
            }
        } catch (Exception e) {
            api = null;
            return false;
        }

        return true;
    }

    /**
     * Always sends to the chat session scene. The 100x100 thumbnail may be null if compression
     * fails, and then none is set.
     */
    public static boolean shareEmoji(String path) {
        if (api == null) {
            return false;
        }

        api.registerApp("YOUR_WECHAT_APP_ID");

        WXEmojiObject emoji = new WXEmojiObject();
        emoji.emojiPath = path;
        byte[] thumds = ImageCompressor.compressImage(path, 100, 100);
        WXMediaMessage message = buildMessage(emoji, null, thumds);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("emoji");
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    /**
     * The text fills both the text object and the description. A null text leaves the description
     * unset.
     */
    public static boolean shareText(String text, int scene) {
        if (api == null) {
            return false;
        }

        api.registerApp("YOUR_WECHAT_APP_ID");

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage message = buildMessage(textObj, text, null);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("text");
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }

    /**
     * Built from the type plus the current milliseconds, so two requests of one type in the same
     * millisecond share an id.
     */
    private static String createTransaction(String type) {
        return type + System.currentTimeMillis();
    }

    /**
     * Returns false for an empty path or a missing file. The thumbnail comes from a 200x200 bounds
     * decode.
     */
    public static boolean shareImage(String path, int scene) {
        if (api == null) {
            return false;
        }

        api.registerApp("YOUR_WECHAT_APP_ID");
        if ((path == null) || (path.length() == 0)) {
            return false;
        }

        File localFile = new File(path);
        if (!localFile.exists()) {
            return false;
        }

        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        byte[] thumbs = ImageCompressor.compressImage(path, 200, 200);
        WXMediaMessage message = buildMessage(image, null, thumbs);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
