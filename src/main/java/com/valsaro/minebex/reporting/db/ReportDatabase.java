/*
 * Wraps a SQLiteOpenHelper for two tables: event rows with type, track and timestamp, and history
 * rows with one content string. Inserts return the new row id or -1, and queries return an empty
 * list on failure instead of throwing, so callers branch on those values. dbHelper is public and
 * never assigned here, so it must be set before any call.
 */
package com.valsaro.minebex.reporting.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.minebex.reporting.model.EventRecord;
import com.valsaro.minebex.reporting.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

public final class ReportDatabase {

  public SQLiteOpenHelper dbHelper;

  public final long insertEvent(EventRecord entity) {
    long insertId = -1;
    try {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("event_Type", entity.eventType);
      values.put("ad_track", entity.adTrack);
      values.put("ts", entity.timestamp);
      // db.insert also returns -1 when the insert fails, which matches the default left by a
      // caught exception.
      insertId = db.insert("event", null, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return insertId;
  }

  public final long insertHistory(String content) {
    long insertId = -1;
    try {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("content", content);
      insertId = db.insert("history", null, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return insertId;
  }

  public final List<EventRecord> queryEvents() {
    List<EventRecord> eventRecords = new ArrayList<>();
    Cursor cursor = null;
    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      // Columns are read by position (0 id, 1 type, 2 track, 3 timestamp), so the table's column
      // order must match this constructor; a NULL becomes 0 or an empty string.
      cursor = db.query("event", null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();

        do {
          EventRecord record = new EventRecord(
              cursor.isNull(0) ? 0 : cursor.getLong(0),
              cursor.isNull(1) ? "" : cursor.getString(1),
              cursor.isNull(2) ? "" : cursor.getString(2),
              cursor.isNull(3) ? "" : cursor.getString(3));
          eventRecords.add(record);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
    }
    return eventRecords;
  }

  /**
   * Deletes each record by id in one transaction, so either all deletes commit or, after an
   * exception, none do; a record built in memory keeps id 0 and deletes nothing. A failure in
   * getWritableDatabase reaches the caller because that call sits outside the try.
   */
  public final void deleteEvents(List<EventRecord> eventRecords) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    db.beginTransaction();

    try {
      for (EventRecord record : eventRecords) {
        db.delete("event", "_id=?", new String[] { String.valueOf(record.id) });
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  public final List<HistoryRecord> queryHistory() {
    List<HistoryRecord> historyRecords = new ArrayList<>();
    Cursor cursor = null;
    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      // Column 0 is read as the id and column 1 as the content, with NULL mapped to 0 or an empty
      // string.
      cursor = db.query("history", null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();

        do {
          HistoryRecord historyRecord = new HistoryRecord(
              cursor.isNull(0) ? 0 : cursor.getLong(0),
              cursor.isNull(1) ? "" : cursor.getString(1));
          historyRecords.add(historyRecord);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
    }
    return historyRecords;
  }

}
