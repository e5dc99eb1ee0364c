/*
 * Exposes the current custom symbol store and whether any items exist.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;

public interface ItemSource {
    CustomSymbolStore getCurrentItem();

    boolean hasItems();
}
