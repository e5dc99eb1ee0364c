/*
 * Callback contract: one call per loaded item with its file path and a storage flag, then one
 * completion call.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.listener;

public interface LoadCallback {
    void onItemLoaded(final String filePath, final boolean toSDCard);

    void onComplete();
}
