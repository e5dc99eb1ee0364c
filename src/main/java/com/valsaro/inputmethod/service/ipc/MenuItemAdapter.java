/*
 * Lets a remote caller read and change one UserPhraseEntry through a binder stub by mapping
 * interface fields onto entry fields: weight to status, phrase to dataContent, frequency to parent
 * and timestamp to sortIndex. With a null entry reads give 0 or null and writes do nothing;
 * ItemInfoAdapter creates one per getItem call.
 */
package com.valsaro.inputmethod.service.ipc;

import com.valsaro.inputmethod.service.aidl.RemoteNewUserPhraseData;
import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;

public final class MenuItemAdapter extends RemoteNewUserPhraseData.Stub {
    UserPhraseEntry item;

    public MenuItemAdapter(UserPhraseEntry item) {
        this.item = item;
    }
    
    @Override
    public int getWeight() {
        return item != null ? item.status : 0;
    }

    @Override
    public void setWeight(int weight) {
        if (item != null) {
            item.status = weight;
        }         
    }

    @Override
    public String getPhrase() {
        return item != null ? item.dataContent : null;
    }

    @Override
    public int getFrequency() {
        return item != null ? item.parent : 0;
    }

    @Override
    public void setFrequency(int frequency) {
        if (item != null) {
            item.parent = frequency;
        }
    }

    @Override
    public int getTimestamp() {
        return item != null ? item.sortIndex : 0;
    }

    @Override
    public void setTimestamp(int timestamp) {
        if (item != null) {
            item.sortIndex = timestamp;
        }
    }

    @Override
    public void setPhrase(String phrase) {
        if (item != null) {
            item.dataContent = phrase;
        }
    }

}
