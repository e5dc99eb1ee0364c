/*
 * Poster data bound by Gson from url and isGif, exposing the image link and whether it is
 * animated.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.google.gson.annotations.SerializedName;

public class ShopNoticeInfo {
    /**
     * 图片链接
     */
    @SerializedName("url")
    private String mImageUrl;

    /**
     * 是否是 gif
     */
    @SerializedName("isGif")
    private boolean mIsGif;


    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isGif() {
        return mIsGif;
    }

    /**
     * The setter for mIsGif is named setGif, matching the isGif getter.
     */
    public void setGif(boolean mIsGif) {
        this.mIsGif = mIsGif;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }
}
