/*
 * Holds the get-inviter reply. It reads the same "inviterUserInfo" key into UserInfo as
 * BindInviterResponse does, and getUserInfo returns null if the key is missing.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;

/**
 * 邀请人信息
 */
public class GetInviterResponse {

    /**
     * 邀请人信息
     */
    @SerializedName("inviterUserInfo")
    private UserInfo mUserInfo;


    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
