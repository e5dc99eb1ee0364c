package com.valsaro.inputmethod.input.view.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The handwriting keyboard (switch menu "手写", layout hcr_full): a trail drawn on its writing view
 * is taken as handwriting and handed, point by point, to the engine's handwriting recogniser.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {

    @Test
    public void aTrailOnTheHandwritingKeyboardReachesTheRecogniser() {
        ImeHarness ime = new ImeHarness();
        ime.dispatch(-1327);
        for (int i = 0; i < 5 && !ime.codes().contains(-1326); i++) {
            ime.settle();
        }
        assertTrue(ime.keys().toString(), ime.keys().contains("half"));
        HcrContainer container = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ime.manager(), "inputViewController"), "hcrContainer");
        assertSame(container.defaultDelegate, container.activeDelegate);

        View writing = ime.inputView.findViewWithTag("hcrswype");
        long t = SystemClock.uptimeMillis();
        writing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        for (int i = 1; i < 10; i++) {
            writing.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    50 + i * 10, 60 + i * 5, 0));
        }
        writing.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 140, 105, 0));
        ime.settle();
        ime.settle(); // the write delay passes

        // the trail was taken as handwriting, not as a key press
        assertEquals(DisplayState.Hcr, ReflectionHelpers.getField(container.defaultDelegate, "currentMode"));
        // the recogniser got the stroke (real-time session left its initial state) and, after the
        // write delay, recognised the whole input: the stand-in engine finds nothing
        Object decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(ime.manager(), "engine"), "engine"),
                "handler"), "engine"), "handwritingDecoder");
        assertEquals(4 /* STATE_REAL_TIME_RECOGNITION */,
                (int) ReflectionHelpers.getField(ReflectionHelpers.getField(decoder, "engine"), "state"));
        assertEquals("", ime.text());
        assertTrue(ime.candidates().toString(), ime.candidates().isEmpty());
    }
}
