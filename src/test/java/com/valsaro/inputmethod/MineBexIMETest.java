package com.valsaro.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.valsaro.common.async.task.ThreadPools;
import com.valsaro.common.thread.util.ThreadId;
import com.valsaro.inputmethod.input.view.display.impl.CloudDisplay;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The input method as the framework runs it: the service is created, an EditText's connection is
 * bound and started through the IME's own InputMethod interface (bindInput/startInput), its input
 * view is created and started, and keys are pressed by touching the keyboard view.
 */
@RunWith(RobolectricTestRunner.class)
public class MineBexIMETest {
    private EditText edit;
    private View inputView;
    private BalloonContentView keyboard;

    @Before
    public void startInputView() {
        ShadowChoreographer.setPaused(true);
        // the field is in a focused activity window: the key events the IME sends reach it there
        org.robolectric.android.controller.ActivityController<android.app.Activity> window =
                Robolectric.buildActivity(android.app.Activity.class).setup();
        edit = new EditText(window.get());
        window.get().setContentView(edit);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        window.windowFocusChanged(true);
        edit.requestFocus();
        MineBexIME ime = Robolectric.buildService(MineBexIME.class).create().get();
        settle();
        EditorInfo info = new EditorInfo();
        InputConnection connection = edit.onCreateInputConnection(info);
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        method.startInput(connection, info);
        inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        ime.onStartInputView(info, false);
        settle();
        keyboard = find(inputView);
    }

    @Test
    public void showsTheKeysOfTheLayout() {
        List<String> labels = labels(keyboard.getContentGrid(), false);
        assertTrue(labels.toString(), labels.containsAll(java.util.Arrays.asList("ABC", "GHI", "MNO", "del", "space", "enter")));
    }

    @Test
    public void pinyinGivesCandidatesAndTheChosenOnesGoIntoTheField() {
        for (int key : new int[]{'6', '4', '4', '2', '6'}) { // n i h a o on the 9-key pad
            tap(key(keyboard.getContentGrid(), key));
        }
        List<String> candidates = labels(keyboard.getContentGrid(), true);
        assertTrue(candidates.toString(), candidates.contains("你"));
        assertEquals("", edit.getText().toString());

        // the bar shows its first page; a choice keeps the rest of the spell for the next one
        OverlayView first = shown(candidates);
        String chosen = label(first);
        tap(first);
        assertEquals("", edit.getText().toString());
        List<String> rest = labels(keyboard.getContentGrid(), true);
        assertTrue(rest.toString(), rest.contains("好"));
        OverlayView second = shown(rest);
        chosen += label(second);
        tap(second);
        assertEquals(chosen, edit.getText().toString());
    }

    @Test
    public void spaceEnterAndDeleteEditTheField() {
        tap(key(keyboard.getContentGrid(), -1071));
        tap(key(keyboard.getContentGrid(), -1071));
        assertEquals("  ", edit.getText().toString());
        tap(key(keyboard.getContentGrid(), -1007));
        assertEquals(" ", edit.getText().toString());
        tap(key(keyboard.getContentGrid(), -1001));
        assertEquals(" \n", edit.getText().toString());
    }

    /** The engine decodes on its own thread and answers on the main one; a frame draws the view. */
    private void settle() {
        Looper engine = ThreadPools.getHandlerThread(ThreadId.LOCAL_ENGINE_THREAD.id,
                ThreadId.LOCAL_ENGINE_THREAD.name, 0).getLooper();
        for (int i = 0; i < 2; i++) {
            shadowOf(engine).idle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (inputView != null) {
            int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
            inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
            inputView.draw(new Canvas(Bitmap.createBitmap(inputView.getWidth(), inputView.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
    }

    private void tap(OverlayView key) {
        assertNotNull("no such key", key);
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The first candidate on the bar's shown page (the next pages lie below it). */
    private OverlayView shown(List<String> candidates) {
        for (String text : candidates) {
            OverlayView key = find(keyboard.getContentGrid(), null, text, true);
            if (key.getTop() < cloud(keyboard.getContentGrid()).getBottom()) {
                return key;
            }
        }
        return null;
    }

    private static Grid cloud(Grid grid) {
        if (grid instanceof CloudDisplay) {
            return grid;
        }
        if (grid instanceof ViewContainer) {
            for (int i = 0; i < ((ViewContainer) grid).childCount; i++) {
                Grid found = cloud(((ViewContainer) grid).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static OverlayView key(Grid grid, int keyCode) {
        return find(grid, keyCode, null, false);
    }

    private static OverlayView find(Grid grid, Integer keyCode, String text, boolean inCandidates) {
        if (grid instanceof OverlayView && grid.isVisible() && inCandidates == underCandidates(grid)) {
            OverlayView key = (OverlayView) grid;
            KeyAction action = key.getDefaultAction();
            if (keyCode != null && action != null && action.keyCode == keyCode) {
                return key;
            }
            if (text != null && text.equals(label(key))) {
                return key;
            }
        }
        if (grid instanceof ViewContainer && grid.isVisible()) {
            ViewContainer container = (ViewContainer) grid;
            // the last child is on top, as the touch search goes
            for (int i = container.childCount - 1; i >= 0; i--) {
                OverlayView found = find(container.getChildAt(i), keyCode, text, inCandidates);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean underCandidates(Grid grid) {
        return grid.getTag() == 12;
    }

    /** What a key draws: the text of its drawables. */
    private static String label(OverlayView key) {
        for (int i = 0; i < key.getItemCount(); i++) {
            Object drawable = key.getItem(i).second;
            if (drawable instanceof com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable) {
                drawable = ((com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable) drawable).getDrawable();
            }
            if (drawable instanceof TextDrawable) {
                return String.valueOf(((TextDrawable) drawable).getText());
            }
        }
        return null;
    }

    static List<String> labels(Grid grid, boolean candidates) {
        List<String> out = new ArrayList<>();
        collect(grid, candidates, out);
        return out;
    }

    private static void collect(Grid grid, boolean candidates, List<String> out) {
        if (!grid.isVisible()) {
            return;
        }
        if (grid instanceof OverlayView && candidates == underCandidates(grid)) {
            String label = label((OverlayView) grid);
            if (label != null) {
                out.add(label);
            }
        }
        if (grid instanceof ViewContainer && (candidates || !(grid instanceof CloudDisplay))) {
            ViewContainer container = (ViewContainer) grid;
            for (int i = 0; i < container.childCount; i++) {
                collect(container.getChildAt(i), candidates, out);
            }
        }
    }

    private static BalloonContentView find(View view) {
        if (view instanceof BalloonContentView) {
            return (BalloonContentView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BalloonContentView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
