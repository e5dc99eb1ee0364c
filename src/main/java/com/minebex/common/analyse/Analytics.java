/*
 * Records analytics events into SQLite through EventStore and uploads them in batches. track
 * builds an EventRecord, marks it important if any filter accepts it, drops it if any validator
 * rejects it, and stores it. It then starts an upload when the event is important or the store
 * holds more than AnalyseTracker.batchSize rows. upload cuts a batch of same-location rows and
 * runs an UploadTask on the AsyncTask pool. The uploading flag and pendingUpload keep only one
 * batch in flight and queue the next. onActivityStart keeps the launch source in shared
 * preferences; that source goes into every batch's parameters.
 */
package com.minebex.common.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.common.analyse.model.EventRecord;
import com.minebex.common.analyse.validator.EventValidator;
import com.minebex.common.analyse.plugin.Enricher;
import com.minebex.common.analyse.plugin.EventFilter;
import com.minebex.common.analyse.plugin.JsonSerializer;
import com.minebex.common.analyse.plugin.SessionInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

    /**
     * Set to the most recently started activity that implements PageCallback; it keeps the older
     * value otherwise.
     */
    PageCallback pageCallback;

    private List<Enricher> enrichers = new ArrayList<Enricher>();
    private List<EventFilter> filters = new ArrayList<EventFilter>();
    private List<EventValidator> validators = new ArrayList<EventValidator>();
    private SharedPreferences prefs;
    private Context appContext;
    protected ReportListener reportListener;
    /**
     * 序列化/反序列化工具
     */
    JsonSerializer serializer;

    /**
     * 打点数据存储中心
     */
    EventStore store;
    /**
     * 会话信息
     */
    SessionInfo sessionInfo;

    /**
     * uploading is true while an UploadTask is in flight. pendingUpload is the one upload call to
     * run after it ends. activeCount is the number of onActivityStart calls, where 0 means this is
     * the first start.
     */
    boolean uploading; // 是否正在上传状态
    Runnable pendingUpload;
    int activeCount;
    AnalyseConfig config;

    public Analytics(Context appContext, AnalyseConfig config) {
        this.appContext = appContext.getApplicationContext();
        this.config = config;
        this.serializer = config.getSerializer();

        if (null != config.getEnrichers()) {
            enrichers.addAll(config.getEnrichers());
        }

        if (null != config.getFilters()) {
            filters.addAll(config.getFilters());
        }

        config.getValidators();
        // Config filters are added before the built-in ImportantEventFilter, and track stops at
        // the first filter that accepts, so the order only affects which filter answers first.
        validators.addAll(config.getValidators());

        // default filter: important event
        filters.add(new ImportantEventFilter());

        store = new EventStore(appContext);
        prefs = PrefsHelper.getPrefs(appContext);
        sessionInfo = config.getSessionInfo();
    }

    /**
     * A deep link carrying a "detail" query parameter sets the source from its "source" parameter.
     * Without one, the first start records "recent" or "launcher" instead. In both cases sys_start
     * is tracked only when activeCount is still 0.
     */
    public void onActivityStart(Activity activity) {
        boolean hasTrack = false;
        Intent intent = activity.getIntent();

        if (null != intent) {
            Uri data = intent.getData();
            if (null != data) {
                // The raw link is always saved here. The first-start branch below clears it again
                // when the link had no detail parameter.
                PrefsHelper.apply(prefs.edit().putString("source_orig", data.toString()));
                String source = null;
                if (null != data.getQueryParameter("detail")) {
                    source = data.getQueryParameter("source");
                    String detail = null != data.getQueryParameter("detail") ? data
                            .getQueryParameter("detail") : data.toString();

                    // 来源变化时, 先按上次保存的来源上传
                    String currSource = prefs.getString("source", "");
                    // Rows already stored belong to the old source, so they are sent under it
                    // before it is replaced. For example, stored "push" and a link with source
                    // "ad" uploads with source "push" and then saves "ad". A link with no source
                    // parameter also counts as a change, since equals(null) is false.
                    if (!TextUtils.isEmpty(currSource) && !currSource.equals(source)) {
                        String currDetail = prefs.getString("source_detail", "");
                        upload(serializer.serialize(buildParams(currSource, currDetail)));
                    }
                    PrefsHelper
                            .apply(prefs.edit().putString("source", source).putString("source_detail", detail));
                    if (activeCount == 0) {
                        track("sys_start", null, null);
                    }
                    hasTrack = true;
                }
            }
        }

        // No tracked deep link on the first start. The source becomes "recent" when the intent has
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, otherwise "launcher", and detail and orig are
        // cleared.
        if (activeCount == 0 && !hasTrack) {
            String boot;
            if (null != intent && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                boot = "recent";
            } else {
                boot = "launcher";
            }

            PrefsHelper.apply(prefs.edit().putString("source", boot).putString("source_detail", "")
                    .putString("source_orig", ""));
            track("sys_start", null, null);
        }
        if (activity instanceof PageCallback) {
            this.pageCallback = (PageCallback) activity;
        }
        activeCount++;
    }

    /**
     * One upload attempt for a fixed list of stored records. The constructor builds the payload on
     * the caller's thread, doInBackground sends it, and onPostExecute decides whether the rows are
     * deleted, kept, or split.
     */
    final class UploadTask extends AsyncTask {

        private final String source;
        final List<EventRecord> events;
        private final String location;
        private String seqList;
        private Map<String, Object> payload;

        public UploadTask(String source, List<EventRecord> list, String location) {
            this.source = source;
            this.location = location;
            this.events = list;
            // The params JSON becomes the payload map and the records are attached under "events".
            // If parsing gives null, no payload is built, sendBatch serializes nothing, and the
            // attempt ends as a failure.
            payload = (Map<String, Object>) JsonParser.parse(source);
            if (payload != null) {
                List<EventWrapper> evtWrapper = new ArrayList<EventWrapper>();
                for (EventRecord eventRecord : list) {
                    evtWrapper.add(new EventWrapper(eventRecord));
                }
                payload.put("events", evtWrapper);
            }
            // Only for the debug log. Records with seq 3, 4 and 5 give "3,4,5,".
            StringBuilder ids = new StringBuilder();
            for (EventRecord eventRecord : list) {
                ids.append(eventRecord.seq + ",");
            }
            seqList = ids.toString();
            if (isDebug()) {
                Log.d("analyse", "report:" + seqList);
            }
        }

        /**
         * 批量上报打点数据
         */
        private String sendBatch() {

            //将相同host 的ip合并在一起
            try {
                if (payload != null) {
                    ArrayList<EventWrapper> events = (ArrayList<EventWrapper>) payload.get("events");
                    HashMap<String, ArrayList<String>> finalHost = new HashMap<>();
                    for (EventWrapper event : events) {
                        if ("network_diagnosis".equals(event.getEventType())) {
                            try {
                                String host = (String) event.getKv().get("host");
                                String ip = (String) event.getKv().get("ip");
                                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                                    if (!finalHost.containsKey(host)) {
                                        finalHost.put(host, new ArrayList<String>());
                                    }

                                    if (!finalHost.get(host).contains(ip)) {
                                        finalHost.get(host).add(ip);
                                    }
                                }
                            } catch (Exception ee) {

                            }
                        }
                    }
                    if (finalHost.size() > 0) {
                        List<Map<String, Object>> hosts = new ArrayList<Map<String,Object>>();
                        for (Map.Entry<String, ArrayList<String>> entry:finalHost.entrySet()) {
                            HashMap<String, Object> hostObj = new HashMap<>();
                            hostObj.put("host", entry.getKey());
                            hostObj.put("ips", entry.getValue());
                            hosts.add(hostObj);
                        }
                        payload.put("hosts",hosts);
                    }
                }
            } catch (Exception e) {

            }

            String content = null;
            if (payload != null) {
                content = serializer.serialize(payload);
            }
            try {
                // An empty result from encrypt is reported as "build_error", because content is
                // passed as null.
                String url = serializer.encrypt(content);
                if (TextUtils.isEmpty(url)) {
                    // 构建错误
                    return checkResponse(null, 0);
                }
                if (isDebug()) {
                    Log.d("upload-analyse", content);
                }
                // The encrypted string and the batch location go to the config, whose return value
                // is read as the status code.
                int priority = config.getPriority(url, location);
                return checkResponse(content, priority);
            } catch (Exception e) {
                // Any throw while sending becomes a failure carrying the content, so the rows stay
                // stored.
                return checkResponse(content, 0);
            }
        }

        /**
         * Returns null on 200; Integer.MAX_VALUE gives the limit marker; any other status returns
         * content, or "build_error" when it is empty, which onPostExecute treats as an error.
         */
        private static String checkResponse(String content, int statusCode) {
            boolean success = (statusCode == HttpURLConnection.HTTP_OK);

            if (success) {
                return null;
            } else {
                if (statusCode == Integer.MAX_VALUE) { //nginx限制
                    return "nignx_limit_match";
                }
                return TextUtils.isEmpty(content) ? "build_error" : content;
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return sendBatch();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // AsyncTask delivers this on the main thread. The runnable hands any queued upload to
            // the analyse thread and clears it, so only one queued call runs.
            final String error = (String) result;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (pendingUpload != null) {
                        AnalyseExecutor.getInstance().post(pendingUpload);
                        pendingUpload = null;

					}
				}
			};

            // A failure other than the limit marker just clears uploading and keeps the rows for a
            // later upload. pendingUpload is not run in that case.
            if (!TextUtils.isEmpty(error)) {
                uploading = false;
                if (!"nignx_limit_match".equals(error)) {
                    return;
                }

                if (events == null) {
                    return;
                }

                // A single record that still hits the limit cannot be split further, so it is
                // deleted on the analyse thread and the queue resumes.
                if (events.size() == 1) {
                    // 1条数据大小也超过了限制,直接抛弃掉
                    AnalyseExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            uploading = false;
                            store.deleteEvents(events);
                            runnable.run();
                        }
                    });
                    return;
                }
                String source = UploadTask.this.source;
                List<EventRecord> events = UploadTask.this.events;
                String location = UploadTask.this.location;
                if (source != null && events != null && events.size() > 1) {
                    // 二分法上传
                    List<EventRecord> half = events.subList(0, events.size() / 2);
                    new UploadTask(source, half, location)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                    uploading = true;
                }
                return;
            }

            // Success: the batch rows are deleted and any queued upload is posted. With
            // AnalyseTracker.discardOnFailure set this happens immediately on the calling thread,
            // otherwise on the analyse thread.
            if (AnalyseTracker.discardOnFailure) {
                uploading = false;
                store.deleteEvents(events);
                runnable.run();

			} else {
				AnalyseExecutor.getInstance().post(new Runnable() {
					@Override
					public void run() {
						uploading = false;
						store.deleteEvents(events);
						runnable.run();
					}
				});
			}
		}
	}

    /**
     * Uploads stored rows under the source and detail currently saved in preferences.
     */
    private void reportSavedEvents() {
        Map<String, Object> params = buildParams(prefs.getString("source", ""),
                prefs.getString("source_detail", ""));
        upload(serializer.serialize(params));
    }

    /**
     * Enrichers run first, so the source keys written after them always win. source_detail is left
     * out when it is null.
     */
    private Map<String, Object> buildParams(String source, String source_detail) {
        Map<String, Object> params = new HashMap<>();
        for (Enricher enricher : enrichers) {
            enricher.enrich(params);
        }
        params.put("source", source);
        if (null != source_detail) {
            params.put("source_detail", source_detail);
        }
        return params;
    }

    /**
     * 上报堆积的打点数据.
     */
    void upload(String paramsJson) {
        // A batch is at most AnalyseTracker.batchSize rows, cut again at the first row whose
        // location differs from the first row's. For example, locations A, A, B, B with a large
        // enough batchSize send only the two A rows, and reportAgain queues the rest.
        if (!uploading) {
			List<EventRecord> list = store.queryAll();
			if (list.isEmpty()) {
				return;
            }

			boolean reportAgain = false;
			if (list.size() > AnalyseTracker.batchSize) {
				list = list.subList(0, AnalyseTracker.batchSize);
                reportAgain = true;
            }

			String location = list.get(0).location;
			int endLocIndex = -1;
			for (int i = 1; i < list.size(); i++) {
				if (!TextUtils.equals(list.get(i).location, location)) {
                    endLocIndex = i;
                    break;
                }
            }

            if (endLocIndex != -1) {
                list = list.subList(0, endLocIndex);
                reportAgain = true;
            }

            if (!list.isEmpty()) {
                new UploadTask(paramsJson, list, location)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                uploading = true;
            }
            // The queued call runs from onPostExecute once this batch finishes.
            if (reportAgain) {
                pendingUpload = new Runnable() {
                    @Override
                    public void run() {
                        upload(paramsJson);
                    }
                };
            }
        } else {
            // While a batch is in flight, only the latest request is remembered. An earlier queued
            // call is replaced, together with its params.
            pendingUpload = new Runnable() {
                @Override
                public void run() {
                    upload(paramsJson);
                }
            };
        }
    }

    /**
     * 存储一条事件数据
     */
    public void track(String eventType, Map<String, Object> kv, String location) {
        // A null or empty kv is stored as "" and a null location as "". The report listener hears
        // every event before filtering, including ones a validator later drops.
        boolean important = false;
        boolean needSave = true;
        EventRecord record = new EventRecord();
        record.eventType = eventType;
        record.tm = System.currentTimeMillis();
        if (null != kv && !kv.isEmpty()) {
            record.kv = serializer.serialize(kv);
        } else {
            record.kv = "";
        }

        if (null != location) {
            record.location = location;
        } else {
            record.location = "";
        }

        if (reportListener != null) {
            reportListener.onEventReport(eventType+":" + record.kv);
        }

        for (EventFilter filter : filters) {
            if (filter.accept(record)) {
                important = true;
                break;
            }
        }

        for (EventValidator validator : validators) {
            // One rejecting validator is enough to keep the event out of the store.
            if (!validator.accept(record)) {
                needSave = false;
                break;
            }
        }

        if (!needSave) {
            return;
        }

        // insert returns the event's seq, or -1 if the row was not written.
        long l = store.insert(record);

        if (isDebug()) {
			DebugLogger.getInstance().log(kv);
			Log.d("analyse", "seq:" + l + " " + eventType + " " + record.kv);
		}
		// 重要事件或者存储数据超限时, 立即上传
		if (important || store.count() > AnalyseTracker.batchSize) {
			// The count is read after this insert, so with batchSize 50 a routine event triggers
			// the upload once 51 rows are stored.
			reportSavedEvents();
		}

    }

    /**
     * True when the app is built with the manifest debuggable flag. It gates the log output and
     * DebugLogger.
     */
    public boolean isDebug() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
