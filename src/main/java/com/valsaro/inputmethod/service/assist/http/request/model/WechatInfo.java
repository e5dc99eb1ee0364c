/*
 * WeChat identity bound by Gson from open_id and wx_nick_name, with plain accessors; either field
 * is null when its key is absent.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.google.gson.annotations.SerializedName;

public class WechatInfo {
    @SerializedName("open_id")
    private String mOpenID;

    @SerializedName("wx_nick_name")
    private String mNickName;

    public String getNickName() {
        return mNickName;
    }

    public String getOpenID() {
        return mOpenID;
    }

    public void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public void setOpenID(String mOpenID) {
        this.mOpenID = mOpenID;
    }
}
