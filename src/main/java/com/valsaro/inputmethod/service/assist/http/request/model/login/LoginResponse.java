/*
 * Holds a login reply parsed by Gson. It is wrapped by LoginResponseInfo and also serves as the
 * reply of PersonalInfoRequest. Some fields are public and read directly, while others are private
 * behind accessors.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.login;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.request.model.UserMember;

public class LoginResponse {

    /**
     * 用户登录方式
     */
    @SerializedName("user_login_type")
    public int userLoginType;

    /**
     * 登录方式，4 为游客登录
     */
    @SerializedName("loginWay")
    private int mLoginType;

    /**
     * 操作类型
     */
    @SerializedName("op_type")
    public int opType;

    /**
     * 登录方式
     */
    @SerializedName("login_type")
    private int mLoginWay; //返回登录方式

    /**
     * Reads the "registered" key. The field is declared further down, which Java allows, and it
     * stays false when the key is absent.
     */
    public boolean isDeviceRegistered() {
        return mIsDeviceRegistered;
    }

    public void setDeviceRegistered(boolean deviceRegistered) {
        mIsDeviceRegistered = deviceRegistered;
    }

    /**
     * 会话ID
     */
    @SerializedName("session")
    private String mSession;

    /**
     * 设备是否已注册
     */
    @SerializedName("registered")
    private boolean mIsDeviceRegistered;

    @SerializedName("tel")
    public String tel;

    /**
     * 店铺 id
     */
    @SerializedName("shop_id")
    public long shopId;

    /**
     * 用户id
     */
    @SerializedName("uid")
    public long uid;

    /**
     * 用户信息
     */
    @SerializedName("member")
    private UserMember mUserMember;


    public UserMember getUserMember() {
        return mUserMember;
    }

    public void setUserMember(UserMember userMember) {
        mUserMember = userMember;
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        mSession = session;
    }

    /**
     * Returns the value of the JSON key "loginWay", not "login_type"; getLoginWay is the accessor
     * that returns "login_type".
     */
    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public int getLoginWay() {
        return mLoginWay;
    }

    public void setLoginWay(int loginWay) {
        mLoginWay = loginWay;
    }

    /**
     * True only when "loginWay" is 4; a missing key leaves the field at 0, so the result is false.
     */
    public boolean isAnonLogin() {
        return mLoginType == 4; //4表示游客登录
    }
}
