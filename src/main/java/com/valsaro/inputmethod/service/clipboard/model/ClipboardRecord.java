package com.valsaro.inputmethod.service.clipboard.model;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

/** One clipboard history row. Sorting puts the most recent first. */
@DbTable(name = "clipboard_table")
public class ClipboardRecord extends BaseModel implements Comparable<ClipboardRecord> {

    @DbColumn(columnName = "data_content")
    public String content;

    @DbColumn(columnName = "update_time")
    public long updateTime;

    @Override
    public int compareTo(ClipboardRecord another) {
        return Long.compare(another.updateTime, updateTime);
    }
}
