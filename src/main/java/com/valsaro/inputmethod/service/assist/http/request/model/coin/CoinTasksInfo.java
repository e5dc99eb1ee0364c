/*
 * Gson-mapped group of coin tasks: one entry of the missionList array, carrying a type id and type
 * name plus the detailList of individual CoinTaskSingleInfo records.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinTasksInfo  {
    /**
     * Null when the JSON has no detailList key. The getter returns this same reference, so changes
     * made through it affect this object.
     */
    @SerializedName("detailList")
    private List<CoinTaskSingleInfo> mCoinTaskSingleInfos;

    @SerializedName("missionTypeId")
    private String mMissionTypeId;

    @SerializedName("missionTypeName")
    private String mMissionTypeName;

    public List<CoinTaskSingleInfo> getCoinTaskSingleInfos() {
        return mCoinTaskSingleInfos;
    }

    public String getMissionTypeId() {
        return mMissionTypeId;
    }

    public String getMissionTypeName() {
        return mMissionTypeName;
    }

    public void setCoinTaskSingleInfos(List<CoinTaskSingleInfo> coinTaskSingleInfos) {
        mCoinTaskSingleInfos = coinTaskSingleInfos;
    }

    public void setMissionTypeId(String missionTypeId) {
        mMissionTypeId = missionTypeId;
    }

    public void setMissionTypeName(String missionTypeName) {
        mMissionTypeName = missionTypeName;
    }
}
