/*
 * Supplies list rows by index: the row count, the raw item and the title text.
 */
package com.valsaro.inputmethod.setting.base.list.data;

public interface ListDataSource
{
    String getTitle(int index);

    int getCount();

    Object getItem(int index);
}
