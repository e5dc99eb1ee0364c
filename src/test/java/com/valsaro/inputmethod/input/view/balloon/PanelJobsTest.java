package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.CloudDisplay;
import com.valsaro.inputmethod.input.view.display.emoticon.grid.EmoticonPanel;
import com.valsaro.inputmethod.input.view.display.expression.ExpressionView;
import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseEditActivity;
import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseMenuView;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The panels the keys open do their job: pages/categories switch, a picked item reaches the field. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    private ImeHarness ime;
    private PopupManager popups;

    private void showIme() throws Exception {
        showIme("com.example.notes");
    }

    private void showIme(String app) throws Exception {
        ime = new ImeHarness();
        // the framework (InputMethodManager) puts the field's package into the EditorInfo; the harness's has none
        ime.info.packageName = app;
        ime.showWindow();
        popups = ime.popups();
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The texts of the cells the emoticon grid shows. */
    private static List<String> cells(View grid) {
        List<String> out = new ArrayList<>();
        for (Object item : (List<?>) ReflectionHelpers.getField(grid, "grids")) {
            out.add(ReflectionHelpers.getField(ReflectionHelpers.getField(item, "item"), "text"));
        }
        return out;
    }

    /** Touches the grid in the middle of its cell with this text. */
    private void tapCell(View grid, String text) {
        for (Object item : (List<?>) ReflectionHelpers.getField(grid, "grids")) {
            Object cell = ReflectionHelpers.getField(item, "item");
            if (text.equals(ReflectionHelpers.getField(cell, "text"))) {
                float x = ((int) ReflectionHelpers.getField(cell, "left") + (int) ReflectionHelpers.getField(cell, "right")) / 2f;
                float y = ((int) ReflectionHelpers.getField(cell, "top") + (int) ReflectionHelpers.getField(cell, "bottom")) / 2f;
                long t = SystemClock.uptimeMillis();
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                ime.settle();
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /**
     * Kaomoji panel (-1229 with data 4, popup 6): another group tab shows other kaomoji; a tapped
     * one goes into the field.
     */
    @Test
    public void kaomojiPanelSwitchesGroupsAndCommitsThePickedOne() throws Exception {
        showIme();
        ime.dispatch(-1229, 4);
        assertEquals(6, popups.popupType);
        PopupWindow window = ime.latestPopup();
        assertTrue(window.isShowing());
        EmoticonPanel panel = PopupManagerTest.find(window.getContentView(), EmoticonPanel.class);
        layout(panel, window.getWidth(), window.getHeight());
        LinearLayout tabs = ReflectionHelpers.getField(panel, "tabStrip");
        View grid = ReflectionHelpers.getField(panel, "grid");
        List<String> first = cells(grid);

        tabs.getChildAt(1).performClick();
        ime.settle();
        layout(panel, window.getWidth(), window.getHeight());
        List<String> second = cells(grid);
        assertTrue(second.size() > 0);
        for (String text : second) {
            assertTrue(text, !first.contains(text));
        }

        tapCell(grid, second.get(0));
        assertEquals(second.get(0), ime.text());
    }

    /**
     * Candidate panel: with a spell on 26 keys, the bar's key -1011 opens the panel; it lists the
     * candidates the bar shows (and more) beside its symbol column, and a picked one goes into the field.
     */
    @Test
    public void candidatePanelListsTheCandidatesAndCommitsThePickedOne() throws Exception {
        showIme();
        ime.dispatch(-1324); // switch menu: pinyin 26 keys
        ime.press('x');
        ime.press('i');
        ime.press('n');
        CloudDisplay bar = ImeHarness.cloud(ime.grid());
        List<String> onBar = ImeHarness.labels(bar, true);

        ime.press(-1011);
        // the panel's list, under the bar
        CloudDisplay panel = ImeHarness.cloud(ime.grid());
        assertTrue(panel.getTop() >= bar.getBottom());
        List<String> listed = ImeHarness.labels(panel, true);
        // beside it, the symbol column (CandidateListContainer)
        assertTrue(ImeHarness.labels(ime.grid(), false).contains("，"));
        assertEquals(onBar, listed.subList(0, onBar.size()));
        ime.tap(ImeHarness.find(panel, null, listed.get(1), true));
        assertEquals(listed.get(1), ime.text());
    }

    /** Opens the expression panel (-1049, storage granted) and returns its view, laid out. */
    private ExpressionView expressionPanel() {
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ime.dispatch(-1049, 0);
        assertEquals(20, popups.popupType);
        PopupWindow window = ime.latestPopup();
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        return PopupManagerTest.find(window.getContentView(), ExpressionView.class);
    }

    /** The list of a page of the expression panel (EmojiPanel / ExpressionPanel), laid out. */
    private static RecyclerView list(Object page) {
        layout((View) ReflectionHelpers.getField(page, "view"), 320, 120);
        return ReflectionHelpers.getField(page, "recyclerView");
    }

    private void pick(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.emoji_image).performClick();
        ime.settle();
    }

    /**
     * Expression panel, emoji tab: it opens on the first group's page (the recent page before it is
     * empty); a picked emoji goes into the field and the recent page then shows it.
     */
    @Test
    public void emojiTabCommitsThePickedEmojiAndTheRecentPageShowsIt() throws Exception {
        showIme();
        ExpressionView panel = expressionPanel();
        ViewPager pager = ReflectionHelpers.getField(panel, "emojiPager");
        List<?> pages = ReflectionHelpers.getField(pager.getAdapter(), "pages");
        assertEquals(1, pager.getCurrentItem());
        RecyclerView people = list(pages.get(1));
        assertEquals(16, people.getAdapter().getItemCount());
        assertEquals(0, list(pages.get(0)).getAdapter().getItemCount());

        pick(people, 0);
        assertEquals("\uD83D\uDE00", ime.text());

        pager.setCurrentItem(0);
        ime.settle();
        RecyclerView recent = list(pages.get(0));
        assertEquals(1, recent.getAdapter().getItemCount());
        pick(recent, 0);
        assertEquals("\uD83D\uDE00\uD83D\uDE00", ime.text());
    }

    /**
     * Expression panel, package tab: the pack bundled in the assets is installed and shown (the
     * recent page first, then the pack's page with its four stickers); a picked sticker is
     * committed as its text (the pack's layout gives commit type 3).
     */
    @Test
    public void stickerTabShowsTheBundledPackAndCommitsThePickedSticker() throws Exception {
        showIme();
        ExpressionView panel = expressionPanel();
        panel.findViewById(R.id.exp_package).performClick();
        ime.settle();
        ViewPager pager = ReflectionHelpers.getField(panel, "expressionPager");
        List<?> pages = ReflectionHelpers.getField(pager.getAdapter(), "pages");
        assertEquals(2, pages.size());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("90f61d3d-a7e7-426a-b767-e5c9f5260278", ReflectionHelpers.getField(pages.get(1), "category"));
        RecyclerView pack = list(pages.get(1));
        assertEquals(4, pack.getChildCount());

        pick(pack, 1);
        assertEquals("[大笑]", ime.text());
    }

    /**
     * Phrase panel (-20): a phrase added through the phrase editor (stored by the main service)
     * is listed in its group; tapping it puts it into the field.
     */
    @Test
    public void phrasePanelCommitsAStoredPhrase() throws Exception {
        showIme();
        // as the panel's "add" entry starts the editor
        Intent add = new Intent(ime.ime, UserPhraseEditActivity.class);
        add.putExtra("edit_start_up_from", 1);
        add.putExtra("current_content_group_index", 0);
        add.putExtra("edit_content_key", "");
        Activity editor = Robolectric.buildActivity(UserPhraseEditActivity.class, add).setup().get();
        ime.settle();
        ((EditText) editor.findViewById(R.id.userphrase_edittext_id)).setText("明天见");
        editor.findViewById(R.id.userphrase_edit_save_btn_id).performClick();
        ime.settle();

        ime.dispatch(-20, 0);
        assertEquals(10, popups.popupType);
        PopupWindow window = ime.latestPopup();
        View content = window.getContentView();
        // the first showing starts on the clipboard (intro step); the phrases title switches over
        content.findViewById(R.id.user_phrase_title).performClick();
        layout(content.getRootView(), 320, window.getHeight());
        UserPhraseMenuView menu = PopupManagerTest.find(content, UserPhraseMenuView.class);
        ViewPager pager = ReflectionHelpers.getField(menu, "viewPager");
        View page = pager.getChildAt(0);
        layout(page, 320, 120);
        TextView phrase = null;
        ExpandableListView rows = page.findViewById(R.id.user_phrase_expand_list_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.group_content_tv);
            if (text != null && "明天见".contentEquals(text.getText())) {
                phrase = text;
            }
        }
        assertNotNull(phrase);

        phrase.performClick();
        ime.settle();
        assertEquals("明天见", ime.text());
    }

    /**
     * Clipboard key (-101, popup 16): the panel lists the copied texts under its title with the
     * count; a tapped record goes into the field.
     */
    @Test
    public void clipboardKeyListsTheCopiedTextsAndCommitsThePickedOne() throws Exception {
        showIme();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                ime.ime.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "第一条"));
        ime.settle();
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "second copy"));
        ime.settle();

        ime.dispatch(-101, 0);
        assertEquals(16, popups.popupType);
        PopupWindow window = ime.latestPopup();
        assertTrue(window.isShowing());
        View content = window.getContentView();
        layout(content.getRootView(), 320, 600);
        assertTrue(((TextView) content.findViewById(R.id.clipboard_title)).getText().toString().endsWith("(2/100)"));
        android.widget.ListView list = content.findViewById(R.id.clipboard_menu_listview);
        List<String> shown = new ArrayList<>();
        int picked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.item_clipboard_text)).getText().toString());
            if ("第一条".equals(shown.get(i))) {
                picked = i;
            }
        }
        assertTrue(shown.toString(), shown.contains("second copy") && picked >= 0);

        list.performItemClick(list.getAdapter().getView(picked, null, list), picked, picked);
        ime.settle();
        assertEquals("第一条", ime.text());
    }

    /** Copies a text as the user does; the IME hears of it through the clipboard. */
    private void copy(String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                ime.ime.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
        ime.settle();
    }

    /**
     * WeChat, a copied text offered on the candidate bar: picking it opens the paste menu (popup
     * 19) instead of committing; "Paste" puts the text into the field and closes the menu.
     */
    @Test
    public void weChatCopiedTextCandidateOpensThePasteMenuAndPastePutsItIn() throws Exception {
        showIme("com.tencent.mm");
        copy("第一条");
        assertEquals("[第一条]", ime.candidates().toString());

        ime.tap(ime.shown(ime.candidates()));
        assertEquals(19, popups.popupType);
        PopupWindow menu = ime.latestPopup();
        assertTrue(menu.isShowing());
        assertEquals("", ime.text());

        menu.getContentView().findViewById(R.id.normal_parse).performClick();
        ime.settle();
        assertEquals("第一条", ime.text());
        assertEquals(0, popups.popupType);
        assertTrue(!menu.isShowing());
    }

    /**
     * WeChat, a record picked in the clipboard panel (-101) opens the paste menu; "Paste with sign"
     * puts the text in with the next of the signs (the defaults seeded on first use) below it.
     */
    @Test
    public void weChatClipboardPickOpensThePasteMenuAndPasteWithSignAddsTheNextSign() throws Exception {
        showIme("com.tencent.mm");
        copy("second copy");
        ime.dispatch(-101, 0);
        assertEquals(16, popups.popupType);
        View content = ime.latestPopup().getContentView();
        layout(content.getRootView(), 320, 600);
        android.widget.ListView list = content.findViewById(R.id.clipboard_menu_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ime.settle();
        assertEquals(19, popups.popupType);
        assertEquals("", ime.text());

        ime.latestPopup().getContentView().findViewById(R.id.moment_input).performClick();
        ime.settle();
        String[] signs = ime.ime.getResources().getStringArray(R.array.default_sign_for_paste);
        assertEquals("second copy\n" + signs[1], ime.text());
        assertEquals(0, popups.popupType);
    }
}
