package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.key.InputDispatcher;
import com.valsaro.inputmethod.input.view.display.emoticon.grid.EmoticonPanel;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The panels the keys open do their job: pages/categories switch, a picked item reaches the field. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    private ImeHarness ime;
    private PopupManager popups;

    private void showIme() throws Exception {
        ime = new ImeHarness();
        Method setToken = ime.ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.ime.getWindow(), new Binder());
        ime.ime.showWindow(true);
        // the framework (InputMethodManager) puts the field's package into the EditorInfo; the harness's has none
        ime.info.packageName = "com.example.notes";
        ime.settle();
        InputViewController controller = ReflectionHelpers.getField(ime.manager(), "inputViewController");
        popups = controller.popupManager;
    }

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
        send(-1229, 4);
        assertEquals(6, popups.popupType);
        PopupWindow window = latest();
        EmoticonPanel panel = PopupManagerTest.find(window.getContentView(), EmoticonPanel.class);
        layout(panel, window.getWidth(), window.getHeight());
        LinearLayout tabs = ReflectionHelpers.getField(panel, "tabStrip");
        View grid = ReflectionHelpers.getField(panel, "grid");
        List<String> first = cells(grid);
        System.out.println("EMO first " + first + " tabs " + tabs.getChildCount());

        tabs.getChildAt(1).performClick();
        ime.settle();
        layout(panel, window.getWidth(), window.getHeight());
        List<String> second = cells(grid);
        System.out.println("EMO second " + second);
        assertTrue(second.size() > 0);
        for (String text : second) {
            assertTrue(text, !first.contains(text));
        }

        tapCell(grid, second.get(0));
        System.out.println("EMO text [" + ime.text() + "] popup " + popups.popupType);
        assertEquals(second.get(0), ime.text());
    }

    @Test
    public void explore() throws Exception {
        showIme();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        send(-1049, 0);
        assertEquals(20, popups.popupType);
        PopupWindow window = latest();
        com.valsaro.inputmethod.input.view.display.expression.ExpressionView view =
                PopupManagerTest.find(window.getContentView(), com.valsaro.inputmethod.input.view.display.expression.ExpressionView.class);
        System.out.println("EXP window " + window.getWidth() + "x" + window.getHeight() + " type " + ReflectionHelpers.getField(view, "expressionType"));
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        ime.settle();
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        for (String f : new String[]{"emojiPager", "emoticonPager", "expressionPager"}) {
            android.support.v4.view.ViewPager pager = ReflectionHelpers.getField(view, f);
            System.out.println("EXP " + f + " vis " + pager.getVisibility() + " count " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " children " + pager.getChildCount());
        }
        System.out.println("EXP states " + ReflectionHelpers.getField(view, "emojiLoadState") + " " + ReflectionHelpers.getField(view, "emoticonLoadState") + " " + ReflectionHelpers.getField(view, "expressionLoadState"));
        android.support.v4.view.ViewPager emojiPager = ReflectionHelpers.getField(view, "emojiPager");
        List<?> pages = ReflectionHelpers.getField(emojiPager.getAdapter(), "pages");
        for (Object page : pages) {
            android.support.v7.widget.RecyclerView list = ReflectionHelpers.getField(page, "recyclerView");
            System.out.println("EXP page " + ReflectionHelpers.getField(page, "category") + " items " + list.getAdapter().getItemCount() + " children " + list.getChildCount() + " h " + list.getHeight());
        }
        android.support.v7.widget.RecyclerView list = ReflectionHelpers.getField(pages.get(1), "recyclerView");
        layout((View) ReflectionHelpers.getField(pages.get(1), "view"), 320, 120);
        System.out.println("EXP children " + list.getChildCount());
        List<?> emojis = ReflectionHelpers.getField(list.getAdapter(), "emojis");
        Object e0 = emojis.get(0);
        System.out.println("EXP e0 text " + ReflectionHelpers.getField(e0, "text") + " uni " + ReflectionHelpers.getField(e0, "unicode") + " emoji " + ReflectionHelpers.getField(e0, "emoji") + " src " + ReflectionHelpers.getField(e0, "src"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.valsaro.inputx.R.id.emoji_image).performClick();
        ime.settle();
        System.out.println("EXP text [" + ime.text() + "] toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " popup " + popups.popupType);
        emojiPager.setCurrentItem(0);
        ime.settle();
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        for (Object page : pages) {
            android.support.v7.widget.RecyclerView l = ReflectionHelpers.getField(page, "recyclerView");
            layout((View) ReflectionHelpers.getField(page, "view"), 320, 120);
            System.out.println("EXP page " + ReflectionHelpers.getField(page, "category") + " items " + l.getAdapter().getItemCount() + " children " + l.getChildCount() + " h " + l.getHeight());
        }
        view.findViewById(com.valsaro.inputx.R.id.exp_package).performClick();
        ime.settle();
        System.out.println("EXP type " + ReflectionHelpers.getField(view, "expressionType") + " state " + ReflectionHelpers.getField(view, "expressionLoadState"));
        android.support.v4.view.ViewPager expPager = ReflectionHelpers.getField(view, "expressionPager");
        List<?> epages = ReflectionHelpers.getField(expPager.getAdapter(), "pages");
        System.out.println("EXP exp pages " + epages + " cur " + expPager.getCurrentItem());
        if (epages != null) for (Object page : epages) {
            layout((View) ReflectionHelpers.getField(page, "view"), 320, 120);
            ime.settle();
            layout((View) ReflectionHelpers.getField(page, "view"), 320, 120);
            android.support.v7.widget.RecyclerView l = ReflectionHelpers.getField(page, "recyclerView");
            List<?> exps = ReflectionHelpers.getField(l.getAdapter(), "expressions");
            System.out.println("EXP epage " + ReflectionHelpers.getField(page, "category") + " children " + l.getChildCount());
            if (exps != null) for (Object e : exps) System.out.println("EXP   exp text=" + ReflectionHelpers.getField(e, "text") + " abs=" + ReflectionHelpers.getField(e, "absPath") + " type=" + ReflectionHelpers.getField(e, "commitType") + " checked=" + ReflectionHelpers.getField(e, "checked") + " cands=" + ReflectionHelpers.getField(e, "candidates"));
        }
        android.support.v7.widget.RecyclerView l = ReflectionHelpers.getField(epages.get(1), "recyclerView");
        l.findViewHolderForAdapterPosition(0).itemView.findViewById(com.valsaro.inputx.R.id.emoji_image).performClick();
        ime.settle();
        System.out.println("EXP after sticker text [" + ime.text() + "] toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " popup " + popups.popupType + " clip " + ((android.content.ClipboardManager) ime.ime.getSystemService("clipboard")).getPrimaryClip());
        android.content.Intent started = Shadows.shadowOf(ime.ime.getApplication()).getNextStartedActivity();
        System.out.println("EXP started " + started + " " + (started == null ? "" : started.getExtras()));
    }

    @Test
    public void explorePhrases() throws Exception {
        showIme();
        android.content.Intent add = new android.content.Intent(ime.ime, com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseEditActivity.class);
        add.putExtra("edit_start_up_from", 1);
        add.putExtra("current_content_group_index", 0);
        add.putExtra("edit_content_key", "");
        android.app.Activity editor = org.robolectric.Robolectric.buildActivity(com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseEditActivity.class, add).setup().get();
        ime.settle();
        ((android.widget.EditText) editor.findViewById(com.valsaro.inputx.R.id.userphrase_edittext_id)).setText("明天见");
        editor.findViewById(com.valsaro.inputx.R.id.userphrase_edit_save_btn_id).performClick();
        ime.settle();
        System.out.println("PHR saved finishing " + editor.isFinishing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        send(-20, 0);
        assertEquals(10, popups.popupType);
        PopupWindow window = latest();
        window.getContentView().findViewById(com.valsaro.inputx.R.id.user_phrase_title).performClick();
        com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseMenuView menu =
                PopupManagerTest.find(window.getContentView(), com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseMenuView.class);
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        ime.settle();
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        Object groups = ReflectionHelpers.getField(menu, "groups");
        System.out.println("PHR window h " + window.getHeight() + " groups " + groups);
        android.support.v4.view.ViewPager pager = ReflectionHelpers.getField(menu, "viewPager");
        System.out.println("PHR pages " + pager.getAdapter().getCount() + " children " + pager.getChildCount() + " cur " + pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Object list = page.getTag();
            android.widget.ExpandableListView lv = ReflectionHelpers.getField(list, "listView");
            layout(page, 320, 120);
            System.out.println("PHR page " + i + " groupCount " + lv.getExpandableListAdapter().getGroupCount() + " children " + lv.getChildCount() + " vis " + lv.getVisibility());
            for (int j = 0; j < lv.getChildCount(); j++) System.out.println("PHR  child " + lv.getChildAt(j) + " " + (lv.getChildAt(j).findViewById(com.valsaro.inputx.R.id.group_content_tv) == null ? "" : ((android.widget.TextView) lv.getChildAt(j).findViewById(com.valsaro.inputx.R.id.group_content_tv)).getText()));
            for (int j = 0; j < lv.getExpandableListAdapter().getGroupCount(); j++) System.out.println("PHR  " + lv.getExpandableListAdapter().getGroup(j) + " / " + ReflectionHelpers.callInstanceMethod(list, "getGroupText", ReflectionHelpers.ClassParameter.from(int.class, j)));
        }
    }
}
