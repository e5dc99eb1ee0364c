/*
 * Draws edit-mode composing text over the composing background, one line per ComposingSegment, and
 * in mode 1 draws a close icon inside innerBounds. It also acts as the PinyinPopupHost.
 * scheduleUpdate and scheduleState post messages to its own EditHandler, and the handler either
 * updates mode and reports dirtyRect, or asks the ComposingPanelListener to show or dismiss the
 * magnifier. While showing, cursor updates repost every 600 ms and flip mode between -1 and 1, so
 * the icon is drawn on every other update.
 */
package com.valsaro.inputmethod.input.view.display.composing.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.valsaro.common.util.view.CanvasUtil;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingListener;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingPanelListener;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.PinyinPopupHost;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

import java.util.ArrayList;

public final class PinyinEditDrawable extends TintableDrawable implements PinyinPopupHost, ComposingListener {
    private static final int MSG_CURSOR_CHANGED = 0;
    private static final int MSG_ON_CHANGED = 1;
    private static final int MSG_CHANGE_CANCELLED = 3;
    public EditHandler handler;
    /**
     * Set by setCursor and returned by getScroll. Drawing here does not read it.
     */
    private int scroll;
    /**
     * Holds -1 or 1, copied from a cursor message's arg2. It starts at -1, so the icon stays
     * hidden until an update arrives with cursorChanged.
     */
    private int mode;
    private ComposingDrawData dataSource;
    private ComposingPanelListener listener;
    /**
     * location, innerBounds and dirtyRect are returned by reference, so a caller that writes them
     * changes what draw uses.
     */
    private int[] location;
    private Rect innerBounds;
    private Rect dirtyRect;
    private Drawable icon;
    /**
     * Replaced from the data source on each draw. getSegment reads the last drawn list, which is
     * null before the first draw.
     */
    private ArrayList<ComposingSegment> segments;
    private boolean highlighted;

    public PinyinEditDrawable(ComposingDrawData dataSource, ComposingPanelListener listener, String name) {
        super(name);

        this.mode = -1;
        this.dataSource = dataSource;
        this.listener = listener;
        // A Handler built with no arguments binds to the current thread's Looper, so this
        // constructor needs a thread that has one.
        this.handler = new EditHandler();
        this.location = new int[2];
        this.innerBounds = new Rect();
        this.dirtyRect = new Rect();
        this.icon = dataSource.getCloseIcon();
    }

    @Override
    public void setCursor(int cursor) {
        this.scroll = cursor;
    }

    @Override
    public void scheduleUpdate(int delay, boolean showing, boolean cursorChanged) {
        final EditHandler h = this.handler;
        // Removing the pending cursor message first keeps at most one message of this kind queued.
        h.removeMessages(MSG_CURSOR_CHANGED);

        // arg2 encodes cursorChanged as 1 or -1, and the handler copies it straight into mode.
        final Message m = h.obtainMessage(MSG_CURSOR_CHANGED,
                showing ? 1 : 0, cursorChanged ? 1 : -1);
        if (delay > 0) {
            h.sendMessageDelayed(m, delay);
        } else {
            h.sendMessage(m);
        }
    }

    @Override
    public final void scheduleState(boolean showing, int delay, int off, int mask) {
        final EditHandler h = this.handler;
        final int what = showing ? MSG_ON_CHANGED : MSG_CHANGE_CANCELLED;
        long nextUpdate = delay;
        // Both show and dismiss messages are cleared, so the newest request of either kind wins.
        // off and mask travel as arg1 and arg2 to showMagnifier.
        cancelEditMessages();
        final Message m = h.obtainMessage(what, off, mask);
        if (nextUpdate <= 0) {
            h.sendMessage(m);
        } else {
            h.sendMessageDelayed(m, nextUpdate);
        }
    }

    @Override
    public final int[] getLocation() {
        return location;
    }

    @Override
    public final Rect getInnerRect() {
        return this.innerBounds;
    }

    @Override
    public ComposingSegment getSegment(int index) {
        return this.segments.get(index);
    }

    @Override
    public final Rect getDirtyRect() {
        return this.dirtyRect;
    }

