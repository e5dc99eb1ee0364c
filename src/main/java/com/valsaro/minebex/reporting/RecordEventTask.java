/*
 * Records one event against the rules in the config payload: each rule whose eventType matches
 * gets a row in the event table, and a rule URL goes to macro replacement on a new thread. Next,
 * up to batchSize stored events are sent as one batch, and last, pending history rows are resent.
 * The store and batch steps are skipped when the config is missing or disabled or has no rules,
 * but the history step still runs.
 */
package com.valsaro.minebex.reporting;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.minebex.reporting.model.ConfigResponse;
import com.valsaro.minebex.reporting.model.EventBatch;
import com.valsaro.minebex.reporting.model.EventRecord;
import com.valsaro.minebex.reporting.model.EventRule;
import com.valsaro.minebex.tracking.Logger;
import com.valsaro.minebex.tracking.MacroReplacer;

import java.util.ArrayList;
import java.util.List;

public final class RecordEventTask implements Runnable {
    final ReporterHolder holder;
    final String eventType;
    final String encoded;

    public RecordEventTask(ReporterHolder holder, String eventType, String encoded) {
        this.holder = holder;
        this.eventType = eventType;
        this.encoded = encoded;
    }

    public void run() {
        ReportManager reporter = this.holder.reporter;
        String eventType = this.eventType;
        String encoded = this.encoded;

        MacroReplacer.decodeBase64(encoded);

        // A failed lookup or a payload that is not a ConfigResponse leaves resp null, which turns
        // off event reporting below.
        ConfigResponse resp = null;
        try {
            resp = (ConfigResponse) reporter.config.getPayload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean needReport = false;
        if (resp != null && resp.data != null && resp.data.enabled && resp.data.rules != null
                && resp.data.rules.length > 0) {
            needReport = true;
        }

        if (needReport) {

            // 如果对eventType配置了event上报，则记录event
            for (EventRule rule : resp.data.rules) {
                // Several rules may match one type, and each match stores its own record.
                if (eventType.equals(rule.eventType)) {
                    String track = rule.track;
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.eventType = eventType;
                    eventRecord.timestamp = "" + System.currentTimeMillis();
                    // getConfig gives an empty string when the lookup throws, for instance on a
                    // missing key.
                    eventRecord.adTrack = reporter.getConfig(track);

                    long insertId = reporter.database.insertEvent(eventRecord);
                    Logger.log("_id:" + insertId + " eventType:" + eventType);
                    // 如果写入数据库不成功
                    if (insertId < 0) {
                        // 立即上报
                        List<EventRecord> events = new ArrayList<>();
                        events.add(eventRecord);
                        EventBatch batch = new EventBatch(reporter.buildParams(), events);
                        reporter.new EventReportTask(batch).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // 如果有url，则另起线程处理
                    final String url = rule.url;
                    if (!TextUtils.isEmpty(url)) {
                        new Thread() {
                            @Override public void run() {
                                try {
                                    MacroReplacer.replaceMacros(url, reporter.uploader.getHeaders());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }

            //批量上报
            List<EventRecord> events = reporter.database.queryEvents();
            // Rows inserted above are included here; with 30 stored rows and batchSize 20, the
            // first 20 the cursor returns are sent and 10 wait for a later call.
            if (!events.isEmpty()) {
                events = events.size() > reporter.batchSize ? events.subList(0, reporter.batchSize)
                        : events;
                EventBatch batch = new EventBatch(reporter.buildParams(), events);
                reporter.new EventReportTask(batch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // History resend runs on every call, even when event reporting is turned off.
        reporter.reportHistory();
    }
}
