/*
 * Frames an HcrTrace for the handwriting area. resize passes the size, and the brush and mode from
 * settings and session, to the trace. onTouch forwards events, and draw paints a dashed top
 * bracket and then the trace. The BoundsListener target is shared with the trace, and setTarget
 * keeps both in step. resize should come before touches, because the trace allocates its bitmap
 * only once it has a positive size. clear also hides the bracket and notifies the target, close
 * only clears the trace, and finish clears it and frees its bitmap.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;
import com.valsaro.inputmethod.service.ipc.UserSettings;

public final class HcrDrawing {
    private Context context;
    private int drawHeight;
    private int drawWidth;
    protected Drawable cursor;
    protected Rect cursorBounds;
    protected int inset;
    private Paint dashPaint;
    private UserSettings settings;
    private StateQuery session;
    private HcrTrace trace;
    protected boolean active;
    protected boolean open;
    protected BoundsListener target;
    protected boolean touched;
    private Point lastPoint;

    public HcrDrawing(Context context, StateQuery stateQuery, UserSettings userSettings, BoundsListener boundsListener) {
        this.context = context;
        this.target = boundsListener;
        this.lastPoint = new Point(0, 0);
        this.settings = userSettings;
        this.session = stateQuery;
        this.trace = new HcrTrace();
        this.trace.setTarget(boundsListener);
        // The bracket is drawn while active is true; clear() turns it off.
        this.active = true;
        this.inset = 2;
        if (this.dashPaint == null) {
            this.dashPaint = new Paint();
            // 5 px dashes with 5 px gaps, 1 px wide, in the brush colour read once below at
            // construction.
            this.dashPaint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 1.0f));
            this.dashPaint.setStrokeWidth(1.0f);
        }
        this.dashPaint.setColor(this.settings.brushColor);
    }

    public final void clear() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("HcrDrawing", "clearStroke");
        }
        this.active = false;
        if (this.trace != null) {
            this.trace.clear();
        }
        this.touched = false;
        if (this.cursorBounds != null) {
            this.cursorBounds.setEmpty();
        }
        this.target.onShow();
    }

    public final void resize(int width, int height) {
        this.drawWidth = width;
        this.drawHeight = height;
        if (this.trace != null) {
            this.trace.setSize(width, height);
            // Brush and mode are reapplied on every resize, so setting changes reach the trace at
            // the next size change.
            this.trace.setStroke(this.settings.brushSize, this.settings.brushColor);
            this.trace.setMode(this.settings.inputType, this.session.isVisible());
        }
    }

    public final void draw(Canvas canvas) {
        // Dashed bracket along the top edge.
        if (this.active && this.dashPaint != null) {
            // Three segments of four floats (x0, y0, x1, y1), with unset slots staying 0. For
            // width 100 and inset 2 they are (1,2)-(1,0), (1,0)-(99,0) and (99,0)-(99,2), a
            // bracket open downward.
            int inset = this.inset;
            float[] lines = new float[12];
            lines[0] = 1.0f;
            lines[1] = inset;
            lines[2] = 1.0f;
            lines[4] = 1.0f;
            lines[6] = this.drawWidth - 1;
            lines[8] = this.drawWidth - 1;
            lines[9] = 0.0f;
            lines[10] = this.drawWidth - 1;
            lines[11] = inset;
            canvas.drawLines(lines, this.dashPaint);
        }
        if (this.trace != null) {
            this.trace.draw(canvas);
        }
    }

    public final void setTarget(BoundsListener boundsListener) {
        this.target = boundsListener;
        this.trace.setTarget(boundsListener);
    }

    public final boolean onTouch(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        this.touched = true;
        // Runs only when cursorBounds was set from outside and is empty; cursor must then be
        // non-null.
        if (this.cursorBounds != null && this.cursorBounds.isEmpty()) {
            this.cursorBounds.set(0, 0, this.cursor.getIntrinsicWidth(), this.cursor.getIntrinsicHeight());
        }
        this.lastPoint.x = (int) x;
        this.lastPoint.y = (int) y;
        if (this.trace != null) {
            this.trace.onTouch(motionEvent);
        }
        return true;
    }

    public final void close() {
        if (DebugLog.isEnabled()) {
            DebugLog.info("HcrDrawing", "close");
        }
        if (this.trace != null) {
            this.trace.clear();
        }
        this.open = false;
    }

    public final void finish() {
        if (this.trace != null && (this.trace instanceof HcrTrace)) {
            // clearAll also frees the bitmap and zeroes its size, so none is allocated again until
            // the next resize.
            this.trace.clearAll();
        }
    }
}
