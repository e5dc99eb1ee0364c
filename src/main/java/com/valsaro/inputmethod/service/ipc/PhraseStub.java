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
     * May be null; every method then returns 0 or null, or does nothing.
     */
    UserPhraseGroupList file;
    private Random random;

    public PhraseStub(UserPhraseGroupList p) {
        file = p;
    }

    private UserPhraseGroup groupAt(int n) {
        // Returns null when the list is missing or the index is out of range, so callers only need
        // a null check.
        if (file.groups == null || n < 0 || n >= file.groups.size())
            return null;
        return file.groups.get(n);
    }

    private boolean hasGroup(int n) {
        return n >= 0 && n < file.size();
    }

    @Override
    public final int getGroupCount() {
        if (file != null) {
            return file.size();
        }
        return 0;
    }

    /**
     * 选取组
     */
    @Override
    public final RemoteNewUserPhraseData getPhraseGroup(int n, int x) {
        if (file != null) {
            UserPhraseGroup group = groupAt(n);
            UserPhraseEntry p = null;
            if (group != null && !group.isEmpty() && x >= 0 && group.size() > x)
                p = group.getPhrase(x);
            // An invalid phrase index still yields an adapter, wrapping null. For a group of 3
            // phrases, x = 3 gives MenuItemAdapter(null).
            return new MenuItemAdapter(p);
        }
        return null;
    }

    @Override
    public final RemoteUserGroupItem getGroupInfo(int n) {
        if (file != null && hasGroup(n)) {
            return new ItemInfoAdapter(file.getGroup(n));
        }
        return null;
    }

    /**
     * 短语重命名
     */
    @Override
    public final void renamePhrase(int n, int x, String s) {
        if (file != null) {
            UserPhraseGroup group = groupAt(n);
            if (group != null && x >= 0 && x < group.size())
                group.setPhrase(x, s);
        }
    }

    /**
     * 更新短语组数据
     */
    @Override
    public final void setGroupData(int n, RemoteUserGroupItem x) {
        if (file == null || x == null)
            return;
        UserPhraseGroup g = ((ItemInfoAdapter) x).info;
        g.markStale();
        if (file.groups == null) {
            // Created before the bounds check, so a rejected index can still leave an empty list
            // behind.
            file.groups = new ArrayList<UserPhraseGroup>();
        }
        // Valid positions are 0 to size inclusive, and n equal to size appends. With 2 groups, n =
        // 2 appends and n = 3 is ignored.
        if (n < 0 || n > file.groups.size())
            return;
        // Inserted groups get status 1; setGroupNote sets 2.
        g.status = 1;
        file.groups.add(n, g);
    }

    /**
     * 短语组重命名
     */
    @Override
    public final void setGroupName(int n, String s) {
        if (file != null) {
            UserPhraseGroup g = groupAt(n);
            if (g != null)
                g.addPhrase(g.innerIndex, s);
        }
    }

    /**
     * 添加组
     */
    @Override
    public final void addGroup(String w) {
        if (file != null) {
            // Seeded from the clock once per stub. nextInt can return negative or repeated values.
            if (random == null)
                random = new Random(System.currentTimeMillis());
            UserPhraseGroup g = new UserPhraseGroup();
            g.dataContent = w;
            g.innerIndex = random.nextInt();
            g.type = 0;
            file.addGroup(g);
        }
    }

    /**
     *  删除组
     */
    @Override
    public final void deleteGroup(int n) {
        if (file != null) {
            UserPhraseGroup g = groupAt(n);
            if (g != null) {
                // Later groups shift down by one index.
                file.groups.remove(n);
            }
        }
    }

    /**
     * 删除短语
     */
    @Override
    public final void swapPhrases(int x, int n) {
        if (file != null) {
            UserPhraseGroup g = groupAt(x);
            if (g != null && n >= 0 && n < g.size()) {
                g.removePhrase(n);
            }
        }
    }

    @Override
    public final void setGroupNote(int groupIndex, String s) {
        if (file != null) {
            UserPhraseGroup g = groupAt(groupIndex);
            if (g == null)
                return;
            g.dataContent = s;
            g.status = 2;
        }
    }

    @Override
    public final String getGroupName(int n) {
        if (file != null && hasGroup(n)) {
            return file.getGroup(n).dataContent;
        }
        return null;
    }

    @Override
    public final int getPhraseCount(int n) {
        if (file != null && hasGroup(n)) {
            return file.getGroup(n).type;
        }
        return 0;
    }

    @Override
    public final int getGroupSize(int n) {
        if (file != null && hasGroup(n)) {
            return file.getGroup(n).status;
        }
        return 0;
    }
}
