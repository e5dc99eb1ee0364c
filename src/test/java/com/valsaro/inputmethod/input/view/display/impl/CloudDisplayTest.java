package com.valsaro.inputmethod.input.view.display.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.grid.Grid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The candidate bar (CloudDisplay, a vertical pager of one-row pages) through the IME. */
@RunWith(RobolectricTestRunner.class)
public class CloudDisplayTest {

    /** The candidate items of the bar whose bounds lie in the shown part of the bar. */
    private static List<String> shown(CloudDisplay bar) {
        int scrollY = ReflectionHelpers.getField(bar, "scrollY");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.childCount; i++) {
            Grid child = bar.getChildAt(i);
            if (child instanceof OverlayView && child.isVisible()
                    && child.getTop() - scrollY >= bar.getTop() && child.getBottom() - scrollY <= bar.getBottom()) {
                out.add(ImeHarness.label((OverlayView) child));
            }
        }
        return out;
    }

    /** Next page shows the following candidates in the bar; one of them is chosen by a tap where it is shown. */
    @Test
    public void nextPageKeyShowsTheFollowingCandidatesAndOneIsChosen() {
        ImeHarness ime = new ImeHarness();
        for (int key : new int[]{'6', '4'}) {
            ime.press(key);
        }
        CloudDisplay bar = ImeHarness.cloud(ime.grid());
        assertNotNull(bar);
        List<String> first = shown(bar);
        assertFalse(first.isEmpty());

        ime.dispatch(-1015, bar.getIndex()); // the next-page key; its data is the bar's id
        List<String> second = shown(bar);
        assertFalse(second.toString(), second.isEmpty());
        for (String text : second) {
            assertFalse(first + " / " + second, first.contains(text));
        }
        // a candidate of the second page is chosen by a tap where it is shown
        OverlayView pick = ImeHarness.find(bar, null, second.get(0), true);
        int scrollY = ReflectionHelpers.getField(bar, "scrollY");
        assertTrue(pick.getTop() - scrollY < bar.getBottom());
        float x = pick.getLeft() + pick.getWidth() / 2f;
        float y = pick.getTop() - scrollY + pick.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ime.settle();
        assertEquals(second.get(0), ime.text());
    }

    /** After a next page, the previous page key brings the first page back. */
    @Test
    public void previousPageKeyShowsTheFirstPageAgain() {
        ImeHarness ime = new ImeHarness();
        for (int key : new int[]{'6', '4'}) {
            ime.press(key);
        }
        CloudDisplay bar = ImeHarness.cloud(ime.grid());
        List<String> first = shown(bar);
        ime.dispatch(-1015, bar.getIndex());
        ime.dispatch(-1014, bar.getIndex()); // the previous-page key
        assertEquals(first, shown(bar));
    }
}
