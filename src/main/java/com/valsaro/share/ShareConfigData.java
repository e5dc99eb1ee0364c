package com.valsaro.share;

import android.graphics.drawable.Drawable;

/**
 * Every field except wechatAppId is package-private, so only com.valsaro.share code can read the
 * rest.
 */
public final class ShareConfigData {
    Drawable icon;
    String qqAppId;
    String weiboAppKey;
    public String wechatAppId;
    String siteUrl;
}
