package com.valsaro.inputmethod;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.valsaro.inputmethod.input.view.display.impl.CloudDisplay;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * MineBexIME as the framework runs it: the service is created, an EditText's connection is bound
 * and started through the IME's own InputMethod interface (bindInput/startInput), its input view is
 * created and started, and keys are pressed by touching the keyboard view.
 */
public final class ImeHarness {
    public final ActivityController<Activity> window;
    public final EditText edit;
    public final MineBexIME ime;
    public View inputView;
    public BalloonContentView keyboard;
    public EditorInfo info;
    private final InputMethod method;

    /** The IME on a plain text field. */
    public ImeHarness() {
        this(0);
    }

    /** The IME on a field of the given input type (0: the EditText's own). */
    public ImeHarness(int inputType) {
        ShadowChoreographer.setPaused(true);
        // the field is in a focused activity window: the key events the IME sends reach it there
        window = Robolectric.buildActivity(Activity.class).setup();
        edit = new EditText(window.get());
        if (inputType != 0) {
            edit.setInputType(inputType);
        }
        window.get().setContentView(edit);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        window.windowFocusChanged(true);
        edit.requestFocus();
        ime = Robolectric.buildService(MineBexIME.class).create().get();
        settle();
        info = new EditorInfo();
        InputConnection connection = edit.onCreateInputConnection(info);
        method = (InputMethod) ime.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        method.startInput(connection, info);
        inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        ime.onStartInputView(info, false);
        settle();
        keyboard = find(inputView);
    }

    /**
     * The engine decodes on its own thread and other data loads on the app's worker threads; they
     * answer on the main one; a frame draws the view.
     */
    public void settle() {
        // layouts are parsed on the app's task pool (TaskRunner) and handed to the main thread
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.getBoundedExecutor();
        int quiet = 0;
        for (int i = 0; i < 40 && quiet < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (inputView != null) {
            int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
            inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
            if (inputView.getWidth() > 0 && inputView.getHeight() > 0) {
                inputView.draw(new Canvas(Bitmap.createBitmap(inputView.getWidth(), inputView.getHeight(),
                        Bitmap.Config.ARGB_8888)));
            }
        }
    }

    public Grid grid() {
        return keyboard.getContentGrid();
    }

    public String text() {
        return edit.getText().toString();
    }

    /** Touches the key with this code on the shown keyboard (a new layout may take one more settle to show). */
    public void press(int keyCode) {
        for (int i = 0; i < 3 && key(grid(), keyCode) == null; i++) {
            settle();
        }
        tap(key(grid(), keyCode));
    }

    public void tap(OverlayView key) {
        assertNotNull("no such key", key);
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The first candidate on the bar's shown page (the next pages lie below it). */
    public OverlayView shown(List<String> candidates) {
        for (String text : candidates) {
            OverlayView key = find(grid(), null, text, true);
            if (key.getTop() < cloud(grid()).getBottom()) {
                return key;
            }
        }
        return null;
    }

    public List<String> keys() {
        return labels(grid(), false);
    }

    public List<String> candidates() {
        return labels(grid(), true);
    }

    /** The codes of the keys shown (not the candidates). */
    public List<Integer> codes() {
        List<Integer> out = new ArrayList<>();
        codes(grid(), out);
        return out;
    }

    private static void codes(Grid grid, List<Integer> out) {
        if (!grid.isVisible()) {
            return;
        }
        if (grid instanceof OverlayView && !underCandidates(grid)) {
            KeyAction action = ((OverlayView) grid).getDefaultAction();
            if (action != null) {
                out.add(action.keyCode);
            }
        }
        if (grid instanceof ViewContainer && !(grid instanceof CloudDisplay)) {
            ViewContainer container = (ViewContainer) grid;
            for (int i = 0; i < container.childCount; i++) {
                codes(container.getChildAt(i), out);
            }
        }
    }

    /** The candidate bar in this grid. */
    public static CloudDisplay cloud(Grid grid) {
        if (grid instanceof CloudDisplay) {
            return (CloudDisplay) grid;
        }
        if (grid instanceof ViewContainer) {
            for (int i = 0; i < ((ViewContainer) grid).childCount; i++) {
                CloudDisplay found = cloud(((ViewContainer) grid).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static OverlayView key(Grid grid, int keyCode) {
        return find(grid, keyCode, null, false);
    }

    public static OverlayView find(Grid grid, Integer keyCode, String text, boolean inCandidates) {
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
    public static String label(OverlayView key) {
        for (int i = 0; i < key.getItemCount(); i++) {
            Object drawable = key.getItem(i).second;
            if (drawable instanceof KeyForegroundDrawable && ((KeyForegroundDrawable) drawable).getDrawable() != null) {
                drawable = ((KeyForegroundDrawable) drawable).getDrawable();
            }
            if (drawable instanceof TextDrawable) {
                return String.valueOf(((TextDrawable) drawable).getText());
            }
        }
        return null;
    }

    public static List<String> labels(Grid grid, boolean candidates) {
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

    /** The IME's controller (ImeManager), as MineBexIME holds it. */
    public com.valsaro.inputmethod.input.ime.ImeManager manager() {
        return org.robolectric.util.ReflectionHelpers.getField(ime, "inputController");
    }

    /**
     * Sends a key code through the IME's key dispatcher, as a menu item of the keyboard (switch menu,
     * edit menu) does.
     */
    public void dispatch(int keyCode) {
        dispatch(keyCode, 0);
    }

    /** A key code with its data, as a layout key or menu item sends it. */
    public void dispatch(int keyCode, int data) {
        com.valsaro.inputmethod.input.key.InputDispatcher dispatcher =
                org.robolectric.util.ReflectionHelpers.getField(manager(), "inputProcessor");
        KeyAction action = KeyAction.obtain(3, keyCode, data, null);
        dispatcher.dispatchKeyAction(action);
        action.recycle();
        settle();
    }

    /** The field restarts its input (as after a rotation): a fresh connection and EditorInfo. */
    public void restartInput() {
        info = new EditorInfo();
        InputConnection connection = edit.onCreateInputConnection(info);
        method.restartInput(connection, info);
        ime.onStartInputView(info, true);
        settle();
    }

    /**
     * Shows the IME window as the framework does after attachToken: Robolectric's attachToken fails
     * (WindowContext), so the token is given to the soft input window directly. Popups open only in a
     * shown window.
     */
    public void showWindow() throws Exception {
        java.lang.reflect.Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new android.os.Binder());
        ime.showWindow(true);
        settle();
    }

    /** The input view's popup manager. */
    public com.valsaro.inputmethod.input.view.balloon.PopupManager popups() {
        com.valsaro.inputmethod.input.view.balloon.InputViewController controller =
                org.robolectric.util.ReflectionHelpers.getField(manager(), "inputViewController");
        return controller.popupManager;
    }

    /** The popup window shown last. */
    public android.widget.PopupWindow latestPopup() {
        return shadowOf(ime.getApplication()).getLatestPopupWindow();
    }
}
