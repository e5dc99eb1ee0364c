/*
 * User profile bound by Gson, with JSON keys mixing snake_case and camelCase, plus STATUS_
 * constants for the values of user_status; the accessors only read or replace fields.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    /**
     * Compare getUserStatus() against these constants rather than raw numbers, e.g. 2 means logged
     * out.
     */
    public static final int STATUS_INACTIVE = 0; // 未激活
    public static final int STATUS_NORMAL = 1; // 正常
    public static final int STATUS_LOGOUT = 2; // 己注销
    public static final int STATUS_DELETE = 3; // 己删除

    @SerializedName("avatar")
    private String mAvatar;

    /**
     * inviteCode (a string) and invite_code (a long) are separate keys bound to separate fields.
     */
    @SerializedName("inviteCode")
    private String mInvitationCode;

    /**
     * 是否为卖家
     */
    @SerializedName("isSeller")
    private int mIsSeller;

    @SerializedName("invite_code")
    private long mInviteCode;

    /**
     * parent_uid and uid are longs, and an absent key leaves them at 0.
     */
    @SerializedName("parent_uid")
    private long mParentUid;

    @SerializedName("tel_num")
    private String mPhoneNumber;

    @SerializedName("uid")
    private long mUid;

    /**
     * Gson accepts either user_name or userName; if both appear, the one read last wins.
     */
    @SerializedName(value = "user_name", alternate = "userName")
    private String mUserName;

    /**
     * 0 未激活，1 已激活， 2 己注销，3 己删除
     */
    @SerializedName("user_status")
    private int mUserStatus;

    public String getAvatar() {
        return mAvatar;
    }

    public String getInvitationCode() {
        return mInvitationCode;
    }

    /**
     * isSeller is kept as the int sent by the server, not converted to a boolean.
     */
    public int getIsSeller() {
        return mIsSeller;
    }

    public long getParentUid() {
        return mParentUid;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public long getUid() {
        return mUid;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getUserStatus() {
        return mUserStatus;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public void setInvitationCode(String mInvitationCode) {
        this.mInvitationCode = mInvitationCode;
    }

    public void setIsSeller(int mIsSeller) {
        this.mIsSeller = mIsSeller;
    }

    public void setParentUid(long mParentUid) {
        this.mParentUid = mParentUid;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public void setUid(long mUid) {
        this.mUid = mUid;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setUserStatus(int mUserStatus) {
        this.mUserStatus = mUserStatus;
    }
}
