/*
 * Builds a POST call to the bbinput.wallet.mine.page API method, adding no entity parameters, with
 * its result typed as WalletInfoResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

public class GetWalletInfoRequest extends BaseApiRequest<WalletInfoResponseInfo> {

    public GetWalletInfoRequest(GetWalletInfoRequestInfo requestInfo) {
        setApiMethod("bbinput.mine.wallet.page");
        setRequestType(BaseRequest.HttpMethod.POST);
    }

}
