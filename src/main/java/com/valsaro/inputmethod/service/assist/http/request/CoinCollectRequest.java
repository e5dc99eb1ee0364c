/*
 * Builds a POST call that collects a number of gold coins, sending the count as goldCoinNum and
 * reading the reply as InputMoneyResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.inputmoney.InputMoneyResponseInfo;

/**
 * 领取金币请求
 */
public final class CoinCollectRequest extends BaseApiRequest<InputMoneyResponseInfo> {

    public CoinCollectRequest(int goldCoinNum) {
        setApiMethod("bbinput.input.coin.collect");
        setRequestType(BaseRequest.HttpMethod.POST);
        // The int is put as given; zero or negative counts are not checked here.
        mEntityParams.put("goldCoinNum", goldCoinNum);
    }
}
