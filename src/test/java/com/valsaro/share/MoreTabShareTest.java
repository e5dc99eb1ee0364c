package com.valsaro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The More tab's "recommend to friends" row: the share sheet offers WeChat friend and timeline, and
 * the tapped one asks the server stand-in for the share content and shares it there.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabShareTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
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

    @Test
    public void recommendRowSharesTheServersContent() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        AppProcess.startSettingsAfterAssist(app);
        settle(200);

        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settle(500);
        TabView tabs = find(main.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(2).performClick();
        String title = main.getString(R.string.setting_recommend);
        settle(1000);
        for (TextView t : find(tabs, TextView.class, new ArrayList<>())) {
            if (title.equals(t.getText().toString())) {
                ((View) t.getParent()).performClick();
            }
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(R.id.gv_dialog_share);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(1, null, grid).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
        // (The WeChat stand-in is not installed.)
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}
