/*
 * A ListDataSource whose rows also have a summary, which ListItemHelper hides when it is null.
 */
package com.valsaro.inputmethod.setting.base.list.data;

public interface ListActionListener extends ItemDataSource
{
    String getSummary(int index);
}
