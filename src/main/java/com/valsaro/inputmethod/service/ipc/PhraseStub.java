/*
 * Binder stub that exposes a UserPhraseGroupList to remote callers, addressed by group and phrase
 * index. Every method first checks groupList. When it is null, getters return null or 0 and edits
 * do nothing. Index checks use two helpers. groupAt reads the groups list directly and tolerates a
 * null list. hasGroup relies on groupList.size(). Edits change the wrapped list in place, so
 * PageStub passes this same list to the source when importing.
 */
package com.valsaro.inputmethod.service.ipc;

import java.util.ArrayList;
import java.util.Random;

import com.valsaro.inputmethod.service.aidl.RemoteNewUserPhraseData;
import com.valsaro.inputmethod.service.aidl.RemoteUserGroupItem;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;

/**
 *  短语列表组操作
 */
public final class PhraseStub extends RemoteUserPhraseGroupData.Stub {
    /**
     * Package-private so PageStub can unwrap it in addPhraseGroup.
     */
    UserPhraseGroupList groupList;
    /**
     * Created on the first addGroup and seeded with the current time.
     */
    private Random random;

    public PhraseStub(UserPhraseGroupList groupList) {
        this.groupList = groupList;
    }

    /**
     * Returns null for a null list or an out-of-range index. For example, with 2 groups, indices
     * -1 and 2 both give null.
     */
    private UserPhraseGroup groupAt(int index) {
        if (groupList.groups == null || index < 0 || index >= groupList.groups.size())
            return null;
        return groupList.groups.get(index);
    }

    /**
     * Does not check groupList for null, so callers test it first.
     */
    private boolean hasGroup(int index) {
        return index >= 0 && index < groupList.size();
    }

    @Override
    public final int getGroupCount() {
        if (groupList != null) {
            return groupList.size();
        }
        return 0;
    }

    /**
     * 选取组
     */
    @Override
    public final RemoteNewUserPhraseData getPhraseGroup(int groupIndex, int phraseIndex) {
        if (groupList != null) {
            UserPhraseGroup group = groupAt(groupIndex);
            UserPhraseEntry phrase = null;
            if (group != null && !group.isEmpty() && phraseIndex >= 0 && group.size() > phraseIndex)
                phrase = group.getPhrase(phraseIndex);
            // An invalid phrase index still yields an adapter, wrapping null. For a group of 3
            // phrases, phraseIndex = 3 gives MenuItemAdapter(null).
            return new MenuItemAdapter(phrase);
        }
        return null;
    }

    @Override
    public final RemoteUserGroupItem getGroupInfo(int groupIndex) {
        if (groupList != null && hasGroup(groupIndex)) {
            // Wraps the group in ItemInfoAdapter, the type that setGroupData and
            // PageStub.registerSyncCallback unwrap.
            return new ItemInfoAdapter(groupList.getGroup(groupIndex));
        }
        return null;
    }

    /**
     * 短语重命名
     */
    @Override
    public final void renamePhrase(int groupIndex, int phraseIndex, String content) {
        if (groupList != null) {
            UserPhraseGroup group = groupAt(groupIndex);
            if (group != null && phraseIndex >= 0 && phraseIndex < group.size())
                group.setPhrase(phraseIndex, content);
        }
    }

    /**
     * 更新短语组数据
     */
    @Override
    public final void setGroupData(int groupIndex, RemoteUserGroupItem item) {
        if (groupList == null || item == null)
            return;
        // item must be an ItemInfoAdapter. Its own group object is the one inserted.
        UserPhraseGroup group = ((ItemInfoAdapter) item).info;
        // markStale and the list creation both run before the range check. A rejected index
        // therefore still marks the group and can leave an empty list behind.
        group.markStale();
        if (groupList.groups == null) {
            groupList.groups = new ArrayList<UserPhraseGroup>();
        }
        // Valid positions are 0 to size inclusive, and groupIndex equal to size appends. With 2
        // groups, groupIndex = 2 appends and groupIndex = 3 is ignored.
        if (groupIndex < 0 || groupIndex > groupList.groups.size())
            return;
        // status 1 marks an inserted group, and getGroupSize later returns it.
        group.status = 1;
        groupList.groups.add(groupIndex, group);
    }

    /**
     * 短语组重命名
     */
    @Override
    public final void setGroupName(int groupIndex, String name) {
        if (groupList != null) {
            UserPhraseGroup group = groupAt(groupIndex);
            // The group's innerIndex is the position argument and the name is the content.
            if (group != null)
                group.addPhrase(group.innerIndex, name);
        }
    }

    /**
     * 添加组
     */
    @Override
    public final void addGroup(String name) {
        if (groupList != null) {
            if (random == null)
                random = new Random(System.currentTimeMillis());
            UserPhraseGroup group = new UserPhraseGroup();
            // The name is stored in dataContent, which getGroupName returns. type 0 makes
            // getPhraseCount report 0 for the new group.
            group.dataContent = name;
            group.innerIndex = random.nextInt();
            group.type = 0;
            groupList.addGroup(group);
        }
    }

    /**
     *  删除组
     */
    @Override
    public final void deleteGroup(int groupIndex) {
        if (groupList != null) {
            UserPhraseGroup group = groupAt(groupIndex);
            if (group != null) {
                // groupAt has already confirmed that groups is non-null and the index is in range.
                groupList.groups.remove(groupIndex);
            }
        }
    }

    /**
     * 删除短语
     */
    @Override
    public final void swapPhrases(int groupIndex, int phraseIndex) {
        if (groupList != null) {
            UserPhraseGroup group = groupAt(groupIndex);
            if (group != null && phraseIndex >= 0 && phraseIndex < group.size()) {
                // Removes the phrase at phraseIndex, and an invalid index is ignored.
                group.removePhrase(phraseIndex);
            }
        }
    }

    @Override
    public final void setGroupNote(int groupIndex, String note) {
        if (groupList != null) {
            UserPhraseGroup group = groupAt(groupIndex);
            if (group == null)
                return;
            // This overwrites the same field that getGroupName reads, so after setGroupNote(0,
            // "x") the call getGroupName(0) returns "x".
            group.dataContent = note;
            group.status = 2;
        }
    }

    @Override
    public final String getGroupName(int groupIndex) {
        if (groupList != null && hasGroup(groupIndex)) {
            return groupList.getGroup(groupIndex).dataContent;
        }
        return null;
    }

    @Override
    public final int getPhraseCount(int groupIndex) {
        if (groupList != null && hasGroup(groupIndex)) {
            // Returns the group's type field, which addGroup sets to 0.
            return groupList.getGroup(groupIndex).type;
        }
        return 0;
    }

    @Override
    public final int getGroupSize(int groupIndex) {
        if (groupList != null && hasGroup(groupIndex)) {
            // Returns the group's status field: 1 after setGroupData and 2 after setGroupNote.
            return groupList.getGroup(groupIndex).status;
        }
        return 0;
    }
}
