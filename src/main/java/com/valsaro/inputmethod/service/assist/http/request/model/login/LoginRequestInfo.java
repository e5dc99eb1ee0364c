/*
 * Collects login inputs: a code, a login type, a mobile number and a third-party token, each set
 * independently through its own setter.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.login;

public class LoginRequestInfo {
    /**
     * 验证码
     */
    private String code;

    /**
     * 登录方式
     */
    private int loginType;

    /**
     * 手机号码
     */
    private String mobile;

    /**
     * 三方登录 token
     */
    private String thirdToken;

    public String getCode() {
        return code;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }
    
}
