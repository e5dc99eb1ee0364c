/*
 * Holds one child drawable per state, keyed by the first value of the state array it was added
 * with. It draws only the child for the current state's first value, falling back to the child at
 * key 0. The current child is reselected on setState and addState, and bounds are handed to it at
 * draw time. Alpha, color filter, dither, bitmap filtering and level go to every child, and
 * setStates tints each child with the color stored under its own key. The intrinsic size is the
 * largest over all children, cached until a child is added.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;

public final class StateSelectorDrawable extends MultiStateDrawable {

    private TintableDrawable current;
    private SparseArray<TintableDrawable> states;

    private int[] state;

    private int alpha = 0xFF;

    /**
     * Cache of the largest child size; addState invalidates it and the intrinsic getters fill it
     * lazily.
     */
    private boolean sizeComputed;
    private int maxWidth;
    private int maxHeight;

    public StateSelectorDrawable() {
        super("MultiStateDrawable");

        states = new SparseArray<TintableDrawable>(DrawableStates.getDefaultCapacity());
    }

    private void computeMaxSize() {
        sizeComputed = true;
        // Starts at -1, so with no children both sizes report -1. Width and height are maximized
        // separately: children of 20x40 and 30x10 give 30x40.
        maxWidth = maxHeight = -1;
        int width;
        int height;

        for (int i = 0; i < states.size(); i++) {
            TintableDrawable state = states.valueAt(i);
            if ((width = state.getIntrinsicWidth()) > maxWidth) {
                maxWidth = width;
            }
            if ((height = state.getIntrinsicHeight()) > maxHeight) {
                maxHeight = height;
            }
        }
    }

    @Override
    public final int getCount() {
        return states.size();
    }

    @Override
    public final TintableDrawable getChild(int index) {
        // The index is a position in key order, not a state key; getStateDrawable looks up by key.
        return states.valueAt(index);
    }

    @Override
    public final void setLevel(float level) {
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                states.valueAt(i).setLevel(level);
            }
        }
    }

    @Override
    public final void setStates(SparseIntArray states) {
        if (this.states != null && this.states.size() > 0) {
            for (int i = 0; i < this.states.size(); i++) {
                int state = this.states.keyAt(i);

                TintableDrawable drawable = this.states.valueAt(i);

                // 4178531 marks a state without a color
                int color = states.get(state, 4178531);
                if (color != 4178531) {
                    drawable.setColorFilter(tint(color));
                }
            }
        }
    }

    public final void addState(final int[] states, final TintableDrawable drawable) {
        if (states != null && states.length > 0 && drawable != null) {
            // Only the first element is used as the key, so adding again under the same key
            // replaces the earlier child.
            this.states.put(states[0], drawable);
            onStateChange(getState());
            // Reselects the current child in case the new one belongs to the current state.
            current = this.state == null ? null : this.states.get(this.state[0]);
            sizeComputed = false;
        }
    }

    public final TintableDrawable getStateDrawable(final int index) {
        return this.states.get(index);
    }

    /***
     * Drawable methods
     *****/

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // When there is no child for the current state, the child at key 0 is drawn as the
        // default.
        if (current == null) {
            current = states.get(0);
        }

        if (current != null) {
            // Set on each draw, so the child chosen after a state switch matches this drawable's
            // bounds.
            current.setBounds(getBounds());
            current.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        if (!sizeComputed) {
            this.computeMaxSize();
        }

        return maxHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        if (!sizeComputed) {
            this.computeMaxSize();
        }

        return maxWidth;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public final int[] getState() {
        return state == null ? DrawableStates.EMPTY_STATE : state;
    }

    /**
     * Bounds are passed to the current state drawable when drawing.
     */
    @Override
    protected final void onBoundsChange(Rect bounds) {
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    public final boolean setState(final int[] stateSet) {
        return this.onStateChange(stateSet);
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        if (stateSet != null && stateSet.length > 0) {
            // Only the first element decides the state; arrays that differ only later count as no
            // change and return false.
            if (this.state == null || this.state[0] != stateSet[0]) {
                this.state = stateSet;

                this.current = states.get(this.state[0]);

                return true;
            }
        }

        return false;
    }

    @Override
    public final void setAlpha(final int alpha) {
        for (int i = 0; i < states.size(); i++) {
            states.valueAt(i).setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        for (int i = 0; i < states.size(); i++) {
            states.valueAt(i).setColorFilter(cf);
        }
    }

    @Override
    public final void setDither(boolean dither) {

        super.setDither(dither);
        for (int i = 0; i < states.size(); i++) {
            states.valueAt(i).setDither(dither);
        }
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        super.setFilterBitmap(filter);
        for (int i = 0; i < states.size(); i++) {
            states.valueAt(i).setFilterBitmap(filter);
        }
    }
}
