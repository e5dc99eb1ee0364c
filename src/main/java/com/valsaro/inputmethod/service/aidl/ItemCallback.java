package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

/** Receives a loaded layout item together with the skin it was built for. */
public interface ItemCallback<D> {
    void onItem(int groupId, int positionId, boolean land, D result, KeyboardSkin skin);
}
