/*
 * Keeps custom emoticon rows keyed by their data_content column. getRecords reads them
 * synchronously, ordered by update_time. saveRecord and deleteRecord each create one Loader on
 * first use, pack their arguments into a ReadTask and hand it to executeAsync. The upsert loader
 * inserts a new row with a timestamp or refreshes the timestamp of the first matching row, and the
 * delete loader removes rows whose data_content matches.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.task.Loader;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;
import com.valsaro.cache.ReadTask;
import com.valsaro.inputmethod.service.core.data.emoticon.CustomEmoticonTable;

import java.util.List;

public class RecordDao extends BaseDao<CustomEmoticonTable> {

    public final List<CustomEmoticonTable> getRecords() {
        Query.Builder builder = new Query.Builder();
        // No direction is given, so SQL sorts ascending, oldest update_time first.
        builder.orderBy = "update_time";
        return queryList(CustomEmoticonTable.class, builder.build());
    }

    public final void saveRecord(String data) {
        if (upsertTask == null) {
            upsertTask = new UpsertTask();
        }
        ReadTask task = createTask(upsertTask);
        // The offset is always 0 from here, and it is used only when a new row is created.
        task.args = new Object[]{data, 0};
        executeAsync(task);
    }


    public final void deleteRecord(String data) {
        if (deleteTask == null) {
            deleteTask = new DeleteTask();
        }
        ReadTask task = createTask(deleteTask);
        task.args = new Object[]{data};
        executeAsync(task);
    }

    private UpsertTask upsertTask;
    private DeleteTask deleteTask;

    /**
     * 下面的Loader用于异步支持
     */
    final class UpsertTask implements Loader {

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            return null;
        }

        @Override
        public final Object load(EntityCache cache, ModelDao dao, Object[] args) {
            // The casts follow the data and offset order that saveRecord packs.
            String data = (String) args[0];
            int offset = (int) args[1];
            Query.Builder builder = new Query.Builder();
            builder.args = new String[]{"data_content = ?", data};
            List<CustomEmoticonTable> temps = dao.query(CustomEmoticonTable.class, builder.build());
            CustomEmoticonTable table;
            // A null or empty result means no row holds this content yet, so a new row is inserted
            // with the offset and current time.
            if (temps == null || temps.size() <= 0) {
                table = new CustomEmoticonTable(data, offset);
                table.setUpdateTime(System.currentTimeMillis());
                dao.save(table);
            } else {
                // Only the first match is changed: its timestamp is refreshed and written back by
                // data_content, and the task returns true on both paths.
                table = temps.get(0);
                table.setUpdateTime(System.currentTimeMillis());
                dao.update(table, "data_content = ?", data);
            }
            return true;
        }
    }

    final class DeleteTask implements Loader {

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            return null;
        }

        @Override
        public final Object load(EntityCache cache, ModelDao dao, Object[] args) {
            // The only argument is the content string that deleteRecord packed.
            String data = (String) args[0];
            dao.delete(CustomEmoticonTable.class, "data_content = ?", data);
            return true;
        }
    }
}
