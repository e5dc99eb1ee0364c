/*
 * Turns the touch events of one OverlayView key into key-down, action and key-up calls on that
 * key's KeyActionSink, with delayed long-press and auto-repeat tasks posted on Grid.handler. A
 * caller gets an instance bound to a view through obtain, feeds it events through onTouchEvent,
 * and hands it back with recycle, which resets it and keeps at most three instances in a static
 * free list. ACTION_DOWN schedules the long-press task (500 ms) and the repeat task (800 ms, then
 * every 50 ms). ACTION_UP, ACTION_CANCEL and a drag into a direction cancel both tasks. The
 * longPressed flag is shared between the long-press task and move handling, so once a long press
 * fires, later moves no longer change the chosen direction.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.view.MotionEvent;
import android.view.View;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.grid.Grid;

public final class KeyTouchHandler {

    /**
     * Delay in milliseconds passed to postDelayed between the press and the long-press task.
     */
    private static final int LONGPRESS_TIMEOUT = 500;

    /**
     * Set by LongPressRunnable; while true, ACTION_MOVE returns at once. Cleared by
     * scheduleLongPress, cancelLongPress and reset.
     */
    private boolean longPressed = false;

    /**
     * Created on first use and reused for every press of this instance, so removeCallbacks can
     * find the same object that was posted.
     */
    private LongPressRunnable longPressTask = null;
    private RepeatRunnable repeatTask = null;

    /**
     * Head of a free list linked through nextPooled; sPoolSize counts its entries and recycle
     * stops adding at 3.
     */
    private static KeyTouchHandler sPool;
    private static int sPoolSize;

    private KeyTouchHandler nextPooled;

    /**
     * Pops the pool head, or allocates when the pool is empty, then binds the view; onTouchEvent
     * dereferences target at once, so the view must not be null.
     */
    public static KeyTouchHandler obtain(OverlayView view) {
        final KeyTouchHandler pool = sPool;
        KeyTouchHandler instance;
        if (pool != null) {
            sPool = pool.nextPooled;
            pool.nextPooled = null;
            sPoolSize--;
            instance = pool;
        } else {
            instance = new KeyTouchHandler();
        }
        instance.target = view;
        return instance;
    }

    /**
     * reset runs first so that pending tasks are removed and target is nulled before the instance
     * can be reused; when three instances are already pooled, this one is simply dropped.
     */
    public void recycle() {
        reset();
        if (sPoolSize < 3) {
            nextPooled = sPool;
            sPool = this;
            sPoolSize++;
        }
    }

    private KeyTouchHandler() {
    }

    private float downX;
    private float downY;
    private OverlayView target;

    /**
     * Every branch returns true, so each event is consumed even when the key is inactive or the
     * event type is unhandled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float X = event.getX();
        float Y = event.getY();

        final OverlayView target = this.target;
        // An inactive key only drops its selection on lift and never reaches the sink.
        if (!target.isActive()) {
            if (event.getAction() == MotionEvent.ACTION_UP && target.isSelected()) {
                target.setSelected(false);
            }
            return true;
        }

        KeyActionSink touchHandler = target.getTouchHandler();
        DebugLog.debug("Key", "onTouchEvent:  action->> " + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = X;
                downY = Y;
                target.setSelected(true);
                // Clears any drag direction left over from the previous press on this view.
                target.actionKey = 0;
                scheduleLongPress();
                scheduleRepeat();
                // Key-down is sent on press for the default action; the matching key-up comes only
                // with a committed ACTION_UP.
                if (target.getDefaultAction() != null && touchHandler != null) {
                    touchHandler.onKeyDown(target.getDefaultAction().keyCode);
                }
                break;
            case MotionEvent.ACTION_UP: {
                cancelLongPress();
                cancelRepeat();
                target.sendKey(100);

                // Only a key that is still selected commits on lift; ACTION_CANCEL or a drag above
                // the key clears the selection, so the lift then sends nothing.
                if (target.isSelected()) {
                    target.setSelected(false);
                    if (target.getVisibility() == View.VISIBLE && touchHandler != null) {

                        final KeyAction defaultKey = target.getDefaultAction();
                        if (defaultKey != null) {
                            // The default action carries the press position, not the lift
                            // position, along with the view index, before it is delivered and
                            // released.
                            defaultKey.setPosition(downX, downY);
                            defaultKey.code = target.getIndex();
                            touchHandler.onKeyAction(defaultKey);
                            touchHandler.onKeyUp(defaultKey.keyCode);
                        }
                        // currentAction is set by LongPressRunnable when the sink consumed the
                        // long-press action, so the held action also gets its key-up here.
                        final KeyAction currAction = target.currentAction;
                        if (currAction != null) {
                            touchHandler.onKeyUp(currAction.keyCode);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                target.setSelected(false);
                cancelLongPress();
                cancelRepeat();
                target.sendKey(0);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!target.isSelected() || longPressed) {
                    return true;
                }

                int actionKey;
                if (target.isShowingAction()) {
                    // The hit box is the key grown by half its size on every side; for example,
                    // left 100, right 180 and width 80 give l = 60 and r = 220. Points inside the
                    // box give 0, meaning no direction.
                    float l = target.getLeft() - target.getWidth() * 1F * 0.5F;
                    float t = target.getTop() - target.getHeight() * 1F * 0.5F;
                    float r = target.getRight() + target.getWidth() * 1F * 0.5F;
                    float b = target.getBottom() + target.getHeight() * 1F * 0.5F;
                    // In a corner, the larger overshoot decides. For example, with l = 60, X = 10
                    // (overshoot 50) and Y 20 above t, 50 < 20 fails and Y is not below b, so the
                    // horizontal value 2 is chosen.
                    if (X < l) {
                        if (Y < t && l - X < t - Y) {
                            actionKey = 3;
                        } else if (Y > b && l - X < Y - b) {
                            actionKey = 5;
                        } else {
                            actionKey = 2;
                        }

                    } else if (X > r) {
                        // On the right side the vertical value again wins only when the vertical
                        // overshoot is larger than X - r.
                        if (Y < t && t - Y > X - r) {
                            actionKey = 3;
                        } else if (Y > b && X - r < Y - b) {
                            actionKey = 5;
                        } else {
                            actionKey = 4;
                        }
                    } else {
                        if (Y < t) {
                            actionKey = 3;
                        } else if (Y > b) {
                            actionKey = 5;
                        } else {
                            actionKey = 0;
                        }
                    }
                    target.actionKey = actionKey;
                    // Once a direction is chosen, neither the long press nor the repeat may also
                    // fire for this press.
                    if (actionKey != 0) {
                        cancelLongPress();
                        cancelRepeat();
                    }
                }
                // moving above the key cancels the press
                else {
                    // Clearing the selection makes the later ACTION_UP commit nothing; the early
                    // return also skips updateDefaultAction.
                    if (Y <= 0) {
                        target.setSelected(false);
                        target.sendKey(0);
                    }
                    return true;
                }
                break;
            }
            default:
                return true;
        }
        // Reached only after ACTION_DOWN or a move on a key that shows actions; it refreshes the
        // default action from target.actionKey.
        target.updateDefaultAction();

        return true;
    }

    /**
     * Removes both pending tasks before dropping target; the tasks also return early when they see
     * a null target.
     */
    private void reset() {
        cancelLongPress();
        cancelRepeat();
        this.target = null;
        this.longPressed = false;
        this.downX = 0;
        this.downY = 0;
    }

    /**
     * Runs LONGPRESS_TIMEOUT after the press and gives up if the key is unselected, detached or
     * hidden. It switches the key to action slot 1 and stops repeating. Unless state bit 0x100 is
     * set, it offers that action to the sink. If the sink consumes it, the action is kept as
     * currentAction so ACTION_UP releases it; otherwise actionKey and currentAction are reset.
     */
    final class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            final OverlayView key = target;
            if (key == null) {
                return;
            }
            if (!key.isSelected() || key.parent == null || key.getVisibility() != View.VISIBLE) {
                // cancel long press.
                return;
            }

            key.actionKey = 1;
            key.updateDefaultAction();
            longPressed = true;
            cancelRepeat();

            final boolean disable = (key.state & 0x100) == 0x100;
            if (!disable) {
                final KeyActionSink touchHandler = key.getTouchHandler();
                final KeyAction action = key.getAction(1);
                boolean used = touchHandler != null && touchHandler.onKeyAction(key.getAction(1));
                cancelLongPress();

                if (!used) {
                    key.actionKey = 0;
                    key.currentAction = null;
                } else {
                    key.actionKey = -1;// force update
                    key.currentAction = action;
                }
            }
        }
    }

    /**
     * First runs 800 ms after the press, then reposts itself every 50 ms, resending action slot 0
     * while the key stays selected, attached, focused and visible. It stops reposting once the
     * sink or the action is null.
     */
    final class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            final OverlayView key = target;
            if (key == null) {
                return;
            }
            if (!key.isSelected() || key.parent == null || !key.isFocused()
                    || key.getVisibility() != View.VISIBLE) {
                // cancel repeat.
                return;
            }

            final KeyActionSink touchHandler = key.getTouchHandler();
            final KeyAction action = key.getAction(0);
            if (action != null && touchHandler != null) {
                touchHandler.onKeyAction(action);
                Grid.handler.postDelayed(this, 50);
            }
        }
    }

    /**
     * Removes any queued run first, so at most one long-press task is pending. Keys with no slot-1
     * action get none.
     */
    private void scheduleLongPress() {
        final OverlayView keyView = target;
        longPressed = false;
        if (longPressTask != null) {
            Grid.handler.removeCallbacks(longPressTask);
        }
        if (keyView.getAction(1) == null) {
            return;
        }

        if (longPressTask == null) {
            longPressTask = new LongPressRunnable();
        }
        Grid.handler.postDelayed(longPressTask, LONGPRESS_TIMEOUT);
    }

    /**
     * Also clears longPressed, so a cancelled press never blocks the move handling of the next
     * one.
     */
    public void cancelLongPress() {
        longPressed = false;
        if (longPressTask != null) {
            Grid.handler.removeCallbacks(longPressTask);
        }
    }

    /**
     * Like scheduleLongPress, it always removes the old task first. A new one is queued only for a
     * focused key that has a slot-0 action.
     */
    private void scheduleRepeat() {
        final OverlayView keyView = target;
        if (repeatTask != null) {
            Grid.handler.removeCallbacks(repeatTask);
        }

        // not support inactive view repeat.
        if (!keyView.isFocused()) {
            return;
        }
        if (keyView.getAction(0) == null) {
            return;
        }

        final int REPEAT_TIMEOUT = 800;
        if (repeatTask == null) {
            repeatTask = new RepeatRunnable();
        }
        Grid.handler.postDelayed(repeatTask, REPEAT_TIMEOUT);
    }

    public void cancelRepeat() {
        if (repeatTask != null) {
            Grid.handler.removeCallbacks(repeatTask);
        }
    }
}
