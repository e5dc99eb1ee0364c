/*
 * Holds the reply payload for an earning page. Gson fills each field from the JSON key named in
 * its @SerializedName, and InputMoneyResponseInfo wraps this type as the data of an ApiResponse.
 * Keys absent from the JSON leave the numeric fields at 0 and the task list null, so callers
 * should null-check getInputMoneyTasks before iterating.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.inputmoney;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InputMoneyResponse {

    /**
     * 奖励金币数
     */
    @SerializedName("awardCoinAmt")
    private int mAwardCoinAmt;

    /**
     * 兑换汇率
     */
    @SerializedName("exchangeRate")
    private int mExchangeRate;

    /**
     * 赚钱任务列表
     */
    @SerializedName("tasks")
    private List<InputMoneyTask> mInputMoneyTasks;

    /**
     * 贝贝总额
     */
    @SerializedName("totalBbAmt")
    private double mTotalBbAmt;

    /**
     * 金币总数
     */
    @SerializedName("totalCoinAmt")
    private long mTotalCoinAmt;

    public int getAwardCoinAmt() {
        return mAwardCoinAmt;
    }

    public int getExchangeRate() {
        return mExchangeRate;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * object.
     */
    public List<InputMoneyTask> getInputMoneyTasks() {
        return mInputMoneyTasks;
    }

    public double getTotalBbAmt() {
        return mTotalBbAmt;
    }

    public long getTotalCoinAmt() {
        return mTotalCoinAmt;
    }

    public void setAwardCoinAmt(int awardCoinAmt) {
        mAwardCoinAmt = awardCoinAmt;
    }

    public void setExchangeRate(int exchangeRate) {
        mExchangeRate = exchangeRate;
    }

    public void setInputMoneyTasks(List<InputMoneyTask> inputMoneyTasks) {
        mInputMoneyTasks = inputMoneyTasks;
    }

    public void setTotalBbAmt(double totalBbAmt) {
        mTotalBbAmt = totalBbAmt;
    }

    public void setTotalCoinAmt(long totalCoinAmt) {
        mTotalCoinAmt = totalCoinAmt;
    }

}
