/*
 * Paging metadata bound from JSON by Gson: each field maps to the key in its SerializedName, and
 * the getters and setters only read or replace those values.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.google.gson.annotations.SerializedName;

public class PageInfo {
    /**
     * 页码
     */
    @SerializedName("pageNo")
    private int mPageNo;

    /**
     * 每页的数据量
     */
    @SerializedName("pageSize")
    private int mPageSize;

    /**
     * 总页数
     */
    @SerializedName("totalPage")
    private long mTotalPage;

    /**
     * 数据总量
     */
    @SerializedName("totalRecord")
    private long mTotalRecord;

    public int getPageNo() {
        return mPageNo;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Totals are long while page number and size are int; a key missing from the JSON leaves its
     * field at 0.
     */
    public long getTotalPage() {
        return mTotalPage;
    }

    public long getTotalRecord() {
        return mTotalRecord;
    }

    public void setPageNo(int mPageNo) {
        this.mPageNo = mPageNo;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public void setTotalPage(long mTotalPage) {
        this.mTotalPage = mTotalPage;
    }

    public void setTotalRecord(long mTotalRecord) {
        this.mTotalRecord = mTotalRecord;
    }
}
