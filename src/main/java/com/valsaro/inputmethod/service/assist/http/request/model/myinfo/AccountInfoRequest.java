/*
 * Builds the account-info call and sets only its API method, so the HTTP method stays at
 * BaseApiRequest's default.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.myinfo;

import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

public class AccountInfoRequest extends BaseApiRequest<AccountInfoResponseInfo> {

    public AccountInfoRequest(){
        setApiMethod("bbinput.account.info.get");
    }
}
