package com.minebex.common.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.minebex.common.analyse.model.EventRecord;
import com.minebex.common.analyse.plugin.Enricher;
import com.minebex.common.analyse.plugin.EventFilter;
import com.minebex.common.analyse.plugin.JsonSerializer;
import com.minebex.common.analyse.plugin.SessionInfo;
import com.minebex.common.analyse.validator.EventValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Events tracked through AnalyseTracker, set up as MineBexApp sets it up, are stored in the event
 * database on the analyse thread; an important event sends the stored batch at once, and the sent
 * rows are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyseTrackerTest {

    /** The uploads the config was asked to send: the encrypted batch and its location. */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    private final AnalyseConfig config = new AnalyseConfig() {
        @Override
        public JsonSerializer getSerializer() {
            return new JsonSerializer() {
                @Override
                public String serialize(Object src) {
                    return new Gson().toJson(src);
                }

                @Override
                public String encrypt(String data) {
                    return data;
                }
            };
        }

        @Override
        public int getPriority(String data, String location) {
            uploads.add(data);
            return 200;
        }

        @Override
        public List<Enricher> getEnrichers() {
            return Collections.singletonList(params -> params.put("appnm", "bzInput"));
        }

        @Override
        public SessionInfo getSessionInfo() {
            return new SessionInfo() {
            };
        }

        @Override
        public List<EventFilter> getFilters() {
            return null;
        }

        @Override
        public List<EventValidator> getValidators() {
            return new ArrayList<>();
        }
    };

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void eventIsStoredAndAnImportantOneUploadsTheBatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyseTracker tracker = AnalyseTracker.instance();
        tracker.analytics = new Analytics(app, config);
        tracker.executor = AnalyseExecutor.getInstance();
        AnalyseTracker.batchSize = 20;
        final EventStore store = new EventStore(app);

        Map<String, Object> kv = new HashMap<>();
        kv.put("e_name", "settings_share");
        AnalyseTracker.getInstance().track("event_click", kv, "settings");
        await(() -> store.count() == 1);
        EventRecord stored = store.queryAll().get(0);
        assertEquals("event_click", stored.eventType);
        assertEquals("settings", stored.location);
        assertEquals("{\"e_name\":\"settings_share\"}", stored.kv);
        assertTrue(uploads.isEmpty());

        AnalyseTracker.getInstance().track("crash", null, "settings");
        await(() -> store.count() == 0);
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("\"appnm\":\"bzInput\""));
        assertTrue(uploads.get(0).contains("settings_share"));
        assertTrue(uploads.get(0).contains("crash"));
    }
}
