/*
 * Pairs a UserInfo with a WechatInfo, each bound by Gson from its own nested object.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.google.gson.annotations.SerializedName;

public class UserMember {
    /**
     * Either user_info or userInfo fills this field; wechat_info has no alternate key.
     */
    @SerializedName(value = "user_info", alternate = "userInfo")
    private UserInfo mUserInfo;

    @SerializedName("wechat_info")
    private WechatInfo mWechatInfo;

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public WechatInfo getWechatInfo() {
        return mWechatInfo;
    }

    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public void setWechatInfo(WechatInfo mWechatInfo) {
        this.mWechatInfo = mWechatInfo;
    }
}
