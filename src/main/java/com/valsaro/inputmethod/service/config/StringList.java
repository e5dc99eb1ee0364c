package com.valsaro.inputmethod.service.config;

import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.service.core.SkinFactory;

public final class StringList {
    public String[] labels;

    /**
     * rows and cols are passed to SkinFactory.computeSkin along with labels unchanged.
     */
    public final KeyboardSkin buildLabel(int rows, int cols) {
        return SkinFactory.computeSkin(rows, cols, null, labels);
    }
}
