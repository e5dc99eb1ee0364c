/*
 * Implements ModelDao over SQLite with deferred writes: save, saveAll, update, updateColumns and
 * delete only wrap their arguments in WriteQueue tasks and ask the queue whether to flush. query
 * first flushes so it reads those pending changes, then maps each row onto a new model instance by
 * reflection. The DatabaseHelper is shared with the queue, and DatabaseConfig maps each model
 * class name to its table and each column to a model field.
 */
package com.valsaro.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.sqlite.util.CommonUtils;
import com.valsaro.sqlite.util.DbUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SqliteModelDao implements ModelDao {
    private DatabaseHelper helper;
    private WriteQueue writeQueue;
    private DatabaseConfig config;

    public SqliteModelDao(Context context, DatabaseConfig databaseConfig) {
        helper = new DatabaseHelper(context, databaseConfig);
        writeQueue = new WriteQueue(databaseConfig, helper);
        config = databaseConfig;
    }

    /**
     * Copies every non-id configured column from the model's fields into ContentValues and queues
     * them as an update filtered by dbFilter; a field that fails to copy cancels the whole update.
     * Every path returns 0, since the affected row count is only known once the queue flushes. A
     * null model or a class without a memory-supported table queues nothing.
     */
    @Override
    public final <T extends BaseModel> int update(T model,
            String... dbFilter) {
        WriteQueue queue = this.writeQueue;
        if (model != null) {
            Class<?> modelClass = model.getClass();
            String className = modelClass.getName();
            TableInfo tableInfo = queue.config.getTable(className);
            if (tableInfo != null && tableInfo.memorySupported) {
                ContentValues values = new ContentValues();
                for (String column : tableInfo.memoryColumns) {
                    if (!SchemaMigrator.isIdColumn(column)
                            && !DbUtils.putFieldValue(values, model, tableInfo.getColumn(column).fieldName, column)) {
                        return 0;
                    }
                }
                WriteQueue.UpdateTask task = queue.new UpdateTask();
                task.kind = WriteQueue.Task.KIND_UPDATE;
                task.modelClass = modelClass;
                task.values = values;
                task.whereArgs = dbFilter;
                queue.pending.add(task);
                queue.maybeFlush();
                return 0;
            }
        }
        return 0;
    }

    @Override
    public final <T extends BaseModel> int updateColumns(Class<T> clz, ContentValues values,
            String... filter) {
        WriteQueue queue = this.writeQueue;
        // SQLiteDatabase.update rejects empty values, so a null or empty set is never queued.
        if (values != null && values.size() != 0) {
            WriteQueue.UpdateTask task = queue.new UpdateTask();
            task.kind = WriteQueue.Task.KIND_UPDATE;
            task.modelClass = clz;
            task.values = values;
            task.whereArgs = filter;
            queue.pending.add(task);
            queue.maybeFlush();
        }
        return 0;
    }

    /**
     * The filter is not checked here; when the queue runs the task its first element becomes the
     * where clause and the rest its bind arguments.
     */
    @Override
    public final <T extends BaseModel> int delete(Class<T> clz, String... filter) {
        WriteQueue queue = this.writeQueue;
        WriteQueue.DeleteTask task = queue.new DeleteTask();
        task.kind = WriteQueue.Task.KIND_DELETE;
        task.modelClass = clz;
        task.whereArgs = filter;
        queue.pending.add(task);
        queue.maybeFlush();
        return 0;
    }

    /**
     * Returns null, never an empty list, for an unmapped or unsupported class, no matching rows, a
     * model field that can't be found, or any exception; otherwise one new instance per row.
     */
    @Override
    public final <T extends BaseModel> List<T> query(Class<T> clz,
            Query sqlQuery) {
        String className = clz.getName();
        TableInfo tableDef = config.getTable(className);
        if (tableDef == null || !tableDef.memorySupported) {
            return null;
        }
        // Flushing first makes writes still waiting in the queue visible to this read.
        writeQueue.flush();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (sqlQuery != null) {
                final String tableName = tableDef.tableName;
                String offset = sqlQuery.offset;
                String limitSize = sqlQuery.limit;
                // SQLite limit clause: "count" or "offset,count"
                String limit = offset == null ? limitSize
                        : offset + "," + (limitSize == null ? String.valueOf(Long.MAX_VALUE) : limitSize);
                // Uses the limit built above, e.g. offset 20 with no limit becomes
                // 20,9223372036854775807 so all remaining rows return, while no offset with limit
                // 10 stays 10; args supplies the selection followed by its bind arguments.
                cursor = db.query(tableName, sqlQuery.columns,
                        DbUtils.firstElement(sqlQuery.args),
                        DbUtils.withoutFirst(sqlQuery.args), sqlQuery.groupBy, null,
                        sqlQuery.orderBy, limit);
            } else {
                // Without a Query every column and row of the table is read.
                cursor = db.query(tableDef.tableName, null, null, null, null, null, null);
            }
            if (cursor.moveToFirst()) {
                List<T> dataList = new ArrayList<>();
                do {
                    // clz needs a no-arg constructor reachable by newInstance; a failure here
                    // falls into the catch and the query yields null.
                    T model = clz.newInstance();
                    for (String column : tableDef.memoryColumns) {
                        // If a Query selected columns that leave out a configured column this
                        // throws, which also ends in null.
                        int i = cursor.getColumnIndexOrThrow(column);
                        String modelField = tableDef.getColumn(column).fieldName;
                        Field field = CommonUtils.findField(clz, modelField);
                        if (field == null) {
                            return null;
                        }
                        Class<?> fieldType = field.getType();
                        // The Cursor getter is chosen from the field's type and invoked
                        // reflectively with the column index.
                        String getterFuncName = DbUtils.getCursorGetter(fieldType);
                        Method m = cursor.getClass().getMethod(getterFuncName, Integer.TYPE);
                        Object v = m.invoke(cursor, i);
                        field.setAccessible(true);
                        // Boolean fields are stored as 0 or 1 and converted here; any other value
                        // is assigned as read.
                        if (fieldType == boolean.class || fieldType == Boolean.class) {
                            if ("0".equals(String.valueOf(v))) {
                                v = false;
                            } else if ("1".equals(String.valueOf(v))) {
                                v = true;
                            }
                        } else if (fieldType == char.class || fieldType == Character.class) {
                            // Char fields are read as text and the first character is taken; an
                            // empty string throws, so the query returns null.
                            v = ((String) v).charAt(0);
                        }
                        field.set(model, v);
                    }
                    dataList.add(model);
                } while (cursor.moveToNext());
                return dataList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
            return null;
        } finally {
            // Runs on every path, including the early returns inside the row loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Always reports true; a failed queue flush keeps its tasks pending rather than signalling
     * failure here.
     */
    @Override public final boolean flush() {
        writeQueue.flush();
        return true;
    }


    /**
     * A null model is ignored yet still returns true; true means queued, not written.
     */
    @Override public final <T extends BaseModel> boolean save(T model) {
        WriteQueue queue = this.writeQueue;
        if (model != null) {
            WriteQueue.SaveTask task = queue.new SaveTask();
            task.kind = WriteQueue.Task.KIND_SAVE;
            task.model = model;
            queue.pending.add(task);
            queue.maybeFlush();
        }
        return true;
    }

    @Override
    public final <T extends BaseModel> boolean saveAll(Collection<T> models) {
        WriteQueue queue = this.writeQueue;
        if (!CommonUtils.isCollectionEmpty(models)) {
            // The whole collection becomes a single task, so it counts once toward cacheCount and
            // is written within one flush transaction.
            WriteQueue.SaveTask task = queue.new SaveTask();
            task.kind = WriteQueue.Task.KIND_SAVE_ALL;
            task.model = models;
            queue.pending.add(task);
            queue.maybeFlush();
        }
        return true;
    }
}
