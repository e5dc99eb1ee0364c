/*
 * Builds a POST call for one page of the expression pack list; the page number and page size go
 * into the entity parameters unchecked, and the reply is an ExpressionResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionResponseInfo;

/**
 * 加载表情包列表请求
 */
final public class ExpressionListRequest extends BaseApiRequest<ExpressionResponseInfo> {

    /**
     * @param page     加载第几页
     * @param pageSize 分页加载时每页加载包数
     */
    public ExpressionListRequest(int page, int pageSize) {
        setApiMethod("bbinput.expression.querylist");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("page", page);
        mEntityParams.put("pageSize", pageSize);
    }

}
