package com.valsaro.inputmethod.setting.view.tab.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

/** "My packs": the downloaded pack listed beside the built-in one, reordered, and deleted alone. */
@RunWith(RobolectricTestRunner.class)
public class MyExpressionActivityTest extends ExpressionPagesSetup {
    @Test
    public void myPacksListsReordersAndDeletesTheDownloadedPackAlone() throws Exception {
        downloadTheServersPack();
        String builtIn = "90f61d3d-a7e7-426a-b767-e5c9f5260278";
        MyExpressionActivity my = Robolectric.buildActivity(MyExpressionActivity.class).setup().get();
        settleNet();
        ListView list = find(my.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        assertEquals(java.util.Arrays.asList(builtIn, "stub-smile"), ids(list));

        // Edit, drag the new pack to the top, done: the order is handed to the keyboard's service.
        LocalExpressionFragment fragment = (LocalExpressionFragment) my.getSupportFragmentManager()
                .findFragmentById(R.id.local_expression_fragment);
        my.onClickRightButton(null);
        assertEquals("完成", my.mRightTextView.getText().toString());
        fragment.drop(1, 0);
        assertEquals(java.util.Arrays.asList("stub-smile", builtIn), ids(list));
        my.onClickRightButton(null);
        assertEquals("编辑", my.mRightTextView.getText().toString());
        settleNet();

        // Edit again, tick only the downloaded pack, 删除, confirm: only it goes, from the list and the disk.
        my.onClickRightButton(null);
        layout(list);
        CheckBox tick = list.getChildAt(0).findViewById(R.id.expression_select);
        tick.performClick();
        my.findViewById(R.id.expression_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 5; i++) {
            settleNet();
            ime.settle();
        }
        assertEquals(java.util.Arrays.asList(builtIn), ids(list));
        assertTrue(!new File(ExpressionPaths.expressionDir(), "stub-smile").exists());
        assertTrue(new File(ExpressionPaths.expressionDir(), builtIn + "/info.ini").exists());
        // and from the keyboard's store, so it is not looked up and loaded from its deleted folder
        android.database.sqlite.SQLiteDatabase cache = app.openOrCreateDatabase("ime_cache.db", 0, null);
        try (android.database.Cursor packs = cache.rawQuery("SELECT 1 FROM emoji_table WHERE emoji_id = ?", new String[]{"stub-smile"})) {
            assertEquals(0, packs.getCount());
        } finally {
            cache.close();
        }
    }
}
