/*
 * One page of expression packages: the item list under expressionRespItems plus the page metadata
 * under page.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.expression;

import com.google.gson.annotations.SerializedName;
import com.valsaro.inputmethod.service.assist.http.request.model.PageInfo;

import java.util.List;

public class ExpressionNetInfo {
    @SerializedName("expressionRespItems")
    private List<ExpressionNetInfoItem> mExpressionNetInfoItems;

    @SerializedName("page")
    private PageInfo mPageInfo;

    public List<ExpressionNetInfoItem> getExpressionNetInfoItems() {
        return mExpressionNetInfoItems;
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    /**
     * Treats a missing list the same as an empty one: null gives true, an empty list gives true,
     * and a list with one item gives false. mPageInfo is not consulted.
     */
    public boolean isEmpty() {
        return mExpressionNetInfoItems == null ? true : mExpressionNetInfoItems.isEmpty();
    }

    public void setExpressionNetInfoItems(List<ExpressionNetInfoItem> expressionNetInfoItems) {
        mExpressionNetInfoItems = expressionNetInfoItems;
    }

    public void setPageInfo(PageInfo pageInfo) {
        mPageInfo = pageInfo;
    }
}
