/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.valsaro.inputmethod.service.menu.config;

public final class MenuPlaceholder {
    public MenuPlaceholder() {
    }
}
