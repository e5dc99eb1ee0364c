package com.valsaro.inputmethod.service.assist.external.binder;

import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;

/** Gives the stored login response, or null when none is stored. */
public interface LoginProvider {
    LoginResponse getLoginResponse();
}
