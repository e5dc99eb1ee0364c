/*
 * Holds the bind-inviter reply, with Gson mapping its "inviterUserInfo" object into a UserInfo;
 * the getter returns null when that key is absent.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;

public class BindInviterResponse {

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
