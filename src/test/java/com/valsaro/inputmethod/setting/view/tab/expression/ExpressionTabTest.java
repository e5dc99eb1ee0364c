package com.valsaro.inputmethod.setting.view.tab.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.input.share.ExpressionShareTest;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputx.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.minebex.config.ConfigStore;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The expression packs tab of the settings: the online packs, a pack's detail page and its download;
 * the assist service keeps the download as a task row of its URL in the download-task database,
 * marked installed once the keyboard has installed it, and the keyboard keeps the pack in ime_cache.db
 * and shows it in its expression panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionTabTest extends ExpressionPagesSetup {
    @Test
    public void listsTheServersPacksAndDownloadsOneFromItsDetailPage() throws Exception {
        downloadTheServersPack();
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
        // The keyboard's expression panel shows the pack's tab, and its sticker commits.
        ime.showWindow();
        ExpressionShareTest.pick(ime, app.getPackageName(), "stub-smile", 1);
        assertEquals("[蓝脸]", ime.text());
    }

    @Test
    public void aPackStillDownloadingKeepsItsProgressWhenTheListIsShownAgain() throws Exception {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1856)).setup().get();
        settleNet();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        ExpressionFragment fragment = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExpressionFragment) {
                fragment = (ExpressionFragment) f;
            }
        }
        // The assist service reports the pack's download at 40%, as it does for one under way
        // when the list opens; a pack update then shows the list again.
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.id = ((com.valsaro.inputmethod.setting.view.tab.expression.model.ExpressionNetInfoDetail)
                list.getAdapter().getItem(1)).getDownloadUrl();
        task.status = 3;
        task.totalBytes = 100;
        task.downloadedBytes = 40;
        java.lang.reflect.Field tasks = ExpressionFragment.class.getDeclaredField("downloadTasks");
        tasks.setAccessible(true);
        tasks.set(fragment, new ArrayList<>(java.util.Collections.singletonList(task)));
        fragment.onUpdate("another-pack", 0);
        settle(100);
        layout(list);
        assertEquals("40%", ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString());
    }
}
