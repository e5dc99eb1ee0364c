package com.valsaro.inputmethod.input.view.display.hcr;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.listener.InputState;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;
import com.valsaro.inputmethod.service.ipc.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles a gesture that StateSwitcher routes here because it started inside the keyboard's
 * writing area. Events are buffered: a stroke longer than writeThreshold replays them as
 * handwriting; a gesture that ends before that was a key press and goes to the keyboard, and the
 * display returns to Idle.
 */
public final class InsideState extends InputState {
    private final DisplayHost host;
    private final UserSettings settings;
    private final ArrayList<MotionEvent> pendingEvents = new ArrayList<>();
    private final PointF lastPoint = new PointF();
    private float movedDistance;

    public InsideState(DisplayHost host, ScreenInfo metrics, UserSettings settings, StateQuery session) {
        this.host = host;
        this.settings = settings;
    }

    /** Recycles the copies in the list and empties it. */
    public static void recycleEvents(List<MotionEvent> events) {
        for (int i = 0; i < events.size(); i++) {
            events.get(i).recycle();
        }
        events.clear();
    }

    @Override
    public final void onStart() {
        reset();
    }

    @Override
    public final void onReset() {
        reset();
    }

    private void reset() {
        recycleEvents(pendingEvents);
        movedDistance = 0f;
    }

    @Override
    public final void onTouch(MotionEvent event) {
        pendingEvents.add(MotionEvent.obtain(event));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                movedDistance = 0f;
                return;
            case MotionEvent.ACTION_MOVE:
                movedDistance += (float) Math.hypot(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                lastPoint.set(event.getX(), event.getY());
                if (movedDistance > settings.writeThreshold) {
                    // A stroke: the buffered events become handwriting.
                    for (MotionEvent e : pendingEvents) {
                        host.dispatchTouchUp(e);
                    }
                    reset();
                    host.setState(DisplayState.Hcr);
                }
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No stroke: the gesture was a key press.
                for (MotionEvent e : pendingEvents) {
                    host.dispatchTouchDown(e);
                }
                reset();
                host.setState(DisplayState.Idle);
                return;
            default:
        }
    }
}
