/*
 * Builds a POST call with no parameters that fetches the current user's coin task list, parsed
 * into CoinTasksResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.CoinTasksResponseInfo;

/**
 * 获取当前用户的金币任务列表请求
 */
public final class CoinTasksRequest extends BaseApiRequest<CoinTasksResponseInfo> {

    public CoinTasksRequest() {
        setApiMethod("bbinput.task.center.get");
        setRequestType(BaseRequest.HttpMethod.POST);
    }

}
