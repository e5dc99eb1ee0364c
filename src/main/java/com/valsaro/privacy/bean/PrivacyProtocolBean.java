package com.valsaro.privacy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 隐私协议、用户协议的网页信息
 */
public class PrivacyProtocolBean {

    /**
     * md5 网页内容校验值，变化时重新下载
     */
    @SerializedName("md5")
    private String md5;
    /**
     * version 版本号，变化时强制弹框
     */
    @SerializedName("version")
    private String version;
    /**
     * url 网页地址
     */
    @SerializedName("url")
    private String url;

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
