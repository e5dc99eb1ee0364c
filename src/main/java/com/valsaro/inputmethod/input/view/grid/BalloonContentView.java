package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.KeyGuard;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.SelectionListener;

/**
 * The Android view that hosts one content grid tree: it measures to the grid's size, draws it,
 * hands it the touches and redraws the areas the grids report. The grids reach the input
 * pipeline through the components bound here.
 */
public class BalloonContentView extends View implements OffsetParent {

    public Grid contentGrid;

    private final LayoutNotifier notifier;
    private final ViewComponents components = new ViewComponents();
    private boolean supportMultiTouch;

    public BalloonContentView(Context context) {
        super(context);
        notifier = new LayoutNotifier(this);
    }

    /** Like View.resolveSize: the wanted size within what the spec allows. */
    public static int measureSize(int size, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, specSize);
        }
        return size;
    }

    public final void setBalloonContent(SelectionListener selectionListener, KeyActionSink sink, KeyGuard keyGuard,
                                        FeatureHost featureHost, ScreenInfo screenInfo) {
        components.setComponents(selectionListener, sink, keyGuard, featureHost, screenInfo);
    }

    public final void bind(SelectionListener selectionListener, KeyActionSink sink, KeyGuard keyGuard,
                           FeatureHost featureHost, ScreenInfo screenInfo) {
        setBalloonContent(selectionListener, sink, keyGuard, featureHost, screenInfo);
    }

    public final void setContentGrid(Grid grid) {
        if (contentGrid == grid) {
            return;
        }
        if (contentGrid != null) {
            contentGrid.detach();
            contentGrid.setParent(null);
        }
        contentGrid = grid;
        if (grid != null) {
            grid.setParent(this);
            grid.setLayout(components);
            grid.attach(notifier);
        }
        requestLayout();
        invalidate();
    }

    public final Grid getContentGrid() {
        return contentGrid;
    }

    public final void setSupportMultiTouch(boolean support) {
        supportMultiTouch = support;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = contentGrid != null ? contentGrid.getWidth() : 0;
        int h = contentGrid != null ? contentGrid.getHeight() : 0;
        setMeasuredDimension(measureSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                measureSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        notifier.tempRect.setEmpty();
        if (contentGrid != null && contentGrid.isVisible()) {
            contentGrid.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentGrid == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            if (!supportMultiTouch) {
                return true;
            }
            // Each further finger is a touch of its own: a down or up at its own position.
            MotionEvent single = MotionEventHelper.obtainEvent(event, event.getActionIndex(),
                    action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
            boolean handled = contentGrid.onTouchEvent(single);
            single.recycle();
            return handled;
        }
        if (event.getPointerCount() > 1 && action == MotionEvent.ACTION_MOVE) {
            MotionEvent single = MotionEventHelper.obtainEvent(event,
                    supportMultiTouch ? event.getPointerCount() - 1 : 0, action);
            boolean handled = contentGrid.onTouchEvent(single);
            single.recycle();
            return handled;
        }
        contentGrid.onTouchEvent(event);
        return true;
    }

    @Override
    public final int getAbsoluteOffsetX() {
        return 0;
    }

    /** A grid asks for its area to be redrawn; the areas are gathered until the next draw. */
    @Override
    public final void requestChildRectangle(Grid grid, Rect rect) {
        notifier.tempRect.union(rect);
        invalidate();
    }
}
