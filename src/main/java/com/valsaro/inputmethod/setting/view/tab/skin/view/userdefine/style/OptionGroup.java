package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style;

/**
 * Option group: a label with its option values and keys.
 */
public final class OptionGroup {

    public String label;

    /**
     * Nothing here ties the lengths of optionValues and keys together.
     */
    public String[] optionValues;

    public String[] keys;
}
