/*
 * A colour fill whose level follows the first entry of the drawable state. stateColors maps a
 * state key to a colour. onStateChange looks up position 0 of the new state set and passes that
 * colour to setLevel. setColorForState and setStates edit the map, then pass getState() through
 * onStateChange.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.ColorFilter;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;

public final class StateColorDrawable extends ColorFillDrawable {
    public SparseIntArray stateColors = new SparseIntArray(DrawableStates.stateCount());
    private int[] states;
    private int currentState;

    @Override
    public final void setStates(SparseIntArray sparseIntArray) {
        // Only keys already in stateColors are replaced; colours for other keys in the argument
        // are ignored here.
        for (int i = 0; i < stateColors.size(); i++) {
            int keyAt = stateColors.keyAt(i);
            int color = sparseIntArray.get(keyAt, 0x3FC263);
            if (color != 0x3FC263) {
                stateColors.put(keyAt, color);
                onStateChange(getState());
            }
        }
        super.setStates(sparseIntArray);
    }

    public final void setColorForState(int[] stateSet, int color) {
        if (stateSet != null) {
            if (stateSet.length > 0) {
                // Only the first entry of stateSet keys the colour; the rest are ignored.
                stateColors.put(stateSet[0], color);
                onStateChange(getState());
            }
        }
    }

    @Override
    public final int getOpacity() {
        return super.getOpacity();
    }

    @Override
    public final int[] getState() {
        return this.states == null ? DrawableStates.DEFAULT_STATE : this.states;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        // Null or empty sets are ignored, as is a set whose first entry matches the stored one; a
        // key missing from stateColors gives colour 0.
        if (stateSet != null) {
            if (stateSet.length > 0) {
                if (this.states != null) {
                    if (this.states[0] == stateSet[0]) {
                        return false;
                    }
                }
                this.states = stateSet;
                currentState = stateColors.get(this.states[0]);
                setLevel((float) currentState);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
    }

    @Override
    public final boolean setState(int[] stateSet) {
        return onStateChange(stateSet);
    }
}
