/*
 * Holds share settings in one process-wide instance: init builds it from a ShareConfigBuilder, and
 * getInstance throws until init has run. Each null or empty builder string is replaced with a
 * fixed default string, while enabled is copied as given. weiboAppKey and siteUrl are static, so
 * every init overwrites them for everyone; qqAppId and wechatAppId belong to the instance.
 */
package com.valsaro.share;

import android.text.TextUtils;

public final class ShareConfig {

    private static ShareConfig instance;
    private static String weiboAppKey;

    private final String qqAppId;
    public final String wechatAppId;

    private static String siteUrl;

    final boolean enabled;

    /**
     * Version 2 of the share sheet, which leaves out QQ and Qzone.
     */
    public boolean cfgShare_V2;

    private ShareConfig(ShareConfigBuilder data) {
        weiboAppKey = TextUtils.isEmpty(data.weiboAppKey) ? "YOUR_WEIBO_APP_KEY" : data.weiboAppKey;
        qqAppId = TextUtils.isEmpty(data.qqAppId) ? "YOUR_QQ_APP_ID" : data.qqAppId;
        wechatAppId = TextUtils.isEmpty(data.wechatAppId) ? "YOUR_WECHAT_APP_ID" : data.wechatAppId;
        siteUrl = TextUtils.isEmpty(data.siteUrl) ? "http://www.shop.example" : data.siteUrl;

        enabled = data.enabled;
    }

    public static ShareConfig getInstance() {
        if (instance == null) {
            // A NullPointerException with this message marks use before init, so init must run
            // first.
            throw new NullPointerException("ShareConfig was not initialized!");
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param configBuilder ShareConfigBuilder对象
     */
    public static void init(ShareConfigBuilder configBuilder) {
        // Calling init again replaces the instance. A caller still holding the old one keeps its
        // qqAppId and wechatAppId but sees the new static weiboAppKey and siteUrl.
        instance = new ShareConfig(configBuilder);
    }

    /**
     * 创建配置构建器
     */
    public static ShareConfigBuilder newBuilder() {
        return new ShareConfigBuilder();
    }

    public static final class ShareConfigBuilder {
        /**
         * 微博APP ID
         */
        public String weiboAppKey;
        /**
         * QQ的APP ID
         */
        public String qqAppId;
        /**
         * 微信 APP ID
         */
        public String wechatAppId;

        public String siteUrl;

        public boolean enabled;

        private ShareConfigBuilder() {
        }
    }
}
