package com.valsaro.common.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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

    private static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static RefreshLayout find(View root) {
        if (root instanceof RefreshLayout) {
            return (RefreshLayout) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RefreshLayout found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        RefreshLayout list = find(activity.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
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
