/*
 * Single-method contract that maps an integer key and a string value to an integer result.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.listener;

public interface SkinMatcher {
    int resolve(int key, String value);
}
