package com.valsaro.inputmethod.input.view.display.emoticon.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.aidl.CandidateController;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The emoticon panel's "add" entry: EmoticonAddActivity saves a kaomoji into the user's group. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonAddActivityTest {
    private Application app;
    private CandidateController panelData;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        // The keyboard's emoticon panel reads its groups through this controller (InputPanelController).
        panelData = ((AppComponents) AppServiceRegistry.acquireService(app, 19)).getCandidateController();
        userGroup();
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The entries of the panel's user-defined group (mode 10), as loadBatch gives them to the panel. */
    private List<String> userGroup() throws InterruptedException {
        BlockingQueue<ArrayList<SymbolConfig>> loads = new LinkedBlockingQueue<>();
        panelData.loadBatch((success, groups, tag) -> loads.add(groups));
        for (int i = 0; i < 200; i++) {
            settle(50);
            ArrayList<SymbolConfig> groups = loads.poll(10, TimeUnit.MILLISECONDS);
            if (groups != null) {
                List<String> out = new ArrayList<>();
                for (SymbolConfig g : groups) {
                    if (g.mode == 10) {
                        assertEquals(app.getString(R.string.emoticon_user_define), g.name);
                        for (SymbolConfig.SymbolEntry e : g.getEntries()) {
                            out.add(e.data);
                        }
                    }
                }
                return out;
            }
        }
        throw new AssertionError("no load");
    }

    /** EmoticonActionHandler, code 3: inputWindow.launchActivity(new Intent(context, EmoticonAddActivity.class)). */
    private EmoticonAddActivity open() {
        EmoticonAddActivity activity = Robolectric.buildActivity(EmoticonAddActivity.class,
                new Intent(app, EmoticonAddActivity.class)).setup().get();
        settle(200);
        return activity;
    }

    @Test
    public void savedKaomojiLeadsTheUserGroup() throws Exception {
        EmoticonAddActivity add = open();
        ((EditText) add.findViewById(R.id.emoticon_content)).setText("(＾▽＾)");
        assertEquals("5/200", ((TextView) add.findViewById(R.id.emoticon_content_length)).getText().toString());
        add.findViewById(R.id.emoticon_btn_save).performClick();
        settle(200);

        assertTrue(add.isFinishing());
        assertEquals(app.getString(R.string.emoticon_custom_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("(＾▽＾)", userGroup().get(0));
    }

    @Test
    public void emptyTextIsNotSaved() throws Exception {
        List<String> before = userGroup();
        EmoticonAddActivity add = open();
        add.findViewById(R.id.emoticon_btn_save).performClick();
        settle(200);

        assertFalse(add.isFinishing());
        assertEquals(before, userGroup());
    }

    @Test
    public void pasteReplacesABackwardSelection() throws Exception {
        EmoticonAddActivity add = open();
        EditText content = add.findViewById(R.id.emoticon_content);
        content.setText("abcdef");
        // Dragged from right to left: the selection start lies after its end.
        content.setSelection(5, 2);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "XY"));
        add.findViewById(R.id.emoticon_paste).performClick();

        assertEquals("abXYf", content.getText().toString());
    }
}
