package com.valsaro.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.tab.expression.ExpressionDetailActivity;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The model databases behind a pack download: the assist service keeps the download as a task row
 * of its URL in the download-task database, marked installed once the keyboard has installed it, and
 * the keyboard keeps the pack in ime_cache.db.
 */
@RunWith(RobolectricTestRunner.class)
public class PackDatabasesTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
    }

    private static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void downloadedPackIsATaskRow() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerStandIn.start(app);
        AppProcess.runAssistService(app);
        AppProcess.start(app, app.getPackageName());
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        ImeHarness ime = new ImeHarness();
        AppProcess.start(app, "com.valsaro.inputx.settings");
        settle(200);

        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1856)).setup().get();
        settleNet();
        ListView list = list(activity.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        ExpressionDetailActivity detail = Robolectric.buildActivity(ExpressionDetailActivity.class, next).setup().get();
        settleNet();
        DownloadProgressButton button = detail.findViewById(R.id.download);
        button.performClick();
        for (int i = 0; i < 40 && !"已下载".equals(button.getText().toString()); i++) {
            Thread.sleep(50);
            settle(100);
            if (i % 5 == 4) {
                ime.settle();
            }
        }
        assertEquals("已下载", button.getText().toString());
        settleNet();

        // The keyboard keeps the installed pack in ime_cache.db, beside its default one.
        SQLiteDatabase cache = app.openOrCreateDatabase("ime_cache.db", 0, null);
        try (Cursor packs = cache.rawQuery("SELECT name FROM emoji_table WHERE emoji_id = ?", new String[]{"stub-smile"})) {
            assertTrue(packs.moveToFirst());
            assertEquals("小圆脸", packs.getString(0));
        } finally {
            cache.close();
        }
        SQLiteDatabase db = app.openOrCreateDatabase("donwload_task.db", 0, null);
        try (Cursor rows = db.rawQuery("SELECT url, status FROM download_task", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertTrue(rows.getString(0), rows.getString(0).endsWith("/files/expression/stub-smile.exp"));
            assertEquals("installed", 8, rows.getInt(1));
        } finally {
            db.close();
        }
    }
}
