/*
 * Builds the phone-number and verification-code login call: the constructor names the API method,
 * selects POST and stores the encrypted mobile and code as the passport parameter. getHost points
 * the call at the gateway route path on the configured API host, over http only when
 * isNativeHttp() is true.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResultModel;

/**
 * 手机号验证码快捷登录请求
 */
final public class QuickLoginRequest extends BaseApiRequest<LoginResultModel> {

    public QuickLoginRequest(LoginRequestInfo loginInfo) {
        setApiMethod("beidian.auth.quick.app");
        setRequestType(BaseRequest.HttpMethod.POST);
        putPassport(loginInfo.getMobile(), loginInfo.getCode());
    }

    private QuickLoginRequest putPassport(String mobile, String code) {
        try {
            // The mobile and code are joined with three spaces, e.g. mobile ABC and code 123 give
            // "ABC   123", before DES encryption.
            String passport = mobile + "   " + code;
            mEntityParams.put("passport", SecurityUtils.encryptDes(passport));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public final String getHost() {
        return (AssistSettings.isNativeHttp() ? "http://" : "https://") + Consts.getApiHost() + "/gateway/route.html";
    }
}
