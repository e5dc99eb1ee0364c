/*
 * Lets a remote caller read and edit one UserPhraseGroup by position through a binder stub. Each
 * interface method first checks the wrapped group for null and then forwards to it, so with no
 * group reads give 0, false or null and writes do nothing. getItem wraps a single entry of the
 * group in a new MenuItemAdapter.
 */
package com.valsaro.inputmethod.service.ipc;

import com.valsaro.inputmethod.service.aidl.RemoteNewUserPhraseData;
import com.valsaro.inputmethod.service.aidl.RemoteUserGroupItem;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;

public final class ItemInfoAdapter extends RemoteUserGroupItem.Stub {
    UserPhraseGroup info;

    public ItemInfoAdapter(UserPhraseGroup info) {
        this.info = info;
    }

    @Override
    public void putAlias(int pos, String text) {
        if (info != null) {
            info.addPhrase(pos, text);
        }
    }

    @Override
    public void putPhrase(int pos, String text) {
        if (info != null) {
            info.setPhrase(pos, text);
        }
    }

    @Override
    public int getSize() {
        // The group's phrase list must also exist before size is asked, so a group without a list
        // reports 0.
        return info != null && info.phrases != null ? info.size() : 0;
    }

    @Override
    public int getGroupId() {
        // The group id is kept in the group's status field, which setGroupId writes back.
        return info != null ? info.status : 0;
    }

    @Override
    public void setGroupId(int groupId) {
        if (info != null) {
            info.status = groupId;
        }
    }

    @Override
    public String getName(int pos) {
        return info != null ? info.getPhraseContent(pos) : null;
    }

    @Override
    public void setPinned(int pos) {
        if (info != null) {
            info.moveToTop(pos);
        }
    }

    @Override
    public void removeItem(int pos) {
        if (info != null) {
            info.removePhrase(pos);
        }
    }

    @Override
    public void clear() {
        if (info != null) {
            // Clearing asks the group to mark itself stale through markStale.
            info.markStale();
        }  
    }

    @Override
    public boolean isEnabled() {
        // The result comes straight from isEmpty on the group, so an empty group gives true; with
        // no group it is false.
        return info != null ? info.isEmpty() : false;
    }

    @Override
    public RemoteNewUserPhraseData getItem(int pos) {
        if (info != null) {
            // A new adapter is made on every call around whatever getPhrase returns; the adapter
            // handles a null entry itself.
            return new MenuItemAdapter(info.getPhrase(pos));
        }
        return null;
    }

}
