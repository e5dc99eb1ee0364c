/*
 * One conversion rule read by Gson: a converted amount, the coin cost as a string, a rule id, a
 * sell price as a number and as text, and a selection status. The status field has no
 * SerializedName, so Gson can match it only by its Java field name.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.google.gson.annotations.SerializedName;

public class MoneyConfigs {

    /**
     * Values meant for mStatus; the int default of 0 is not one of them, so a freshly parsed rule
     * has no valid state until setStatus is called.
     */
    public static final int STATUS_CHECKED = 1;

    public static final int STATUS_UNCHECKED = 2;

    public static final int STATUS_DISABLED = 3;

    /**
     * 折算后的数量
     */
    @SerializedName("bbAmt")
    private long mBbAmt;

    /**
     * 需要消耗的币数量
     */
    @SerializedName("bb")
    private String mBieCoin;

    /**
     * 规则id
     */
    @SerializedName("configId")
    private String mConfigId;

    /**
     * 卖出价格
     */
    @SerializedName("sellPriceCoin")
    private long mSellPriceCoin;

    /**
     * 卖出价格文本
     */
    @SerializedName("sellPriceStr")
    private String mSellPriceStr;

    /**
     * 选中状态，取值见 STATUS_* 常量
     */
    private int mStatus;

    public long getBbAmt() {
        return mBbAmt;
    }

    /**
     * The coin cost comes from the bb key as a string, while bbAmt is a long, so comparing the two
     * needs a parse.
     */
    public String getBieCoin() {
        return mBieCoin;
    }

    /**
     * This id is the value ConvertRequest sends as configId.
     */
    public String getConfigId() {
        return mConfigId;
    }

    public long getSellPriceCoin() {
        return mSellPriceCoin;
    }

    public String getSellPriceStr() {
        return mSellPriceStr;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setBbAmt(long amt) {
        mBbAmt = amt;
    }

    public void setBieCoin(String bieCoin) {
        mBieCoin = bieCoin;
    }

    public void setConfigId(String configId) {
        mConfigId = configId;
    }

    public void setSellPriceCoin(long sellPriceCoin) {
        mSellPriceCoin = sellPriceCoin;
    }

    public void setSellPriceStr(String sellPriceStr) {
        mSellPriceStr = sellPriceStr;
    }

    /**
     * Accepts any int; nothing limits it to the STATUS_ constants.
     */
    public void setStatus(int status) {
        mStatus = status;
    }
}
