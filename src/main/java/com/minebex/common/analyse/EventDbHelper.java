/*
 * Opens the SQLite database that holds queued analytics events in a single "event" table. One
 * helper is shared through getInstance. Column order must match the fixed indices
 * EventStore.queryAll reads.
 */
package com.minebex.common.analyse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据表
 */
final class EventDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;
    /**
     * Process-wide helper. The context passed on the first call is the one it keeps.
     */
    private static SQLiteOpenHelper instance;

    private EventDbHelper(Context context) {
        super(context, "analyse_valsaro.db", null, DB_VERSION);
    }

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (null == instance) {
            instance = new EventDbHelper(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Columns are _id, EVENTTYPE, KV, LOC, TM, SEQ, and queryAll reads them by index 0 to 5.
        // SQLite matches column names without regard to case, so EventStore's lowercase keys find
        // them.
        StringBuilder sql = new StringBuilder("CREATE TABLE ")
                .append("").append("'event'")
                .append(" ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'EVENTTYPE' TEXT,'KV' TEXT,"
                        + "'LOC' TEXT," +
                        "'TM' INTEGER," +
                        "'SEQ' INTEGER);");

        db.execSQL(sql.toString());

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so events not yet uploaded are lost.
        db.execSQL("DROP TABLE IF EXISTS 'event'");
        // 重新构建表
        onCreate(db);
    }
}
