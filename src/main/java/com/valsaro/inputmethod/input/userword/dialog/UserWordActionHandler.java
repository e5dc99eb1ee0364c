/*
 * Carries out user-word actions chosen in dialogs against the input engine. A negative position
 * with a non-empty key matches that key as spelling with false and then resets the engine.
 * Otherwise the position indexes the current decoder result, and the candidate's pinyin is matched
 * with true. For DELETE_WITH_ASSOCIATE, the key's user associates are also deleted before the
 * results refresh.
 */
package com.valsaro.inputmethod.input.userword.dialog;

import android.app.Dialog;
import android.text.TextUtils;

import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.key.UserWordAction;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

public final class UserWordActionHandler implements UserWordActionListener {

    private InputEngineProxy wordManager;

    private DialogHost dialogHost;

    private ImeContext controller;

    private ActionCallback dictionary;


    public UserWordActionHandler(ImeContext controller, DialogHost dialogHost,
                                 InputEngineProxy wordManager, ActionCallback dictionary) {
        this.controller = controller;
        this.dialogHost = dialogHost;
        this.wordManager = wordManager;
        this.dictionary = dictionary;
    }

    @Override
    public void onRefresh() {
        wordManager.refreshResult();
    }

    @Override
    public void showDialog(Dialog dialog) {
        // Every dialog goes to DialogHost with the second argument true.
        dialogHost.showDialog(dialog, true);
    }

    @Override
    public void onWordAction(int position, String key, int action) {
        boolean needRefresh = false;
        if (position < 0 && !TextUtils.isEmpty(key)) {
            wordManager.matchSpell(key.toCharArray(), false);
            wordManager.reset();
            return;
        }
        DecoderResult decoderResult = dictionary.getInputService();
        // Positions outside the result list end here without touching the engine, including a
        // negative position with an empty key.
        if (decoderResult.getCount() == 0 || position < 0 || position >= decoderResult.getCount()) {
            return;
        }
        String spellStr = ((PhraseCandidate) decoderResult.getCandidate(position)).pinyin;
        switch (action) {
            case UserWordAction.RECOVER:
            case UserWordAction.DELETE:
                // RECOVER and DELETE share one path: both match the candidate's spelling with
                // true.
                wordManager.matchSpell(spellStr.toCharArray(), true);
                needRefresh = true;
                break;
            case UserWordAction.DELETE_WITH_ASSOCIATE:
                wordManager.matchSpell(spellStr.toCharArray(), true);
                wordManager.deleteUserAssociate(key);
                needRefresh = true;
                break;
            // Any other action, such as REMEMBER, changes nothing and skips the refresh.
            default:
                break;
        }
        if (needRefresh) {
            wordManager.refreshResult();
        }
    }
}
