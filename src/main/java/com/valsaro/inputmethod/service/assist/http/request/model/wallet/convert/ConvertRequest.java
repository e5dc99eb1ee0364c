/*
 * Builds a POST call to the bbinput.wallet.withdraw API method, with its result typed as
 * ConvertResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

public class ConvertRequest extends BaseApiRequest<ConvertResponseInfo> {

    /**
     * Sends the given configId unchanged as the only entity parameter, with no check for null or
     * empty values.
     */
    public ConvertRequest(String configId) {
        setApiMethod("bbinput.wallet.withdraw");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("configId", configId);
    }
}
