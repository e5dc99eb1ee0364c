package com.valsaro.inputmethod.setting.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.setting.base.list.dslv.DragSortListView;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The keyboard's keys that open settings pages reach their containers by type. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStartsTest {

    @Test
    public void layoutAndCandidateBarKeysOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        ImeHarness ime = new ImeHarness();
        // -1302: the layout list; -54: the custom candidate bar.
        int[][] keys = {{-1302, 3840}, {-54, 4096}};
        Class<?>[] containers = {SysPreferenceActivity.class, CusPreferenceActivity.class};
        for (int i = 0; i < keys.length; i++) {
            ime.dispatch(keys[i][0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(containers[i].getName(), next.getComponent().getClassName());
            assertEquals(keys[i][1], next.getIntExtra("launch_view_type", 0));
            // Started from the keyboard's service, outside any task of the app.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    /** The bar's custom items as the keyboard shows them, in order. */
    private static List<String> barItems(ImeHarness ime) {
        List<String> out = new ArrayList<>(ime.keys());
        out.retainAll(Arrays.asList("键盘", "语音", "编辑", "表情"));
        return out;
    }

    /**
     * A fresh install: the bar's custom key (-54) opens the custom candidate bar page; an item
     * unticked and another moved there are on the keyboard's bar after the page is left.
     */
    @Test
    public void customBarPageOpenedFromTheBarChangesTheBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        ImeHarness ime = new ImeHarness();
        assertEquals(Arrays.asList("键盘", "语音", "编辑", "表情"), barItems(ime));
        ime.press(-54);
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> page = Robolectric.buildActivity(CusPreferenceActivity.class, next).setup();
        DragSortListView list = page.get().findViewById(R.id.custom_cand_listview);
        for (int i = 0; i < 20 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            ime.settle();
        }
        list.performItemClick(list.getChildAt(1), 1, 1); // untick 语音
        // 表情 dragged to the top
        View from = list.getChildAt(3);
        assertTrue(list.startDrag(3, 10, from.getTop() + 1));
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, list.getChildAt(0).getTop() + 1, 0));
        page.pause().stop();
        ime.settle();
        assertEquals(Arrays.asList("表情", "键盘", "编辑"), barItems(ime));
    }
}
