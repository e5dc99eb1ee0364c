package com.minebex.common.analyse;

import android.app.Activity;

import com.minebex.common.analyse.event.StopEventProvider;

import java.util.Map;

/**
 * The app's entry to analytics: the app sets analytics and executor once (MineBexApp), pages
 * register on start and unregister on stop, and events are stored by Analytics on the analyse
 * thread.
 */
public final class AnalyseTracker implements AnalyseListener {

    private static final AnalyseTracker INSTANCE = new AnalyseTracker();

    /**
     * Events sent in one upload batch; more stored events than this trigger an upload.
     */
    public static int batchSize = 50;
    /**
     * When set, an accepted batch is deleted at once instead of on the analyse thread.
     */
    public static boolean discardOnFailure;
    public static int sEventLimit;

    public Analytics analytics;
    public AnalyseExecutor executor;
    private AnalyseListener debugListener;
    /**
     * Pages started and not yet stopped; the app leaves the foreground when it falls to 0.
     */
    private int startedCount;

    private AnalyseTracker() {
    }

    public static AnalyseTracker instance() {
        return INSTANCE;
    }

    public static AnalyseTracker getInstance() {
        return INSTANCE;
    }

    public static AnalyseListener getListener() {
        return INSTANCE;
    }

    public AnalyseListener getDebugListener() {
        return debugListener;
    }

    public void track(String eventType, Map<String, Object> kv) {
        track(eventType, kv, null);
    }

    public void track(final String eventType, final Map<String, Object> kv, final String location) {
        final Analytics target = analytics;
        if (target == null || executor == null) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                target.track(eventType, kv, location);
            }
        });
    }

    public void register(final Activity activity) {
        startedCount++;
        final Analytics target = analytics;
        if (target == null || executor == null) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                target.onActivityStart(activity);
            }
        });
    }

    public void unregister(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            String stopType = activity instanceof StopEventProvider
                    ? ((StopEventProvider) activity).stopEventType() : null;
            track(stopType != null ? stopType : "sys_stop", null, null);
        }
    }

    @Override
    public void onPageStart(Activity activity) {
        register(activity);
    }

    @Override
    public void onPageEnd(Activity activity) {
        unregister(activity);
    }

    @Override
    public void onCustomEvent(String event, Map<String, Object> kv) {
        track(event, kv, null);
    }

    @Override
    public void onEvent(String event, Map<String, Object> kv) {
        track(event, kv, null);
    }

    @Override
    public void onEventWithLocation(String event, Map<String, Object> kv, String page) {
        track(event, kv, page);
    }
}
