/*
 * Builds the user-info call with its API method and POST. Its reply is parsed as
 * LoginResponseInfo, so callers read LoginResponse fields rather than PersonalInfoResponse fields.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.myinfo;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;

public class PersonalInfoRequest extends BaseApiRequest<LoginResponseInfo> {

    public PersonalInfoRequest() {
        setApiMethod("bbinput.user.info.get");
        setRequestType(BaseRequest.HttpMethod.POST);
    }
}
