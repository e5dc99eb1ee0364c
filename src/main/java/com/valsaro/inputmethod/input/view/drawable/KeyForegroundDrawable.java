package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;

/**
 * The label of a key or candidate: a text drawable whose colour follows the key's drawable state
 * (one colour per state key, state 0 as the fallback). It may wrap another text drawable (the
 * multi-line candidate text), which then takes its text, size, paint and colour and does the
 * drawing. A skin's label style is itself one of these, handed to the labels as their style and
 * scaled with the keyboard.
 */
public class KeyForegroundDrawable extends TextDrawable {

    /** 4178531 marks a colour that is not set. */
    private static final int NO_COLOR = 4178531;

    private final TextDrawable content;
    private final SparseIntArray stateColors = new SparseIntArray(DrawableStates.stateCount());
    private int[] state = DrawableStates.DEFAULT_STATE;
    private int style;

    public KeyForegroundDrawable() {
        this((TextDrawable) null);
    }

    public KeyForegroundDrawable(TextDrawable content) {
        this.content = content;
        color = NO_COLOR;
    }

    public final TextDrawable getContent() {
        return content;
    }

    public final TextDrawable getDrawable() {
        return content;
    }

    /** Takes paint, text, colours, size and alignment from a style. */
    @Override
    public void applyStyle(KeyForegroundDrawable style, boolean usePaint) {
        if (style == null) {
            return;
        }
        super.applyStyle(style, usePaint);
        for (int i = 0; i < style.stateColors.size(); i++) {
            stateColors.put(style.stateColors.keyAt(i), style.stateColors.valueAt(i));
        }
        this.style = style.style;
        if (content != null) {
            content.applyStyle(style, usePaint);
        }
        onStateChange(state);
    }

    public final void bindScaleHelper(KeyForegroundDrawable style, boolean usePaint) {
        applyStyle(style, usePaint);
    }

    public final void setScaler(KeyForegroundDrawable style, boolean usePaint) {
        applyStyle(style, usePaint);
    }

    /** Typeface style of the label, e.g. Typeface.BOLD. */
    public final void setStyle(int style) {
        this.style = style;
    }

    /** Scales the text from its base size. */
    public final void scale(float factor) {
        setLevel(factor);
    }

    /** The text size at the current scale. */
    public final float getScale() {
        return getTextSize();
    }

    public final void setBaseSize(float size) {
        setTextSize(size);
    }

    public final void setStateColor(int[] states, int color) {
        setColorForState(states, color);
    }

    public final void setColorForState(int[] states, int color) {
        if (states == null || states.length == 0 || color == NO_COLOR) {
            return;
        }
        stateColors.put(states[0], color);
        updateColor();
    }

    @Override
    public void setStates(SparseIntArray stateMap) {
        for (int i = 0; i < stateMap.size(); i++) {
            if (stateMap.valueAt(i) != NO_COLOR) {
                stateColors.put(stateMap.keyAt(i), stateMap.valueAt(i));
            }
        }
        updateColor();
    }

    private void updateColor() {
        int key = state.length > 0 ? state[0] : 0;
        int c = stateColors.get(key, stateColors.get(0, color));
        setColor(c);
        if (content != null) {
            content.setColor(c);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int[] getState() {
        return state;
    }

    @Override
    public boolean setState(int[] stateSet) {
        return onStateChange(stateSet);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        if (stateSet == null || stateSet.length == 0) {
            return false;
        }
        boolean changed = state.length == 0 || state[0] != stateSet[0];
        state = stateSet;
        int old = color;
        updateColor();
        return changed || old != color;
    }

    @Override
    public void setPaint(Paint paint) {
        super.setPaint(paint);
        if (content != null) {
            content.setPaint(paint);
        }
    }

    @Override
    public void setText(CharSequence s) {
        super.setText(s);
        if (content != null) {
            content.setText(s);
        }
    }

    @Override
    public void setText(String s) {
        super.setText(s);
        if (content != null) {
            content.setText(s);
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (content != null) {
            content.setTextSize(size);
        }
    }

    @Override
    public void setAlign(int align) {
        super.setAlign(align);
        if (content != null) {
            content.setAlign(align);
        }
    }

    @Override
    public void setLevel(float level) {
        super.setLevel(level);
        if (content != null) {
            content.setLevel(level);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = content != null ? content.getPaint() : paint;
        boolean bold = p != null && (style & Typeface.BOLD) != 0;
        if (bold) {
            p.setFakeBoldText(true);
        }
        if (content != null) {
            content.setBounds(getBounds());
            content.draw(canvas);
        } else {
            super.draw(canvas);
        }
        if (bold) {
            p.setFakeBoldText(false);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return content != null ? content.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return content != null ? content.getIntrinsicHeight() : super.getIntrinsicHeight();
    }
}
