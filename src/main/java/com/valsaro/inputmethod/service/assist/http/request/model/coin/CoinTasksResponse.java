/*
 * Payload of the coin task list call: the current CoinEarn totals, the grouped task list and a
 * login status int. The data nests from this response to CoinTasksInfo groups to single tasks.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinTasksResponse {
    /**
     * Uses the key coinRelatedRespTO, while OperateCoinTasksResponse reads the same CoinEarn type
     * from coinRelatedResp.
     */
    @SerializedName("coinRelatedRespTO")
    private CoinEarn mCoinEarn;

    @SerializedName("missionList")
    private List<CoinTasksInfo> mCoinTasksInfos;

    @SerializedName("loginStatus")
    private int mLoginStatus;

    public CoinEarn getCoinEarn() {
        return mCoinEarn;
    }

    public List<CoinTasksInfo> getCoinTasksInfos() {
        return mCoinTasksInfos;
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public void setCoinEarn(CoinEarn coinEarn) {
        mCoinEarn = coinEarn;
    }

    public void setCoinTasksInfos(List<CoinTasksInfo> coinTasksInfos) {
        mCoinTasksInfos = coinTasksInfos;
    }

    public void setLoginStatus(int loginStatus) {
        mLoginStatus = loginStatus;
    }
}
