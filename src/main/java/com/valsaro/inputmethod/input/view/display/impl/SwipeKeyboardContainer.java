/*
 * Shows one KeyboardLayer at a time, animates the switch between layers, and turns swipes that
 * start low in the container into host state changes. switchToGrid either replaces the children
 * outright or appends the new layer and starts the flipper. The container is its own end listener:
 * onAnimationStart cancels touches and blocks input, and onAnimationEnd detaches the previous
 * layer. Touches are ignored while animating; otherwise the down Y is kept for onSwipe and events
 * go through a GestureDetector backed by SwipeGestureDetector.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.GridFlipper;
import com.valsaro.inputmethod.input.view.group.config.ModeValidator;

/**
 * 键盘的切换动画层，负责切换动画播放，切换两层Area的显示时间
 */
final public class SwipeKeyboardContainer extends GridFlipper implements Animation.AnimationListener, SwipeGestureDetector.SwipeListener {
    public KeyboardLayer currentGrid;
    private KeyboardLayer previousGrid;
    private boolean animating;

    private float touchStartY;

    private SwipeGestureDetector gestureHandler;
    private GestureDetector gestureDetector;

    public SwipeKeyboardContainer(Context context) {
        super(context);
        // The flip animation reports its start and end back to this container.
        endListener = this;


        gestureHandler = new SwipeGestureDetector(this);
        this.gestureDetector = new GestureDetector(context, gestureHandler);
    }

    @Override
    @Deprecated
	public final void addChildAt(Grid child, int index) {
		throw new UnsupportedOperationException(
				"addGrid(Grid,int) is not supported in KeyboardContainer");
	}

    /**
     * Switch to keyboard grid.
     */
    public final void switchToGrid(KeyboardLayer grid, int switchDirection) {
        // Any running flip is stopped before bounds or children change.
        stopFlip();

        if (grid != null) {
            // Bounds are taken from the new layer even when it is already current.
            copyBoundsFrom(grid);
            setBoundsFrom(grid);
        } else {
            setBounds(0, 0, 0, 0);
        }

        if (currentGrid == grid) {
            return;
        }
        // Animates only with a valid direction and both an old and a new layer; otherwise the
        // layer is swapped with no animation.
        boolean needFlip = ModeValidator.isValidMode(switchDirection) && currentGrid != null && grid != null;
        if (needFlip) {
            previousGrid = currentGrid;
            currentGrid = grid;
            appendChild(grid);

            // start flipping towards the newly appended grid
            if (!ModeValidator.isValidMode(switchDirection)) {
                throw new IllegalArgumentException("direction : " + switchDirection + " is not incorrent.");
            }
            if (!flipping && childCount >= 2) {
                flipping = true;
                direction = switchDirection;
                startTime = SystemClock.uptimeMillis();
                GridFlipper.handler.post(flipper);
                // The next page wraps modulo childCount; for example, currentPage 0 with two
                // children shows page 1.
                displayedPage = (currentPage + 1) % childCount;
                getChildAt(displayedPage).setVisibility(View.VISIBLE);
                endListener.onAnimationStart(null);
                invalidate();
            }
        } else {
            previousGrid = null;
            currentGrid = grid;

            // Without animation the old layer is detached at once; a null grid leaves the
            // container empty.
            detachAllChildren();
            if (grid != null) {
                appendChild(grid);
            }
        }
        invalidate();
    }


    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets no event through during a flip.
        if (animating) {
            return false;
        }
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Kept for onSwipe, which decides from where the gesture began.
                touchStartY = ev.getY();
                break;
        }

        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    @Deprecated
    public final void removeChildren(int index, int count) {
        throw new UnsupportedOperationException(
                "removeGrids(int, int) is not supported in KeyboardContainer");
    }

    @Override
    @Deprecated
    public final void addChild(Grid child) {
        throw new UnsupportedOperationException(
                "addGrid(Grid) is not supported in KeyboardContainer");
    }

    // SwipeListener
    @Override
    public final boolean onSwipe(int direction)
    {
        // only swipes starting in the lowest quarter are handled
        if ((touchStartY - top) < ((height / 4) * 3))
            return false;

        switch(direction)
        {
            case 0:
                getLayout().host.setState(0);
                return true;
            case 2:
                getLayout().host.setState(2);
                return true;
            default:
                return false;
        }
    }

    @Override
    @Deprecated
    public final void removeAllChildren() {
        throw new UnsupportedOperationException(
                "removeAllGrids() is not supported in KeyboardContainer");
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Detaching the previous layer leaves only the current one as a child.
        animating = false;
        detachChildFromContainer(previousGrid);
        previousGrid = null;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // A touch in progress is cancelled before input is blocked, so no key stays pressed
        // through the flip.
        cancelTouch((MotionEvent) null);
        animating = true;
    }
}
