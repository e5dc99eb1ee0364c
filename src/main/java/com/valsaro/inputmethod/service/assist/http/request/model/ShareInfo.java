/*
 * Holds share content bound from JSON by Gson, where key names such as desc, link and title differ
 * from the field names, so renaming a field leaves binding unchanged but editing a SerializedName
 * value does not.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * 分享信息，如分享中的标题、图片等。
 */
public class ShareInfo {
    /**
     * Text under the desc key; null when the reply omits it.
     */
    @SerializedName("desc")
    private String mShareDesc;

    @SerializedName("shareIcon")
    private String mShareIcon;

    @SerializedName("shareImageUrl")
    private String mShareImageUrl;

    /**
     * The share target address comes from the link key.
     */
    @SerializedName("link")
    private String mShareLink;

    @SerializedName("title")
    private String mShareTitle;

    /**
     * shareType and shareWay are plain ints, left at 0 when absent and passed through unchecked.
     */
    @SerializedName("shareType")
    private int mShareType;

    /**
     * 分享方式
     */
    @SerializedName("shareWay")
    private int mShareWay;

    /**
     * Getters return the stored values unchanged, so callers must handle null strings.
     */
    public String getShareDesc() {
        return mShareDesc;
    }

    public String getShareIcon() {
        return mShareIcon;
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    public String getShareLink() {
        return mShareLink;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public int getShareType() {
        return mShareType;
    }

    public int getShareWay() {
        return mShareWay;
    }

    public void setShareDesc(String mShareDesc) {
        this.mShareDesc = mShareDesc;
    }

    public void setShareIcon(String mShareIcon) {
        this.mShareIcon = mShareIcon;
    }

    public void setShareImageUrl(String mShareImageUrl) {
        this.mShareImageUrl = mShareImageUrl;
    }

    public void setShareLink(String mShareLink) {
        this.mShareLink = mShareLink;
    }

    public void setShareTitle(String mShareTitle) {
        this.mShareTitle = mShareTitle;
    }

    public void setShareType(int mShareType) {
        this.mShareType = mShareType;
    }

    public void setShareWay(int mShareWay) {
        this.mShareWay = mShareWay;
    }
}
