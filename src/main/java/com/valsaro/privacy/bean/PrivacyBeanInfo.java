/*
 * Maps the network reply for PrivacyRequest. The generic ApiResponse supplies the data payload,
 * typed here as PrivacyPolicy, and the success flag. This subclass adds the platform, app and app
 * version strings.
 */
package com.valsaro.privacy.bean;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class PrivacyBeanInfo extends ApiResponse<PrivacyPolicy> {

    @SerializedName("platform")
    private String platform;
    @SerializedName("app")
    private String app;
    @SerializedName("appVersion")
    private String appVersion;

    public String getApp() {
        return app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * data and success are inherited from ApiResponse; these accessors expose them under the same
     * names PrivacyBean uses, so both reply types read alike.
     */
    public PrivacyPolicy getData() {
        return data;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setData(PrivacyPolicy data) {
        this.data = data;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
