/*
 * Covers the right edge of the edit area in EDIT_PINYIN and draws a ComposingCursorDrawable built
 * lazily from the shared draw data. When a touch is released there, it switches the host back to
 * SHOW_PINYIN. onTouch returns true for every event it receives, so each touch is reported as
 * handled. ComposingContent must set callbackHost before any touch arrives.
 */
package com.valsaro.inputmethod.input.view.display.composing.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCallbackHost;
import com.valsaro.inputmethod.input.view.display.composing.drawable.ComposingCursorDrawable;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;

public final class ComposingTouchHandler extends Grid implements TouchListener {

    private ComposingDrawData drawData;
    private TintableDrawable cursorDrawable;

    /**
     * Package-private; ComposingContent sets it right after construction, and onTouch dereferences
     * it.
     */
    ComposingCallbackHost callbackHost;

    public ComposingTouchHandler(Context context, ComposingDrawData data) {
        super(context);
        this.setTouchHandler((TouchListener) this);
        this.drawData = data;
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (this.cursorDrawable == null) {
            this.cursorDrawable = new ComposingCursorDrawable(this.drawData);
        }
        // Like the text view, the cursor drawable gets the view's bounds as given, not coordinates
        // relative to the view.
        this.cursorDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.cursorDrawable == null) {
            this.cursorDrawable = new ComposingCursorDrawable(this.drawData);
        }
        this.cursorDrawable.draw(canvas);
    }

    public final boolean onTouch(Grid view, MotionEvent event) {
        // releasing a touch here leaves pinyin edit mode
        if ((this.callbackHost.getComposingStatus() == ComposingStatus.EDIT_PINYIN) && (event.getAction() == 1)) {
            this.callbackHost.setComposingStatus(ComposingStatus.SHOW_PINYIN);
        }
        return true;
    }

}
