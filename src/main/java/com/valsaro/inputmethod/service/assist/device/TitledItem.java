/*
 * Serializable entity holding a title string, mapped to the "title" database column through the
 * DbColumn annotation and returned by getTitle.
 */
package com.valsaro.inputmethod.service.assist.device;

import com.valsaro.annotation.DbColumn;
import com.valsaro.cache.BaseModel;

import java.io.Serializable;

/**
 * 带标题的实体
 */
public final class TitledItem extends BaseModel implements Serializable {

    /**
     * 标题
     */
    @DbColumn(columnName = "title")
    protected String title;

    public String getTitle() {
        return title;
    }

}
