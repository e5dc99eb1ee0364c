/*
 * Turns the scroll callbacks of a GestureDetector into at most one accepted swipe per gesture.
 * onDown resets the per-gesture state. Each onScroll measures the average velocity since
 * touch-down in pixels per millisecond. It rejects the gesture for good if the latest movement
 * disagrees with that velocity or the lowest speed falls too low; otherwise it reports a direction
 * once the speed crosses a threshold. After the listener accepts a swipe, later scrolls and the
 * fling report the event as handled.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects swipes in four directions from scroll events and reports them to a
 * listener.
 *
 */
public final class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private boolean enabled;

    private SwipeListener listener;

    private long downTime, lastScrollTime;

    /**
     * Lowest absolute speeds seen in the current gesture; reset by onDown.
     */
    private float minVelocityX = Float.MAX_VALUE;

    private float minVelocityY = Float.MAX_VALUE;

    /**
     * Latches for the rest of the gesture; only onDown clears it.
     */
    private boolean rejected;

    /**
     * Set when the listener accepts a swipe; onFling returns it so the fling counts as consumed.
     */
    private boolean swiped;

    public SwipeGestureDetector(SwipeListener listener) {
        this.listener = listener;
        enabled = true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        minVelocityX = Integer.MAX_VALUE;
        minVelocityY = Integer.MAX_VALUE;
        downTime = e.getEventTime();
        lastScrollTime = downTime;
        rejected = false;
        swiped = false;
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return swiped;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (rejected) {
            return false;
        }

        if (swiped) {
            return true;
        }

        if (e1 == null || e2 == null) {
            return false;
        }

        // Do not accept the scrolling that is too short to fire a gesture.
        if (Math.abs(e1.getX() - e2.getX()) < 60 && Math.abs(e1.getY() - e2.getY()) < 40) {
            return false;
        }

        long time = e2.getEventTime();
        // A zero interval becomes 1 ms so the divisions below never divide by zero.
        long sinceDown = 0 == (time - downTime) ? 1 : (time - downTime);
        long sinceLastScroll = 0 == (time - lastScrollTime) ? 1 : (time - lastScrollTime);

        // Example: 120 pixels right in 100 ms gives vx 1.2, and with vertical speed under 0.45
        // this reports direction 2.
        float vx = (e2.getX() - e1.getX()) / sinceDown;
        float vy = (e2.getY() - e1.getY()) / sinceDown;

        // Reject the scrolling whose latest movement does not follow the
        // overall direction.
        float px = -dx / sinceLastScroll * vx;
        // dx and dy are the negative of the latest movement, so px and py weigh that movement by
        // the overall velocity on each axis; for px 3 and py -1, p is 2/4 = 0.5 and the gesture is
        // rejected.
        float py = -dy / sinceLastScroll * vy;
        float p = (px + py) / (Math.abs(px) + (Math.abs(py)));
        if (p < .8f) {
            rejected = true;
            return false;
        }

        // Reject the scrolling whose speed has dropped too low.
        float absVx = Math.abs(vx);
        float absVy = Math.abs(vy);

        if (absVx < minVelocityX) {
            minVelocityX = absVx;
        }
        if (absVy < minVelocityY) {
            minVelocityY = absVy;
        }

        // Rejection needs both lowest speeds under their limits at once.
        if (minVelocityX < .3f && minVelocityY < .2f) {
            rejected = true;
            return false;
        }

        Float thresholdX = 0.7f;
        Float thresholdY = .45f;

        // Directions: 0 left, 1 up, 2 right, 3 down.
        if (vx > thresholdX && absVy < thresholdY) {
            // The listener is called only when enabled; a false return leaves swiped unset, so a
            // later scroll can try again.
            if (enabled) {
                if (listener.onSwipe(2)) {
                    swiped = true;
                }
            }
        } else if (vx < -thresholdX && absVy < thresholdY) {
            if (enabled) {
                if (listener.onSwipe(0)) {
                    swiped = true;
                }
            }
        } else if (vy > thresholdY && absVx < thresholdX) {
            if (enabled) {
                if (listener.onSwipe(3)) {
                    swiped = true;
                }
            }
        } else if (vy < -thresholdY && absVx < thresholdX) {
            if (enabled) {
                if (listener.onSwipe(1)) {
                    swiped = true;
                }
            }
        }

        // Updated only by scrolls that pass the distance, direction and speed checks, so
        // sinceLastScroll measures from the last such scroll.
        lastScrollTime = time;

        return swiped;
    }

    public interface SwipeListener {

        boolean onSwipe(int type);
    }
}
