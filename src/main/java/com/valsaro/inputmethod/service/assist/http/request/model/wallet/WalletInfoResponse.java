/*
 * Wallet summary read by Gson: lifetime, today's and total coin amounts as longs, a convertible
 * amount kept as a string, and two lists of earning entries and history points. EarningDetail is
 * shared with the paged earning list, so a change to that type affects both responses.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletInfoResponse {

    /**
     * 历史总收益
     */
    @SerializedName("allAwardAmt")
    private long mAllAwardAmt;

    /**
     * 收益详情
     */
    @SerializedName("earningDetail")
    private List<EarningDetail> mEarningDetails;

    /**
     * 历史收益记录
     */
    @SerializedName("historyEarning")
    private List<HistoryEarning> mHistoryEarnings;

    /**
     * 今日收益
     */
    @SerializedName("todayCoinAmt")
    private long mTodayCoinAmt;

    /**
     * 可转化的金额
     */
    @SerializedName("totalBbAmt")
    private String mTotalBbAmt;

    /**
     * 总的币数量
     */
    @SerializedName("totalCoinAmt")
    private long mTotalCoinAmt;

    public long getAllAwardAmt() {
        return mAllAwardAmt;
    }

    /**
     * Reads the singular key earningDetail, unlike earningDetails in GetCoinDetailListResponse;
     * like the history list it is null when its key is absent.
     */
    public List<EarningDetail> getEarningDetails() {
        return mEarningDetails;
    }

    public List<HistoryEarning> getHistoryEarnings() {
        return mHistoryEarnings;
    }

    public long getTodayCoinAmt() {
        return mTodayCoinAmt;
    }

    /**
     * Returned as the raw totalBbAmt string, so any parsing or formatting into a number falls to
     * the caller.
     */
    public String getTotalBbAmt() {
        return mTotalBbAmt;
    }

    public long getTotalCoinAmt() {
        return mTotalCoinAmt;
    }

    public void setAllAwardAmt(long allAwardAmt) {
        mAllAwardAmt = allAwardAmt;
    }

    public void setEarningDetails(List<EarningDetail> earningDetails) {
        mEarningDetails = earningDetails;
    }

    public void setHistoryEarnings(List<HistoryEarning> historyEarnings) {
        mHistoryEarnings = historyEarnings;
    }

    public void setTodayCoinAmt(long todayCoinAmt) {
        mTodayCoinAmt = todayCoinAmt;
    }

    /**
     * The parameter is named coinAmt, but it sets the totalBbAmt string, not totalCoinAmt.
     */
    public void setTotalBbAmt(String coinAmt) {
        mTotalBbAmt = coinAmt;
    }

    public void setTotalCoinAmt(long totalCoinAmt) {
        mTotalCoinAmt = totalCoinAmt;
    }
}
