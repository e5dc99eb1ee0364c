/*
 * Redraws a view when notified, calling invalidate directly on the thread that built this object
 * and postInvalidate from any other thread.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.graphics.Rect;
import android.view.View;

import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;

public final class ViewInvalidator implements BoundsListener {
    /**
     * Captured at construction; isCreatorThread compares the current thread against it.
     */
    private long threadId = Thread.currentThread().getId();
    
    private View view;
    
    public ViewInvalidator(View view) {
        this.view = view;
    }

    private boolean isCreatorThread() {
        long l = Thread.currentThread().getId();
        return this.threadId == l;
    }

    @Override
    public final void onShow() {
        if (this.view != null) {
            if (isCreatorThread())
                this.view.invalidate();
            else
                this.view.postInvalidate();
        }
    }

    @Override
    public final void setBounds(Rect rect) {
        // Only the given rect is redrawn, not the whole view.
        if (this.view != null)
            if (isCreatorThread())
                this.view.invalidate(rect);
            else
                this.view.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
    }
}
