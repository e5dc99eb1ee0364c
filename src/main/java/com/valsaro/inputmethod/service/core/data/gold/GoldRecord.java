/*
 * Database row for gold_table holding a uid, progress and uncollected gold amounts, and an update
 * time. Records order by update time and compare equal by uid.
 */
package com.valsaro.inputmethod.service.core.data.gold;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

@DbTable(name = "gold_table")
public class GoldRecord extends BaseModel implements Comparable {
    @DbColumn(columnName = "column_uid")
    public long columnUid;
    @DbColumn(columnName = "data_progress_gold")
    public int progressGold;
    @DbColumn(columnName = "data_uncollect_gold")
    public int uncollectGold;
    @DbColumn(columnName = "update_time")
    public long updateTime;

    public GoldRecord() {
    }

    // Newer records sort first
    @Override
    public int compareTo(Object another) {
        // A non-GoldRecord argument throws ClassCastException, and a null one makes this record
        // rank after it. Example: this.updateTime 200 against another record's 100 returns -1.
        GoldRecord record = (GoldRecord) another;
        if (record == null) {
            return 1;
        }
        if (record.updateTime > updateTime) {
            return 1;
        }
        if (record.updateTime < updateTime) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object another) {
        if (another == null) return false;
        if (!(another instanceof GoldRecord)) return false;
        GoldRecord record = (GoldRecord) another;
        // Only columnUid decides equality; the gold amounts and update time are ignored.
        return record.columnUid == columnUid;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
