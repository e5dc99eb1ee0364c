/*
 * Supplies symbol content: a keyboard skin as the symbol source and three asynchronous loads. The
 * loads return the symbol list as item views, the drawables of an icon type, and the view
 * container of one symbol id at a given row number.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.aidl.ItemCallback;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

public interface SymbolProvider {
    KeyboardSkin getSymbolSource();

    void loadSymbolList(IndexedFinishCallback<ItemView> indexedFinishCallback);

    void loadSymbolViews(int iconType, IndexedFinishCallback<TintableDrawable> indexedFinishCallback);

    void loadSymbols(int symbolId, int rowNum, ItemCallback<ViewContainer> itemCallback);
}
