/*
 * Storage for user phrase groups and entries; save takes a deleteAll flag and reports success.
 */
package com.valsaro.inputmethod.service.phrase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户语料存储器
 */
public interface UserPhraseStore {

    List<UserPhraseGroup> getGroups();

    List<UserPhraseEntry> getPhrases();

    boolean save(ArrayList<UserPhraseGroup> groups, ArrayList<UserPhraseEntry> phrases, boolean deleteAll);

}
