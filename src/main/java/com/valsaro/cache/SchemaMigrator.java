/*
 * Brings an existing SQLite schema in line with DatabaseConfig when the database version changes.
 * migrate lists the current tables, and for each memory-supported table it either creates it,
 * appends newly configured columns with alter table, or rebuilds it through a renamed _temp copy
 * when an old column must go or change type. Afterwards every listed table that no
 * memory-supported config entry claimed is dropped. The private helpers only build SQL strings,
 * which migrate runs through DbUtils.executeSql and stops at the first one reported as failed.
 */
package com.valsaro.cache;

import android.database.sqlite.SQLiteDatabase;

import com.valsaro.cache.exception.StorageException;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.sqlite.util.CommonUtils;
import com.valsaro.sqlite.util.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SchemaMigrator {
    /**
     * Emits id as an autoincrement integer primary key first, then each configured column with its
     * sqlType, skipping id and _id so the key is not declared twice. Example: table msg with
     * columns id and body (TEXT) gives create table msg (id integer primary key autoincrement,
     * body TEXT).
     */
    static String createTableSql(TableInfo table) {
        StringBuilder sb = new StringBuilder();
        String name = table.tableName;
        String[] columns = table.memoryColumns;
        sb.append("create table ");
        sb.append(name);
        sb.append(" (");
        String primaryKey = "id";
        sb.append(primaryKey).append(" integer primary key autoincrement");
        for (String column : columns) {
            if (!isIdColumn(column)) {
                sb.append(", ").append(column).append(" ").append(table.getColumn(column).sqlType);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Builds an insert-select that moves kept columns from the _temp table into the rebuilt one,
     * using the same list on both sides so values line up by position; columns [a, b] for table t
     * give insert into t(a, b) select a, b from t_temp. Returns null when there is nothing to
     * copy.
     */
    private static String copyColumnsSql(Collection<String> copyColumns, String tableName) {
        if (!copyColumns.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append(tableName).append("(");
            boolean columnWritten = false;
            for (String column : copyColumns) {
                if (columnWritten) {
                    sb.append(", ");
                }
                sb.append(column);
                columnWritten = true;
            }
            sb.append(") ").append("select ");
            boolean copyColumnWritten = false;
            for (String copyColumn : copyColumns) {
                if (copyColumnWritten) {
                    sb.append(", ");
                }
                sb.append(copyColumn);
                copyColumnWritten = true;
            }
            sb.append(" from ").append(tempTableName(tableName));
            return sb.toString();
        }
        return null;
    }

    public static boolean migrate(SQLiteDatabase db, DatabaseConfig dbInfo) {
        List<String> oldTables;
        try {
            oldTables = DbUtils.listTableNames(db);
        } catch (StorageException ex) {
            CrashReporter.reportException(ex);
            ex.printStackTrace();
            // Without the current table list nothing can be compared, so the upgrade reports
            // failure.
            return false;
        }
        List<String> copyColumns;
        for (TableInfo table : dbInfo.tables.values()) {
            if (table.memorySupported) {
                String tableName = table.tableName;
                boolean createNew = true;
                if (oldTables.contains(tableName)) {
                    TableStructure oldTable = null;
                    try {
                        oldTable = DbUtils.loadTableInfo(tableName, db);
                    } catch (StorageException ex) {
                        CrashReporter.reportException(ex);
                        return false;
                    }
                    Map<String, String> oldColumnTypes = oldTable.columnTypes;
                    Set<String> oldColumns = oldColumnTypes.keySet();
                    // A mutable copy: each old column found in it is removed below, so afterwards
                    // it holds only configured columns the old table lacks.
                    List<String> memoryColumns = new ArrayList<>((Arrays.asList(table.memoryColumns)));
                    List<String> addColumns = new ArrayList<>();
                    List<String> singleAlterColumns = new ArrayList<>();
                    copyColumns = new ArrayList<>();
                    // Each old column lands in one bucket: same type goes to copyColumns, changed
                    // type to singleAlterColumns, and a column the config no longer has (other
                    // than id or _id) to addColumns; either of the last two forces a full rebuild.
                    for (String oldColumn : oldColumns) {
                        if (CommonUtils.containsIgnoreCase(memoryColumns, oldColumn)) {
                            memoryColumns.remove(oldColumn);
                            String oldType = oldColumnTypes.get(oldColumn);
                            String newType = table.getColumn(oldColumn).sqlType;
                            // LONG and INTEGER are treated as the same type
                            boolean alter = !oldType.equalsIgnoreCase(newType);
                            if (alter && oldType.equalsIgnoreCase("LONG")) {
                                alter = !newType.equalsIgnoreCase("INTEGER");
                            } else if (alter && oldType.equalsIgnoreCase("INTEGER")) {
                                alter = !newType.equalsIgnoreCase("LONG");
                            }
                            if (alter) {
                                singleAlterColumns.add(oldColumn);
                            } else {
                                copyColumns.add(oldColumn);
                            }
                        } else if (!isIdColumn(oldColumn)) {
                            addColumns.add(oldColumn);
                        }
                    }
                    // A table whose columns already match the config exactly is left untouched.
                    if (!addColumns.isEmpty() || !singleAlterColumns.isEmpty() || !memoryColumns.isEmpty()) {
                        // Removing or retyping a column needs a rebuild; when only new columns are
                        // missing, alter table add column keeps the existing rows in place.
                        if ((!addColumns.isEmpty()) || (!singleAlterColumns.isEmpty())) {
                            StringBuilder sf = new StringBuilder();
                            sf.append("alter table ").append(tableName).append(" rename to ").append(tempTableName(tableName));
                            // Order matters: the rename frees the table name, create makes the new
                            // table, the copy reads from _temp, and only then is _temp dropped.
                            for (String cmd : new String[]{sf.toString(), createTableSql(table), copyColumnsSql(copyColumns, tableName), dropTableSql(tempTableName(tableName))}) {
                                if (!DbUtils.executeSql(cmd, db)) {
                                    createNew = false;
                                    break;
                                }
                            }
                        } else {
                            // After the loop memoryColumns holds only the new columns, each added
                            // with its configured type.
                            for (String addColumnSql : addColumnsSql(memoryColumns, table)) {
                                if (!DbUtils.executeSql(addColumnSql, db)) {
                                    createNew = false;
                                    break;
                                }
                            }
                        }
                        if (!createNew) {
                            return false;
                        }
                    }
                    // Taking the handled name out keeps it away from the final drop loop.
                    oldTables.remove(tableName);
                } else {
                    String createSql = createTableSql(table);
                    if (!DbUtils.executeSql(createSql, db)) {
                        return false;
                    }
                }
            }
        }
        // What remains names a table with no memory-supported config entry; drop results are not
        // checked, so migrate still returns true.
        for (String listTableName : oldTables) {
            DbUtils.executeSql(dropTableSql(listTableName), db);
        }
        return true;
    }

    /**
     * Matches id or _id in any case; such columns are never declared or filled from model fields
     * because id is the autoincrement key.
     */
    public static boolean isIdColumn(String columnName) {
        return "_id".equalsIgnoreCase(columnName) || "id".equalsIgnoreCase(columnName);
    }

    /**
     * One alter table add column statement per new column, typed from its configured sqlType.
     */
    private static String[] addColumnsSql(Collection<String> newColumns, TableInfo table) {
        List<String> sqls = new ArrayList<>();
        String tableName = table.tableName;
        for (String column : newColumns) {
            sqls.add(("alter table " + tableName + " add column ") + column + " "
                    + table.getColumn(column).sqlType);
        }
        return sqls.toArray(new String[0]);
    }

    /**
     * The rename, copy and drop steps all derive the same name from here, e.g. msg becomes
     * msg_temp.
     */
    private static String tempTableName(String oldTableName) {
        return oldTableName + "_temp";
    }

    /**
     * if exists keeps the drop from failing when the table is already gone.
     */
    private static String dropTableSql(String tableName) {
        return "drop table if exists ".concat(String.valueOf(tableName));
    }
}
