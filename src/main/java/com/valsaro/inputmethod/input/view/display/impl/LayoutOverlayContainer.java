/*
 * Hosts a swipe keyboard overlay, created and appended in the constructor, plus an optional
 * keyboard layer set through setParent. Key-state changes, extras and tags go to that layer first
 * and then to the overlay's current grid. Gestures reach the overlay only when the layer does not
 * take them. Generic child add and remove calls throw, so children change only through the
 * constructor and setParent, and scaleBounds keeps clipBounds scaled into scaledBounds.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;

public final class LayoutOverlayContainer extends ViewContainer {
    /**
     * The attached keyboard layer, or null; replace it only through setParent so that it is
     * detached and appended as a child.
     */
    public KeyboardLayer listener;
    
    /**
     * Appended at construction and never removed here, so it stays a child.
     */
    public SwipeKeyboardContainer overlay;
    
    private Rect scaledBounds;
    
    /**
     * Unscaled clip rect; scaleBounds updates scaledBounds only while this is non-null.
     */
    public Rect clipBounds;

    public int areaFlags;
    
    public LayoutOverlayContainer(Context context) {
        super(context);
        this.overlay = new SwipeKeyboardContainer(context);
        appendChild(this.overlay);
    }

    public final void dispatchEvent(int changeTypeFlags, InputModeState state) {
        if (this.listener != null)
            this.listener.updateKeyStates(changeTypeFlags, state);
        // The overlay grid may be null, and it is then skipped.
        KeyboardLayer grid = this.overlay.currentGrid;
        if (grid != null)
            grid.updateKeyStates(changeTypeFlags, state);
    }

    public final void dispatchGesture(SelectListener selectListener) {
        // The layer gets the gesture first; the overlay's current grid gets it only if there is no
        // layer or the layer returns false.
        if (this.listener == null || !this.listener.forwardGesture(selectListener)) {
            KeyboardLayer grid = this.overlay.currentGrid;
            if (grid != null)
                grid.forwardGesture(selectListener);
        }
    }

    /**
     * Never returns null. Until scaleBounds runs with clipBounds set, this is an empty 0,0,0,0 rect.
     */
    public final Rect getScaledBounds() {
        if (this.scaledBounds == null)
            this.scaledBounds = new Rect(0, 0, 0, 0);
        return this.scaledBounds;
    }

    @Override
    public final void setExtra(int flags, Object data) {
        if (this.listener != null)
            this.listener.setExtra(flags, data);
        KeyboardLayer grid = this.overlay.currentGrid;
        if (grid != null)
            grid.setExtra(flags, data);
    }

    public final void setParent(KeyboardLayer keyboardLayer) {
        // Passing the current layer again does nothing; passing null only detaches the old layer.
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
    public final void setTagAt(int index, Object tag) {
        // Stores the tag on this container before passing it to the layer and the overlay grid.
        super.setTagAt(index, tag);
        if (this.listener != null)
            this.listener.setTagAt(index, tag);
        KeyboardLayer grid = this.overlay.currentGrid;
        if (grid != null)
            grid.setTagAt(index, tag);
    }

    @Override
    @Deprecated
    public final void addChild(Grid child) {
        // Children change only through the constructor and setParent, so this and the other
        // generic add and remove calls throw.
        throw new UnsupportedOperationException("addGrid(Grid) is not supported in LayoutContainer");
    }

    @Override
    @Deprecated
    public final void addChildAt(Grid child, int index) {
        throw new UnsupportedOperationException("addGrid(Grid,int) is not supported in LayoutContainer");
    }

    @Override
    @Deprecated
    public final void removeAllChildren() {
        throw new UnsupportedOperationException("removeAllGrids() is not supported in LayoutContainer");
    }

    @Override
    @Deprecated
    public final void removeChildren(int index, int count) {
        throw new UnsupportedOperationException("removeGrids(int, int) is not supported in LayoutContainer");
    }

    @Override
    public final void scaleBounds(float scaleX, float scaleY) {
        super.scaleBounds(scaleX, scaleY);
        if (this.clipBounds != null) {
            // Casts truncate. For example, clipBounds (10,20,110,220) scaled by 1.5 and 0.5 gives
            // (15,10,165,110).
            int scaledLeft = (int)(scaleX * this.clipBounds.left);
            int scaledTop = (int)(scaleY * this.clipBounds.top);
            int scaledRight = (int)(scaleX * this.clipBounds.right);
            int scaledBottom = (int)(scaleY * this.clipBounds.bottom);
            if (this.scaledBounds == null)
                this.scaledBounds = new Rect();
            this.scaledBounds.set(scaledLeft, scaledTop, scaledRight, scaledBottom);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // Sets the alpha on every child, without calling super for this container itself.
        for (int i = 0;; i++) {
            if (i >= this.childCount)
                return;
            getChildAt(i).setAlpha(alpha);
        }
    }

    @Override
    public final void translate(int dx, int dy) {
        super.translate(dx, dy);
        if (this.scaledBounds != null)
            this.scaledBounds.right = dx + this.scaledBounds.right;
    }
}
