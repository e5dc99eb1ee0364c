/*
 * Plays a looping frame animation: each entry of frames pairs a delay in milliseconds with a
 * TintableDrawable, and current is the one draw shows at this drawable's bounds. setVisible starts
 * or stops the loop, and run reschedules itself through scheduleSelf while running is true. Level,
 * alpha and colour filter go to every frame, not only the current one.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.input.view.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

public final class FrameSwitchDrawable extends MultiStateDrawable implements Runnable {

    public List<MutablePair<Integer, TintableDrawable>> frames = new ArrayList<>(16);
    public int index;
    public MutablePair<Integer, TintableDrawable> current;
    private boolean running;

    public FrameSwitchDrawable() {
        super("FrameSwitchDrawable");
    }

    @Override
    public final int getCount() {
        return frames.size();
    }

    @Override
    public final TintableDrawable getChild(int i) {
        return frames.get(i).second;
    }

    @Override
    public final void setLevel(float f) {
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).second.setLevel(f);
        }
    }

    @Override
    public final void setStates(SparseIntArray sparseIntArray) {
        // Only key 0 is read; when it is absent the marker value comes back and nothing is tinted.
        int color = sparseIntArray.get(0, 0x3FC263);
        if (color != 0x3FC263) {
            setColorFilter(tint(color));
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (current != null) {
            MutablePair<Integer, TintableDrawable> frame = current;
            frame.second.setBounds(getBounds());
            current.second.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        if (current != null) {
            return current.second.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    public final int getIntrinsicWidth() {
        if (current != null) {
            return current.second.getIntrinsicWidth();
        }
        return 0;
    }

    @Override
    public final int getOpacity() {
        return current.second.getOpacity();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && !frames.isEmpty()) {
            // A running loop restarts only when visibility changed or a restart is asked for;
            // unscheduling first keeps a single pending callback.
            if (!running || changed || restart) {
                running = true;
                unscheduleSelf(this);
                run();
            }
        } else {
            // Hiding, or having no frames, stops the loop; a callback that still fires sees
            // running false and unschedules.
            running = false;
            unscheduleSelf(this);
        }
        return changed;
    }

    @Override
    public final void run() {
        if (running) {
            invalidateSelf();
            // Waits the delay of the frame at index, then advances index, wrapping after the last,
            // e.g. with three frames index 2 becomes 0 and current becomes frames.get(0).
            scheduleSelf(this, SystemClock.uptimeMillis() + frames.get(index).first);
            index = index == frames.size() - 1 ? 0 : index + 1;
            current = frames.get(index);
            return;
        }
        unscheduleSelf(this);
    }

    @Override
    public final void setAlpha(int alpha) {
        for (int index = 0; index < frames.size(); index++) {
            frames.get(index).second.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).second.setColorFilter(colorFilter);
        }
    }
}
