/*
 * One withdrawal history entry read by Gson: an id string, a creation time as a long, and four
 * display strings for a description prefix, a description suffix, withdrawal info and a status
 * text. The text comes as given in the JSON, and this class does no joining or formatting of it.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.google.gson.annotations.SerializedName;

public class ConvertRecord {

    /**
     * 提现流水号
     */
    @SerializedName("bizId")
    private String mBizId;

    /**
     * 创建时间
     */
    @SerializedName("gmtCreate")
    private long mGmtCreate;


    /**
     * 提现描述前缀
     */
    @SerializedName("withDrawDescPrefix")
    private String mWithDrawDescPrefix;

    /**
     * 提现描述后缀
     */
    @SerializedName("withDrawDescSuffix")
    private String mWithDrawDescSuffix;

    /**
     * 提现信息，如提现给余额
     */
    @SerializedName("withDrawInfo")
    private String mWithDrawInfo;

    /**
     * 提现状态，如提现中
     */
    @SerializedName("withDrawStatusDesc")
    private String mWithDrawStatusDesc;

    public String getBizId() {
        return mBizId;
    }

    /**
     * Returned as the raw long with no unit or time-zone conversion applied here.
     */
    public long getGmtCreate() {
        return mGmtCreate;
    }

    /**
     * The prefix and suffix are kept apart, so any caller that joins them chooses the order and
     * any separator.
     */
    public String getWithDrawDescPrefix() {
        return mWithDrawDescPrefix;
    }

    public String getWithDrawDescSuffix() {
        return mWithDrawDescSuffix;
    }

    public String getWithDrawInfo() {
        return mWithDrawInfo;
    }

    /**
     * Only a status description string is kept, with no numeric status code, so code cannot branch
     * on a state value from this object.
     */
    public String getWithDrawStatusDesc() {
        return mWithDrawStatusDesc;
    }

    /**
     * Sets the withdrawal serial id, which stays a string and is not parsed as a number.
     */
    public void setBizId(String bizId) {
        mBizId = bizId;
    }

    public void setGmtCreate(long gmtCreate) {
        mGmtCreate = gmtCreate;
    }

    public void setWithDrawDescPrefix(String withDrawDescPrefix) {
        mWithDrawDescPrefix = withDrawDescPrefix;
    }

    public void setWithDrawDescSuffix(String withDrawDescSuffix) {
        mWithDrawDescSuffix = withDrawDescSuffix;
    }

    public void setWithDrawInfo(String withDrawInfo) {
        mWithDrawInfo = withDrawInfo;
    }

    public void setWithDrawStatusDesc(String withDrawStatusDesc) {
        mWithDrawStatusDesc = withDrawStatusDesc;
    }
}
