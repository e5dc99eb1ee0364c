/*
 * Adds nothing to KeyDisplayFactory; StyleBlockParser creates one for each parsed block.
 */
package com.valsaro.inputmethod.service.menu.config;

import com.valsaro.inputmethod.service.layout.data.KeyDisplayFactory;

public final class MenuStyle extends KeyDisplayFactory {
   public MenuStyle() {
   }
}
