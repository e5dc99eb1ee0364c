package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.speech.SpeechRecognizerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The IME's popups (PopupManager) opened by their keys and menus, on an input view in a shown IME
 * window.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {
    private ImeHarness ime;
    private PopupManager popups;

    /** The IME on a field, in a shown window (popups open only there). */
    private void showIme() throws Exception {
        ime = new ImeHarness();
        ime.showWindow();
        popups = ime.popups();
    }

    /** Logo key: the logo menu, all eight items laid out in its window; its second item opens the keyboard menu, which replaces it. */
    @Test
    public void logoKeyOpensTheMenuAndAMenuItemSwitchesToItsPopup() throws Exception {
        showIme();
        assertTrue(ime.ime.isInputViewShown());
        ime.settle();
        ime.press(-2);
        assertEquals(1, popups.popupType);
        assertTrue(popups.isEnabled());
        PopupWindow menuWindow = Shadows.shadowOf(ime.ime.getApplication()).getLatestPopupWindow();
        View content = menuWindow.getContentView().getRootView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(menuWindow.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView menu = find(content, RecyclerView.class);
        assertEquals(8, menu.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            assertNotNull("item " + i, menu.findViewHolderForAdapterPosition(i));
        }

        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        ime.settle();
        assertEquals(2, popups.popupType);
        assertTrue(popups.isEnabled());
        assertFalse(menuWindow.isShowing());
    }

    /**
     * Mic key: the speech panel opens (the speech stand-in starts listening; releasing the key
     * stops it, the panel stays); a tap on the panel ends it.
     */
    @Test
    public void micKeyOpensTheSpeechPanelAndATapOnItClosesIt() throws Exception {
        showIme();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ime.press(-1360);
        assertEquals(18, popups.popupType);
        assertTrue(popups.isEnabled());
        PopupWindow speech = Shadows.shadowOf(ime.ime.getApplication()).getLatestPopupWindow();
        SpeechRecognizerView panel = find(speech.getContentView(), SpeechRecognizerView.class);
        panel.getChildAt(0).performClick();
        ime.settle();
        assertEquals(0, popups.popupType);
        assertFalse(speech.isShowing());
        assertEquals("", ime.text());
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
