/*
 * Holds the JSON reply that wraps a PrivacyPolicy under the "data" key, along with a success flag
 * and the platform, app and app version strings. PrivacyPolicyLoader.loadPolicy parses the bundled
 * asset into this type and keeps only getData().
 */
package com.valsaro.privacy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 隐私策略解释接口
 */
public class PrivacyBean {

    /**
     * Null when the JSON has no "data" key; loadPolicy then caches nothing and returns null.
     */
    @SerializedName("data")
    private PrivacyPolicy data;
    @SerializedName("success")
    private boolean success;
    @SerializedName("platform")
    private String platform;
    @SerializedName("app")
    private String app;
    @SerializedName("appVersion")
    private String appVersion;

    public PrivacyPolicy getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApp() {
        return app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setData(PrivacyPolicy data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

}
