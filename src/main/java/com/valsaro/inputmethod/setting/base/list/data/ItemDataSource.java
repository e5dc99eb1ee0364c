/*
 * Adds no methods to ListDataSource; it only narrows the type.
 */
package com.valsaro.inputmethod.setting.base.list.data;

public interface ItemDataSource extends ListDataSource
{
}
