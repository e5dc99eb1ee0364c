package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.key.InputDispatcher;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/** The popups opened by the keys and menu items of the keyboard, in a shown IME window. */
@RunWith(RobolectricTestRunner.class)
public class PopupKeysTest {
    private ImeHarness ime;
    private PopupManager popups;

    /** As PopupManagerTest: the soft input window gets its token directly (Robolectric's attachToken fails). */
    private void showIme() throws Exception {
        ime = new ImeHarness();
        Method setToken = ime.ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.ime.getWindow(), new Binder());
        ime.ime.showWindow(true);
        ime.settle();
        InputViewController controller = ReflectionHelpers.getField(ime.manager(), "inputViewController");
        popups = controller.popupManager;
    }

    /** A key code with its data, through the IME's key dispatcher (as a layout key or menu item sends it). */
    private void send(int keyCode, int data) {
        InputDispatcher dispatcher = ReflectionHelpers.getField(ime.manager(), "inputProcessor");
        KeyAction action = KeyAction.obtain(3, keyCode, data, null);
        dispatcher.dispatchKeyAction(action);
        action.recycle();
        ime.settle();
    }

    private PopupWindow latest() {
        return Shadows.shadowOf(ime.ime.getApplication()).getLatestPopupWindow();
    }

    /** The input view is as tall as the scaled layout: the bottom row (sym .. enter) lies inside it. */
    @Test
    public void inputViewHoldsTheBottomRow() {
        ImeHarness ime = new ImeHarness();
        OverlayView enter = ImeHarness.find(ime.grid(), null, "enter", false);
        assertNotNull(enter);
        assertTrue(enter.getBottom() + " > " + ime.inputView.getHeight(),
                enter.getBottom() <= ime.inputView.getHeight());
        assertEquals(ime.grid().getBottom(), ime.inputView.getHeight());
    }

    /** All eight items of the logo menu are laid out; the phrases item opens the phrase panel in its place. */
    @Test
    public void logoMenuLaysOutAllItemsAndThePhraseItemOpensThePhrases() throws Exception {
        showIme();
        ime.press(-2);
        PopupWindow menuWindow = latest();
        View content = menuWindow.getContentView().getRootView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(menuWindow.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView menu = PopupManagerTest.find(content, RecyclerView.class);
        for (int i = 0; i < 8; i++) {
            assertNotNull("item " + i, menu.findViewHolderForAdapterPosition(i));
        }

        menu.findViewHolderForAdapterPosition(2).itemView.performClick(); // 常用语, -20
        ime.settle();
        assertEquals(10, popups.popupType);
        assertTrue(latest().isShowing());
        assertFalse(menuWindow.isShowing());
    }

    /** Expression key (-1049, storage granted) opens the sticker panel; the phrases key (-20) replaces it. */
    @Test
    public void expressionKeyOpensTheStickerPanelAndThePhrasesKeyReplacesIt() throws Exception {
        showIme();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        send(-1049, 0);
        assertEquals(20, popups.popupType);
        PopupWindow stickers = latest();
        assertTrue(stickers.isShowing());

        send(-20, 0);
        assertEquals(10, popups.popupType);
        assertFalse(stickers.isShowing());
        assertTrue(latest().isShowing());
    }

    /** Emoticon key (-1229 with data 4) opens the emoticon panel (popup 6). */
    @Test
    public void emoticonKeyOpensTheEmoticonPanel() throws Exception {
        showIme();
        send(-1229, 4);
        assertEquals(6, popups.popupType);
        assertTrue(latest().isShowing());
    }

    /** Height key (-7) shows the height adjust popup. */
    @Test
    public void heightKeyShowsTheHeightAdjustPopup() throws Exception {
        showIme();
        send(-7, 0);
        PopupWindow height = latest();
        assertTrue(height.isShowing());
        assertNotNull(height.getContentView().findViewById(com.valsaro.inputx.R.id.height_adjust_content_re));
    }
}
