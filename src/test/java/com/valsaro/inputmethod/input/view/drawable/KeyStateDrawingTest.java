package com.valsaro.inputmethod.input.view.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyStateDrawingTest {

    /** A key's label style as a skin's text element builds it, handed to a label as the views do. */
    @Test
    public void labelTakesTheColourOfTheKeyState() {
        KeyForegroundDrawable style = new KeyForegroundDrawable();
        style.setPaint(new Paint());
        style.setColorForState(DrawableStates.STATE_PRESSED, Color.BLACK);
        style.setColorForState(DrawableStates.STATE_ICONTINT, Color.RED);
        style.setColorForState(DrawableStates.STATE_LABEL, 4178531); // no colour for this slot

        MultiLineTextDrawable text = new MultiLineTextDrawable();
        KeyForegroundDrawable label = new KeyForegroundDrawable(text);
        label.applyStyle(style, true);
        label.setText("abc");

        label.setState(DrawableStates.getStateSet(0)); // normal
        assertEquals(Color.BLACK, label.getColor());
        assertEquals(Color.BLACK, text.getColor());
        label.setState(DrawableStates.getStateSet(2)); // pressed
        assertEquals(Color.RED, label.getColor());
        assertEquals(Color.RED, text.getColor());
        label.setState(DrawableStates.getStateSet(3)); // locked: no own colour, the normal one
        assertEquals(Color.BLACK, label.getColor());
        assertEquals("abc", text.getText().toString());
    }

    /** SelectableGrid's cursor: a drawable that only has a SELECTED child shows on the locked key only. */
    @Test
    public void stateDrawableDrawsOnlyTheChildOfItsState() {
        Recorder cursor = new Recorder();
        StateSelectorDrawable item = new StateSelectorDrawable();
        item.addState(DrawableStates.SELECTED, cursor);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        item.setBounds(0, 0, 10, 10);

        item.setState(DrawableStates.getStateSet(0));
        item.draw(canvas);
        assertFalse(cursor.drawn);

        assertTrue(item.setState(DrawableStates.getStateSet(3)));
        item.draw(canvas);
        assertTrue(cursor.drawn);
        assertEquals(10, cursor.getBounds().width());
    }

    /** A child added for the state the drawable is already in is the one drawn. */
    @Test
    public void childAddedForTheCurrentStateIsDrawn() {
        Recorder pressed = new Recorder();
        StateSelectorDrawable item = new StateSelectorDrawable();
        item.setBounds(0, 0, 10, 10);
        item.setState(DrawableStates.getStateSet(2));
        item.addState(DrawableStates.getStateSet(2), pressed);
        item.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue(pressed.drawn);
    }

    private static final class Recorder extends ColorFillDrawable {
        boolean drawn;

        @Override
        public void draw(Canvas canvas) {
            drawn = true;
        }
    }
}
