/*
 * Holds an account balance and its unit name, which Gson maps from the balance and unitName keys;
 * both stay strings, so no number parsing or unit conversion happens here.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * 账户信息
 */
public class BalanceInfo {

    /**
     * 账户余额
     */
    @SerializedName("balance")
    private String mBalance;

    /**
     * 账户单位名称
     */
    @SerializedName("unitName")
    private String mUnitName;

    public String getBalance() {
        return mBalance;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public void setUnitName(String unitName) {
        mUnitName = unitName;
    }
}
