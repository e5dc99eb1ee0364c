/*
 * Sends stored events and history rows through the Uploader on AsyncTask's thread pool and updates
 * the database by outcome. EventReportTask retries a failed batch after each delay in retryDelays
 * through DelayedRunner, then stores the batch's sessionId as a history row. HistoryReportTask
 * resends one history row and deletes it only on success. The package fields config, uploader,
 * database, batchSize and retryDelays are not assigned in this class and must be set before any
 * task runs.
 */
package com.valsaro.minebex.reporting;

import android.os.AsyncTask;

import com.valsaro.minebex.provider.Provider;
import com.valsaro.minebex.reporting.db.ReportDatabase;
import com.valsaro.minebex.reporting.model.EventBatch;
import com.valsaro.minebex.reporting.model.EventPayload;
import com.valsaro.minebex.reporting.model.EventRecord;
import com.valsaro.minebex.reporting.model.HistoryRecord;
import com.valsaro.minebex.tracking.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("unchecked") public final class ReportManager {

  public long lastReportTime;
  Provider config;
  Uploader uploader;
  ReportListener listener;
  ReportDatabase database;
  int batchSize;
  /**
   * Delays in milliseconds, one per retry; the array length is the retry count, so an empty array
   * sends the first failure straight to history.
   */
  long[] retryDelays;
  private Random random = new Random();
  private List<Object> extras = new ArrayList<>();

  final class EventReportTask extends AsyncTask<Void, Void, Boolean> {
    private final EventBatch batch;

    EventReportTask(EventBatch batch) {
      this.batch = batch;
    }

    /**
     * Copies the config name onto the batch as sessionId, which a later history row stores; the
     * result comes from uploader.upload(), and any exception gives null, which onPostExecute
     * counts as failure.
     */
    private Boolean sendBatch() {
      try {
        Map<String, Object> mapBatch = new HashMap<>();
        // A null common map is replaced, so this and later retries of the batch see a non-null
        // map.
        if (batch.common == null) {
          batch.common = new HashMap<>();
        }
        mapBatch.put("common", batch.common);

        List<EventRecord> batchEvents = batch.getEvents();
        List<EventPayload> events = new ArrayList<>();
        for (EventRecord record : batchEvents) {
          events.add(new EventPayload(record));
        }
        mapBatch.put("event", events);

        Logger.log("content reporting... " + config.getId());
        batch.sessionId = config.getName();

        // 随机数的结果未被使用
        random.nextInt(99999999);
        return uploader.upload();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override protected final Boolean doInBackground(Void... voids) {
      return sendBatch();
    }

    /**
     * Runs on the UI thread. On failure the batch is sent again after the next delay while retries
     * remain, and written to history once they run out.
     */
    @Override protected final void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      // Stays 0 on success or a scheduled retry so the events get deleted; a failed history insert
      // returns -1 and keeps them in the event table.
      long insertId = 0;
      if (success != null && success) {
        if (listener != null) {
          StringBuilder sb = new StringBuilder();
          for (EventRecord event : batch.getEvents()) {
            sb.append(" ID: ")
                .append(event.id)
                .append(" TYPE: ")
                .append(event.eventType)
                .append(" TS: ")
                .append(event.timestamp)
                .append(" EVENT: ")
                .append(event.adTrack);
            sb.append("\n");
          }
        }
        Logger.log("report success");
      } else {
        // With retryDelays {1000, 5000}, the first failure waits 1000 ms (retryIndex 1), the
        // second waits 5000 ms (retryIndex 2), and the third goes to history.
        if (batch.retryIndex < retryDelays.length) {
          long delay = retryDelays[batch.retryIndex];
          batch.retryIndex += 1;
          // The same batch is reused so retryIndex keeps counting; a new task is built because an
          // AsyncTask instance can run only once.
          DelayedRunner.getInstance().postDelayed(new Runnable() {
            @Override public void run() {
              new EventReportTask(batch).executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
          }, delay);
          Logger.log("report retry start: " + batch.retryIndex + ",Obj: " + batch.toString());
        } else {
          // 历史上报
          insertId = database.insertHistory(batch.sessionId);
        }
        Logger.log("report fail");
      }

      // 上报成功/写入history成功，删除event记录
      if (insertId >= 0) {
        database.deleteEvents(batch.getEvents());
      }
    }
  }

  final class HistoryReportTask extends AsyncTask<Void, Void, Boolean> {
    private final HistoryRecord record;

    HistoryReportTask(HistoryRecord record) {
      this.record = record;
    }

    private Boolean send() {
      try {
        Logger.log("history reporting... " + record.content);
        // 随机数的结果未被使用
        random.nextInt(99999999);
        return uploader.upload();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override protected final Boolean doInBackground(Void... voids) {
      return send();
    }

    /**
     * A failed or null result leaves the row in place for the next reportHistory call.
     */
    @Override protected final void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      if (success != null && success) {
        try {
          database.dbHelper.getWritableDatabase()
              .delete("history", "_id=?", new String[] { String.valueOf(record.id) });
        } catch (Exception e) {
          e.printStackTrace();
        }
        Logger.log("report history success");
      }
    }
  }

  final Map<String, Object> buildParams() {
    Map<String, Object> map = new HashMap<>();

    for (Object obj : extras) {
    }

    return map;
  }

  /**
   * Treats the payload as a Map and returns the string form of the value for key; a payload that
   * is not a Map, a missing key or any other exception gives an empty string.
   */
  final String getConfig(String key) {
    try {
      return ((Map) config.getPayload()).get(key).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Starts at most two history uploads per call, the first two rows in cursor order, each as its
   * own task on the thread pool.
   */
  final void reportHistory() {
    List<HistoryRecord> historyRecords = database.queryHistory();
    if (historyRecords.isEmpty()) return;

    List<HistoryRecord> history =
        historyRecords.size() > 2 ? historyRecords.subList(0, 2) : historyRecords;
    for (HistoryRecord historyRecord : history) {
      new HistoryReportTask(historyRecord).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }
}