    @Override
    public final void cancelScheduled() {
        final EditHandler h = this.handler;
        h.removeMessages(MSG_CURSOR_CHANGED);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        segments = this.dataSource.getSegments();
        if (segments == null || segments.size() == 0) return;

        Paint paint = this.dataSource.getTextPaint();
        Rect bounds = getBounds();
        if (!CanvasUtil.drawDrawable(canvas, dataSource.getComposingDrawable(), bounds.left, bounds.top,
                bounds.right, bounds.bottom, -1)) {
            CanvasUtil.fillRect(canvas, paint, this.dataSource.getBackgroundColor(),
                    bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        Paint p = this.dataSource.getBorderPaint();
        p.setTextSize(this.dataSource.getTextSize());

        bounds = getBounds();
        // Text starts 5 pixels inside the left bound. For example, with fmi.top -30 and bottom 8,
        // lines are 38 apart, with baselines at top+30, top+68 and so on.
        final int startX = bounds.left + 5;
        final int startY = bounds.top;
        Paint.FontMetricsInt fmi = this.dataSource.measureFontMetrics(p);
        final int base = startY + 0 - fmi.top;
        final int lineHeight = fmi.bottom - fmi.top;
        final int size = this.segments.size();
        for (int i = 0; i < size; i++) {
            ComposingSegment segment = this.segments.get(i);
            // splitIndex splits a line: [0, splitIndex) in the selected color, underlined, and
            // [splitIndex, length) in the normal color at segment.left.
            int selected = segment.splitIndex;
            int second = base + i * lineHeight;
            String content = segment.text;
            // A negative splitIndex means the whole line is drawn in the normal color from index
            // 0, which is why the second run starts at Math.max(selected, 0).
            if (selected >= 0) {
                p.setColor(this.dataSource.getMetricsHeight());
                p.setUnderlineText(true);
                canvas.drawText(content, 0, selected, startX, second, p);
            }
            if (selected < segment.length) {
                p.setColor(this.dataSource.getMetricsTop());
                p.setUnderlineText(false);
                canvas.drawText(content, Math.max(selected, 0), segment.length, startX + segment.left, second, p);
            }
        }

        if (mode == 1) {
            // highlighted is false by default, and in that state the icon is re-tinted with the
            // normal color before each draw.
            if (!highlighted) {
                CanvasUtil.setTint(icon, this.dataSource.getMetricsTop());
            }
            CanvasUtil.drawDrawableInRect(canvas, icon, innerBounds, -1);
            // Recording the icon's rect lets the next cursor message report exactly this area
            // through onRectChanged.
            dirtyRect.set(innerBounds);
        }
    }

    public final void cancelEditMessages() {
        final EditHandler h = this.handler;
        h.removeMessages(MSG_ON_CHANGED);
        h.removeMessages(MSG_CHANGE_CANCELLED);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getTextSize() {
        return this.dataSource.getTextSize();
    }

    @Override
    public int getIconWidth() {
        return this.icon.getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public int[] getLocationArray() {
        return location;
    }

    @Override
    public final void setLevel(float level) {
    }

    @Override
    public void setStates(SparseIntArray states) {
    }

    @Override
    public int getScroll() {
        return scroll;
    }

    @Override
    public int getBorderColor() {
        return dataSource.getBackgroundColor();
    }

    @Override
    public int getNormalColor() {
        return dataSource.getMetricsTop();
    }

    @Override
    public int getSelectedColor() {
        return dataSource.getMetricsHeight();
    }

    @Override
    public int getTintColor() {
        return dataSource.getMetricsTop();
    }

    public final class EditHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CURSOR_CHANGED: {
                    boolean showing = (msg.arg1 == 1);
                    mode = msg.arg2;
                    // dirtyRect holds the last drawn icon rect and stays empty until a mode-1 draw
                    // fills it.
                    listener.onRectChanged(dirtyRect);
                    // keeps re-posting itself while showing
                    if (showing) {
                        // Passing mode == -1 as cursorChanged inverts the mode on each repost: -1
                        // leads to 1 and 1 leads to -1, 600 ms apart.
                        scheduleUpdate(600, true, mode == -1);
                    }
                    break;
                }
                case MSG_ON_CHANGED:
                    listener.showMagnifier(msg.arg1, msg.arg2, PinyinEditDrawable.this);
                    break;
                case MSG_CHANGE_CANCELLED:
                    listener.dismissMagnifier();
                    break;
                default:
                    break;
            }
        }
    }
}
