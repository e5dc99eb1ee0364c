package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

public interface ItemRepository {
    void loadList(SingleCallback<CandidateSet> callback);

    boolean isOnline();

    boolean hasItem(int key);

    boolean tryAdd(CandidateSet config, SingleCallback<CandidateSet> callback);

    KeyboardSkin open(boolean skinFile);
}
