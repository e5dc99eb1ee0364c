/*
 * Splits the keyboard's touch stream between taps and drawn strokes. onTouchEvent hands each event
 * to the current of three inner states. The down state forwards a single-pointer touch to the
 * InputHost and keeps a copy of its down event. Once the finger moves the slop distance, it
 * cancels the host's gesture and switches to the move state, which feeds every event to
 * dispatchTrail. Multi-pointer touches and downs outside bounds go to the release state, which
 * passes events to the host until an up or cancel. dispatchTrail reports each event to the
 * PointerInputSink and records points in the TrailRenderer, whose bitmap draw copies to the
 * canvas.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.input.key.PointerInputSink;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.hcr.HcrTrace;
import com.valsaro.inputmethod.input.view.display.hcr.TrailRenderer;
import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;
import com.valsaro.inputmethod.input.view.display.listener.ComplexView;
import com.valsaro.inputmethod.input.view.display.listener.GestureListener;
import com.valsaro.inputmethod.input.view.display.listener.InputState;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势检测层
 *
 */
public final class TouchLayer implements ComplexView {
    /**
     * touch状态机
     */
    private GestureListener state;

    private Context context;

    /**
     * TrailRenderer
     */
    private TrailRenderer overlay;

    private List<Point> points;
    /**
     * Touch-Action touch-down的状态
     */
    TouchDownState downState;
    /**
     * Touch-Action touch-drag的状态
     */
    TouchMoveState moveState;
    /**
     * Touch-Action touch-up的状态
     */
    TouchReleaseState releaseState;

    /**
     * Gets the integer x, y and action of each event dispatchTrail handles, before its point is
     * recorded.
     */
    private PointerInputSink keyboard;
    /**
     * Gets taps, multi-pointer events, downs outside bounds and the synthetic ACTION_CANCEL sent
     * when a drag starts.
     */
    private InputHost host;
    private ScreenInfo screen;

    /**
     * touch斜线
     */
    int slop;
    /**
     * 输入区域列表
     */
    Rect[] bounds;

    /**
     * 构造一个TouchLayer
     *
     * @param context     the context
     * @param keyboard    键盘的事件分发器
     * @param screenInfo  ScreenInfo
     * @param listener    输入事件监听器
     * @param surfaceHost SurfaceHost
     */
    public TouchLayer(Context context, PointerInputSink keyboard, ScreenInfo screenInfo, InputHost listener,
                      BoundsListener surfaceHost) {
        this.context = context;
        this.screen = screenInfo;
        this.host = listener;
        this.keyboard = keyboard;

        this.overlay = new TrailRenderer(this.context, surfaceHost);

        points = new ArrayList<>();
        releaseState = new TouchReleaseState();
        moveState = new TouchMoveState();
        downState = new TouchDownState();

        // Every gesture starts in downState. onTouchEvent hands each event to whichever of the
        // three states is current.
        this.state = downState;
        // Distance in pixels, converted once from 15 dp; TouchDownState compares squared distances
        // with its square.
        slop = NumberUtils.dpToPx(this.context, 15);
    }

    /**
     * Calls onStart on the state being left, not the one entered, so leaving the down state
     * recycles its saved down event; switching to the current state does nothing.
     */
    private void changeState(GestureListener listener) {
        if (state != listener) {
            state.onStart();
            state = listener;
        }
    }

