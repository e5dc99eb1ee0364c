/*
 * Keeps analytics events in SQLite for Analytics. insert stamps each record with a sequence number
 * that persists across restarts in shared preferences. queryAll returns every stored row,
 * deleteEvents removes uploaded rows by _id, and count sizes the queue. All four methods
 * synchronize on the store and swallow database errors, returning -1, an empty or partial list, or
 * 0.
 */
package com.minebex.common.analyse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minebex.common.analyse.model.EventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 数据落库
 * <p/>
 * table event eventType kv tm
 */
final class EventStore {

    private SQLiteOpenHelper dbHelper; // db
    private SharedPreferences prefs;

    /**
     * Loaded lazily from "event_num" on the first insert, so numbering continues after a restart.
     */
    private AtomicLong eventSeq; // 事件序列号

    public EventStore(Context context) {
        this.dbHelper = EventDbHelper.getInstance(context);
        this.prefs = PrefsHelper.getPrefs(context);
    }

    /**
     * 数据插入数据库.
     */
    public synchronized long insert(EventRecord record) {
        // Returns the assigned seq, or -1 if anything throws or the row is not written. The seq is
        // saved before the row is written, so a failed row still uses up a number.
        long l = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("eventType", record.eventType);
            v.put("tm", record.tm);
            v.put("kv", record.kv);

            if (eventSeq == null) {
                eventSeq = new AtomicLong(prefs.getLong("event_num", 0));
            }
            long seq = eventSeq.incrementAndGet();

            // Wraps around: reaching Long.MAX_VALUE or a non-positive value, for example from a
            // corrupt saved number, restarts the sequence at 1.
            if (seq == Long.MAX_VALUE || seq <= 0) {
                seq = 1;
                eventSeq = new AtomicLong(seq);
            }

            v.put("seq", seq);
            v.put("loc", record.location);
            PrefsHelper.apply(prefs.edit().putLong("event_num", seq));

            if (db.insert("event", null, v) != -1) {
                l = seq;
            }
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 查询所有未上传的数据
     */
    public synchronized List<EventRecord> queryAll() {
        List<EventRecord> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteOpenHelper helper = dbHelper;
            SQLiteDatabase db = helper.getReadableDatabase();

            // No selection and no ORDER BY, so all rows come back in whatever order SQLite returns
            // them. upload slices batches from the front of this list.
            cursor = db.query("event", null, null, null, null, null, null);
            if (null != cursor && cursor.getCount() != 0) {

				cursor.moveToFirst();

                do {
                    // Null columns become 0 or "", so a record from here never carries a null
                    // field.
                    long id = cursor.isNull(0) ? 0 : cursor.getLong(0);

                    String eventType = cursor.isNull(1) ? "" : cursor.getString(1);

                    String kv = cursor.isNull(2) ? "" : cursor.getString(2);

                    String loc = cursor.isNull(3) ? "" : cursor.getString(3);

                    long tm = cursor.isNull(4) ? 0 : cursor.getLong(4);

                    long seq = cursor.isNull(5) ? 0 : cursor.getLong(5);

                    EventRecord event = new EventRecord(id, eventType, kv, loc, tm, seq);

                    events.add(event);
                } while (cursor.moveToNext());
            }

            // Rows read before an exception are still returned from the catch block.
            return events;
        } catch (Exception e) {
            return events;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * 数据库删除
     */
    public synchronized void deleteEvents(List<EventRecord> events) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All deletes run in one transaction. If any delete throws, setTransactionSuccessful
            // is skipped and endTransaction rolls every delete back, and the exception is
            // swallowed.
            db.beginTransaction();
            try {
                for (EventRecord ev : events) {
                    String id = String.valueOf(ev.id);
                    db.delete("event", "_id=?", new String[]{id});
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 统计出事件存储数据
     */
    public synchronized int count() {
        // Stays 0 if the query fails, which track reads as "not over the limit".
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "SELECT COUNT(0) FROM event";
            cursor = db.rawQuery(sql, null);

            if (null != cursor && cursor.getCount() != 0) {

                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            return count;
        } catch (Exception ex) {
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

}
