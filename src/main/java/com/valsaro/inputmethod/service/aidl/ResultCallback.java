package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionGroup;
import com.valsaro.inputmethod.service.expression.NewEmojiPack;

/** Emoji loader as the IME sees it: the emoji groups, their items and recent use. */
public interface ResultCallback {
    void onDataReady(SingleCallback<NewEmojiPack> callback);

    void onItemsReady(String groupName, SingleCallback<ExpressionGroup> callback);

    void onItemUpdated(String groupName, Expression emoji);

    String getKey();
}
