/*
 * Builds a POST call that performs an operation on one coin task, taking the operation and mission
 * id from an OperateCoinTaskRequestInfo; the reply uses the same CoinTasksResponseInfo type as the
 * task list.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.CoinTasksResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.OperateCoinTaskRequestInfo;

/**
 * 操作金币任务请求
 */
public final class OperateCoinTaskRequest extends BaseApiRequest<CoinTasksResponseInfo> {

    public OperateCoinTaskRequest(OperateCoinTaskRequestInfo requestInfo) {
        setApiMethod("bbinput.task.center.operate");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("operation", requestInfo.getOperation());
        mEntityParams.put("missionId", requestInfo.getMissionId());
    }
}
