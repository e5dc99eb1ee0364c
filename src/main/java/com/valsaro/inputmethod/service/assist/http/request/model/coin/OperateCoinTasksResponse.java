/*
 * Payload returned after operating on a coin task: the updated CoinEarn totals under
 * coinRelatedResp and the single task's state under taskDetail, each null when its key is absent.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.google.gson.annotations.SerializedName;

public class OperateCoinTasksResponse {
    @SerializedName("coinRelatedResp")
    private CoinEarn mCoinEarn;

    @SerializedName("taskDetail")
    private CoinTaskSingleInfo mCoinTaskSingleInfo;

    public CoinEarn getCoinEarn() {
        return mCoinEarn;
    }

    public CoinTaskSingleInfo getCoinTaskSingleInfo() {
        return mCoinTaskSingleInfo;
    }

    public void setCoinEarn(CoinEarn coinEarn) {
        mCoinEarn = coinEarn;
    }

    public void setCoinTaskSingleInfo(CoinTaskSingleInfo coinTaskSingleInfo) {
        mCoinTaskSingleInfo = coinTaskSingleInfo;
    }
}
