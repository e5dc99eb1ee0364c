package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

/** Request model of a paged list: page number and page size. */
public class GetCoinDetailListRequestInfo {
    private int mPage;
    private int mPageSize;

    public int getPage() {
        return mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }
}
