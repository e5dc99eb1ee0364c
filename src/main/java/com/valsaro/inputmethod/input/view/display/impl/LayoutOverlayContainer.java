package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;

/**
 * Holds a SwipeKeyboardContainer overlay and at most one KeyboardLayer set through setParent.
 * States, extras and tags go to both. All other ways of changing the children throw.
 */
public final class LayoutOverlayContainer extends ViewContainer {
    public KeyboardLayer listener;
    
    public SwipeKeyboardContainer overlay;
    
    private Rect scaledBounds;
    
    public Rect bounds3;

    public int index3;
    
    public LayoutOverlayContainer(Context paramContext) {
        super(paramContext);
        this.overlay = new SwipeKeyboardContainer(paramContext);
        appendChild(this.overlay);
    }

    /**
     * The KeyboardLayer is updated first, then the overlay's current grid. Either may be null and
     * is then skipped.
     */
    public final void dispatchEvent(int paramInt, InputModeState paramInputModeState) {
        if (this.listener != null)
            this.listener.updateKeyStates(paramInt, paramInputModeState);
        KeyboardLayer grid = this.overlay.currentGrid;
        if (grid != null)
            grid.updateKeyStates(paramInt, paramInputModeState);
    }

    public final void dispatchGesture(SelectListener paramSelectListener) {
        // The overlay's grid gets the gesture only when no layer is set or the layer's
        // forwardGesture returns false.
        if (this.listener == null || !this.listener.forwardGesture(paramSelectListener)) {
            KeyboardLayer grid = this.overlay.currentGrid;
            if (grid != null)
                grid.forwardGesture(paramSelectListener);
        }
    }

    /**
     * Never returns null. Until scaleBounds runs with bounds3 set, this is an empty 0,0,0,0 rect.
     */
    public final Rect getScaledBounds() {
        if (this.scaledBounds == null)
            this.scaledBounds = new Rect(0, 0, 0, 0);
        return this.scaledBounds;
    }

    @Override
    public final void setExtra(int paramInt, Object paramObject) {
        if (this.listener != null)
            this.listener.setExtra(paramInt, paramObject);
        KeyboardLayer grid = this.overlay.currentGrid;
        if (grid != null)
            grid.setExtra(paramInt, paramObject);
    }

    public final void setParent(KeyboardLayer keyboardLayer) {
        // Passing the current layer again does nothing. The old layer is removed and refreshed
        // before the new one is added.
        if (this.listener != keyboardLayer) {
            if (this.listener != null) {
                detachChildFromContainer(this.listener);
                this.listener.requestLayout();
            }
            this.listener = keyboardLayer;
            if (this.listener != null) {
                appendChild(keyboardLayer);
                keyboardLayer.requestLayout();
            }
        }
    }

    @Override
    public final void setTagAt(int paramInt, Object paramObject) {
        super.setTagAt(paramInt, paramObject);
        if (this.listener != null)
            this.listener.setTagAt(paramInt, paramObject);
        KeyboardLayer grid = this.overlay.currentGrid;
        if (grid != null)
            grid.setTagAt(paramInt, paramObject);
    }

    @Override
    @Deprecated
    public final void addChild(Grid paramGrid) {
        // Children may only change through the constructor and setParent.
        throw new UnsupportedOperationException("addGrid(Grid) is not supported in LayoutContainer");
    }

    @Override
    @Deprecated
    public final void addChildAt(Grid paramGrid, int paramInt) {
        throw new UnsupportedOperationException("addGrid(Grid,int) is not supported in LayoutContainer");
    }

    @Override
    @Deprecated
    public final void removeAllChildren() {
        throw new UnsupportedOperationException("removeAllGrids() is not supported in LayoutContainer");
    }

    @Override
    @Deprecated
    public final void removeChildren(int paramInt1, int paramInt2) {
        throw new UnsupportedOperationException("removeGrids(int, int) is not supported in LayoutContainer");
    }

    @Override
    public final void scaleBounds(float paramFloat1, float paramFloat2) {
        super.scaleBounds(paramFloat1, paramFloat2);
        if (this.bounds3 != null) {
            // Casts truncate. For example, bounds3 (10,20,110,220) scaled by 1.5 and 0.5 gives
            // (15,10,165,110).
            int i = (int)(paramFloat1 * this.bounds3.left);
            int j = (int)(paramFloat2 * this.bounds3.top);
            int k = (int)(paramFloat1 * this.bounds3.right);
            int m = (int)(paramFloat2 * this.bounds3.bottom);
            if (this.scaledBounds == null)
                this.scaledBounds = new Rect();
            this.scaledBounds.set(i, j, k, m);
        }
    }

    @Override
    public final void setAlpha(int paramInt) {
        // Only the children get the alpha. The base class version is not called.
        for (int i = 0;; i++) {
            if (i >= this.childCount)
                return;
            getChildAt(i).setAlpha(paramInt);
        }
    }

    @Override
    public final void translate(int dx, int dy) {
        super.translate(dx, dy);
        // Only the right edge grows, by dx. dy leaves scaledBounds unchanged.
        if (this.scaledBounds != null)
            this.scaledBounds.right = dx + this.scaledBounds.right;
    }
}
