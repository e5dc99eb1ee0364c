/*
 * Imports phrases from a GBK-encoded CSV file into a UserPhraseStore. importPhrases calls the
 * subclass's prepareImport to set groupCount and nextGroupNumber, and recognises the column layout
 * from the header row. It then groups rows by group name into new UserPhraseGroup and
 * UserPhraseEntry objects and passes both lists to the subclass's savePhrases. Limits are 20
 * groups including any the subclass counted, 100 phrases per group, 500 characters per phrase and
 * 10 per group name; hitting one gives 1006 if saving succeeds.
 */
package com.valsaro.inputmethod.service.phrase;

import android.content.Context;
import android.text.TextUtils;

import com.csvreader.CsvReader;
import com.valsaro.inputx.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

public abstract class PhraseTransferTask {

    protected Context context;
    protected UserPhraseStore phraseStore;
    /**
     * Groups counted toward the 20-group limit; set by prepareImport and raised for each new
     * group.
     */
    protected int groupCount;
    /**
     * sortIndex for the next new group, also appended to the default group name.
     */
    protected int nextGroupNumber;

    public PhraseTransferTask(Context context, UserPhraseStore store) {
        this.context = context;
        this.phraseStore = store;
    }

    protected abstract boolean prepareImport();

    protected abstract boolean savePhrases(ArrayList<UserPhraseGroup> groups,
            ArrayList<UserPhraseEntry> phrases);

    // Returns 0 on success, 1000 when saving fails, 1001 without file, 1002 when not prepared,
    // 1003 on read errors, 1005 without a known header, 1006 when limits cut the import,
    // 1007 on other errors.
    public final int importPhrases(String filePath) {
        int importMsg;
        if (!prepareImport()) {
            return 1002;
        }

        ArrayList<UserPhraseGroup> groups = new ArrayList<UserPhraseGroup>();
        ArrayList<UserPhraseEntry> entries = new ArrayList<UserPhraseEntry>();
        // Built once before any row is read, so all rows with an empty group name share one group;
        // with nextGroupNumber 5 its name ends in 5.
        String defaultGroupName = context.getResources().getString(R.string.user_phrase_group_name)
                + nextGroupNumber;
        
        // New groups get random innerIndex values, which their entries store as parent.
        Random random = new Random(System.currentTimeMillis());

        FileInputStream in = null;
        CsvReader reader = null;
        int groupColumn = 0;
        int contentColumn = 0;
        boolean hasHeader = false;
        boolean overLimit = false;
        try {
            in = new FileInputStream(filePath);
            reader = new CsvReader(in, Charset.forName("GBK"));

            try {
                // The first row is taken as the header and matched by substring. The three
                // quick-phrase titles put group names in column 2 and text in column 1; the two
                // export titles put them in columns 0 and 1. If neither matches, no row is read
                // and the result is 1005, though the empty lists are still saved.
                reader.readHeaders();
                String header = reader.getRawRecord();
                if (!TextUtils.isEmpty(header)) {
                    if (header.contains(context.getString(R.string.quick_phrase_header1))
                            && header.contains(context
                            .getString(R.string.quick_phrase_header2))
                            && header.contains(context
                            .getString(R.string.quick_phrase_header3))) {
                        groupColumn = 2;
                        contentColumn = 1;
                        hasHeader = true;
                    } else if (header.contains(context
                                    .getString(R.string.user_phrase_menu_export_group_title))
                            && header
                            .contains(context
                                    .getString(R.string.user_phrase_menu_export_content_title))) {
                        groupColumn = 0;
                        contentColumn = 1;
                        hasHeader = true;
                    }
                }

                if (hasHeader) {
                    UserPhraseGroup group = null;
                    int count = 0;
                    String content = null;
                    String groupName = null;
                    TreeMap<Integer, UserPhraseGroup> groupSet = new TreeMap<Integer, UserPhraseGroup>();
                    TreeMap<Integer, Integer> groupCountSet = new TreeMap<Integer, Integer>();

                    while (reader.readRecord()) {
                        content = reader.get(contentColumn);
                        groupName = reader.get(groupColumn);
                        // Phrase text is limited to 500 characters
                        if (!TextUtils.isEmpty(content)
                                && content.length() > 500) {
                            content = content.substring(0, 500);
                            overLimit = true;
                        }

                        if (TextUtils.isEmpty(groupName)) {
                            groupName = defaultGroupName;
                        }

                        // Groups are keyed by the hash of the full name, before it is cut to 10
                        // characters.
                        Integer groupKey = Integer.valueOf(groupName.hashCode());
                        group = null;

                        if (groupSet.containsKey(groupKey)) {
                            group = groupSet.get(groupKey);
                            // count is how many rows of this group came before, and it becomes the
                            // entry's sortIndex: the first row gives 0, the next 1, and so on.
                            // Rows with empty text still use up a slot and an index, and the 101st
                            // row of a group is skipped while reading goes on.
                            count = groupCountSet.get(groupKey);
                            // At most 100 phrases per group
                            if (count < 100) {
                                groupCountSet.put(groupKey, count + 1);
                            } else {
                                overLimit = true;
                                continue;
                            }
                        } else {
                            // At most 20 groups, names cut to 10 characters
                            if (groupCount < 20) {
                                group = new UserPhraseGroup();
                                if (groupName.length() > 10) {
                                    groupName = groupName.substring(0, 10);
                                }
                                group.dataContent = groupName;
                                group.innerIndex = random.nextInt();
                                group.sortIndex = nextGroupNumber;
                                group.type = -2;
                                group.status = 1;
                                groups.add(group);
                                groupSet.put(groupKey, group);
                                groupCountSet.put(groupKey, 1);
                                nextGroupNumber += 1;
                                count = 0;
                                groupCount += 1;
                            } else {
                                overLimit = true;
                                break;
                            }
                        }

                        if (group != null && !TextUtils.isEmpty(content)) {
                            UserPhraseEntry groupContent = new UserPhraseEntry();
                            groupContent.dataContent = content;
                            groupContent.sortIndex = count;
                            groupContent.parent = group.innerIndex;
                            groupContent.status = 1;
                            entries.add(groupContent);
                        }
                    }
                    importMsg = 0;
                } else {
                    importMsg = 1005;
                }
            } catch (IOException e) {
                importMsg = 1003;
            } catch (Exception e) {
                importMsg = 1007;
            }

            // Whatever was read is saved, also after a read error
            boolean saved = savePhrases(groups, entries);
            // A failed save reports 1000 above all else; otherwise a cut reports 1006 even if a
            // read error came after it.
            if (!saved) {
                importMsg = 1000;
            } else if (overLimit) {
                importMsg = 1006;
            }
        } catch (FileNotFoundException e) {
            // A missing file returns before anything is saved.
            importMsg = 1001;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
                in = null;
            }

            if (reader != null) {
                reader.close();
                reader = null;
            }
        }

        return importMsg;
    }
}
