/*
 * Draws the composing text through a ComposingDrawable built lazily, forwards touches to that
 * drawable, and passes magnifier requests up to the callback host. The drawable is created by the
 * first setBounds or draw, or by ComposingContent.updateStatus, whichever runs first. Bounds given
 * to the view are passed on unchanged to the drawable. draw paints the drawable only once
 * callbackHost is set.
 */
package com.valsaro.inputmethod.input.view.display.composing.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCallbackHost;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingEventListener;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingListener;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingPanelListener;
import com.valsaro.inputmethod.input.view.display.composing.drawable.ComposingDrawable;
import com.valsaro.inputmethod.input.view.display.composing.layout.ComposingDisplayPair;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;

public final class ComposingTextView extends Grid implements TouchListener, ComposingPanelListener, ComposingEventListener {

    /**
     * Assigned by ComposingContent after construction; until then draw paints only the base Grid.
     */
    public ComposingCallbackHost callbackHost;
    public ComposingDrawable drawable;
    public ComposingDisplayPair displayPair;
    public Context context;

    public ComposingTextView(Context context, ComposingDisplayPair data) {
        super(context);
        this.setTouchHandler((TouchListener) this);
        this.displayPair = data;
        this.context = context;
    }

    public final void onRectChanged(Rect rect) {
        this.applyRect(rect);
    }

    /**
     * Needs the drawable to exist already, built by setBounds, draw or
     * ComposingContent.updateStatus.
     */
    public final boolean onTouch(Grid view, MotionEvent event) {
        return this.drawable.handleTouch(event);
    }

    @Override
    public final void onComposingScroll(int offsetX) {
    }

    @Override
    public final void onComposingClosed() {
        // Redraws the view so the drawable repaints its closed state.
        this.invalidate();
    }

    @Override
    public final void dismissMagnifier() {
        this.callbackHost.dismissMagnifier();
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (this.drawable == null) {
            this.drawable = new ComposingDrawable(this.callbackHost, this, (ComposingEventListener) this, this.displayPair, this.context, "ComposingTextDrawable");
        }
        // The drawable receives the same coordinates as the view, left and top included, not
        // coordinates relative to the view.
        this.drawable.setBounds(left, top, right, bottom);
    }

    public final void showMagnifier(int left, int top, ComposingListener drawable) {
        this.callbackHost.showMagnifier(left, top, drawable);
    }

    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.callbackHost != null) {
            if (this.drawable == null) {
                this.drawable = new ComposingDrawable(this.callbackHost, this, (ComposingEventListener) this, this.displayPair, this.context, "ComposingTextDrawable");
            }
            this.drawable.draw(canvas);
        }
    }

}
