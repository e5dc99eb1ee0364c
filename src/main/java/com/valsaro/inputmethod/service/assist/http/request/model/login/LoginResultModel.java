/*
 * Holds a login result whose fields sit beside the String data of its ApiResponse base, so Gson
 * fills them from keys at the same level as the base class's own fields.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.login;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 登录结果数据实体
 */
public class LoginResultModel extends ApiResponse<String> {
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

    @SerializedName("tel")
    public String tel;

    /**
     * 操作类型
     */
    @SerializedName("op_type")
    public int opType;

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

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    /**
     * As in LoginResponse, this tests the "loginWay" value for 4 and yields false when the key is
     * missing.
     */
    public boolean isAnonLogin() {
        return mLoginType == 4; //4表示游客登录
    }
}
