/*
 * One stored user phrase, mapped to a database table through the annotations; the importer puts
 * its group's innerIndex in parent. Each new entry stamps updateTime with the current
 * milliseconds.
 */
package com.valsaro.inputmethod.service.phrase;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

import java.io.Serializable;

/**
 * 用户词条
 */
@DbTable(name = "new_userphrase_table")
public class UserPhraseEntry extends BaseModel implements Serializable {
    // group id
    @DbColumn(columnName = "parent")
    public int parent;
    //偏移量
    @DbColumn(columnName = "sort_index")
    public int sortIndex;
    //内容
    @DbColumn(columnName = "data_content")
    public String dataContent;
    //更新时间
    @DbColumn(columnName = "update_user_phrase_time")
    public long updateTime;

    /**
     * 状态：1 新增，2 已修改
     */
    public int status;

    public UserPhraseEntry() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * Stores the negated current time, so a marked entry has a negative updateTime.
     */
    public final void markStale() {
        updateTime = -System.currentTimeMillis();
    }

}
