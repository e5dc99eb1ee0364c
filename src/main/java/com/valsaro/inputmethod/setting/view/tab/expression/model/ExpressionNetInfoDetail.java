/*
 * Adds an int index, an int total and an enabled flag to the inherited network expression item
 * fields.
 */
package com.valsaro.inputmethod.setting.view.tab.expression.model;

import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionNetInfoItem;

public final class ExpressionNetInfoDetail extends ExpressionNetInfoItem {
    public int index;
    public int total;
    public boolean enabled;
}
