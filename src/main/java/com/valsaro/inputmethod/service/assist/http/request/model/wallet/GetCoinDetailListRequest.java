/*
 * Builds a POST call to the bbinput.wallet.earning.list API method, with its result typed as
 * GetCoinDetailListResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

public class GetCoinDetailListRequest extends BaseApiRequest<GetCoinDetailListResponseInfo> {

    /**
     * Copies page and pageSize into the entity parameters; a null requestInfo throws
     * NullPointerException at the first getter call.
     */
    public GetCoinDetailListRequest(GetCoinDetailListRequestInfo requestInfo) {
        setApiMethod("bbinput.wallet.earning.list");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("page", requestInfo.getPage());
        mEntityParams.put("pageSize", requestInfo.getPageSize());
    }
}
