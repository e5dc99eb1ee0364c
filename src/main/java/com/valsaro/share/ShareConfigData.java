package com.valsaro.share;

import android.graphics.drawable.Drawable;

/**
 * wechatAppId and qqAppId (the target activity's class name) are public; the other fields are
 * package-private, so only com.valsaro.share code can read them.
 */
public final class ShareConfigData {
    Drawable icon;
    public String qqAppId;
    String weiboAppKey;
    public String wechatAppId;
    String siteUrl;
}
