package com.valsaro.inputmethod.service.aidl;

import android.util.Pair;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.element.BaseElement;

/** Theme styles and drawables for keys, looked up by style and key codes. */
public interface InputViewProvider {
    Pair<BaseElement, Integer> measureItem(int keyCode, int groupId, int pageIdx, int charCode, boolean shifted);

    TintableDrawable createView(int pageIdx, int index, boolean shifted);

    BaseElement getItem(int vkKey);

    void bindView(TintableDrawable key, int pageIdx, int subIdx, boolean shifted);

    boolean isReady();

    int[] getPositions(int pageIdx, int subIdx, int charCode, boolean shifted);

    String getLabel(int tag);

    boolean isVisible();
}
