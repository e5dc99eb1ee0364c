package com.valsaro.inputmethod.setting.view.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.PasteSignTask;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Sign-for-paste from the More tab: the list of the keyboard's signs, add, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class SignForPasteActivityTest {
    private static final String LONG_SIGN = "这是一条新的不折叠签名，长度要到五十个字才能保存，所以这里多写一些内容，再多写一点点，好了应该够了吧再加几个字";

    private Application app;
    /** The signs as the keyboard's main service keeps them. */
    private PasteSignTask keyboardSigns;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        keyboardSigns = (PasteSignTask) ((AppComponents) AppServiceRegistry.acquireService(app, 19)).getSupplier(16);
        AppProcess.start(app, "com.valsaro.inputx.settings");
        settle();
    }

    /** The services answer on their binders and worker threads after real time passes. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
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

    private static List<String> rows(Activity list) {
        View decor = list.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        RecyclerView rv = list.findViewById(R.id.rvSignList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvContent)).getText().toString());
        }
        return rows;
    }

    /** Read off the main thread, as the store allows. */
    private List<String> keyboardSigns() throws Exception {
        List<String> signs = new ArrayList<>();
        java.util.concurrent.ExecutorService reader = java.util.concurrent.Executors.newSingleThreadExecutor();
        List<SignForPaste> stored = reader.submit(() -> keyboardSigns.signStore.findAll()).get();
        reader.shutdown();
        for (SignForPaste sign : stored) {
            signs.add(sign.content);
        }
        return signs;
    }

    /** Starts the edit screen the list asked for, types and saves; the list gets the result. */
    private ActivityController<SignForPasteEditActivity> edit(SignForPasteActivity list, String text) throws Exception {
        StartedEdit started = new StartedEdit(shadowOf(list).getNextStartedActivityForResult());
        ActivityController<SignForPasteEditActivity> edit =
                Robolectric.buildActivity(SignForPasteEditActivity.class, started.intent).setup();
        settle();
        ((EditText) edit.get().findViewById(R.id.etContent)).setText(text);
        edit.get().onClickRightButton(null);
        settle();
        if (edit.get().isFinishing()) {
            // The list takes the result and reloads; the finished editor goes once the list is idle.
            shadowOf(list).receiveResult(started.intent, shadowOf(edit.get()).getResultCode(), null);
            settle();
            edit.pause().stop().destroy();
        }
        return edit;
    }

    private static final class StartedEdit {
        final Intent intent;

        StartedEdit(org.robolectric.shadows.ShadowActivity.IntentForResult started) {
            intent = started.intent;
            assertEquals(10086, started.requestCode);
        }
    }

    @Test
    public void listAddEditDelete() throws Exception {
        // More tab -> sign-for-paste row (rows ignore a tap within a second of the clock's start).
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settle();
        String title = main.getString(R.string.setting_sign_for_paste);
        for (TextView t : find(main.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (title.equals(t.getText().toString())) {
                ((View) t.getParent()).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignForPasteActivity.class.getName(), next.getComponent().getClassName());
        SignForPasteActivity list = Robolectric.buildActivity(SignForPasteActivity.class, next).setup().get();
        settle();
        List<String> defaults = keyboardSigns();
        assertEquals(2, defaults.size());
        assertEquals(defaults, rows(list));

        // Add: under 50 characters is refused and the editor stays; 50 and more is saved.
        list.onClickRightButton(null);
        ActivityController<SignForPasteEditActivity> refused = edit(list, "太短了");
        assertFalse(refused.get().isFinishing());
        assertEquals("保存失败，字数小于50", ShadowToast.getTextOfLatestToast());
        list.onClickRightButton(null);
        assertTrue(edit(list, LONG_SIGN).get().isFinishing());
        assertEquals(LONG_SIGN, keyboardSigns().get(2));
        assertEquals(keyboardSigns(), rows(list));

        // Edit: a tap on a row opens it with its text; the saved text replaces it in place.
        RecyclerView rv = list.findViewById(R.id.rvSignList);
        rv.getChildAt(0).findViewById(R.id.tvContent).performClick();
        String edited = LONG_SIGN.replace("新的", "改过的");
        edit(list, edited);
        assertEquals(3, keyboardSigns().size());
        assertEquals(edited, keyboardSigns().get(0));
        assertEquals(keyboardSigns(), rows(list));

        // Delete: a long press shows the row's delete button.
        View row = rv.getChildAt(1);
        assertTrue(row.findViewById(R.id.tvContent).performLongClick());
        row.findViewById(R.id.tvDelete).performClick();
        settle();
        assertEquals(2, keyboardSigns().size());
        assertFalse(keyboardSigns().contains(defaults.get(1)));
        assertEquals(keyboardSigns(), rows(list));
    }

    @Test
    public void listAndEditorKeepWorkingAfterTheServiceReconnects() throws Exception {
        SignForPasteActivity list = Robolectric.buildActivity(SignForPasteActivity.class).setup().get();
        settle();
        AppProcess.reconnectMainService(list);
        list.onClickRightButton(null);
        StartedEdit started = new StartedEdit(shadowOf(list).getNextStartedActivityForResult());
        SignForPasteEditActivity editor = Robolectric.buildActivity(SignForPasteEditActivity.class, started.intent).setup().get();
        settle();
        AppProcess.reconnectMainService(editor);
        settle();
        // A text of its own: the signs the other test saved may still be stored.
        String text = LONG_SIGN.replace("新的", "重连后的");
        ((EditText) editor.findViewById(R.id.etContent)).setText(text);
        editor.onClickRightButton(null);
        assertTrue(editor.isFinishing());
        settle();
        assertTrue(keyboardSigns().contains(text));
    }
}
