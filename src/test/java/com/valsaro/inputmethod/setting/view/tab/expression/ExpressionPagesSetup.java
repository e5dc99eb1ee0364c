package com.valsaro.inputmethod.setting.view.tab.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputx.R;
import java.io.File;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The settings process with the keyboard, its service and the assist service up, the app pointed at
 * the server stand-in; and the way to a downloaded pack (online list, detail page, download).
 * Each test class runs in its own process: the keyboard's pack manager is one per process.
 */
public abstract class ExpressionPagesSetup {
    Application app;
    ImeHarness ime;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerStandIn.start(app);
        AppProcess.runAssistService(app);
        AppProcess.start(app, app.getPackageName());
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        // The keyboard is up: it installs what the assist service downloads.
        ime = new ImeHarness();
        AppProcess.start(app, "com.valsaro.inputx.settings");
        settle(200);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
    }

    public static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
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

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The online list, a pack's detail page, its download: progress, then installed by the keyboard. */
    void downloadTheServersPack() throws Exception {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1856)).setup().get();
        settleNet();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        layout(list);
        // Row 0 is the list's header; the stand-in's one pack follows.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("小圆脸", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("下载", ((TextView) row.findViewById(R.id.status)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressionDetailActivity.class.getName(), next.getComponent().getClassName());
        ExpressionDetailActivity detail = Robolectric.buildActivity(ExpressionDetailActivity.class, next).setup().get();
        settleNet();
        assertEquals("小圆脸", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("两张纯色小图", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
        DownloadProgressButton button = detail.findViewById(R.id.download);
        button.performClick();
        for (int i = 0; i < 40 && !"已下载".equals(button.getText().toString()); i++) {
            Thread.sleep(50);
            settle(100);
            if (i % 5 == 4) {
                ime.settle();
            }
        }
        // (The progress states pass unseen here: in one process the page gets the service's own
        // task record, already at its later status when the page's handler runs.)
        assertEquals("已下载", button.getText().toString());
        // The keyboard unpacked it where it loads its packs from.
        assertTrue(new File(ExpressionPaths.expressionDir(), "stub-smile/info.ini").exists());
    }

    static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((EmojiPack) list.getAdapter().getItem(i)).emojiId);
        }
        return out;
    }

}
