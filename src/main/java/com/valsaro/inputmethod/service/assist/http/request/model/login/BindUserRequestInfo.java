/*
 * Carries a bind type and a third-party token for a user-binding request; with no @SerializedName,
 * Gson would use the field names bindType and token as keys.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.login;

public class BindUserRequestInfo {

    /**
     * 绑定类型
     */
    private int bindType;

    /**
     * 三方授权 token
     */
    private String token;

    public int getBindType() {
        return bindType;
    }

    public String getToken() {
        return token;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
