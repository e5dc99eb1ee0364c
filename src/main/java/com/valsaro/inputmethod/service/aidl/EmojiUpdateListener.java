package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.expression.EmojiPack;

/** Told when expression packs are added, removed, updated or all reset. */
public interface EmojiUpdateListener {
    void onAdd(EmojiPack pack);

    void onRemove(EmojiPack pack);

    void onUpdate(String packageName, int state);

    void onReset();
}
