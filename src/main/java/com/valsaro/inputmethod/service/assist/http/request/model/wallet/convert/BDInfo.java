package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.google.gson.annotations.SerializedName;

/** The user's linked Beidian account, as the withdraw page shows it. */
public class BDInfo {

    @SerializedName("name")
    private String mName;

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("tel")
    private String mTel;

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getTel() {
        return mTel;
    }
}
