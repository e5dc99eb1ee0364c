/*
 * Reads and writes user phrase groups keyed by their inner_index column through the inherited
 * BaseDao helpers. It lists all groups by update time, deletes one group or every group, and saves
 * a batch by updating or inserting each group.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class  UserPhraseGroupDao extends BaseDao<UserPhraseGroup> {

	public UserPhraseGroupDao(){
	}

	public final List<UserPhraseGroup> queryAll(){
		final Query.Builder builder = new Query.Builder();
		// Ascending order puts the least recently updated group first.
		builder.orderBy = "update_user_phrase_time Asc";
		return queryList(UserPhraseGroup.class, builder.build());
	}

	public final void deletePhrase(UserPhraseGroup phrase){
		// Removes every row that has this group's inner index, not just one, and a null group
		// fails with a NullPointerException when innerIndex is read.
		deleteAll(UserPhraseGroup.class,"inner_index = ?",String.valueOf(phrase.innerIndex));
	}

	// Updates phrases already stored under the same inner index, inserts the rest.
	public final void savePhrases(ArrayList<UserPhraseGroup> phrases){
		final Iterator<UserPhraseGroup> iterator;
		iterator = phrases.iterator();
		while(iterator.hasNext()){
			final UserPhraseGroup phrase;
			phrase = iterator.next();
			final int index = phrase.innerIndex;
			final Query.Builder builder = new Query.Builder();

			// The args hold the where clause followed by its single argument, so each phrase costs
			// one lookup before its write.
			builder.args = new String[]{"inner_index = ?", String.valueOf(index)};
			// Two groups in one batch with the same inner index end up as one row: the first is
			// inserted, then the second finds it and overwrites it.
			if((UserPhraseGroup)queryFirst(UserPhraseGroup.class, builder.build()) != null){
					updateEntity(phrase, "inner_index = ?", String.valueOf(phrase.innerIndex));
			}else{
					saveEntity(phrase);
			}
		}
	}

	public final void deleteAll(){
		deleteAll(UserPhraseGroup.class);
	}

}
