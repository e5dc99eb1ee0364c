/*
 * Carries only the bind type of an unbind request; without @SerializedName, Gson would key it as
 * bindType.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.login;

public class UnbindUserRequestInfo {

    /**
     * 绑定类型
     */
    private int bindType;

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
