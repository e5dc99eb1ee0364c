package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.key.InputDispatcher;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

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

    /** Height key (-7) shows the height adjust popup. */
    @Test
    public void heightKeyShowsTheHeightAdjustPopup() throws Exception {
        showIme();
        ime.dispatch(-7, 0);
        PopupWindow height = ime.latestPopup();
        assertTrue(height.isShowing());
        assertNotNull(height.getContentView().findViewById(com.valsaro.inputx.R.id.height_adjust_content_re));
    }

    /** The settings the key handler reads and writes. */
    private UserSettings settings() {
        InputDispatcher dispatcher = ReflectionHelpers.getField(ime.manager(), "inputProcessor");
        return dispatcher.suggestionHandler.settings;
    }

    /** The texts of a menu's items, laid out in its window. */
    private static List<String> items(PopupWindow window) {
        View content = window.getContentView().getRootView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView menu = PopupManagerTest.find(content, RecyclerView.class);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            out.add(((TextView) menu.getChildAt(i).findViewById(R.id.tv_text)).getText().toString());
        }
        return out;
    }

    /** Keyboard key (-19): the keyboard menu lists the layouts; picking one switches the keyboard to it. */
    @Test
    public void keyboardKeyListsTheLayoutsAndAPickedOneIsShown() throws Exception {
        showIme();
        ime.dispatch(-19, 0);
        assertEquals(2, popups.popupType);
        PopupWindow window = ime.latestPopup();
        List<String> layouts = items(window);
        assertFalse(ime.keys().toString(), ime.keys().contains("q"));
        assertTrue(layouts.toString(), layouts.contains("拼音9键") && layouts.contains("拼音26键"));

        RecyclerView menu = PopupManagerTest.find(window.getContentView(), RecyclerView.class);
        menu.getChildAt(layouts.indexOf("拼音26键")).performClick();
        ime.settle();
        assertFalse(window.isShowing());
        assertTrue(ime.keys().toString(), ime.keys().contains("q"));
    }

    /** Blessings key (-59): the blessings panel shows its title and waits for the list; its back button closes it. */
    @Test
    public void blessingsKeyShowsTheBlessingsPanelAndItsBackButtonClosesIt() throws Exception {
        showIme();
        ime.dispatch(-59, 0);
        assertEquals(14, popups.popupType);
        PopupWindow window = ime.latestPopup();
        assertTrue(window.isShowing());
        View panel = window.getContentView();
        TextView title = PopupManagerTest.find(panel, TextView.class);
        assertEquals(ime.ime.getString(R.string.custom_blessing), title.getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.userphrase_detail_waitview).getVisibility());

        ((android.view.ViewGroup) title.getParent()).getChildAt(0).performClick();
        ime.settle();
        assertEquals(0, popups.popupType);
        assertFalse(window.isShowing());
    }

    /**
     * Font size key (-31): the candidate size dialog opens on the saved size; moving the slider off
     * it unchecks "default size" and, on release, stores the new size.
     */
    @Test
    public void fontSizeKeyShowsTheSizeDialogAndTheSliderStoresTheSize() throws Exception {
        showIme();
        ime.dispatch(-31, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SeekBar bar = dialog.findViewById(R.id.candidate_font_size_preview_seekbar);
        CheckBox standard = dialog.findViewById(R.id.candidate_font_size_preview_checkbox);
        String[] sizes = ime.ime.getResources().getStringArray(R.array.candidate_text_size_entry_values);
        assertEquals(String.valueOf(settings().candidateTextSizeRatio), sizes[bar.getProgress()]);

        int next = bar.getProgress() == sizes.length - 1 ? 0 : bar.getProgress() + 1;
        bar.setProgress(next);
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStopTrackingTouch(bar);
        assertFalse(standard.isChecked());
        assertEquals(sizes[next], String.valueOf(settings().candidateTextSizeRatio));
    }

    /** Font size key (-31): a size let go of, then the opening size again in the same dialog: the opening size is stored. */
    @Test
    public void fontSizeDraggedBackToTheOpeningSizeIsStored() throws Exception {
        showIme();
        int opening = settings().candidateTextSizeRatio;
        ime.dispatch(-31, 0);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.candidate_font_size_preview_seekbar);
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        int first = bar.getProgress();
        bar.setProgress(first == 0 ? 1 : 0);
        listener.onStopTrackingTouch(bar);
        bar.setProgress(first);
        listener.onStopTrackingTouch(bar);
        assertEquals(opening, settings().candidateTextSizeRatio);
    }

    /**
     * Alpha key (-36): with no alpha saved for the theme the dialog starts at the theme's own alpha
     * (slider = 255 - alpha); moving the slider stores the theme's new alpha.
     */
    @Test
    public void alphaKeyStartsAtTheThemeAlphaAndTheSliderStoresIt() throws Exception {
        showIme();
        UserSettings settings = settings();
        settings.putThemeAlpha(settings.themeId, -1);
        ime.dispatch(-36, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SeekBar bar = dialog.findViewById(R.id.setting_keyboard_alpha_seekbar);
        com.valsaro.inputmethod.input.controller.InputPanelController panel =
                ReflectionHelpers.getField(ime.manager(), "panelController");
        int themeAlpha = panel.serviceHost.getCandidateService().getModel().alpha;
        assertEquals(255 - themeAlpha, bar.getProgress());

        bar.setProgress(55);
        assertEquals(200, settings.getThemeAlpha(settings.themeId));
    }

    /**
     * Phrase guide (popup 21): on the first start, once the privacy notice is answered, the guide
     * shows; its button closes it and opens the phrase panel.
     */
    @Test
    public void phraseGuideShowsOnFirstStartAndItsButtonOpensThePhrases() throws Exception {
        showIme();
        // the update check (same event) already ran today: its result would close every popup
        Object alerts = ReflectionHelpers.getField(ime.manager(), "inputController");
        com.valsaro.inputmethod.service.ipc.InnerPreferences prefs =
                ((com.valsaro.inputmethod.service.core.AppComponents) ReflectionHelpers.getField(alerts, "state")).preferences;
        prefs.setLastCheckNewVersionTime(System.currentTimeMillis());
        prefs.setLastCheckNewVersionCode(com.valsaro.common.util.device.AppInfoUtils.getOwnVersionCode(ime.ime));
        // the privacy notice's answer, as EventBus hands it to this IME's alert manager (the
        // default bus also holds the managers of earlier tests in this JVM)
        ((com.valsaro.inputmethod.input.alert.DefaultAlertManager) alerts)
                .onEventMainThread(new com.valsaro.privacy.holder.PrivacyHolder());
        ime.settle();
        assertEquals(21, popups.popupType);
        PopupWindow guide = ime.latestPopup();
        assertTrue(guide.isShowing());
        TextView go = guide.getContentView().findViewById(R.id.tvConfirm);
        assertEquals("去看看", go.getText().toString());
        assertEquals(1, settings().userPhraseSettingGuideShow);

        go.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ime.settle();
        assertFalse(guide.isShowing());
        assertEquals(10, popups.popupType);
        assertTrue(ime.latestPopup().isShowing());
    }
}
