/*
 * Routes drawing, bounds and touch for the composing area according to the ComposingStatus that
 * the status source reports. In SHOW_PINYIN it uses a ComposingTextDrawable, with a
 * PinyinShowController handling touch. In EDIT_PINYIN it uses a PinyinEditDrawable, with a
 * PinyinEditController handling touch. The show pair is built in the constructor from
 * spellDisplay, while the edit pair is built from wrapDisplay by ensureEditDrawable, which each
 * edit path calls before use. Any other status draws nothing and leaves bounds and touch
 * unhandled. Closing events are forwarded to the listener given at construction.
 */
package com.valsaro.inputmethod.input.view.display.composing.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCallbackHost;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingEventListener;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingPanelListener;
import com.valsaro.inputmethod.input.view.display.composing.layout.ComposingDisplayPair;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.display.composing.pinyin.controller.PinyinEditController;
import com.valsaro.inputmethod.input.view.display.composing.pinyin.controller.PinyinShowController;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.TouchDispatcher;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

public final class ComposingDrawable extends TintableDrawable implements ComposingEventListener {
    private ComposingCallbackHost statusSource;
    private ComposingPanelListener layoutSource;
    private ComposingEventListener callback;
    private ComposingDisplayPair composingData;
    private TouchDispatcher pinyinHandler;
    /**
     * editController and editDrawable are public but stay null until ensureEditDrawable runs, so
     * code that reads them directly must call that method first.
     */
    public PinyinEditController editController;
    private ComposingTextDrawable showDrawable;
    public PinyinEditDrawable editDrawable;

    public ComposingDrawable(ComposingCallbackHost statusSource,
                             ComposingPanelListener layoutSource, ComposingEventListener listener,
                             ComposingDisplayPair data, Context context, String name) {
        super(name);

        this.composingData = data;
        this.statusSource = statusSource;
        this.layoutSource = layoutSource;
        this.callback = listener;

        this.showDrawable = new ComposingTextDrawable(data.spellDisplay);
        // The show controller receives this object, which implements ComposingEventListener, so
        // closing events can reach onComposingClosed and then the outer callback.
        this.pinyinHandler = new PinyinShowController(data.spellDisplay, statusSource, this,
                showDrawable, context);
    }

    @Override
    public void onComposingClosed() {
        this.callback.onComposingClosed();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setLevel(float level) {
    }

    @Override
    public void setStates(SparseIntArray states) {
    }

    /**
     * Handles the touch event.
     *
     * @param event The touch event.
     */
    public final boolean handleTouch(MotionEvent event) {
        ComposingStatus currentStatus = statusSource.getComposingStatus();
        if (currentStatus == ComposingStatus.EDIT_PINYIN) {
            ensureEditDrawable();
            this.editController.dispatchTouch(event);
        } else if (currentStatus == ComposingStatus.SHOW_PINYIN) {
            this.pinyinHandler.dispatchTouch(event);
        }
        // Returns true for every status, so the event counts as consumed even when neither
        // controller saw it.
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see ComposingEventListener#onComposingScroll(int)
     */
    @Override
    public void onComposingScroll(int length) {
        // Scrolling always goes through the edit controller, so the edit pair is created on
        // demand. The cursor is then set to length, with both setCursorPosition flags true.
        ensureEditDrawable();
        this.editController.setCursorPosition(length, true, true);
    }

    public void ensureEditDrawable() {
        // Creation happens at most once, and the controller is bound to the new drawable and to
        // the same wrapDisplay data.
        if (editDrawable == null) {
            editDrawable = new PinyinEditDrawable(composingData.wrapDisplay, layoutSource,
                    "ComposingEditingDrawable");
            editController = new PinyinEditController(composingData.wrapDisplay, editDrawable);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a status source nothing is drawn. The other methods read statusSource without
        // this check.
        if (statusSource != null) {
            ComposingStatus currentStatus = statusSource.getComposingStatus();
            if (currentStatus == ComposingStatus.SHOW_PINYIN) {
                showDrawable.draw(canvas);
            } else if (currentStatus == ComposingStatus.EDIT_PINYIN) {
                ensureEditDrawable();
                editDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Only the child for the current status receives the new bounds. After a status change,
        // the newly active child keeps whatever bounds it last got until setBounds is called
        // again.
        super.setBounds(left, top, right, bottom);
        ComposingStatus currentStatus = statusSource.getComposingStatus();
        if (currentStatus == ComposingStatus.SHOW_PINYIN) {
            showDrawable.setBounds(left, top, right, bottom);
        } else if (currentStatus == ComposingStatus.EDIT_PINYIN) {
            ensureEditDrawable();
            editDrawable.setBounds(left, top, right, bottom);
        }
    }
}
