package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseConfig;
import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;
import java.util.ArrayList;
import java.util.List;

/** User phrase groups and phrases, with import and export. */
public interface EmojiSource {
    void setEmoji(UserPhraseEntry emoji);

    void setGroup(UserPhraseGroup group);

    void loadEmojis(SingleCallback<UserPhraseGroupList> callback);

    void loadGroup(UserPhraseGroupList group, SingleCallback<Integer> callback);

    void saveUserPhrase(String fileName, UserPhraseConfig.FileFormat format, boolean isImport, FinishCallback<Integer> callback);

    void queryCount(String fileName, FinishCallback<Integer> callback);

    boolean save(ArrayList<UserPhraseGroup> groups, ArrayList<UserPhraseEntry> entries, boolean update);

    List<UserPhraseGroup> getGroups();

    List<UserPhraseEntry> getPhrases();
}
