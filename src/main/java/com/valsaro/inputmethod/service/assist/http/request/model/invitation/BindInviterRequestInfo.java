/*
 * Carries the invite code for the bind-inviter call; under Gson the field maps to the JSON key
 * "inviteCode".
 */
package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.google.gson.annotations.SerializedName;

public class BindInviterRequestInfo {

    @SerializedName("inviteCode")
    private String mInviteCode;

    public String getInviteCode() {
        return mInviteCode;
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }
}
