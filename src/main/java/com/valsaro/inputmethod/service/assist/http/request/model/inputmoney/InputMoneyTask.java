/*
 * Describes one coin-earning task that Gson parses from an element of the "tasks" array in
 * InputMoneyResponse; the fields are independent and are read back through plain getters.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.inputmoney;

import com.google.gson.annotations.SerializedName;

/**
 * 赚金币任务详情
 */
public class InputMoneyTask {

    /**
     * 完成任务可赚取的金币数
     */
    @SerializedName("coinAmt")
    private int mCoinAmt;

    /**
     * 任务频次
     */
    @SerializedName("freq")
    private int mFreq;

    /**
     * 任务名称
     */
    @SerializedName("missionName")
    private String mMissionName;

    /**
     * 任务是否可重复
     */
    @SerializedName("repeatable")
    private int mRepeatable;

    public int getCoinAmt() {
        return mCoinAmt;
    }

    public int getFreq() {
        return mFreq;
    }

    public String getMissionName() {
        return mMissionName;
    }

    /**
     * The flag is an int rather than a boolean, so callers test its numeric value; a missing key
     * reads as 0.
     */
    public int getRepeatable() {
        return mRepeatable;
    }

    public void setCoinAmt(int coinAmt) {
        mCoinAmt = coinAmt;
    }

    public void setFreq(int freq) {
        mFreq = freq;
    }

    public void setMissionName(String missionName) {
        mMissionName = missionName;
    }

    public void setRepeatable(int repeatable) {
        mRepeatable = repeatable;
    }
}
