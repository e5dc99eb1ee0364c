/*
 * One page of earning entries read by Gson from the earningDetails and hasMore keys.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCoinDetailListResponse {

    @SerializedName("earningDetails")
    private List<EarningDetail> mEarningDetails;

    /**
     * If the key is absent this stays false, the Java default for a boolean field.
     */
    @SerializedName("hasMore")
    private boolean mHasMore;

    /**
     * Returns null when earningDetails is missing from the JSON, because Gson leaves the field
     * unset.
     */
    public List<EarningDetail> getEarningDetails() {
        return mEarningDetails;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public void setEarningDetails(List<EarningDetail> earningDetails) {
        mEarningDetails = earningDetails;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }
}
