package com.valsaro.inputmethod.service.clipboard.model;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

/** One clipboard history row. */
@DbTable(name = "clipboard_table")
public class ClipboardRecord extends BaseModel {

    @DbColumn(columnName = "data_content")
    public String content;

    @DbColumn(columnName = "update_time")
    public long updateTime;
}
