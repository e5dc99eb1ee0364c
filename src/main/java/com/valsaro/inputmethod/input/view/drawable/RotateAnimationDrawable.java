/*
 * Draws one child drawable rotated by an angle around a pivot given as fractions of the bounds,
 * and animates that angle by rescheduling itself as a Runnable. On each run while running is set,
 * it invalidates, queues the next run frameDelay milliseconds later and advances the angle by
 * rotationStep. Unscheduling clears running, which ends the loop. Size, opacity, state,
 * visibility, bounds and paint settings are forwarded to the child, with defaults when the child
 * is null.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.SparseIntArray;

public final class RotateAnimationDrawable extends MultiStateDrawable implements Runnable {

    private TintableDrawable drawable;
    private boolean running;

    /**
     * Fractions of the bounds' width and height; 0.5 for both puts the pivot at the center.
     */
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;

    private int angle;
    private int frameDelay;
    private int rotationStep;

    public RotateAnimationDrawable(TintableDrawable drawable) {
        super("RotateAnimationDrawable");
        this.drawable = drawable;
    }

    @Override
    public final int getCount() {
        // Exposes the child as index 0 only, and no children when it is null.
        return drawable == null ? 0 : 1;
    }

    @Override
    public final TintableDrawable getChild(int index) {
        return drawable == null || index != 0 ? null : drawable;
    }

    @Override
    public final void setLevel(float scaleFactor) {
        if (drawable != null) {
            drawable.setLevel(scaleFactor);
        }
    }

    @Override
    public final void setStates(SparseIntArray states) {
        // 4178531 marks a state without a color
        int color = states.get(0, 4178531);
        if (color != 4178531) {
            this.setColorFilter(tint(color));
        }
    }

    @Override
    public final void clearColorFilter() {
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (drawable == null) {
            return; // The nothing-to-draw (null) state.
        }

        // The save and restore pair limits the rotation to this child's draw, so later drawing on
        // the canvas is not rotated.
        int saveCount = canvas.save();

        Rect bounds = this.getBounds();
        int w = bounds.width();
        int h = bounds.height();
        // Pivot in canvas coordinates: for bounds (10,20,110,70) it is (50+10, 25+20) = (60,45).
        float pivotX = w * this.pivotX;
        float pivotY = h * this.pivotY;

        canvas.rotate(angle, pivotX + bounds.left, pivotY + bounds.top);
        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public final int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public final int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public final int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.UNKNOWN;
    }

    @Override
    public final int[] getState() {
        // State and statefulness come from the child so that state changes drive its appearance;
        // the base class state is used only when there is no child.
        return drawable != null ? drawable.getState() : super.getState();
    }

    @Override
    public final boolean isStateful() {
        return drawable != null ? drawable.isStateful() : false;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public final void run() {
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + this.frameDelay);

            angle += rotationStep;
            // Keeps the angle between -359 and 359: with angle 350 and step 20, it becomes 10.
            angle %= 360;
        } else {
            // Calls the override below, which also clears running.
            unscheduleSelf(this);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        if (drawable != null) {
            drawable.setColorFilter(cf);
        }
    }

    @Override
    public final void setDither(boolean dither) {
        if (drawable != null) {
            drawable.setDither(dither);
        }
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        if (drawable != null) {
            drawable.setFilterBitmap(filter);
        }
    }

    @Override
    public final boolean setState(int[] states) {
        return drawable != null ? drawable.setState(states) : super.setState(states);
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        return drawable != null ? drawable.setVisible(visible, restart) : super.setVisible(visible,
                restart);
    }

    @Override
    public final void unscheduleSelf(Runnable what) {
        // Clearing running first means any run still reached stops the loop instead of
        // rescheduling.
        running = false;
        super.unscheduleSelf(what);
    }
}
