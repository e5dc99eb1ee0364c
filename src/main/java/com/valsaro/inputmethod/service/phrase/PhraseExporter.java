/*
 * Phrase task that places imported groups after the stored ones, and exports the store's groups
 * and phrases to a GBK CSV file. prepareImport seeds groupCount with the stored group count, so
 * importPhrases's 20-group limit includes those groups, and it numbers new groups after the
 * highest stored sortIndex. savePhrases passes false where PhraseOverwriteTask passes true.
 */
package com.valsaro.inputmethod.service.phrase;

import android.content.Context;

import com.csvreader.CsvWriter;
import com.valsaro.inputx.R;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class PhraseExporter extends PhraseTransferTask {

    public PhraseExporter(Context context, UserPhraseStore store) {
        super(context, store);
    }

    @Override
    protected boolean prepareImport() {
        boolean prepared = false;
        
        List<UserPhraseGroup> groups = phraseStore.getGroups();
        if (groups != null) {
            prepared = true;
            groupCount = groups.size();
            for (int i = 0; i < groupCount; i++) {
                // Stored groups with sortIndex 3, 7 and 5 give nextGroupNumber 8; a null group
                // list fails preparation, so importPhrases returns 1002.
                if (nextGroupNumber < groups.get(i).sortIndex) {
                    nextGroupNumber = groups.get(i).sortIndex;
                }
            }
            nextGroupNumber += 1;
        }
        
        return prepared;
    }
    
    @Override
    protected boolean savePhrases(ArrayList<UserPhraseGroup> groups,
            ArrayList<UserPhraseEntry> entries) {
        return phraseStore.save(groups, entries, false);
    }
    
    // Returns 0 on success, 1002 without groups, 1003 on write errors, 1007 on other errors.
    public int exportPhrases(String filePath) {
        List<UserPhraseGroup> groups = phraseStore.getGroups();
        List<UserPhraseEntry> phrases = phraseStore.getPhrases();
        if (groups == null) {
            return 1002;
        }

        CsvWriter writer = null;
        int exportState = 0;
        try {
            // Uses the same charset and header titles that importPhrases recognises, so an
            // exported file reads back with groups in column 0 and phrases in column 1.
            writer = new CsvWriter(filePath, ',', Charset.forName("GBK"));

            String[] headerContents = new String[2];
            headerContents[0] = context.getString(R.string.user_phrase_menu_export_group_title);
            headerContents[1] = context.getString(R.string.user_phrase_menu_export_content_title);
            writer.writeRecord(headerContents);

            for (int i = 0; i < groups.size(); i++) {
                UserPhraseGroup group = groups.get(i);
                // Phrases belong to the group whose innerIndex equals their parent; every group
                // scans the full phrase list.
                int parent = group.innerIndex;
                
                List<UserPhraseEntry> subPhrases = null;
                if (phrases != null && !phrases.isEmpty()) {
                    subPhrases = new ArrayList<UserPhraseEntry>();
                    for (UserPhraseEntry phrase : phrases) {
                        if (parent == phrase.parent) {
                            subPhrases.add(phrase);
                        }
                    }
                }
                
                // A group without phrases still gets a row with empty content, which import turns
                // into a group with no entries.
                if (subPhrases == null || subPhrases.isEmpty()) {
                    headerContents[0] = group.dataContent;
                    headerContents[1] = "";
                    writer.writeRecord(headerContents);
                    continue;
                }

                for (int n = 0; n < subPhrases.size(); n++) {
                    headerContents[0] = group.dataContent;
                    headerContents[1] = subPhrases.get(n).dataContent;
                    writer.writeRecord(headerContents);
                }
            }
        } catch (IOException e) {
            // Rows written before the error stay in the file; the writer is closed in every case.
            exportState = 1003;
        } catch (Exception e) {
            exportState = 1007;
        } finally {
            if (writer != null) {
                writer.close();
                writer = null;
            }
        }

        return exportState;
    }

}
