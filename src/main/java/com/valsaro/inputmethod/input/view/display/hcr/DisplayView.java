/*
 * Draws an optional night tint, an optional mask rectangle and then one Renderable delegate, and
 * routes touch gestures to that delegate. A DOWN makes the current delegate the owner of the
 * gesture. Later events go to that owner until UP or CANCEL, or until a declined DOWN or a
 * delegate change drops it. A delegate change also sends the old owner a synthetic cancel. The
 * mask and night setters redraw only when the value actually changes.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.inputmethod.input.view.display.listener.Renderable;

public final class DisplayView extends View {
    private Renderable complexViewDelegate;
    public boolean maskMode;
    private Paint maskPaint = new Paint();
    private boolean nightMode;
    /**
     * Owner of the gesture in progress; null when there is none or when the delegate declined its
     * DOWN.
     */
    private Renderable touchedDelegate;
    public Rect maskRect = new Rect();

    public DisplayView(Context context) {
        super(context);
    }

    // Sends ACTION_CANCEL to the delegate that received the current gesture.
    private void cancelTouch() {
        long uptimeMillis;
        if (this.touchedDelegate != null) {
            Renderable renderable = this.touchedDelegate;
            // Detached before dispatch, so a nested call finds null and the cancel goes out once.
            this.touchedDelegate = null;
            uptimeMillis = SystemClock.uptimeMillis();
            // Action 3 is ACTION_CANCEL, sent at (0, 0) with down time and event time both set to
            // now.
            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
            renderable.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
    }

    public final Renderable getComplexViewDelegate() {
        return this.complexViewDelegate;
    }

    @Override // android.view.View
    protected final void onDraw(Canvas canvas) {
        this.maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (this.nightMode) {
            this.maskPaint.setColor(-2011028958);
            canvas.drawColor(-2011028958);
        }
        if (this.maskMode && this.maskRect != null) {
            this.maskPaint.setColor(1854441608);
            canvas.drawRect(this.maskRect, this.maskPaint);
        }
        if (this.complexViewDelegate != null) {
            this.complexViewDelegate.draw(canvas);
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Renderable renderable;
        int action = motionEvent.getAction();
        // Action 0 is DOWN: any stale owner is cancelled before the current delegate takes the new
        // gesture.
        if (action == 0) {
            cancelTouch();
            renderable = this.complexViewDelegate;
            this.touchedDelegate = renderable;
        } else {
            renderable = this.touchedDelegate;
            // On UP (1) or CANCEL (3) the owner is released, yet it still gets this last event
            // through renderable.
            if (action == 3 || action == 1) {
                this.touchedDelegate = null;
            }
        }
        boolean handled = renderable != null ? renderable.onTouchEvent(motionEvent) : false;
        // Returning false on DOWN means Android delivers no more of this gesture to the view, so
        // the owner is dropped as well.
        if (!handled && action == 0) {
            this.touchedDelegate = null;
        }
        return handled;
    }

    public final void setComplexViewDelegate(Renderable renderable) {
        if (this.complexViewDelegate != renderable) {
            this.complexViewDelegate = renderable;
            cancelTouch();
        }
    }

    public final void setMaskMode(boolean maskMode) {
        if (this.maskMode != maskMode) {
            this.maskMode = maskMode;
            invalidate();
        }
    }

    public final void setNightMode(boolean nightMode) {
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            invalidate();
        }
    }
}
