/*
 * Stores an email entry (dataContent) with its use count and last update time as a row of
 * email_table, and orders entries so the most used come first, then the most recent. Equality and
 * hashing use dataContent only, so one text maps to one entry in hash-based collections.
 */
package com.valsaro.inputmethod.service.email;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

@DbTable(name = "email_table")

public class EmailRecord extends BaseModel implements Comparable {

    @DbColumn(columnName = "count")
    public int count;

    @DbColumn(columnName = "update_time")
    public long updateTime;

    @DbColumn(columnName = "data_content")
    public String dataContent;


    /**
     * Changes the count in memory only; updateTime is left for the caller to set.
     */
    public final void incrementCount(){
        count++;
    }

    @Override
    public int compareTo(Object another) {
        EmailRecord input = (EmailRecord)another;

        if(input == null)
            return 1;

        if(input.count > count)
            return 1;
        else if(input.count < count)
            return -1;
        if(input.updateTime > updateTime)
            return 1;
        else if(input.updateTime < updateTime)
            return -1;

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(!(obj instanceof EmailRecord)) return false;

        EmailRecord input = (EmailRecord)obj;

        return input.dataContent.equals(this.dataContent);
    }

    @Override
    public int hashCode() {
        return dataContent.hashCode();
    }
}
