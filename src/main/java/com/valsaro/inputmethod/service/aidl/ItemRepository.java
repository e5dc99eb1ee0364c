package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

/** Custom candidate-bar items as the IME and the settings screens see them. */
public interface ItemRepository {
    void loadList(SingleCallback<CandidateSet> callback);

    boolean isOnline();

    boolean reset();

    boolean hasItem(int key);

    boolean tryAdd(CandidateSet config, SingleCallback<CandidateSet> callback);

    KeyboardSkin open(boolean skinFile);
}
