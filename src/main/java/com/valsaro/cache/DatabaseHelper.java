/*
 * Opens the configured SQLite database and builds its schema: on first creation each
 * memory-supported table gets its create statement, and on a version change SchemaMigrator.migrate
 * reshapes the existing tables to match the config.
 */
package com.valsaro.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.sqlite.util.DbUtils;

final class DatabaseHelper extends SQLiteOpenHelper {
    private DatabaseConfig config;

    DatabaseHelper(Context context, DatabaseConfig databaseConfig) {
        super(context, databaseConfig.name, null, databaseConfig.version);
        config = databaseConfig;
    }

    @Override public final void onCreate(SQLiteDatabase db) {
        for (TableInfo table : config.tables.values()) {
            if (table.memorySupported) {
                // stop at the first table that can't be created
                if (!DbUtils.executeSql(SchemaMigrator.createTableSql(table), db)) {
                    break;
                }
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!SchemaMigrator.migrate(db,config)) {
            // SQLiteOpenHelper runs onUpgrade inside a transaction, so throwing here rolls back
            // any partial migration steps and makes opening the database fail.
            throw new SQLiteException("Schema migration from version " + oldVersion + " to " + newVersion + " failed");
        }
    }
}
