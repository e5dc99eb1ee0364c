package com.valsaro.inputmethod.setting.view.tab.skin.model;

/**
 * Skin entry whose name is parsed as an integer id; a non-numeric name throws
 * NumberFormatException.
 */
public final class NumberedSkinInfo extends SkinPackInfo {
    public final int getNumericId() {
        return Integer.valueOf(getName());
    }
}
