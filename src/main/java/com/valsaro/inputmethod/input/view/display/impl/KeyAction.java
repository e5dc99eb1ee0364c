/*
 * A mutable key-event record recycled through a static free list. obtain pops a pooled instance or
 * allocates one, then sets type, keyCode, flags and data. recycle clears every field and pushes
 * the instance back while fewer than ten are pooled.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import com.valsaro.inputmethod.service.aidl.DrawableLoader;

public final class KeyAction {

    /**
     * Head of a singly linked free list threaded through nextInPool; pool, poolSize and each
     * pooled nextInPool are only touched while holding poolLock.
     */
    private static KeyAction pool;

    private static final Object poolLock = new Object();

    private static int poolSize = 0;

    public int type;

    public int code;

    // key code for this action
    public int keyCode;

    public int flags;

    public Object data;

    public String label;

    public String[] labels;

    public DrawableLoader payload;

    public String tag;

    public float x;
    public float y;

    private KeyAction nextInPool;

    public KeyAction() {
        type = -1;
    }

    public KeyAction(byte k) {
        type = 3;
        keyCode = -41;
    }

    public KeyAction(int k) {
        type = 3;
        keyCode = k;
    }

    public static KeyAction obtain(int type, int keyCode) {
        return obtain(type, keyCode, 0, null);
    }

    /**
     * Only these four fields are set; the rest are at their reset values, because pooled instances
     * were cleared in recycle and new ones start from field defaults.
     */
    public static KeyAction obtain(int type, int keyCode, int flags, Object data) {
        KeyAction action;
        synchronized (poolLock) {
            //从action池中获取
            if (pool != null) {
                action = pool;
                pool = action.nextInPool;
                action.nextInPool = null;
                poolSize--;
            } else {
                action = new KeyAction();
            }
        }
        action.type = type;
        action.keyCode = keyCode;
        action.flags = flags;
        action.data = data;
        return action;
    }

    public final void recycle() {
        // Fields are cleared before the instance is published to the pool, so a later obtain never
        // sees old data; with ten already pooled, the cleared instance is left for garbage
        // collection. The caller must not use or recycle it again, since the next obtain may hand
        // it out.
        reset();
        synchronized (poolLock) {
            final int maxPoolSize = 10;
            if (poolSize < maxPoolSize) {
                nextInPool = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    public final void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void reset() {
        type = -1;
        code = 0;
        keyCode = 0;
        flags = 0;
        data = null;
        label = null;
        labels = null;
        payload = null;
        tag = null;
        x = 0.0F;
        y = 0.0F;
    }

}
