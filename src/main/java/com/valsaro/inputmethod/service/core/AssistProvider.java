/*
 * Supplies the current login response and the download service; AppComponents returns null for
 * both while assistClient is unset.
 */
package com.valsaro.inputmethod.service.core;

import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;

public interface AssistProvider {
    LoginResponse getLoginResponse();

    DownloadTaskService getDownloadService();
}
