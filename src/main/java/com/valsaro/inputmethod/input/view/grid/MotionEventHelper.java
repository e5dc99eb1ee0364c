/*
 * Forwards touch events to a TouchListener. obtainEvent copies one pointer of a multi-touch event
 * into a new single-pointer event with a chosen action. dispatchEvent hands an event to a listener
 * and reports false when there is none.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.view.MotionEvent;

/** 触屏分发层负责 */
public class MotionEventHelper {
    static final String TAG = "u";

    TouchListener pendingListener;
    TouchListener listener;

    public MotionEventHelper(TouchListener listener) {
        this.listener = listener;
    }

    int pointerId = -1;

    static MotionEvent obtainEvent(MotionEvent event, int index, int action) { // 以指定触摸点的坐标生成单点事件
        // The copy keeps the source's down time, event time and meta state, and MotionEvent.obtain
        // gives the caller a new event that should be recycled after use.
        return  MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
            action, event.getX(index), event.getY(index), event.getMetaState());
    }

    static boolean dispatchEvent(TouchListener listener, MotionEvent event) {
        if (listener != null) {
            return listener.onTouch(event);
        }
        return false;
    }

    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }
}
