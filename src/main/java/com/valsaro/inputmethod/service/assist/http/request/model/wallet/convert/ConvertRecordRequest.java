/*
 * Builds a POST call to the bbinput.wallet.withdraw.history API method, with its result typed as
 * ConvertRecordResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

public class ConvertRecordRequest extends BaseApiRequest<ConvertRecordResponseInfo> {

    /**
     * Copies page and pageSize into the entity parameters just as GetCoinDetailListRequest does; a
     * null requestInfo throws NullPointerException.
     */
    public ConvertRecordRequest(ConvertRecordRequestInfo requestInfo){
        setApiMethod("bbinput.wallet.withdraw.history");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("page", requestInfo.getPage());
        mEntityParams.put("pageSize", requestInfo.getPageSize());
    }

}
