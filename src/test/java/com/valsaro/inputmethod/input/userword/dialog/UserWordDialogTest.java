package com.valsaro.inputmethod.input.userword.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Long-press on a candidate: a learned user word is offered for deletion; deleting it unlearns it. */
@RunWith(RobolectricTestRunner.class)
public class UserWordDialogTest {

    private static void typeNihao(ImeHarness ime) {
        for (int key : new int[]{'6', '4', '4', '2', '6'}) { // n i h a o on the 9-key pad
            ime.press(key);
        }
    }

    private static void longPress(ImeHarness ime, OverlayView key) {
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ime.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ime.settle();
    }

    @Test
    public void longPressOnALearnedWordOffersItsDeletionWhichUnlearnsIt() throws Exception {
        ImeHarness ime = new ImeHarness();
        ime.showWindow(); // the dialogs go on the keyboard's window
        typeNihao(ime);
        String usual = ime.candidates().get(0);
        ime.tap(ime.shown(Arrays.asList("泥")));
        ime.tap(ime.shown(Arrays.asList("好")));
        ime.press(-1071); // space: the associative words give way
        typeNihao(ime);
        assertEquals("泥好", ime.candidates().get(0));

        longPress(ime, ime.shown(Arrays.asList("泥好")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete the user word \"泥好\"?",
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.tvPositive).performClick();
        ime.settle();
        assertEquals(usual, ime.candidates().get(0));
        assertNotEquals("泥好", ime.candidates().get(0));

        // A word of the table is no user word: its long-press offers nothing.
        longPress(ime, ime.shown(Arrays.asList(usual)));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