    /**
     * Feeds one event to the trail: the sink first, then the renderer's point list. If this call
     * just created the bitmap, fadeRunnable runs at once; otherwise it is posted to the renderer's
     * handler.
     */
    private void dispatchTrail(MotionEvent motionEvent) {
        keyboard.onTrackAction((int) motionEvent.getX(), (int) motionEvent.getY(), motionEvent.getAction());
        TrailRenderer trailRenderer = overlay;

        boolean bitmapCreated = false;

        // The bitmap is created lazily, only once the renderer has a positive pixel size; before
        // that, points are still recorded but no bitmap exists.
        if (trailRenderer.trailBitmap == null && trailRenderer.pixelWidth > 0 && trailRenderer.pixelHeight > 0) {
            trailRenderer.trailBitmap = Bitmap.createBitmap(trailRenderer.pixelWidth, trailRenderer.pixelHeight,
                    Bitmap.Config.ARGB_8888);
            trailRenderer.trailCanvas = new Canvas(trailRenderer.trailBitmap);
            bitmapCreated = true;
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        final Handler renderHandler = trailRenderer.handler;

        // Drops any pending fadeRunnable so repeated events do not stack posts of it before the
        // one queued at the end.
        renderHandler.removeCallbacks(trailRenderer.fadeRunnable);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only the down point is flagged false; move and up points are flagged true.
                trailRenderer.points.add(new HcrTrace.TracePoint(x, y,
                        trailRenderer.strokeWidth, trailRenderer.alpha, false));
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move event can batch older samples; they are added oldest first before the
                // current position, e.g. a history size of 3 adds 4 points.
                int historySize = motionEvent.getHistorySize();
                final int startIndex = 0;
                for (int i = startIndex; i < historySize; ++i) {
                    HcrTrace.TracePoint point = new HcrTrace.TracePoint(
                            motionEvent.getHistoricalX(i),
                            motionEvent.getHistoricalY(i),
                            trailRenderer.strokeWidth,
                            trailRenderer.alpha,
                            true
                    );
                    trailRenderer.points.add(point);
                }
                trailRenderer.points.add(new HcrTrace.TracePoint(x, y,
                        trailRenderer.strokeWidth, trailRenderer.alpha, true));
                break;
            }
            case MotionEvent.ACTION_UP: {
                trailRenderer.points.add(new HcrTrace.TracePoint(x, y,
                        trailRenderer.strokeWidth, trailRenderer.alpha, true));
                break;
            }
            // Other actions, such as ACTION_CANCEL, add no point but still reach the sink and
            // still restart the fade runnable.
            default: {
                break;
            }
        }
        if (bitmapCreated) {
            trailRenderer.fadeRunnable.run();
        } else {
            renderHandler.post(trailRenderer.fadeRunnable);
        }
    }


    @Override
    public void updateInputArea(int width, int height, Rect area, boolean offline) {
        // The width, height, area and offline arguments are ignored: the trail surface and the
        // single hit rectangle are both sized to the full screen reported by ScreenInfo.
        int screenWidth = screen.getScreenWidth();
        int screenHeight = screen.getScreenHeight();
        overlay.resize(screenWidth, screenHeight);
        this.overlay.pixelWidth = screenWidth;
        this.overlay.pixelHeight = screenHeight;
        // Fixed trail colour, mirrored into the paint used for strokes.
        this.overlay.color = -436169752;
        this.overlay.paint.setColor(this.overlay.color);

        // Until the first call, bounds is null and every down goes to the release state;
        // afterwards the one rectangle is reset in place.
        if (bounds == null) {
            bounds = new Rect[]{new Rect()};
        }
        bounds[0].set(0, 0, screenWidth, screenHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        if (overlay.trailBitmap != null) {
            // Clamps the top of the renderer's dirty rectangle, in place, to at least half the
            // stroke width plus one, e.g. 6 for a stroke width of 10, then copies that region of
            // the bitmap one to one.
            if (overlay.dirtyRect.top <= overlay.strokeWidth / 2 + 1) {
                overlay.dirtyRect.top = overlay.strokeWidth / 2 + 1;
            }
            canvas.drawBitmap(overlay.trailBitmap, overlay.dirtyRect, overlay.dirtyRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Always reports the event as consumed, whichever state handled it.
        this.state.onTouch(me);
        return true;
    }

    @Override
    public void setParentView(ViewGroup viewGroup) {
    }

    @Override
    public void resumeState() {
    }

    @Override
    public void suspendInput() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDisplayChanged() {
    }

    @Override
    public void dismiss() {
        overlay.clear();
    }

    @Override
    public void resetState() {
        // Unlike dismiss, also resizes the renderer to -1 by -1 after clearing it.
        overlay.clear();
        overlay.resize(-1, -1);
    }

    @Override
    public void release() {
    }

    /**
     * Touch-Action touch-down的状态
     */
    final class TouchDownState extends InputState {
        /**
         * Private copy of the current gesture's down event; non-null means a single-pointer touch
         * is pending as a tap or drag. It is recycled through releaseEvent.
         */
        private MotionEvent downEvent;

        private TouchDownState() {
        }

        private void releaseEvent() {
            if (downEvent != null) {
                downEvent.recycle();
                downEvent = null;
            }
        }

        /**
         * Runs when the state machine leaves this state, so a saved down event does not outlive
         * it.
         */
        @Override
        public void onStart() {
            releaseEvent();
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            boolean isHit = false;
            // Events other than a down are ignored unless a down event is saved, e.g. moves after
            // an up that already released it.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || downEvent != null) {
                // A second pointer hands the whole gesture to the host; changeState then recycles
                // the saved down event.
                if (motionEvent.getPointerCount() > 1) {
                    host.onTouchEvent(motionEvent);
                    changeState(releaseState);
                } else {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Copied because the framework may reuse the dispatched event after
                            // this call returns.
                            downEvent = MotionEvent.obtain(motionEvent);
                            int x = (int) motionEvent.getX();
                            int y = (int) motionEvent.getY();

                            if (bounds != null && bounds.length > 0) {
                                for (Rect r : bounds) {
                                    if (r.contains(x, y)) {
                                        isHit = true;
                                        break;
                                    }
                                }
                            }

                            // A down outside every bounds rectangle goes to the release state, but
                            // the host still receives this down below.
                            if (!isHit) {
                                changeState(releaseState);
                            }

                            host.onTouchEvent(motionEvent);
                            break;
                        }
                        // A lift or cancel before the slop distance is a tap: the host gets it and
                        // the state stays here for the next gesture.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            host.onTouchEvent(motionEvent);
                            releaseEvent();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // downEvent is non-null here because the outer check admits a non-down
                            // event only when one is saved.
                            float deltaX = downEvent.getX() - motionEvent.getX();
                            float deltaY = downEvent.getY() - motionEvent.getY();
                            // Squared distances avoid a square root; e.g. with slop 45, a move of
                            // 30 by 40 px gives 2500 ≥ 2025 and starts a trail.
                            if (deltaX * deltaX + deltaY * deltaY >= slop * slop) {
                                // The host gets a cancel copy instead of this move so it abandons
                                // the tap; the copy is recycled once dispatched.
                                MotionEvent cancelMotionEvent = MotionEvent.obtain(motionEvent);
                                cancelMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                                host.onTouchEvent(cancelMotionEvent);
                                cancelMotionEvent.recycle();

                                // The saved down is replayed first so the trail begins at the
                                // touch-down point, not where slop was exceeded.
                                dispatchTrail(downEvent);
                                dispatchTrail(motionEvent);
                                releaseEvent();
                                changeState(moveState);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Touch-Action touch-drag的状态
     */
    final class TouchMoveState extends InputState {
        private TouchMoveState() {
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            // A second pointer ends the trail with a synthetic cancel, which the sink sees and
            // which adds no point, then passes the real event to the host.
            if (motionEvent.getPointerCount() > 1) {
                MotionEvent cancelMotionEvent = MotionEvent.obtain(motionEvent);
                cancelMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTrail(cancelMotionEvent);
                cancelMotionEvent.recycle();
                host.onTouchEvent(motionEvent);
                changeState(releaseState);
            } else {
                // Single-pointer events, including the final up or cancel, all go to the trail.
                dispatchTrail(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        changeState(downState);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Touch-Action touch-up的状态
     */
    final class TouchReleaseState extends InputState {
        private TouchReleaseState() {
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            // Every event goes to the host unchanged until an up or cancel, after which the next
            // down is examined afresh.
            host.onTouchEvent(motionEvent);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    changeState(downState);
                    break;
                }
                default: {
                    break;
                }

            }
        }
    }
}
