package com.valsaro.inputmethod.input.view.display.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** The candidate bar past the decoder's first 20 candidates (the bar asks the decoder for more at its last item). */
@RunWith(RobolectricTestRunner.class)
public class CandidatePagingTest {

    /** Candidates past the first 20 are fetched when the bar pages to them, and one of them is chosen. */
    @Test
    public void pagingPastTheFirstTwentyShowsMoreCandidatesAndOneIsChosen() {
        ImeHarness ime = new ImeHarness();
        ime.press('9');
        ime.press('4');
        CloudDisplay bar = ImeHarness.cloud(ime.grid());
        List<String> seen = new ArrayList<>();
        List<OverlayView> page = new ArrayList<>();
        for (int i = 0; i < 10 && seen.size() < 20; i++) {
            seen.addAll(shown(bar, page));
            ime.dispatch(-1015, bar.getIndex()); // the next-page key
        }
        assertEquals(20, seen.size());
        List<String> next = shown(bar, page);
        assertFalse(next.isEmpty());
        for (String text : next) {
            assertFalse(seen + " / " + next, seen.contains(text));
        }
        int scrollY = ReflectionHelpers.getField(bar, "scrollY");
        OverlayView pick = page.get(0);
        float x = pick.getLeft() + pick.getWidth() / 2f;
        float y = pick.getTop() - scrollY + pick.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ime.settle();
        assertEquals(next.get(0), ime.text());
    }

    /** Each drag up of a page and release turns the bar to the next page, loaded with new candidates. */
    @Test
    public void draggingUpAPageTwiceShowsTheNextPagesCandidates() {
        ImeHarness ime = new ImeHarness();
        ime.press('9');
        ime.press('4');
        CloudDisplay bar = ImeHarness.cloud(ime.grid());
        List<OverlayView> page = new ArrayList<>();
        List<String> seen = new ArrayList<>(shown(bar, page));
        for (int turn = 1; turn <= 2; turn++) {
            float x = bar.getLeft() + bar.getWidth() / 2f;
            float y = bar.getBottom() - 2;
            int height = bar.getContentHeight();
            long t = SystemClock.uptimeMillis();
            ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - height * i / 10f, 0));
            }
            ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - height, 0));
            ime.settle();
            ime.settle();
            List<String> next = shown(bar, page);
            assertFalse("turn " + turn, next.isEmpty());
            for (String text : next) {
                assertFalse(seen + " / " + next, seen.contains(text));
            }
            seen.addAll(next);
        }
    }

    /** The labels of the candidates in the shown part of the bar; their items go into items. */
    private static List<String> shown(CloudDisplay bar, List<OverlayView> items) {
        int scrollY = ReflectionHelpers.getField(bar, "scrollY");
        items.clear();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.childCount; i++) {
            Grid child = bar.getChildAt(i);
            if (child instanceof OverlayView && child.isVisible()
                    && child.getTop() - scrollY >= bar.getTop() && child.getBottom() - scrollY <= bar.getBottom()) {
                items.add((OverlayView) child);
                out.add(ImeHarness.label((OverlayView) child));
            }
        }
        return out;
    }
}
