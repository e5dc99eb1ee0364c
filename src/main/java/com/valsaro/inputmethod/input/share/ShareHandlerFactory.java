package com.valsaro.inputmethod.input.share;

import android.content.Context;
import android.os.Build;

import com.valsaro.inputmethod.input.ime.DialogHost;

/**
 * @分享处理器工厂
 *
 *       提供分享处理器的建造方法
 */
public final class ShareHandlerFactory {

    /**
     * 创建图片分享处理器
     *
     * @param host 分享Host
     * @param context 上下文
     * @return 指定分享处理器
     */
    public static ShareHandler createImageShare(DialogHost host, Context context) {
        ShareHandler shareHandler;
        // QqShare is used below Donut and QqFriendShare from Donut on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            shareHandler = new QqShare(host, context);
        } else {
            shareHandler = new QqFriendShare(host, context);

        }
        return shareHandler;
    }

    /**
     * 创建文本分享处理器
     *
     * @param host 分享Host
     * @param context 上下文
     * @return 指定分享处理器
     */
    public static ShareHandler createTextShare(DialogHost host, Context context) {
        ShareHandler shareHandler;
        // Returns null below Donut. From Donut up to, but not including, Froyo the text share
        // is the same TextShare (no older share API is kept).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            shareHandler = new TextShare(host, context);
        } else {
            shareHandler = new TextShare(host, context);
        }
        return shareHandler;
    }
}
