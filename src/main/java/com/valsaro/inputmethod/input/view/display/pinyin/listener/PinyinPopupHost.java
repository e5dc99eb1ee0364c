package com.valsaro.inputmethod.input.view.display.pinyin.listener;

import android.graphics.Rect;

/**
 * Implemented by the drawable that renders wrapped pinyin for editing and owns its delayed cursor
 * and edit messages.
 */
public interface PinyinPopupHost {

    public void setCursor(int cursor);

    /**
     * Replaces any pending cursor update with a new one.
     *
     * @param delay Delay in milliseconds; sent at once when not positive.
     */
    public void scheduleUpdate(int delay, boolean showing, boolean cursorChanged);

    /**
     * Schedules an edit message, replacing the pending ones.
     *
     * @param delay Delay in milliseconds; sent at once when not positive.
     */
    public void scheduleState(boolean showing, int delay, int off, int mask);

    public int[] getLocation();

    public Rect getInnerRect();

    public Rect getDirtyRect();

    /**
     * Drops only a pending cursor update; edit messages stay queued.
     */
    public void cancelScheduled();

    public Rect getBounds();

}
