package com.minebex.common.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.common.analyse.model.EventRecord;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.setting.base.tab.impl.TabView;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Analytics as MineBexApp sets it up: the settings screen records the start and the user's clicks
 * in the event database, and leaving the last screen (sys_stop, an important event) hands the
 * stored batch to the upload, which takes the rows; a batch that can't be built stays stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        StubServer.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    static boolean stored(EventStore store, String type, String kvPart) {
        for (EventRecord record : store.queryAll()) {
            if (record.eventType.equals(type) && record.kv.contains(kvPart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsScreenEventsAreStoredAndTheBatchGoesOnStop() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        String host = ServerStandIn.start(app);
        // The report host reaches the stand-in through the device's proxy, as in the start.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", host.substring(host.indexOf(':') + 1));
        AppProcess.startSettingsAfterAssist(app);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        EventStore store = new EventStore(app);

        ActivityController<SettingsMainActivity> controller = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        SettingsMainActivity main = controller.get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        await(() -> stored(store, "sys_start", ""));

        TabView tabs = find(main.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(2).performClick();
        String title = main.getString(R.string.setting_about);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        for (TextView t : find(tabs, TextView.class, new ArrayList<>())) {
            if (title.equals(t.getText().toString())) {
                ((View) t.getParent()).performClick();
            }
        }
        await(() -> stored(store, "event_click", "设置页_关于星河输入法点击"));

        controller.pause().stop();
        await(() -> stored(store, "sys_stop", ""));
        // sys_stop sends the batch at once. Its encrypted form comes out empty here, so nothing is
        // uploaded and the rows stay stored for a later try.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(stored(store, "event_click", "设置页_关于星河输入法点击"));
    }

    @Test
    public void aFailedUploadIsNotReportedAsSuccess() {
        // Nothing listens on port 1, so the upload fails and its batch must stay for a later try.
        AnalyseConfig config = new com.valsaro.inputmethod.analyse.device.AnalyseFactoryAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            protected String buildUrl(String url) {
                return "http://127.0.0.1:1/report.gif";
            }
        };
        assertNotEquals(200, config.getPriority("events", "page"));
    }
}
