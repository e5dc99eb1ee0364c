package com.valsaro.common.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.find;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.layout;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.settleNet;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The online expression list's pull-to-refresh: a short pull springs back, a pull past the header
 * asks the server stand-in for page 1 again, which replaces the list, and the refresh ends.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void pull(RefreshLayout list, float distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void pullPastTheHeaderReloadsTheFirstPage() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        AppProcess.startSettingsAfterAssist(app);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1856)).setup().get();
        settleNet();
        RefreshLayout list = find(activity.getWindow().getDecorView(), RefreshLayout.class, new ArrayList<>()).get(0);
        layout(list);
        // The header and the stand-in's one pack.
        assertEquals(2, list.getAdapter().getCount());
        float header = 56 * app.getResources().getDisplayMetrics().density;

        pull(list, header);
        assertFalse("a pull shorter than twice the header springs back", list.isRefreshing());

        pull(list, 2 * header + 20);
        assertTrue(list.isRefreshing());
        settleNet();
        assertFalse("the answer ends the refresh", list.isRefreshing());
        assertEquals("page 1 replaces the list", 2, list.getAdapter().getCount());
    }
}
