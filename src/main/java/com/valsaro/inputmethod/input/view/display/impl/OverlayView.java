/*
 * A single on-screen key, drawn as a background drawable plus an ordered list of item icons and
 * optional primary and secondary icons, all painted in one shared display mode. That mode is
 * derived from bit flags in state, and each setter that changes a flag recomputes it and repaints
 * stateful drawables. Actions are kept in a SparseArray keyed by type, with a flag that is set
 * while an in-range type, as judged by RangeUtil.isInRange, is present. Touches go through a
 * pooled KeyTouchHandler held from down to up, cancel or detach.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.SelectionListener;
import com.valsaro.inputmethod.input.view.display.mode.RangeUtil;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewComponents;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;
import com.valsaro.inputmethod.input.view.util.MutablePair;

import java.util.ArrayList;

public final class OverlayView extends Grid implements Drawable.Callback, TouchListener {

    /**
     * 4 when inactive, 1 when selected or disabled, 3 when locked, 2 when pressed, 0 otherwise. It
     * starts at 4, so the first activation counts as a change.
     */
    private int displayMode;

    /**
     * 按钮默认对应的动作key
     */
    int actionKey;

    /**
     * Bit flags: 1 and 8 set at construction, 2 active, 4 focused, 0x10 locked, 0x20 selected,
     * 0x40 pressed, 0x80 disabled, 0x100 set by setKeyboardVisible, and 0x200 for a present
     * in-range action.
     */
    int state;

    KeyAction currentAction;

    /**
     * The actions(KeyAction) map of this key.
     */
    SparseArray<KeyAction> actionMap;

    private MutablePair<Rect, TintableDrawable> secondaryItem;

    /**
     * 内嵌的子图标
     */
    private ArrayList<MutablePair<Rect, TintableDrawable>> itemRects;

    private MutablePair<Rect, TintableDrawable> primaryItem;

    /**
     * Unscaled item bounds, index-aligned with itemRects; scaleBounds rebuilds each item rect from
     * the entry at the same index.
     */
    public ArrayList<Rect> baseRects;

    private KeyTouchHandler gestureHandler;

    public OverlayView(Context context) {
        super(context);
        displayMode = 4;
        actionKey = 0;
        // state is still 0 here, so both checks pass and bits 1 and 8 get set; setActive(true)
        // then moves displayMode from 4 to 0.
        if (1 != ((state & 1) == 1 ? 1 : 0)) {
            setFlags(1, 1);
        }
        if (1 != ((state & 8) == 8 ? 1 : 0)) {
            setFlags(8, 8);
        }
        setActive(true);
        setKeyboardVisible(true);
        setTouchHandler(this);
    }

    private boolean isLocked() {
        return (state & 0x10) == 16;
    }

    private void updateDisplayMode() {
        // 根据状态位选择绘制模式
        int newMode;
        // The order settles overlaps: an inactive key is mode 4 whatever else is set, selected or
        // disabled outrank locked, and locked outranks pressed. E.g. active, locked and pressed
        // together give 3.
        if (!isActive()) {
            newMode = 4;
        } else if (isSelected() || isDisabled()) {
            newMode = 1;
        } else if (isLocked()) {
            newMode = 3;
        } else if (isPressed()) {
            newMode = 2;
        } else {
            newMode = 0;
        }

        // Repaints only when the mode really changes, and refreshItem skips drawables that are not
        // stateful, since their look does not depend on the mode.
        if (displayMode != newMode) {
            displayMode = newMode;
            refreshItem(getBounds(tmpRect), drawable);
            int count = itemRects == null ? 0 : itemRects.size();
            for (int i = 0; i < count; i++) {
                MutablePair<Rect, TintableDrawable> item = itemRects.get(i);
                refreshItem(item.first, item.second);
            }
            if (secondaryItem != null) {
                refreshItem(secondaryItem.first, secondaryItem.second);
            }
            if (primaryItem != null) {
                refreshItem(primaryItem.first, primaryItem.second);
            }
        }
    }

    private SelectionListener getInputHandler() {
        ViewComponents viewComponents = getLayout();
        if (viewComponents != null) {
            return viewComponents.viewConfig;
        }
        return null;
    }

    private void ensureGestureHandler() {
        if (gestureHandler == null) {
            // Taken from KeyTouchHandler's pool and paired with releaseGestureHandler, which
            // returns it when the gesture ends.
            gestureHandler = KeyTouchHandler.obtain(this);
        }
    }

    private void releaseGestureHandler() {
        if (gestureHandler != null) {
            gestureHandler.recycle();
            gestureHandler = null;
        }
    }

    private void refreshItem(Rect rect, Drawable drawable) {
        if (drawable == null || drawable == null) {
            return;
        }
        if (drawable.isStateful()) {
            //刷新该区域
            applyRect(rect);
        }
    }

    private void setFlags(int flags, int mask) {
        // Clears the masked bits, then sets those present in flags; e.g. state 0x46 with
        // setFlags(0, 0x40) gives 0x06, and bits outside the mask are left as they were.
        state = (state & (~mask) | (flags & mask));
    }

    private void setShowingAction(boolean showing) {
        setFlags(showing ? 512 : 0, 512);
    }

    private boolean isDisabled() {
        return (this.state & 0x80) == 128;
    }

    private boolean isPressed() {
        return (this.state & 0x40) == 64;
    }

    public final MutablePair<Rect, TintableDrawable> getFirstItem() {
        if (itemRects != null && itemRects.size() > 0) {
            return itemRects.get(0);
        }
        return null;
    }

    @Override
    public final void onScale(float scaleFactor) {
        if (itemRects == null || itemRects.isEmpty()) {
            return;
        }
        for (MutablePair<Rect, TintableDrawable> pair : itemRects) {
            TintableDrawable drawable = pair.second;
            if (drawable != null) {
                drawable.setLevel(scaleFactor);
            }
        }
    }

    @Override
    public final void translate(int translateX, int translateY) {
        super.translate(translateX, translateY);
        // Item rects always move, but the primary and secondary rects move, and trigger
        // invalidate, only when they hold a drawable.
        if (itemRects != null) {
            for (int i = 0; i < itemRects.size(); i++) {
                itemRects.get(i).first.offset(translateX, translateY);
            }
        }
        if (secondaryItem != null && secondaryItem.second != null) {
            secondaryItem.first.offset(translateX, translateY);
            invalidate();
        }
        if (primaryItem != null && primaryItem.second != null) {
            primaryItem.first.offset(translateX, translateY);
            invalidate();
        }
    }

    public final void addAction(int type, KeyAction action) {
        if (action == null) {
            // Adding under an existing type replaces the earlier action, and adding never clears
            // the showing flag.
            throw new NullPointerException("the added action is null.");
        }
        if (actionMap == null) {
            actionMap = new SparseArray<>(12);
        }
        actionMap.put(type, action);
        if (!isShowingAction() && RangeUtil.isInRange(type)) {
            setShowingAction(true);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Painting order sets the stacking: background first, items from last to first so index 0
        // lands on top of them, then the primary icon, then the secondary icon above all.
        if (drawable != null) {
            drawDrawable(canvas, getBounds(tmpRect), drawable, displayMode);
        }
        if (itemRects != null) {
            for (int i = itemRects.size() - 1; i >= 0; i--) {
                MutablePair<Rect, TintableDrawable> pair = itemRects.get(i);
                drawDrawable(canvas, pair.first, pair.second, displayMode);
            }
        }
        if (primaryItem != null) {
            drawDrawable(canvas, primaryItem.first, primaryItem.second, this.displayMode);
        }
        if (secondaryItem != null) {
            drawDrawable(canvas, secondaryItem.first, secondaryItem.second, displayMode);
        }
    }

    public final void addItem(MutablePair<Rect, TintableDrawable> pair) {
        if (itemRects == null) {
            itemRects = new ArrayList<>(3);
        }
        itemRects.add(pair);
    }

    public final void setPrimaryDrawable(TintableDrawable tintableDrawable) {
        // Setting null when there is no primary drawable does nothing. The first call creates the
        // pair with an empty rect and no repaint, and later calls repaint before swapping. Bounds
        // stay as they are until setPrimaryBounds or layoutPrimaryItem sets them.
        if ((this.primaryItem != null && this.primaryItem.second != null) || tintableDrawable != null) {
            if (this.primaryItem == null) {
                this.primaryItem = new MutablePair<>(new Rect());
            } else {
                super.invalidate();
            }
            this.primaryItem.second = tintableDrawable;
        }
    }

    public final void setKeyboardVisible(boolean flag) {
        setFlags(flag ? 256 : 0, 256);
    }

    @Override
    public final boolean onTouch(Grid grid, MotionEvent event) {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL. The handler sees the up or
        // cancel event before it is released, and an event that arrives without a prior down
        // returns false.
        if (action == 0) {
            ensureGestureHandler();
        }
        boolean onTouchEvent = gestureHandler != null ? gestureHandler.onTouchEvent(event) : false;
        if (action == 3 || action == 1) {
            releaseGestureHandler();
        }
        return onTouchEvent;
    }

    public final void setPrimaryBounds(int left, int top, int right, int bottom) {
        if (primaryItem == null) {
            return;
        }

        primaryItem.first.set(left, top, right, bottom);
        super.invalidate();
    }

    public final void removeDefaultAction() {
        if (this.actionMap == null) {
            return;
        }
        // Removes the entry under type 1. Only if type 1 counts as in range and the flag was on
        // are the remaining keys rescanned, and the flag stays set only while one of them is still
        // in range.
        this.actionMap.remove(1);

        if (RangeUtil.isInRange(1) && isShowingAction()) {
            for (int i = 0; i < this.actionMap.size(); i = i + 1) {
                if (RangeUtil.isInRange(this.actionMap.keyAt(i))) {
                    setShowingAction(true);
                    return;
                }
            }
            setShowingAction(false);
        }
    }

    @Override
    public final void scaleBounds(float scalemX, float scalemY) {
        if (itemRects != null && baseRects != null) {
            // Only the first min(itemRects, baseRects) entries are rescaled, with each edge scaled
            // and then truncated; e.g. base left 10 and right 30 with scaleX 1.5 become 15 and 45.
            int minSize = Math.min(itemRects.size(), baseRects.size());
            for (int i = 0; i < minSize; i++) {
                Rect padding = itemRects.get(i).first;
                Rect item = baseRects.get(i);
                padding.top = (int) ((float) item.top * scalemY);
                padding.bottom = (int) ((float) item.bottom * scalemY);
                padding.left = (int) ((float) item.left * scalemX);
                padding.right = (int) ((float) item.right * scalemX);
            }
        }
        super.scaleBounds(scalemX, scalemY);
        // Runs after super.scaleBounds, so it reads left, top and height as that call leaves them;
        // the secondary icon is pinned to the bottom-left corner at its intrinsic size.
        if (this.secondaryItem != null && this.secondaryItem.second != null) {
            int w = this.secondaryItem.second.getIntrinsicWidth();
            int h = this.secondaryItem.second.getIntrinsicHeight();
            this.secondaryItem.first.set(this.left, (this.top + this.height) - h, this.left + w, this.top + this.height);
            super.invalidate();
        }
        layoutPrimaryItem();
    }

    public final void setItems(MutablePair<Rect, TintableDrawable> pair) {
        if (itemRects == null) {
            itemRects = new ArrayList<>(3);
        }
        // Unlike addItem, which appends, this leaves exactly one item.
        itemRects.clear();
        itemRects.add(pair);
    }

    public final void setActive(boolean flag) {
        if (flag == isActive()) {
            return;
        }
        setFlags(flag ? 2 : 0, 2);
        updateDisplayMode();
    }

    public final KeyAction getAction(int type) {
        if (actionMap != null) {
            return actionMap.get(type);
        }
        return null;
    }

    public final void setSelected(boolean flag) {
        if (flag == isSelected()) {
            return;
        }

        setFlags(flag ? 32 : 0, 32);
        updateDisplayMode();
    }

    public final boolean isShowingAction() {
        return (this.state & 0x200) == 512;
    }

    public final void setState(int i) {
        // Replaces the whole flag word, including the active, showing and construction bits, then
        // recomputes the mode and repaints in every case.
        state = i;
        this.state = (state & 0xf0) | this.state;
        updateDisplayMode();
        super.invalidate();
    }

    public final void layoutPrimaryItem() {
        if (this.primaryItem == null || this.primaryItem.second == null) {
            return;
        }

        if (itemRects != null && itemRects.size() > 0) {
            MutablePair<Rect, TintableDrawable> pair = itemRects.get(0);
            if (pair.second != null) {
                int secondaryDrawableWidth = pair.second.getIntrinsicWidth();
                int secondaryDrawableHeight = pair.second.getIntrinsicHeight();
                int primaryDrawableWidth = this.primaryItem.second.getIntrinsicWidth();
                int primaryDrawableHeight = this.primaryItem.second.getIntrinsicHeight();
                // With a first item drawable, the primary icon sits right of and above centre by
                // half that item's size. E.g. left 0, width 100, top 0, height 80, a 20x20 item
                // and a 10x10 primary give left 55 and top 25, so bounds (55, 25, 65, 35). It is
                // then clamped so its right edge stays inside the key and its top not above it.
                int primaryDrawableLeft = (this.left + secondaryDrawableWidth / 2) + (this.width / 2) - (primaryDrawableWidth / 2);
                int primaryDrawableTop = ((this.top + this.height / 2) - (secondaryDrawableHeight / 2)) - (primaryDrawableHeight / 2);
                if (primaryDrawableLeft + primaryDrawableWidth > this.left + this.width) {
                    primaryDrawableLeft = (this.left + this.width) - primaryDrawableWidth;
                }
                if (primaryDrawableTop < this.top) {
                    primaryDrawableTop = this.top;
                }
                this.primaryItem.first.set(primaryDrawableLeft, primaryDrawableTop, primaryDrawableWidth + primaryDrawableLeft, primaryDrawableHeight + primaryDrawableTop);
                super.invalidate();
                return;
            }
        }
        // Without a first item drawable, the primary icon sits in the key's top-right corner at
        // its intrinsic size.
        this.primaryItem.first.set((this.left + this.width) - this.primaryItem.second.getIntrinsicWidth(), this.top, this.left + this.width, this.top + this.primaryItem.second.getIntrinsicHeight());
        super.invalidate();
    }

    public final void sendKey(int key) {
        SelectionListener selectionListener = getInputHandler();
        if (selectionListener == null) {
            return;
        }
        selectionListener.onSelect(key);
    }

    public final void setDisabled(boolean flag) {
        if (flag == isDisabled()) {
            return;
        }
        setFlags(flag ? 128 : 0, 128);
        updateDisplayMode();
    }

    public final MutablePair<Rect, TintableDrawable> getItem(int index) {
        if (itemRects == null) {
            return null;
        }
        if (index >= 0 && index < itemRects.size()) {
            return itemRects.get(index);
        }
        return null;
    }

    @Override
    public final void onStateChanged(int flags) {
        super.onStateChanged(flags);
    }

    public final void setPressed(boolean pressed) {
        if (pressed == isPressed()) {
            return;
        }
        setFlags(pressed ? 64 : 0, 64);
        updateDisplayMode();
    }

    public final boolean isActive() {
        return (this.state & 2) == 2;
    }

    public final void setLocked(boolean locked) {
        if (locked == isLocked()) {
            return;
        }
        setFlags(locked ? 16 : 0, 16);
        updateDisplayMode();
    }

    public final boolean isFocused() {
        return (this.state & 4) == 4;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        // Drawable callbacks repaint only the drawable's own bounds, and scheduled frames are
        // posted to the Grid handler at the given uptime-based time.
        applyRect(who.getBounds());
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        handler.postAtTime(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        handler.removeCallbacks(what);
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        // Returns the touch handler to its pool if a gesture was still running when the key was
        // detached.
        releaseGestureHandler();
    }

    public final boolean isSelected() {
        return (this.state & 0x20) == 32;
    }

    public final int getItemCount() {
        return itemRects != null ? itemRects.size() : 0;
    }

    public final TintableDrawable getPrimaryDrawable() {
        if (primaryItem == null) {
            return null;
        }
        return primaryItem.second;
    }

    public final KeyAction getDefaultAction() {
        if (actionMap != null) {
            return actionMap.get(actionKey);
        }
        return null;
    }

    public final KeyActionSink getTouchHandler() {
        // Returns the layout's inputHandler, while getInputHandler returns its viewConfig listener
        // instead.
        ViewComponents viewComponents = getLayout();
        if (viewComponents != null) {
            return viewComponents.inputHandler;
        }
        return null;
    }

    public final void updateDefaultAction() {
        SelectionListener handler = getInputHandler();
        if (handler == null) {
            return;
        }

        // Reports 0 when there are no actions or none under actionKey. When tag equals 13 nothing
        // is reported, and an existing default action also leaves the listener untouched.
        if (actionMap == null) {
            handler.onSelect(0);
            return;
        }

        int i = tag;
        if (i == 13) {
            return;
        }
        KeyAction defaultaction = actionMap.get(actionKey);
        if (defaultaction == null) {
            handler.onSelect(0);
        }
    }

    @Override
    public final void invalidate() {
        super.invalidate();
    }

}
