package com.valsaro.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.find;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.settleNet;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaro.inputmethod.setting.base.tab.impl.TabView;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A new user's way in on a phone of 360 by 740 dp, each step a touch on the screen: the consent, the intro's
 * start, the login home, the phone login, then each tab of settings main and the pages the More tab opens.
 * Each control touched, and each control a screen shows outside a list, must have a size, lie on the screen,
 * show a word or a picture, and take the touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class PhoneScreenWalkTest {
    private static final String TEL = "13700137000";

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void newUserReachesEachScreenByTouch() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppProcess.runAssistService(app);
        AppProcess.start(app, app.getPackageName());
        settle(200);

        // The input method not yet enabled: the launcher leads to the wizard, whose first step opens the system's list.
        Activity wizard = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        checkScreen(wizard.getWindow().getDecorView());
        tap(wizard.findViewById(R.id.text_step1));
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        AppProcess.startSettings(app);
        settle(200);

        Activity splash = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Dialog consent = ShadowDialog.getLatestDialog();
        checkScreen(consent.getWindow().getDecorView());
        tap(consent.findViewById(R.id.tv_agree));
        assertTrue(!consent.isShowing());
        settle(2500);
        ViewPager intro = splash.findViewById(R.id.vpIntroduce);
        View start = null;
        for (int i = 0; i < intro.getChildCount(); i++) {
            View button = intro.getChildAt(i).findViewById(R.id.bt_start_splash);
            start = button.getVisibility() == View.VISIBLE ? button : start;
        }
        checkScreen(splash.getWindow().getDecorView());
        tap(start);

        Activity home = next(splash);
        tap(home.findViewById(R.id.cb_login_agree_policy));
        tap(home.findViewById(R.id.tv_login_with_phone));
        Activity form = next(home);
        tap(form.findViewById(R.id.et_login_phone));
        ((TextView) form.findViewById(R.id.et_login_phone)).setText(TEL);
        String code = ServerStandIn.smsCode(TEL, () -> tap(form.findViewById(R.id.bt_get_verify_code)));
        tap(form.findViewById(R.id.et_login_verify_code));
        ((TextView) form.findViewById(R.id.et_login_verify_code)).setText(code);
        settleNet();
        tap(form.findViewById(R.id.bt_login));
        settleNet();
        Activity main = next(form);
        assertEquals("com.valsaro.inputmethod.setting.view.SettingsMainActivity", main.getClass().getName());
        // The skin tab asks for the storage permission in a notice: it is read and closed.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != consent && notice.isShowing()) {
            checkScreen(notice.getWindow().getDecorView());
            tap(notice.findViewById(R.id.vClose));
            assertTrue(!notice.isShowing());
        }

        TabView tabs = find(main.getWindow().getDecorView(), TabView.class, new java.util.ArrayList<>()).get(0);
        ViewGroup bar = (ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1);
        for (int tab = 0; tab < bar.getChildCount(); tab++) {
            tap(bar.getChildAt(tab));
            settleNet();
            checkScreen(main.getWindow().getDecorView());
        }
        // The More tab is shown: its rows open their pages.
        for (int title : new int[]{R.string.setting_frequent_reply, R.string.setting_sign_for_paste,
                R.string.ime_setting_title, R.string.setting_account, R.string.setting_about}) {
            tap(rowOf(main, main.getString(title)));
            checkScreen(next(main).getWindow().getDecorView());
        }
        // Its recommend row opens the share sheet, which its cancel bar closes.
        tap(rowOf(main, main.getString(R.string.setting_recommend)));
        Dialog share = ShadowDialog.getLatestDialog();
        checkScreen(share.getWindow().getDecorView());
        tap(share.findViewById(R.id.tv_cancel));
        assertTrue(!share.isShowing());
        // The expression tab: a pack of the list opens its page, whose button starts its download.
        tap(bar.getChildAt(1));
        settleNet();
        AbsListView packs = null;
        for (AbsListView list : find(main.getWindow().getDecorView(), AbsListView.class, new java.util.ArrayList<>())) {
            packs = packs == null && list.isShown() ? list : packs;
        }
        tap(packs.getChildAt(1));
        Activity pack = next(main);
        checkScreen(pack.getWindow().getDecorView());
        TextView download = pack.findViewById(R.id.download);
        String before = download.getText().toString();
        tap(download);
        settleNet();
        assertTrue(before + " -> " + download.getText(), !before.contentEquals(download.getText()));
    }

    /**
     * Each control that the screen shows outside a scrolling list or pager: it has a size, lies on the
     * screen, and shows a word or picture.
     */
    private static void checkScreen(View view) {
        if (!view.isShown() || view instanceof AbsListView || view instanceof ScrollView || view instanceof ViewPager
                || view instanceof android.support.v7.widget.RecyclerView || view instanceof android.webkit.WebView) {
            return;
        }
        if (view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0) {
            checkControl(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            checkScreen(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void checkControl(View view) {
        String name = name(view);
        assertTrue(name + " is shown", view.isShown());
        Rect rect = new Rect();
        assertTrue(name + " has a size on the screen (" + view.getWidth() + "x" + view.getHeight() + ")",
                view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight());
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(name + " lies on the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= 1080 && at[1] + view.getHeight() <= 2220);
        boolean shows = view.getBackground() != null
                || view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof ViewGroup;
        assertTrue(name + " shows a word or a picture", shows);
    }

    /** A finger's tap on the middle of the control, given to its window as the screen would give it. */
    private static void tap(View view) {
        assertNotNull(view);
        View root = view.getRootView();
        frames(root, 1000);
        checkControl(view);
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) root).offsetDescendantRectToMyCoords(view, rect);
        View hit = hit(root, rect.centerX(), rect.centerY());
        assertTrue(name(view) + " takes the touch (it reaches " + name(hit) + ")",
                within(hit, view) || hit instanceof AbsListView && view.getParent() == hit);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        settle(200);
    }

    /** The topmost clickable view or list under that point of the root, as touch dispatch finds it. */
    private static View hit(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + group.getScrollX() - child.getLeft();
                int cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View found = hit(child, cx, cy);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof AbsListView ? view : null;
    }

    private static boolean within(View hit, View view) {
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /** Enters the screen that this one started. */
    private static Activity next(Activity activity) throws InterruptedException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " starts a screen", intent);
        Activity started;
        try {
            started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        settleNet();
        return started;
    }

    private static View rowOf(Activity activity, String title) {
        for (TextView text : find(activity.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<>())) {
            if (text.isShown() && title.equals(text.getText().toString())) {
                View row = text;
                while (!row.isClickable()) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = (view.getId() >>> 24) == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        return view.getClass().getSimpleName() + id
                + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
    }

    /** The screen as the phone shows it over that time: a frame drawn every 50 ms (scrolls move on a drawn frame). */
    private static void frames(View root, long ms) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 50) {
            settle(50);
            root.draw(canvas);
        }
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
