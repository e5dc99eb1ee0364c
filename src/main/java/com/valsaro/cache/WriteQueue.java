/*
 * Buffers write tasks in memory and applies them to SQLite in batches. Callers append a Task to
 * pending and call maybeFlush, which flushes once enough time has passed since the last committed
 * flush or enough tasks have piled up. flush opens a writable database and replays every task in
 * order inside one transaction, clearing the list only when that transaction commits. Saves insert
 * or update by model id and trim old rows after an insert, so each table acts as a bounded cache.
 */
package com.valsaro.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.sqlite.util.DbUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class WriteQueue  {
    private DatabaseHelper helper;
    DatabaseConfig config;
    /**
     * Tasks in arrival order, appended directly by SqliteModelDao and cleared only after a
     * committed flush, so a failed batch is retried whole next time.
     */
    List<Task> pending;
    /**
     * Time of the last committed flush; it stays 0 until then, so the first elapsed-time check in
     * maybeFlush compares against the full current epoch time.
     */
    private long lastFlushTime;

    public WriteQueue(DatabaseConfig databaseConfig, DatabaseHelper databaseHelper) {
        helper = databaseHelper;
        config = databaseConfig;
        pending = new LinkedList<>();
    }

    /**
     * Deletes up to deleteCount rows with the lowest ids in two steps: a select collects the ids,
     * then one delete removes them. Returns -1 for a non-positive count or any error, 0 when the
     * select finds no rows, otherwise the number of ids collected; ids 3, 4, 7 in table t give
     * delete from t where id in (3,4,7).
     */
    private static int deleteOldest(SQLiteDatabase db, String tableName, int deleteCount) {
        if (deleteCount <= 0) {
            return -1;
        }
        StringBuilder deleteSqlBuilder = new StringBuilder();
        deleteSqlBuilder.append("select id from ").append(tableName).append(" order by id asc").append(" limit 0,").append(deleteCount);
        int okDeleteCount = 0;
        String deleteSql = deleteSqlBuilder.toString();
        // The builder is reused for the delete statement once the select text has been captured.
        deleteSqlBuilder.delete(0, deleteSqlBuilder.length());
        deleteSqlBuilder.append("delete from ").append(tableName).append(" where id in (");

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(deleteSql, null);
            if (!cursor.moveToFirst()) {
                return 0;
            }
            int idcolumn = cursor.getColumnIndexOrThrow("id");
            do {
                long id = cursor.getLong(idcolumn);
                deleteSqlBuilder.append(id).append(",");
                okDeleteCount++;
            } while (cursor.moveToNext());
            // Drops the trailing comma left after the last id.
            deleteSqlBuilder.delete(deleteSqlBuilder.length() - 1, deleteSqlBuilder.length());
            deleteSqlBuilder.append(")");
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        deleteSql = deleteSqlBuilder.toString();
        try {
            db.execSQL(deleteSql);
            return okDeleteCount;
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            return -1;
        }
    }

    /**
     * Returns the affected row count, or -1 when the class has no memory-supported table or the
     * update throws; the exception is reported and not rethrown, so the surrounding transaction
     * still commits.
     */
    private static int updateRows(Class<?> modelClass, ContentValues values, String[] where, SQLiteDatabase db, DatabaseConfig dbConfig) {
        String className = modelClass.getName();
        TableInfo tableInfo = dbConfig.getTable(className);
        if (tableInfo == null ||
                !tableInfo.memorySupported) {
            return -1;
        }
        try {
            // where holds the clause first and its bind arguments after it; saveModel passes a
            // single clause such as id = 5.
            return db.update(tableInfo.tableName, values, DbUtils.firstElement(where),
                    DbUtils.withoutFirst(where));
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            return -1;
        }
    }

    private static int deleteRows(Class<?> modelClass, String[] where, SQLiteDatabase db, DatabaseConfig dbConfig) {
        String className = modelClass.getName();
        TableInfo tableInfo = dbConfig.getTable(className);
        if (tableInfo == null ||
                !tableInfo.memorySupported) {
            return -1;
        }
        try {
            return db.delete(tableInfo.tableName, DbUtils.firstElement(where), DbUtils.withoutFirst(where));
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            return -1;
        }
    }

    /**
     * Reads column 0 of the first row with the Cursor getter chosen for resultClazz, invoked
     * reflectively; returns null when there is no row or on any error.
     */
    private static <T> T queryScalar(SQLiteDatabase db, String tableName, String[] columns, Class<T> resultClazz) {
        T ret = null;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns,
                    DbUtils.firstElement((String[]) null),
                    DbUtils.withoutFirst((String[]) null),
                    null, null, null);
            if (cursor.moveToFirst()) {
                String cursorMethod = DbUtils.getCursorGetter(resultClazz);
                Method m = cursor.getClass().getMethod(cursorMethod, Integer.TYPE);
                ret = (T) m.invoke(cursor, 0);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Replays pending in order inside one transaction. Per-task false or -1 results are not
     * checked, so only an exception escaping a task rolls the batch back and leaves pending
     * intact; endTransaction commits only when setTransactionSuccessful was reached.
     */
    private boolean flushTasks(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            // One ContentValues is shared by all saves in the batch; saveModel clears it before
            // each use.
            ContentValues reuseableValues = new ContentValues();
            for (Task task: pending) {
                switch (task.kind) {
                    case Task.KIND_SAVE:
                        saveModel((BaseModel) ((SaveTask) task).model, reuseableValues, db, config);
                        break;
                    case Task.KIND_SAVE_ALL:
                        // For KIND_SAVE_ALL the model field holds the whole collection, saved one
                        // element at a time.
                        Collection<? extends BaseModel> models = (Collection<? extends BaseModel>) ((SaveTask) task).model;
                        for (BaseModel model: models) {
                            saveModel(model, reuseableValues, db, config);
                        }
                        break;
                    case Task.KIND_UPDATE: {
                        UpdateTask updateTask = ((UpdateTask) task);
                        updateRows(updateTask.modelClass, updateTask.values, updateTask.whereArgs, db, config);
                    }
                    break;
                    case Task.KIND_DELETE:
                        DeleteTask deleteTask = (DeleteTask) task;
                        deleteRows(deleteTask.modelClass, deleteTask.whereArgs, db, config);
                        break;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                CrashReporter.reportException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * A positive id means the row already exists and is updated by id; otherwise the model is
     * inserted without an id so SQLite assigns one. After an insert the table is counted, and if
     * it holds more than memoryCacheSize rows the databaseCacheSize oldest rows are deleted; with
     * 100 and 20, the insert that makes 101 rows trims the table to 81.
     */
    private static boolean saveModel(BaseModel model, ContentValues values,
                                    SQLiteDatabase db, DatabaseConfig dbInfo) {
        Class<?> modelClass = model.getClass();
        TableInfo table = dbInfo.getTable(modelClass.getName());
        if (table == null ||
                !table.memorySupported) {
            return false;
        }
        values.clear();
        long primaryId = model.getId();
        boolean needUpdate = primaryId > 0;
        for (String column : table.memoryColumns) {
            if (SchemaMigrator.isIdColumn(column)) {
                continue;
            }
            String fieldName = table.getColumn(column).fieldName;
            boolean ok = DbUtils.putFieldValue(values, model, fieldName, column);
            if (!ok) {
                return false;
            }
        }
        if (needUpdate) {
            return updateRows(modelClass, values, new String[]{"id = " + primaryId}, db, dbInfo) > 0;
        } else {
            String tableName = table.tableName;
            // insert returns -1 when it fails, which makes this save report false.
            long id = db.insert(tableName, null, values);
            if (id >= 0) {
                int rows = queryScalar(db, tableName, new String[]{"count(1)"}, Integer.TYPE);
                if (rows > table.memoryCacheSize) {
                    deleteOldest(db, tableName, table.databaseCacheSize);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Flushes when either limit is reached: with cacheTimeMillis 5000 and cacheCount 10, a tenth
     * pending task flushes even 2 seconds after the last flush, and any task queued 5 seconds or
     * more after it flushes whatever the count.
     */
    final void maybeFlush() {
        if ((System.currentTimeMillis() - lastFlushTime) >= config.cacheTimeMillis) {
            flush();
        } else if (pending.size() >= config.cacheCount) {
            flush();
        }
    }

    /**
     * An empty queue or a database that can't be opened returns without changes; after a failed
     * transaction pending and lastFlushTime stay as they were, so the same tasks run again on the
     * next flush.
     */
    public final void flush() {
        if(pending.isEmpty()) return;
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return;
        }
        boolean ok = flushTasks(db);
        if (ok) {
            pending.clear();
            lastFlushTime = System.currentTimeMillis();
        }
    }

    /**
     * Inner classes, so instances are created as queue.new SaveTask(); kind selects the branch in
     * flushTasks and must match the subclass, because that branch casts to it.
     */
    class Task {
        static final int KIND_SAVE = 1;
        static final int KIND_SAVE_ALL = 2;
        static final int KIND_UPDATE = 3;
        static final int KIND_DELETE = 4;
        public int kind;
    }

    /**
     * Holds one BaseModel for KIND_SAVE or a Collection of them for KIND_SAVE_ALL.
     */
    final class SaveTask extends Task {
        public Object model;
    }

    /**
     * values are written to the rows matched by whereArgs, whose first element is the where
     * clause.
     */
    final class UpdateTask extends Task {
        public Class<?> modelClass;
        public ContentValues values;
        public String[] whereArgs;
    }

    final class DeleteTask extends Task {
        public Class<?> modelClass;
        public String[] whereArgs;
    }
}
