/*
 * Handles touches while composing text is only displayed, feeding them through a GestureDetector
 * that reports horizontal scrolls and single taps. A scroll changes a horizontal offset kept in
 * cursorState, clamped so the wide text stays within 5 px margins, then calls
 * eventListener.onComposingClosed. When the composing data reports RTL, a tap inside the composing
 * area is mapped to a character index counted from the text's end. The status is then switched to
 * EDIT_PINYIN and the index is passed to eventListener.onComposingScroll.
 */
package com.valsaro.inputmethod.input.view.display.composing.pinyin.controller;

import android.content.Context;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCallbackHost;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingEventListener;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingEditData;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.CursorState;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.TouchDispatcher;

/**
 * 展示状态
 *
 */
public final class PinyinShowController extends GestureDetector.SimpleOnGestureListener implements TouchDispatcher {

    /**
     * Built with this object as its listener; dispatchTouch forwards every event to it.
     */
    private GestureDetector gestureDetector;

    private CursorState cursorState;
    private ComposingEditData drawData;
    private ComposingCallbackHost callbackHost;
    private ComposingEventListener eventListener;

    public PinyinShowController(ComposingEditData model,
                                ComposingCallbackHost callbackHost,
                                ComposingEventListener eventListener,
                                CursorState state, Context context) {
        this.drawData = model;
        this.callbackHost = callbackHost;
        this.eventListener = eventListener;
        this.cursorState = state;
        this.gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public final boolean dispatchTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The new offset is cursorState.getWidth() minus distanceX, clamped and stored with setAnchor.
     * Example: with width 300, textWidth 400, anchor 0 and current offset -50, a distanceX of 20
     * gives -70, which passes both clamps.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        final float chw = drawData.getWidth();
        final float rightBound = chw;
        final float leftBound = 0.0f;
        final float leading = 5.0f;
        final float padding = leading;
        final int textWidth = drawData.getTextWidth();

        // 如果宽度足够，则无需滚动
        if (textWidth + leading + padding <= rightBound) {
            return false;
        }

        final int width = cursorState.getWidth();
        final int anchorX = cursorState.getAnchor();
        // Scrolling further past an edge it already sits on is rejected; both edge checks use
        // exact equality.
        if (width + anchorX == leftBound && distanceX < 0) {
            return false;
        }
        final float cursorX = anchorX + textWidth;
        if (Float.compare(cursorX + width + padding, rightBound) == 0 && distanceX > 0) {
            return false;
        }

        float moveX = width;
        moveX -= distanceX;

        int anchorWidth = (int) moveX;
        // Keeps the text's left edge from moving more than 5 px right of 0, then keeps its right
        // edge from ending more than 5 px inside the width.
        if (anchorX + anchorWidth - leading > leftBound) {
            anchorWidth = (int) (leftBound + leading - anchorX);
        }
        if (cursorX + anchorWidth + padding < rightBound) {
            anchorWidth = (int) (rightBound - anchorX - textWidth - leading);
        }

        // 更新滚动偏移
        cursorState.setAnchor(anchorWidth);
        eventListener.onComposingClosed();

        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {

        // Without data, the tap is still consumed.
        if (drawData == null) return true;

        // 点击位于编辑区域内时进入编辑状态
        int x = (int) event.getX();
        final int y = (int) event.getY();

        int chw = drawData.getMaxWidth(), cth = drawData.getComposingHeight();
        // Only the right and bottom limits are checked.
        boolean contains = x <= chw && y <= cth;

        if (contains) {
            if (callbackHost.getComposingData().isRtl()) {

                // 实际进入编辑状态
                final float rawX = event.getX();
                event.getY();

                Paint paint = drawData.getTextPaint();
                paint.setTextSize(drawData.getTextSize());

                String value = drawData.getComposingText();
                // The tap x is shifted by the current scroll offset before hit-testing.
                x = (int) (rawX - cursorState.getWidth());
                //计算位置数值
                final int dx = x;
                final int length = value == null ? 0 : value.length();
                final int anchorX = cursorState.getAnchor();
                int offsetIndex = 0;
                if (value != null && length > 0) {
                    // Tries prefixes from the full text down to empty. The first whose width plus
                    // the anchor lies left of dx gives the characters after it, or 0 when none
                    // fits. Example: "abc" at 10 px per character with anchor 0 and dx 15 stops at
                    // length 1, giving 2.
                    for (int nIndex = value.length(); nIndex >= 0; --nIndex) {
                        final float lim = paint.measureText(value, 0, nIndex);
                        if (anchorX + lim < dx) {
                            offsetIndex = length - nIndex;
                            break;
                        }
                    }
                }

                // 进入编辑状态
                callbackHost.setComposingStatus(ComposingStatus.EDIT_PINYIN);
                eventListener.onComposingScroll(offsetIndex);
            }
        }
        return true;
    }
}
