/*
 * Holds the composing panel's two children, a ComposingTextView and a ComposingTouchHandler, and
 * lays them out for the current ComposingStatus. updateStatus refreshes the display data for the
 * given status, records its size in viewSize and calls layoutComposing when the size changed.
 * layoutComposing then reads the status back from the callback host. In SHOW_PINYIN only the text
 * view shows, sized to spellDisplay. In EDIT_PINYIN the touch handler is shown too, the text view
 * is narrowed, and the text drawable's edit controller is moved to the decoder's cursor.
 * dismissComposing stops pending edit messages and clears the spell layout cache.
 */
package com.valsaro.inputmethod.input.view.display.composing.panel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCallbackHost;
import com.valsaro.inputmethod.input.view.display.composing.drawable.ComposingDrawable;
import com.valsaro.inputmethod.input.view.display.composing.drawable.PinyinEditDrawable;
import com.valsaro.inputmethod.input.view.display.composing.pinyin.controller.PinyinEditController;
import com.valsaro.inputmethod.input.view.display.composing.layout.ComposingDisplayPair;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingEditData;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;

public final class ComposingContent extends ViewContainer {

    public boolean visibleForCloud;

    /**
     * Width and height last recorded by updateStatus, at index 0 and 1, starting at zero; the
     * popup hands out this same array from getComposingViewSize.
     */
    public int[] viewSize;
    /**
     * Shared with the text view; its spellDisplay serves SHOW_PINYIN, and its wrapDisplay serves
     * EDIT_PINYIN and the touch handler.
     */
    public ComposingDisplayPair displayPair;
    public ComposingTextView textView;
    public ComposingTouchHandler touchHandler;

    private ComposingCallbackHost callbackHost;
    public Rect composingRect;

    /**
     * Adds the text view first and the touch handler second, both tied to the same host;
     * layoutRequested starts true.
     */
    public ComposingContent(Context context, ItemView composingGrid, ComposingCallbackHost host) {
        super(context);
        layoutRequested = true;
        callbackHost = host;
        // The display pair must exist before either child, since both children are built from it.
        displayPair = new ComposingDisplayPair(composingGrid, callbackHost.getComposingData());
        viewSize = new int[2];
        textView = new ComposingTextView(context, displayPair);
        textView.callbackHost = callbackHost;
        addChild(textView);
        touchHandler = new ComposingTouchHandler(context, displayPair.wrapDisplay);
        touchHandler.callbackHost = callbackHost;
        addChild(touchHandler);
        composingRect = new Rect();
    }

    /**
     * Does nothing without children or for any status other than the two handled here. It sets
     * bounds on each child by its type and skips children of other types, then sets the
     * container's own bounds and asks the host to lay out again.
     */
    private void layoutComposing() {
        int n = this.childCount;
        if (n > 0) {
            ComposingStatus status = this.callbackHost.getComposingStatus();
            if (status == ComposingStatus.SHOW_PINYIN) {
                ComposingEditData metrics = this.displayPair.spellDisplay;
                int width = metrics.getWidth();
                int height = metrics.getComposingHeight();
                for (int i = 0; i < n; ++i) {
                    Grid child = this.getChildAt(i);
                    if (child instanceof ComposingTouchHandler) {
                        // Hidden with View.GONE and given no new bounds, so its EDIT_PINYIN bounds
                        // are kept.
                        child.setVisibility(View.GONE);
                        continue;
                    }
                    if (!(child instanceof ComposingTextView)) continue;
                    child.setBounds(0, 0, width, height);
                }
                this.setBounds(0, 0, width, height);
                this.callbackHost.requestLayout();
            } else if (status == ComposingStatus.EDIT_PINYIN) {
                ComposingDrawData metrics = this.displayPair.wrapDisplay;
                int width = metrics.getWidth();
                int height = metrics.getComposingHeight();
                Drawable background = metrics.getBackground();
                int backgroundWidth = background.getIntrinsicWidth();
                // The cursor offset serves as the text view's top and as the inset used to place
                // the touch handler.
                int p = metrics.getCursorOffset();
                int offset = metrics.getWidth() - metrics.getCursorOffset();
                for (int i = 0; i < n; ++i) {
                    Grid child = this.getChildAt(i);
                    if (child instanceof ComposingTouchHandler) {
                        // the touch handler sits over the right edge of the edit area
                        child.setVisibility(View.VISIBLE);
                        // Example: width 600, cursor offset 20 and background width 80 give offset
                        // 580, so the handler spans x 520 to 600 and its height is the
                        // background's intrinsic height.
                        child.setBounds(offset - (backgroundWidth - metrics.getCursorOffset()), 0, offset + metrics.getCursorOffset(), background.getIntrinsicHeight());
                        continue;
                    }
                    if (!(child instanceof ComposingTextView)) continue;
                    // The text view ends at offset, so it overlaps the handler by the background
                    // width minus the cursor offset; with the numbers above that is 60 pixels (x
                    // 520 to 580).
                    child.setBounds(0, p, offset, height);
                }
                this.setBounds(0, 0, width, height);
                this.callbackHost.requestLayout();
            }
        }
    }

