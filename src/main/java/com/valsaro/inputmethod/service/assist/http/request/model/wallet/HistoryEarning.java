/*
 * A dated earning amount read by Gson from the amt and time keys; both are longs, so a missing key
 * reads as zero.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.google.gson.annotations.SerializedName;

public class HistoryEarning {

    /**
     * 收益数量
     */
    @SerializedName("amt")
    private long mAmt;

    /**
     * 收益时间
     */
    @SerializedName("time")
    private long mTime;


    public long getAmt() {
        return mAmt;
    }

    public long getTime() {
        return mTime;
    }

    public void setAmt(long amt) {
        mAmt = amt;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
