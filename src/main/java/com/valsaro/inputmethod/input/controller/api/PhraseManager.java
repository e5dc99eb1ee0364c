/*
 * Contract for phrase and expression entries. It covers clearing, adding an entry with its
 * expression, loading an emoji pack, and querying a typed word with an update listener. It also
 * covers searching by query and emoji, with results returned as an expression list through a
 * callback.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.Expression;

import java.util.List;

public interface PhraseManager {
    void clear();

    void addEntry(String entry, Expression result);

    void loadEntry(EmojiPack entries);

    String getLanguage();

    void queryWord(String inputText, EmojiUpdateListener listener);

    void searchEntries(String query, String emoji, NamedFinishCallback<List<Expression>> finishCallback);
}
