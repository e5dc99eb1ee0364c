/*
 * Keeps user phrase groups and their entries in two DAOs and runs loading, saving and file import
 * or export on TaskRunner at default priority, handing results back as posted messages that
 * dispatchMessage routes to the callers' callbacks. buildGroupTree reads every group and entry and
 * gives each group the entries whose parent equals its innerIndex; loadGroups replaces an empty
 * result with one default-named group. setEmoji and setGroup only queue items, and the next
 * saveGroups call with a non-empty tree deletes them before writing the new groups and the entries
 * marked by status. File work goes through runFileAction and runFileOp, which pick an importer,
 * exporter or overwrite task that receives this manager, and the resulting code is posted with a
 * freshly built tree.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseConfig;
import com.valsaro.inputmethod.service.aidl.EmojiSource;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.UserPhraseDao;
import com.valsaro.inputmethod.service.dao.UserPhraseGroupDao;
import com.valsaro.inputmethod.service.phrase.PhraseExporter;
import com.valsaro.inputmethod.service.phrase.PhraseOverwriteTask;
import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;
import com.valsaro.inputmethod.service.phrase.UserPhraseImporter;
import com.valsaro.inputmethod.service.phrase.UserPhraseStore;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

public final class UserPhraseManager extends AsyncLoader
            implements EmojiSource, UserPhraseStore {

    private UserPhraseDao entryStore;
    private UserPhraseGroupDao groupStore;
    /**
     * Holds the last tree loaded, saved or rebuilt after a file operation; each background task
     * replaces it.
     */
    private UserPhraseGroupList groupTree;
    /**
     * Groups queued by setGroup; saveGroups deletes each one with its entries and then clears the
     * list.
     */
    private ArrayList<UserPhraseGroup> groups;
    /**
     * Entries queued by setEmoji, deleted and cleared by saveGroups.
     */
    private ArrayList<UserPhraseEntry> entries;
    private InnerPreferences helper;

    public UserPhraseManager(Context context, ServiceContext serviceContext,
            UserPhraseDao entryStore, UserPhraseGroupDao groupStore) {
        super(context, serviceContext);
        helper = serviceContext.getPreferences();
        this.entryStore = entryStore;
        this.groupStore = groupStore;
    }

    @Override
    public final Object get() {
        return this;
    }

    @Override
    protected final void dispatchMessage(int what, Message msg) {
        // Messages 6 and 7 carry a CallbackResult whose code and tree go to onFinish with false as
        // the first argument. Message 5 carries the loaded tree for a SingleCallback, and messages
        // 2 to 4 pass msg.arg1 to a SingleCallback. Any other value is ignored.
        if (what != 6) {
            if (what == 7) {
                @SuppressWarnings("unchecked")
                CallbackResult<Integer>
                        result = (CallbackResult<Integer>) msg.obj;
                result.callback.onFinish(false, result.result, result.tag);
                return;
            }
            if (what != 5) {
                switch (what) {
                    case 2:
                    case 3:
                    case 4:
                        ((SingleCallback<Integer>) msg.obj).onFinish(msg.arg1);
                        return;
                    default:
                        return;
                }
            }
            @SuppressWarnings("unchecked")
            SingleResult<UserPhraseGroupList>
                    result = (SingleResult<UserPhraseGroupList>) msg.obj;
            result.callback.onFinish(result.result);
            return;
        }

        @SuppressWarnings("unchecked")
        CallbackResult<Integer> result = (CallbackResult<Integer>) msg.obj;
        result.callback.onFinish(false, result.result, result.tag);
    }

    @Override
    public final void setListener(ValueHolder listener) {
    }

    @Override
    public final void setEmoji(UserPhraseEntry emoji) {
        if (emoji == null) {
            return;
        }

        if (entries == null) {
            entries = new ArrayList<UserPhraseEntry>();
        }

        entries.add(emoji);
    }

    @Override
    public final void setGroup(UserPhraseGroup group) {
        if (groups == null) {
            groups = new ArrayList<UserPhraseGroup>();
        }
        groups.add(group);
    }

    @Override
    public final void loadEmojis(final SingleCallback<UserPhraseGroupList> callback) {
        // loadGroups runs on a TaskRunner thread, and its result comes back as message 5.
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public final void run() {
                loadGroups(callback);
            }
        }, PanelType.eDefault);
    }

    private void loadGroups(SingleCallback<UserPhraseGroupList> callback) {
        groupTree = buildGroupTree();
        // The fallback group uses innerIndex 0 and lives only in memory; nothing is written to the
        // stores, so the next build from storage is empty again.
        if (groupTree == null || groupTree.size() == 0) {
            UserPhraseGroupList list = new UserPhraseGroupList();
            String defaultGroupName = context.getResources().getString(R.string.user_phrase_default_group_name);
            UserPhraseGroup group = new UserPhraseGroup();
            group.dataContent = defaultGroupName;
            group.innerIndex = 0;
            list.addGroup(group);
            groupTree = list;
        }

        @SuppressWarnings("unchecked")
        SingleResult<UserPhraseGroupList> result = new SingleResult<UserPhraseGroupList>();
        result.result = groupTree;
        result.callback = callback;
        postMessage(5, result);
    }

    @Override
    public final void loadGroup(final UserPhraseGroupList group,
            final SingleCallback<Integer> callback) {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public final void run() {
                saveGroups(group, callback);
            }
        }, PanelType.eDefault);
    }

    private void saveGroups(UserPhraseGroupList tree, SingleCallback<Integer> callback) {
        // The given tree becomes groupTree even when it is null or empty; in that case the queued
        // deletions stay pending, nothing is written and the callback still gets 0.
        groupTree = tree;
        if (tree != null && tree.size() != 0) {
            // Queued deletions run before the new groups are saved: each queued group is removed
            // together with every entry whose parent is its innerIndex, and then each queued entry
            // is deleted.
            if (groups != null && !groups.isEmpty()) {
                for (UserPhraseGroup g : groups) {
                    groupStore.deletePhrase(g);
                    entryStore.deleteByParent(g.innerIndex);
                }
                groups.clear();
            }
            if (entries != null && !entries.isEmpty()) {
                for (UserPhraseEntry e : entries) {
                    entryStore.delete(e);
                }
                entries.clear();
            }
            ArrayList<UserPhraseGroup> list = tree.groups;
            // Every group in the tree is passed to savePhrases, whatever the status of its
            // entries.
            groupStore.savePhrases(list);
            // 添加新的短语
            ArrayList<UserPhraseEntry> entriesTotal = new ArrayList<UserPhraseEntry>();
            for (UserPhraseGroup g : list) {
                if (g == null || g.phrases == null) {
                    continue;
                }
                entriesTotal.addAll(g.phrases);
            }

            // status: 1 为新增，2 为更新，处理后置为 0
            for (UserPhraseEntry e : entriesTotal) {
                if (e.status == 1) {
                    entryStore.save(e);
                } else if (e.status == 2) {
                    entryStore.upsert(e);
                } else {
                    continue;
                }
                e.status = 0;
            }
        }
        if (callback != null) {
            // The callback is called directly on the worker thread instead of being posted, and
            // the code is always 0.
            callback.onFinish(0);
        }
    }

    @Override
    public final void saveUserPhrase(final String fileName,
            final UserPhraseConfig.FileFormat format, final boolean isImport,
            final FinishCallback<Integer> callback) {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public final void run() {
                // 1005 stays for any format other than CSV or INI. A CSV import becomes
                // runFileAction(name, 2, 1) and so a PhraseExporter.importPhrases call, while a
                // CSV non-import becomes action 3 and a PhraseOverwriteTask. INI uses action 1 and
                // UserPhraseImporter whether or not isImport is set.
                int errCode = 1005;
                if (format == UserPhraseConfig.FileFormat.eCsvFile) {
                    if (isImport) {
                        errCode = runFileAction(fileName, 2, 1);
                    } else {
                        errCode = runFileAction(fileName, 2, 3);
                    }
                } else if (format == UserPhraseConfig.FileFormat.eIniFile) {
                    errCode = runFileAction(fileName, 1, 1);
                }
                // The tree is rebuilt after the file operation so the callback sees what is now
                // stored; it is null when no group is stored, since the default group from
                // loadGroups is not added here.
                groupTree = buildGroupTree();
                CallbackResult result = new CallbackResult();
                result.result = errCode;
                result.callback = callback;
                result.tag = groupTree;

                postMessage(6, result);
            }
        }, PanelType.eDefault);
    }

    @Override
    public final void queryCount(final String fileName, final FinishCallback<Integer> callback) {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public final void run() {
                doExportToFile(fileName, callback);
            }
        }, PanelType.eDefault);
    }

    private void doExportToFile(String fileName, FinishCallback<Integer> callback) {
        // Action 2 exports the phrases. The code is posted as message 7 together with a freshly
        // built tree.
        int errCode = runFileAction(fileName, 2, 2);
        CallbackResult result = new CallbackResult();
        result.result = errCode;
        result.callback = callback;
        result.tag = buildGroupTree();

        postMessage(7, result);
    }


    // fileType: 1 为 ini，2 为 csv；未知的操作返回错误码 1005
    private int runFileAction(String fileName, int fileType, int action) {
        int result;
        // Action 1 runs runFileOp with true and action 3 with false. Action 2 ignores fileType and
        // exports the phrases.
        switch (action) {
            case 1:
                result = runFileOp(fileType, fileName, true);
                return result;
            case 3:
                result = runFileOp(fileType, fileName, false);
                return result;
            case 2:
                PhraseExporter exporter = new PhraseExporter(context, this);
                result = exporter.exportPhrases(fileName);
                return result;
            default:
                return 1005;
        }
    }

    private int runFileOp(int type, String fileName, boolean of) {
        int errCode;
        // Type 1 always uses the importer and ignores the flag. For type 2, the flag picks
        // a merging import (true) or an overwriting import (false).
        switch (type) {
            case 1:

                UserPhraseImporter importer = new UserPhraseImporter(context, this);
                errCode = importer.importFile(fileName);
                return errCode;

            case 2:
                if (of) {
                    PhraseExporter exporter = new PhraseExporter(context, this);
                    errCode = exporter.importPhrases(fileName);
                } else {
                    PhraseOverwriteTask overwriteTask = new PhraseOverwriteTask(context, this);
                    errCode = overwriteTask.importPhrases(fileName);
                }
                return errCode;

            default:
                return 1005;
        }
    }

    @Override
    public final boolean save(ArrayList<UserPhraseGroup> groups, ArrayList<UserPhraseEntry> entries, boolean update) {
        // Both lists must be non-empty, or nothing is touched and false is returned. With update
        // true both stores are cleared first, so the given data replaces everything; with false it
        // is added to what is already stored.
        if (groups == null || groups.isEmpty() || entries == null || entries.isEmpty()) {
            return false;
        } else {
            if (update) {
                groupStore.deleteAll();
                entryStore.deleteAll();
            }
            groupStore.savePhrases(groups);
            entryStore.saveAll(entries);
        }
        return true;
    }

    @Override
    public final List<UserPhraseGroup> getGroups() {
        return groupStore.queryAll();
    }

    @Override
    public final List<UserPhraseEntry> getPhrases() {
        return entryStore.findAll();
    }

    private UserPhraseGroupList buildGroupTree() {
        // A store with no groups yields null even when entries exist; loadGroups turns that null
        // into a default group, while the file paths post it as it is.
        List<UserPhraseGroup> groups = groupStore.queryAll();
        if (groups == null || groups.isEmpty()) {
            return null;
        }

        List<UserPhraseEntry> entries = entryStore.findAll();
        UserPhraseGroupList tree = new UserPhraseGroupList();
        // Entries are read once and scanned for each group: with groups 0 and 1 and entry parents
        // [0, 1, 0, 5], group 0 gets two entries, group 1 gets one, and the entry with parent 5
        // appears in no group.
        for (UserPhraseGroup g : groups) {
            int parent = g.innerIndex;
            // When no entries are stored, each group keeps whatever phrases value queryAll gave it
            // instead of an empty list.
            if (entries != null && !entries.isEmpty()) {
                ArrayList<UserPhraseEntry> matches = new ArrayList<UserPhraseEntry>();
                for (UserPhraseEntry e : entries) {
                    if (e.parent == parent) {
                        matches.add(e);
                    }
                }
                g.phrases = matches;
            }

            tree.addGroup(g);
        }

        return tree;
    }

}
