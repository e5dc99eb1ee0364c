/*
 * Shows one of two tintable children, chosen by selectFirst and selectSecond, while keeping both
 * ready to swap in. Level, state map, alpha, color filter and bounds are forwarded to every
 * non-null child. Drawing, intrinsic size, opacity and the platform state set go only to the
 * current child. getCount and getChild expose the non-null children in order.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.SparseIntArray;

public final class SwitchDrawable extends MultiStateDrawable {
    private TintableDrawable firstDrawable;

    private TintableDrawable secondDrawable;

    /**
     * May be null when the selected child is null: draw then does nothing, sizes fall back to
     * super and opacity reports UNKNOWN.
     */
    private TintableDrawable currentDrawable;

    public SwitchDrawable(final TintableDrawable firstDrawable, final TintableDrawable secondDrawable) {
        super("SwitchDrawable");
        this.secondDrawable = secondDrawable;
        this.firstDrawable = firstDrawable;
        currentDrawable = firstDrawable;
    }

    /**
     * Counts the non-null children, from 0 to 2.
     */
    @Override
    public final int getCount() {
        int count = 0;
        if (firstDrawable != null) {
            count++;
        }

        if (secondDrawable != null) {
            count++;
        }

        return count;
    }

    /**
     * Indices skip a null first child: with only secondDrawable set, count is 1 and pos 0 returns
     * it; a pos outside 0..count-1 returns null.
     */
    @Override
    public final TintableDrawable getChild(final int pos) {
        int count = getCount();
        if (pos >= 0 && pos < count) {
            if (pos == 0) {
                if (firstDrawable != null) {
                    return firstDrawable;
                } else {
                    return secondDrawable;
                }
            } else if (pos == 1) {
                return secondDrawable;
            }
        }

        return null;
    }

    @Override
    public final void setLevel(final float scale) {
        if (firstDrawable != null) {
            firstDrawable.setLevel(scale);
        }
        if (secondDrawable != null) {
            secondDrawable.setLevel(scale);
        }
    }

    @Override
    public final void setStates(final SparseIntArray stateMap) {
        if (firstDrawable != null) {
            firstDrawable.setStates(stateMap);
        }
        if (secondDrawable != null) {
            secondDrawable.setStates(stateMap);
        }
    }

    /**
     * Only swaps the reference; nothing here requests a redraw.
     */
    public final void selectFirst() {
        currentDrawable = firstDrawable;
    }

    public final void selectSecond() {
        currentDrawable = secondDrawable;
    }

    @Override
    public final void draw(final Canvas canvas) {
        if (currentDrawable != null) {
            currentDrawable.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        if (currentDrawable != null) {
            return currentDrawable.getIntrinsicHeight();
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        if (currentDrawable != null) {
            return currentDrawable.getIntrinsicWidth();
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        if (currentDrawable == null) {
            return PixelFormat.UNKNOWN;
        }
        return currentDrawable.getOpacity();
    }

    @Override
    public final boolean isStateful() {
        return currentDrawable != null && currentDrawable.isStateful();
    }

    /**
     * Both children take the new bounds, so either can be selected later and draw in the current
     * bounds.
     */
    @Override
    protected final void onBoundsChange(final Rect bounds) {
        if (currentDrawable != null) {
            currentDrawable.setBounds(bounds);
        }
        if (firstDrawable != null) {
            firstDrawable.setBounds(bounds);
        }
        if (secondDrawable != null) {
            secondDrawable.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public final void setAlpha(final int alpha) {
        // Alpha and color filter reach both children, so a later select call keeps them.
        if (firstDrawable != null) {
            firstDrawable.setAlpha(alpha);
        }
        if (secondDrawable != null) {
            secondDrawable.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
        if (firstDrawable != null) {
            firstDrawable.setColorFilter(cf);
        }
        if (secondDrawable != null) {
            secondDrawable.setColorFilter(cf);
        }
    }

    /**
     * Only the current child sees the state set; the other keeps whatever it last received until
     * it is selected and set again.
     */
    @Override
    public final boolean setState(final int[] stateSet) {
        return currentDrawable != null && currentDrawable.setState(stateSet);
    }
}
