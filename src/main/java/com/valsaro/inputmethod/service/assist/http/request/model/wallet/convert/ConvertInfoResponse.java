/*
 * Conversion page data read by Gson: an amount string, a coin balance, linked account details, a
 * BalanceInfo, a list of MoneyConfigs rules and a registration flag. Several Java names differ
 * from their JSON keys, and only the annotations decide the mapping, so renaming a field or getter
 * leaves parsing unchanged.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.BalanceInfo;

import java.util.List;

public class ConvertInfoResponse {

    /**
     * 可转化的总金额
     */
    @SerializedName("bbAmt")
    private String mTotalBbAmt;

    /**
     * 总余额
     */
    @SerializedName("balance")
    private long mTotalCoinAmt;

    /**
     * 关联账户信息
     */
    @SerializedName("beidianInfo")
    private BDInfo mBDInfo;

    /**
     * 可转化的账户信息
     */
    @SerializedName("balanceBO")
    private BalanceInfo mBalanceInfo;

    /**
     * 金额转换规则
     */
    @SerializedName("moneyConfigs")
    private List<MoneyConfigs> mMoneyConfigs;

    /**
     * 关联账户是否已注册
     */
    @SerializedName("bdRegistered")
    private boolean mBdRegistered;


    public BDInfo getBDInfo() {
        return mBDInfo;
    }

    public BalanceInfo getBalanceInfo() {
        return mBalanceInfo;
    }

    /**
     * Returns null when the moneyConfigs key is absent, since Gson leaves the list unset; each
     * entry holds the configId that ConvertRequest takes.
     */
    public List<MoneyConfigs> getMoneyConfigs() {
        return mMoneyConfigs;
    }

    /**
     * Reads the bbAmt key, not totalBbAmt as WalletInfoResponse does, although both end up in a
     * field of the same name.
     */
    public String getTotalBbAmt() {
        return mTotalBbAmt;
    }

    /**
     * Comes from the balance key as a long; zero if the key is missing.
     */
    public long getTotalCoinAmt() {
        return mTotalCoinAmt;
    }

    public boolean isBdRegistered() {
        return mBdRegistered;
    }

    public void setBDInfo(BDInfo bdInfo) {
        mBDInfo = bdInfo;
    }

    public void setBalanceInfo(BalanceInfo balanceInfo) {
        mBalanceInfo = balanceInfo;
    }

    public void setBdRegistered(boolean bdRegistered) {
        mBdRegistered = bdRegistered;
    }

    public void setMoneyConfigs(List<MoneyConfigs> moneyConfigs) {
        mMoneyConfigs = moneyConfigs;
    }

    public void setTotalBbAmt(String bbAmt) {
        mTotalBbAmt = bbAmt;
    }

    /**
     * The parameter is named balance, matching the JSON key, and it sets the total coin amount.
     */
    public void setTotalCoinAmt(long balance) {
        mTotalCoinAmt = balance;
    }
}
