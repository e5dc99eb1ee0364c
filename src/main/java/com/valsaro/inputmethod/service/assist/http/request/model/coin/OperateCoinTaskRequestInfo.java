/*
 * Request body naming one mission and an operation code; it has no @SerializedName annotations, so
 * its field names decide any reflective key names.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

public class OperateCoinTaskRequestInfo {
    private long mMissionId;
    private int mOperation;

    public long getMissionId() {
        return mMissionId;
    }

    public int getOperation() {
        return mOperation;
    }

    public void setMissionId(long missionId) {
        mMissionId = missionId;
    }

    public void setOperation(int operation) {
        mOperation = operation;
    }
}