    /**
     * Removes queued edit messages, and the handler's messages with what 0, only when an edit
     * drawable exists. The spell display cache is cleared in every case.
     */
    public void dismissComposing() {
        if (this.textView.drawable != null) {
            ComposingDrawable drawable = this.textView.drawable;
            if (drawable.editDrawable != null) {
                PinyinEditDrawable editDrawable = drawable.editDrawable;
                editDrawable.cancelEditMessages();
                editDrawable.handler.removeMessages(0);
            }
        }
        this.displayPair.spellDisplay.clearCache();
    }

    /**
     * Updates only the display that serves the given status, then lays out only when that
     * display's size differs from viewSize.
     */
    public void updateStatus(ComposingStatus status) {
        if (status == ComposingStatus.SHOW_PINYIN) {
            ComposingEditData data = this.displayPair.spellDisplay;
            data.update(status);
            int width = data.getWidth();
            int height = data.getComposingHeight();
            // In SHOW_PINYIN a width or height change triggers layout.
            if (this.viewSize[0] != width || this.viewSize[1] != height) {
                this.viewSize[0] = width;
                this.viewSize[1] = height;
                this.layoutComposing();
            }

        } else if (status == ComposingStatus.EDIT_PINYIN) {
            ComposingDrawData data = this.displayPair.wrapDisplay;
            data.update(ComposingStatus.EDIT_PINYIN);
            int width = data.getWidth();
            int height = data.getComposingHeight();
            // A width of 0 alone does not trigger layout, yet viewSize is overwritten afterwards.
            // For example, viewSize {300, 50} and a new size {0, 50} skip layout and store {0,
            // 50}.
            if ((width != 0 && width != this.viewSize[0]) || height != this.viewSize[1]) {
                this.layoutComposing();
            }
            this.viewSize[0] = width;
            this.viewSize[1] = height;
            // The drawable is missing if the text view has had no setBounds or draw yet; it is
            // built here with the text view as view and event listener, as ComposingTextView does.
            if (this.textView.drawable == null) {
                this.textView.drawable = new ComposingDrawable(
                        this.textView.callbackHost, this.textView, this.textView,
                        this.textView.displayPair, this.textView.context, "ComposingTextDrawable");
            }
            ComposingDrawable drawable = this.textView.drawable;
            drawable.ensureEditDrawable();
            PinyinEditController controller = drawable.editController;
            // Reloads segments from the draw data and the cursor location from the host before the
            // cursor is moved, so the controller works on the current decoder state.
            controller.segments = controller.drawData.getSegments();
            controller.cursorPos = controller.host.getLocation();
            int index = controller.drawData.getCursorPosition();
            // A negative cursor position cancels the host's scheduled work and leaves the cursor
            // untouched.
            if (index < 0) {
                controller.host.cancelScheduled();
                return;
            }
            controller.setCursorPosition(index, false, false);
        }
    }
}
