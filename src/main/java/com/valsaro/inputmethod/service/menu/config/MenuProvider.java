/*
 * Contract for getting menu layout groups by index, building style elements by key, and reloading.
 */
package com.valsaro.inputmethod.service.menu.config;

import android.util.SparseArray;

import com.valsaro.inputmethod.service.element.BaseElement;

public interface MenuProvider {
   SparseArray<LayoutGroup> getLayouts(int index);

   BaseElement loadResult(String key);

   void reload();
}
