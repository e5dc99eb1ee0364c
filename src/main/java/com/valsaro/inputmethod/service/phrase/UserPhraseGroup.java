/*
 * A user phrase group, stored as a table row, that also keeps its phrases in memory in a list
 * addPhrase creates when needed. Edits mark entries: setPhrase and moveToTop set status 2 and
 * addPhrase sets status 1. moveToTop and addPhrase also negate the entry's updateTime through
 * markStale, while removePhrase changes only the list.
 */
package com.valsaro.inputmethod.service.phrase;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户词条组
 */
@DbTable(name = "new_userphrase_group_table")
public class UserPhraseGroup extends BaseModel implements Serializable {
    public ArrayList<UserPhraseEntry> phrases;

    // groupid
    @DbColumn(columnName = "inner_index")
    public int innerIndex;
    //偏移量
    @DbColumn(columnName = "sort_index")
    public int sortIndex;
    //名称
    @DbColumn(columnName = "data_content")
    public String dataContent;
    //更新时间
    @DbColumn(columnName = "update_user_phrase_time")
    public long updateTime;
    //词条组类型
    @DbColumn(columnName = "type")
    public int type;

    /**
     * 状态：1 新增，2 已修改
     */
    public int status;

    public UserPhraseGroup() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * Positions at or above size() are ignored, but a negative position reaches ArrayList.get and
     * throws.
     */
    public final void setPhrase(int position, String content) {
        if (isEmpty()) {
            return;
        }
        if (position >= size()) {
            return;
        }
        UserPhraseEntry e = phrases.get(position);
        e.status = 2;
        e.dataContent = content;
    }

    public final void markStale() {
        updateTime = -System.currentTimeMillis();
    }

    /**
     * Unlike setPhrase, this checks nothing: phrases must be non-null and position in range.
     * Example: moving index 2 of [a,b,c] gives [c,a,b].
     */
    public final void moveToTop(int position) {
        UserPhraseEntry e = phrases.get(position);
        phrases.remove(position);
        phrases.add(0, e);
        e.status = 2;
        e.markStale();
    }

    public final void removePhrase(int position) {
        if (isEmpty()) {
            return;
        }
        if (position >= size()) {
            return;
        }
        phrases.remove(position);
    }

    public final void addPhrase(int parent, String content) {
        if (phrases == null) {
            phrases = new ArrayList<UserPhraseEntry>();
        }
        UserPhraseEntry e = new UserPhraseEntry();
        e.parent = parent;
        e.dataContent = content;
        e.markStale();
        e.status = 1;
        //置为降序
        if(!phrases.isEmpty()){
            phrases.add(0, e);
        } else {
            phrases.add(e);
        }
    }

    public final boolean isEmpty() {
        if (phrases == null) {
            return true;
        }
        return phrases.isEmpty();
    }

    public final int size() {
        if(phrases==null){
            return 0;
        }
        return phrases.size();
    }

    public final String getPhraseContent(int position){
        return getPhrase(position).dataContent;
    }

    /**
     * Requires a non-null list and 0 <= position < size().
     */
    public final UserPhraseEntry getPhrase(int position){
        return phrases.get(position);
    }


}
