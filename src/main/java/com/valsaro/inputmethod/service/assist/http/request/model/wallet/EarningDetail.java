/*
 * One earning entry read by Gson, with an amount and a creation time as longs and a business
 * description string.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.google.gson.annotations.SerializedName;

public class EarningDetail {

    /**
     * 收益数量
     */
    @SerializedName("amt")
    private long mAmt;

    /**
     * 到账时间
     */
    @SerializedName("gmtCreate")
    private long mGmtCreate;

    /**
     * 收益业务描述
     */
    @SerializedName("bizName")
    private String mWaterName;

    public long getAmt() {
        return mAmt;
    }

    public long getGmtCreate() {
        return mGmtCreate;
    }

    /**
     * Gson fills this from the bizName key, not from a key named like the field, so only the
     * annotation decides the JSON mapping.
     */
    public String getWaterName() {
        return mWaterName;
    }

    public void setAmt(long amt) {
        mAmt = amt;
    }

    public void setGmtCreate(long gmtCreate) {
        mGmtCreate = gmtCreate;
    }

    public void setWaterName(String waterName) {
        mWaterName = waterName;
    }
}
