/*
 * Gson-mapped holder for the coin totals that both task responses embed: the count read from the
 * todayObtain key as an int and the amount read from bbAccount as a double.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.google.gson.annotations.SerializedName;

public class CoinEarn {
    @SerializedName("todayObtain")
    private int mCoinNumbers;

    @SerializedName("bbAccount")
    private double mConvertIntoMoney;

    public int getCoinNumbers() {
        return mCoinNumbers;
    }

    public double getConvertIntoMoney() {
        return mConvertIntoMoney;
    }

    public void setCoinNumbers(int coinNumbers) {
        mCoinNumbers = coinNumbers;
    }

    public void setConvertIntoMoney(double convertIntoMoney) {
        mConvertIntoMoney = convertIntoMoney;
    }
}
