package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The popups opened by the keys and menu items of the keyboard, in a shown IME window. */
@RunWith(RobolectricTestRunner.class)
public class PopupKeysTest {
    private ImeHarness ime;
    private PopupManager popups;

    /** The IME on a field, in a shown window (popups open only there). */
    private void showIme() throws Exception {
        ime = new ImeHarness();
        ime.showWindow();
        popups = ime.popups();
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
        PopupWindow menuWindow = ime.latestPopup();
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
        assertTrue(ime.latestPopup().isShowing());
        assertFalse(menuWindow.isShowing());
    }

    /** Expression key (-1049, storage granted) opens the sticker panel; the phrases key (-20) replaces it. */
    @Test
    public void expressionKeyOpensTheStickerPanelAndThePhrasesKeyReplacesIt() throws Exception {
        showIme();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ime.dispatch(-1049, 0);
        assertEquals(20, popups.popupType);
        PopupWindow stickers = ime.latestPopup();
        assertTrue(stickers.isShowing());

        ime.dispatch(-20, 0);
        assertEquals(10, popups.popupType);
        assertFalse(stickers.isShowing());
        assertTrue(ime.latestPopup().isShowing());
    }

    /** Emoticon key (-1229 with data 4) opens the emoticon panel (popup 6). */
    @Test
    public void emoticonKeyOpensTheEmoticonPanel() throws Exception {
        showIme();
        ime.dispatch(-1229, 4);
        assertEquals(6, popups.popupType);
        assertTrue(ime.latestPopup().isShowing());
    }

    /** Height key (-7) shows the height adjust popup. */
    @Test
    public void heightKeyShowsTheHeightAdjustPopup() throws Exception {
        showIme();
        ime.dispatch(-7, 0);
        PopupWindow height = ime.latestPopup();
        assertTrue(height.isShowing());
        assertNotNull(height.getContentView().findViewById(com.valsaro.inputx.R.id.height_adjust_content_re));
    }
}
