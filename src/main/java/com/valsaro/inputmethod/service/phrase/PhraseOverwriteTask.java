/*
 * Phrase import that ignores stored groups: the group count starts at zero, numbering starts at 1,
 * preparation always succeeds, and saving calls the store with true.
 */
package com.valsaro.inputmethod.service.phrase;

import android.content.Context;

import java.util.ArrayList;

public final class PhraseOverwriteTask extends PhraseTransferTask {

    public PhraseOverwriteTask(Context context, UserPhraseStore store) {
        super(context, store);
    }
    
    @Override
    protected boolean prepareImport() {
        groupCount = 0;
        nextGroupNumber = 1;
        return true;
    }

    @Override
    protected boolean savePhrases(ArrayList<UserPhraseGroup> groups,
            ArrayList<UserPhraseEntry> entries) {
        return phraseStore.save(groups, entries, true);
    }
}
