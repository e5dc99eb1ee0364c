/*
 * One page of withdrawal records read by Gson from the withDrawHistories and hasMore keys.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConvertRecordResponse {

    @SerializedName("withDrawHistories")
    private List<ConvertRecord> mConvertRecords;

    @SerializedName("hasMore")
    private boolean mHasMore;

    /**
     * Null when withDrawHistories is absent, and hasMore then stays false.
     */
    public List<ConvertRecord> getConvertRecords() {
        return mConvertRecords;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public void setConvertRecords(List<ConvertRecord> convertRecords) {
        mConvertRecords = convertRecords;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }
}
