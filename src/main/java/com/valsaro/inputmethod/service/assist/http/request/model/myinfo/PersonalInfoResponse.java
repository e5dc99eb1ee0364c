/*
 * Holds a personal-info payload of user info, two icon values and two coin counts. Gson fills each
 * field from the key named in its @SerializedName, and plain getters read them back.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.myinfo;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;

public class PersonalInfoResponse {

    /**
     * 用户信息
     */
    @SerializedName("user_info")
    private UserInfo mUserInfo;

    /**
     * 钱包图标
     */
    @SerializedName("iconText")
    private String mWalletIconUrl;

    /**
     * 邀请图标
     */
    @SerializedName("inviteIconUrl")
    private String mInvitationIconUrl;

    /**
     * 金币总数
     */
    @SerializedName("totalCoinAmount")
    private String mTotalCoinAmount;

    /**
     * 今日金币数
     */
    @SerializedName("todayCoinAmount")
    private String mTodayCoinAmount;

    public String getInvitationIconUrl() {
        return mInvitationIconUrl;
    }

    /**
     * Coin counts are stored as text, so callers must parse them before any arithmetic and must
     * handle null when a key is missing.
     */
    public String getTodayCoinAmount() {
        return mTodayCoinAmount;
    }

    public String getTotalCoinAmount() {
        return mTotalCoinAmount;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Returns the value of the JSON key "iconText", not a key named for a URL.
     */
    public String getWalletIconUrl() {
        return mWalletIconUrl;
    }

    public void setInvitationIconUrl(String invitationIconUrl) {
        mInvitationIconUrl = invitationIconUrl;
    }

    public void setTodayCoinAmount(String todayCoinAmount) {
        mTodayCoinAmount = todayCoinAmount;
    }

    public void setTotalCoinAmount(String totalCoinAmount) {
        mTotalCoinAmount = totalCoinAmount;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setWalletIconUrl(String walletIconUrl) {
        mWalletIconUrl = walletIconUrl;
    }
}
