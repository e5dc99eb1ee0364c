/*
 * Renders handwriting as a live Path drawn over an offscreen ARGB_4444 bitmap and reports the
 * areas to redraw to a BoundsListener. DOWN starts the path, MOVE extends it with
 * midpoint-smoothed quadratic curves, and UP commits it to the bitmap and resets it. In TRACE or
 * ERASE mode, UP also starts a fade on the handler. Message 2 thins the bitmap's alpha once per
 * delay, five times, and then message 1 empties the path and points. setSize must precede touches
 * for the bitmap to exist, and setStroke sets the radius that pads every reported rectangle.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;

import java.util.ArrayList;

public final class HcrTrace {
    public ArrayList<TracePoint> points = new ArrayList<>();
    // 2: fade the committed strokes step by step, 1: drop the trace.
    Handler handler = new Handler() {

        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Ends the fade: pending steps are dropped, while the bitmap keeps whatever
                    // alpha five passes left and traceBounds stays as it was.
                    HcrTrace.this.handler.removeMessages(2);
                    HcrTrace.this.idleCount = 0;
                    HcrTrace.this.path.reset();
                    HcrTrace.this.points.clear();
                    // Only ERASE mode tells the target to show again.
                    if (HcrTrace.this.mode == StrokeMode.ERASE) {
                        HcrTrace.this.target.onShow();
                        return;
                    }
                    return;
                case 2:
                    // Each pass paints eraserPaint (DST_OUT, alpha 48) over the bitmap and keeps
                    // about 1 - 48/255 ≈ 81% of each pixel's alpha. After five passes roughly 35%
                    // remains, before 4-bit rounding.
                    HcrTrace.this.clearCanvas();
                    HcrTrace.this.idleCount++;
                    // idleCount runs from 1 to 5. With delay 200, the passes land at about 0, 200,
                    // 400, 600 and 800 ms after UP, and message 1 follows the last one at once.
                    if (HcrTrace.this.idleCount < 5) {
                        HcrTrace.this.handler.sendEmptyMessageDelayed(2, HcrTrace.this.delay);
                        return;
                    } else {
                        HcrTrace.this.handler.sendEmptyMessage(1);
                        return;
                    }
                default:
                    return;
            }
        }
    };
    private Rect clipRect;
    protected Bitmap bitmap;
    protected Canvas canvas;
    /**
     * Milliseconds between fade passes, set by setMode.
     */
    int delay;
    protected Paint eraserPaint;
    /**
     * Last accepted point, used as the control point of the next curve.
     */
    protected float lastX;
    protected float lastY;
    protected int mode;
    /**
     * End of the last curve segment, where the next one starts.
     */
    protected float midX;
    protected float midY;
    protected BoundsListener target;
    protected Path path;
    protected Paint bitmapPaint;
    protected Paint strokePaint;
    protected Rect dirtyRect;
    protected Rect traceBounds;
    protected Rect invalidRect;
    protected Rect moveRect;
    protected int bitmapWidth;
    protected int bitmapHeight;
    protected boolean moved;
    /**
     * Padding added around points for dirty rectangles; see setStroke.
     */
    protected int radius;
    /**
     * Fade passes run since the last UP.
     */
    protected int idleCount;
    protected int strokeWidth;

    public static final class StrokeMode {
        public static final int ERASE = 2;
        public static final int HANDWRITE = 1;
        public static final int TRACE = 3;
        private static final int[] values = {1, 2, 3};
    }

    public static final class TracePoint {
        public boolean penUp;
        public float pressure;
        public int alpha = 255;
        public float x;
        public float y;

        public TracePoint() {
        }

        public TracePoint(float x, float y, float pressure, int alpha, boolean penUp) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
            this.penUp = penUp;
            this.alpha = alpha;
        }
    }

    public HcrTrace() {
        this.dirtyRect = new Rect();
        this.traceBounds = new Rect();
        this.invalidRect = new Rect();
        this.moveRect = new Rect();
        this.delay = 200;
        this.eraserPaint = new Paint();
        this.eraserPaint.setDither(true);
        // DST_OUT ignores the colour and removes destination alpha in proportion to this alpha.
        this.eraserPaint.setARGB(48, 1, 1, 1);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.path = new GuardedPath();
        this.bitmapPaint = new Paint(4);
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setColor(-16776961);
        // strokeWidth is still 0 here, which draws a hairline until setStroke is called.
        this.strokePaint.setStrokeWidth(this.strokeWidth);
    }

    // Extends the path towards (x, y) with a smoothed curve and returns the area to redraw.
    private Rect extendPath(float x, float y) {
        float dx;
        float dy;
        this.dirtyRect.setEmpty();
        // With no recorded bounds the path starts at this point; dx and dy then come out 0, so
        // this call only seeds the start.
        if (this.traceBounds.isEmpty()) {
            this.lastX = x;
            this.lastY = y;
            this.path.moveTo(x, y);
            this.traceBounds.set(((int) x) - this.radius, ((int) y) - this.radius, ((int) x) + this.radius, ((int) y) + this.radius);
        }
        dx = Math.abs(x - this.lastX);
        dy = Math.abs(y - this.lastY);
        // Moves under 4 px on both axes add no curve and leave dirtyRect empty, but they still
        // widen traceBounds. From (10,10), a point at (12,13) is skipped and (10,15) is taken.
        if (dx >= 4.0f || dy >= 4.0f) {
            // The new curve runs from the old midpoint to the new one, with the last point as
            // control. From last (0,0), mid (0,0) and x (10,0) with radius 3, the curve ends at
            // (5,0) and the dirty rectangle grows to (-3,-3,8,3).
            this.dirtyRect.set(((int) this.midX) - this.radius, ((int) this.midY) - this.radius, ((int) this.midX) + this.radius, ((int) this.midY) + this.radius);
            this.midX = (x + this.lastX) / 2.0f;
            this.midY = (y + this.lastY) / 2.0f;
            this.path.quadTo(this.lastX, this.lastY, this.midX, this.midY);
            this.dirtyRect.union(((int) this.lastX) - this.radius, ((int) this.lastY) - this.radius, ((int) this.lastX) + this.radius, ((int) this.lastY) + this.radius);
            this.dirtyRect.union(((int) this.midX) - this.radius, ((int) this.midY) - this.radius, ((int) this.midX) + this.radius, ((int) this.midY) + this.radius);
            this.lastX = x;
            this.lastY = y;
            this.moved = true;
        }
        this.traceBounds.union((int) x, (int) y);
        return this.dirtyRect;
    }

    private void resizeBuffer(int width, int height) {
        // Frees the bitmap only when one exists with another size; clearAll passes -1, so it
        // always frees. A new bitmap is made lazily in onTouch.
        if (this.bitmap != null && (this.bitmap.getWidth() != width || this.bitmap.getHeight() != height)) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("HcrTraceDrawing", "freeBitmapBuffer");
            }
            this.bitmap.recycle();
            this.bitmap = null;
            this.canvas = null;
            // Zeroed sizes stop onTouch from allocating until setSize supplies new ones.
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
        }
    }

    public final void clearCanvas() {
        if (this.canvas != null) {
            this.canvas.drawPaint(this.eraserPaint);
            // Reports invalidRect as it was computed by the last draw().
            this.target.setBounds(this.invalidRect);
        }
    }

    public final void setSize(int width, int height) {
        resizeBuffer(width, height);
        this.bitmapWidth = width;
        this.bitmapHeight = height;
    }

    public final void setMode(int inputType, boolean visible) {
        // setMode yields only HANDWRITE or TRACE, and HANDWRITE needs the session hidden and
        // inputType equal to 4096. A visible session doubles the fade step to 400 ms.
        this.mode = !visible && inputType == 4096 ? StrokeMode.HANDWRITE : StrokeMode.TRACE;
        this.delay = visible ? 400 : 200;
    }

    public final void draw(Canvas destCanvas) {
        // The redraw area is traceBounds padded by radius and clamped to the bitmap. Bounds
        // (5,5,50,40), radius 3 and a 100x60 bitmap give (2,2,53,43).
        this.invalidRect.left = Math.max(0, this.traceBounds.left - this.radius);
        this.invalidRect.top = Math.max(0, this.traceBounds.top - this.radius);
        this.invalidRect.right = Math.min(this.bitmapWidth, this.traceBounds.right + this.radius);
        this.invalidRect.bottom = Math.min(this.bitmapHeight, this.traceBounds.bottom + this.radius);
        if (this.bitmap != null) {
            // Source and destination rectangles match because the bitmap shares the view's
            // coordinates; the uncommitted path is drawn on top.
            destCanvas.drawBitmap(this.bitmap, this.invalidRect, this.invalidRect, this.bitmapPaint);
        }
        destCanvas.drawPath(this.path, this.strokePaint);
    }

    public final void setTarget(BoundsListener boundsListener) {
        this.target = boundsListener;
    }

    public final boolean onTouch(MotionEvent motionEvent) {
        // Allocated lazily on the first touch after setSize with a positive size.
        if (this.bitmap == null && this.bitmapWidth > 0 && this.bitmapHeight > 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("HcrTraceDrawing", "mBitmapWidth = " + this.bitmapWidth + ", mBitmapHeight = " + this.bitmapHeight);
            }
            this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_4444);
            this.canvas = new Canvas(this.bitmap);
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        motionEvent.getSize();
        switch (motionEvent.getAction()) {
            case 0: {
                // A new DOWN cancels any fade in progress, so the bitmap keeps the alpha it has
                // reached.
                this.idleCount = 0;
                this.handler.removeMessages(2);
                this.handler.removeMessages(1);
                this.lastX = x;
                this.lastY = y;
                this.moved = false;
                // moveTo also arms GuardedPath, so later quadTo calls take effect.
                this.path.moveTo(x, y);
                int pointX = (int) x;
                int pointY = (int) y;
                int left = pointX - this.radius;
                int top = pointY - this.radius;
                int right = pointX + this.radius;
                int bottom = this.radius + pointY;
                this.dirtyRect.set(left, top, right, bottom);
                // traceBounds accumulates over strokes until clear() empties it.
                if (this.traceBounds.isEmpty()) {
                    this.traceBounds.set(left, top, right, bottom);
                } else {
                    this.traceBounds.union(pointX, pointY);
                }
                // The first curve of the stroke starts at the DOWN point.
                this.midX = x;
                this.midY = y;
                this.target.setBounds(this.dirtyRect);
                break;
            }
            case 1:
                // A tap with no accepted move would give a zero-length curve, so the control point
                // is moved 2 px up and left.
                if (!this.moved && Float.compare(x, this.lastX) == 0 && Float.compare(y, this.lastY) == 0) {
                    this.path.quadTo(this.lastX - 2.0f, this.lastY - 2.0f, x, y);
                } else {
                    this.path.quadTo(this.lastX, this.lastY, x, y);
                }
                // Without a bitmap, the reset below drops the stroke. In ERASE mode one fade pass
                // runs at once.
                if (this.canvas != null) {
                    this.canvas.drawPath(this.path, this.strokePaint);
                    if (this.mode == StrokeMode.ERASE) {
                        this.canvas.drawPaint(this.eraserPaint);
                    }
                }
                this.path.reset();
                this.traceBounds.union((int) x, (int) y);
                // invalidRect dates from the last draw(), so it may not yet cover this UP point.
                this.target.setBounds(this.invalidRect);
                // HANDWRITE strokes stay in the bitmap; the other modes start fading at once.
                if (this.mode == StrokeMode.ERASE || this.mode == StrokeMode.TRACE) {
                    this.handler.sendEmptyMessage(2);
                }
                break;
            case 2:
                this.moveRect.setEmpty();
                // Batched historical samples are walked only on API 8 and below; newer versions
                // extend the path by the latest point alone.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    int historySize = motionEvent.getHistorySize();
                    if (historySize > 0) {
                        int index = 0;
                        while (index < historySize) {
                            float historicalX = motionEvent.getHistoricalX(index);
                            float historicalY = motionEvent.getHistoricalY(index);
                            motionEvent.getHistoricalSize(index);
                            if (this.moveRect.isEmpty()) {
                                this.moveRect.set(extendPath(historicalX, historicalY));
                            } else {
                                this.moveRect.union(extendPath(historicalX, historicalY));
                            }
                            index++;
                        }
                    }
                }
                if (this.moveRect.isEmpty()) {
                    this.moveRect.set(extendPath(x, y));
                } else {
                    this.moveRect.union(extendPath(x, y));
                }
                // The reported rectangle is empty when every point fell under the 4 px step.
                this.target.setBounds(this.moveRect);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Full reset: stops the fade, erases the bitmap to transparent while keeping it, empties path,
     * points and bounds, then notifies the target.
     */
    public final void clear() {
        this.handler.removeMessages(2);
        this.handler.removeMessages(1);
        this.idleCount = 0;
        if (this.bitmap != null) {
            this.bitmap.eraseColor(0);
        }
        this.path.reset();
        this.points.clear();
        this.traceBounds.setEmpty();
        if (this.clipRect != null) {
            this.clipRect.setEmpty();
        }
        this.target.onShow();
    }

    public final void setStroke(int width, int color) {
        this.strokeWidth = width;
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        // Radius is half the width rounded down, plus one: width 6 gives 4 and width 5 gives 3.
        this.radius = (this.strokeWidth / 2) + 1;
        this.strokePaint.setColor(color);
    }

    public final void clearAll() {
        clear();
        resizeBuffer(-1, -1);
    }

    // Ignores quadTo until a starting point has been set.
    public final class GuardedPath extends Path {
        /**
         * Set by moveTo and cleared by reset. After UP resets the path, MOVE events add no curves
         * until a DOWN or extendPath's own moveTo.
         */
        private boolean started = false;

        @Override // android.graphics.Path
        public final void lineTo(float x, float y) {
            super.lineTo(x, y);
        }

        @Override // android.graphics.Path
        public final void moveTo(float x, float y) {
            this.started = true;
            super.moveTo(x, y);
        }

        @Override // android.graphics.Path
        public final void quadTo(float x1, float y1, float x2, float y2) {
            if (this.started) {
                super.quadTo(x1, y1, x2, y2);
            }
        }

        @Override // android.graphics.Path
        public final void reset() {
            super.reset();
            this.started = false;
        }
    }
}
