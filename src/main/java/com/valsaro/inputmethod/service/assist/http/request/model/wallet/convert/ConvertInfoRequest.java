/*
 * Builds a POST call to the bbinput.wallet.withdraw.page API method; it sends no entity parameters
 * and its result is typed as ConvertInfoResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

public class ConvertInfoRequest extends BaseApiRequest<ConvertInfoResponseInfo> {

    public ConvertInfoRequest() {
        setApiMethod("bbinput.wallet.withdraw.page");
        setRequestType(BaseRequest.HttpMethod.POST);
    }
}
