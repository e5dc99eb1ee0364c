/*
 * Declares no methods; NetListView only stores an instance for its click handlers.
 */
package com.valsaro.inputmethod.setting.base.list.data;

public interface DownloadCall
{
}
