/*
 * Moves an editing cursor through multi-line composing text, driven either by a direct position
 * call or by touch events. setCursorPosition turns a flat character offset into a row and column
 * pair written into the host's location array. dispatchTouch does the same from touch coordinates,
 * measuring text prefixes row by row, and then pushes the flat offset back into drawData. Both
 * paths call updateCursorRect to place the cursor rectangle in the host's inner rect, grow the
 * host's dirty rect, and schedule preview state and redraws through the host. The cursor fields
 * persist between events, so a gesture can compare its result with the cursor captured at
 * ACTION_DOWN.
 */
package com.valsaro.inputmethod.input.view.display.composing.pinyin.controller;

import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.PinyinPopupHost;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.TouchDispatcher;

import java.util.ArrayList;

/**
 * 编辑状态
 *
 */
public final class PinyinEditController implements TouchDispatcher {

    /**
     * downCursor is captured at ACTION_DOWN, cursor is the current flat offset counted from the
     * end of the whole composing text, and prevCursor holds the value before the latest update;
     * comparing them decides whether to refresh.
     */
    private int downCursor, cursor, prevCursor;
    /**
     * Array obtained from host.getLocation() and written in place: index 0 is the segment row,
     * index 1 is the number of characters between the cursor and that segment's end.
     */
    public int[] cursorPos;
    private float downX, downY;

    public PinyinPopupHost host;
    public ComposingDrawData drawData;
    /**
     * Re-read from drawData at every entry point, so it always reflects the current segmentation.
     */
    public ArrayList<ComposingSegment> segments;

    public PinyinEditController(ComposingDrawData drawData, PinyinPopupHost floater) {
        this.drawData = drawData;
        this.host = floater;
    }

    /**
     * Requests a full refresh only when a gesture ends with the cursor somewhere other than where
     * it was at ACTION_DOWN.
     */
    private void refreshIfMoved() {
        // 光标位置相对按下时有变化则刷新
        if (downCursor != cursor) {
            drawData.requestRefresh();
        }
    }

    /**
     * Converts cursorPos into pixels by measuring the text before the cursor. Example: for text
     * "abcd" with cursorPos[1] = 1, "abc" is measured, left becomes that width plus bounds.left
     * plus 5, and top becomes bounds.top + row * lineHeight + 2.
     */
    private void updateCursorRect() {
        // 更新光标坐标
        ComposingSegment segment = segments.get(cursorPos[0]);
        // cursorPos[1] counts from the segment's end, so subtracting it gives the prefix length; a
        // negative result is clamped to 0, placing the cursor at the row start.
        final int length = segment.length - cursorPos[1];
        final int offset = (length < 0 ? 0 : length);
        Paint paint = drawData.getTextPaint();
        paint.setTextSize(drawData.getTextSize());
        FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rows are treated as stacked at exactly this font height, matching the row hit test in
        // dispatchTouch.
        final int height = metrics.bottom - metrics.top;
        final int anchorX = (int)paint.measureText(segment.text.substring(0, offset));
        Rect rect = host.getInnerRect();
        rect.left = (anchorX + host.getBounds().left) + 5;
        rect.top = host.getBounds().top + cursorPos[0] * height + 2;
        // The rectangle is as wide as the cursor icon and stops 2 px short of the row's bottom.
        rect.right = rect.left + drawData.getCursorIcon().getIntrinsicWidth();
        rect.bottom = rect.top + height - 2;
    }

    /**
     * 设置光标位置并扩大需要重绘的区域
     */
    public final void setCursorPosition(int anchorX, boolean uiThread, boolean offset) {

        // Places the cursor from a flat offset counted from the end of the text. When offset is
        // true, drawData may adjust the value first, and the adjusted value is read back and used.
        this.segments = this.drawData.getSegments();
        this.cursorPos = host.getLocation();

        if (offset) {
            drawData.setCursorPosition(anchorX);
            anchorX = drawData.getCursorPosition();
        }

        if (this.segments == null) {
            this.segments = this.drawData.getSegments();
        }

        // prevCursor keeps the old value so callers can tell whether the cursor moved.
        prevCursor = cursor;
        cursor = anchorX;
        int row, offsetx;
        offsetx = 0;
        // Defaults are the last row and column 0; they remain if anchorX exceeds the total length
        // or the split check below fails.
        row = this.segments.size()-1;
        int tempLength = 0, spanLength = 0;
        // 从最后一段向前累加长度，找到光标所在的段
        for (int i = row; i >= 0; --i) {
            ComposingSegment segment = this.segments.get(i);
            spanLength = segment.length;
            tempLength += segment.length;
            if (tempLength >= anchorX) {
                int rest = tempLength - anchorX;
                // When fewer characters than splitIndex remain after the cursor, the loop still
                // stops but keeps the default row and column.
                if (rest >= segment.splitIndex) {
                    row = i;
                    offsetx = spanLength - rest;
                }
                break;
            }
        }

        cursorPos[0] = row;
        cursorPos[1] = offsetx;

        // Must run after cursorPos is written, because it reads the row and column from there.
        updateCursorRect();
        
        // 扩大有效区域
        host.getDirtyRect().union(host.getInnerRect());
        
        
        // With uiThread false, no update is scheduled here; only the dirty rect is enlarged.
        if (uiThread) {
            host.scheduleUpdate(0, true, true);
        }
    }

    /**
     * Hit-tests the touch against the composing rows to move the cursor. DOWN and MOVE go through
     * the motion block below, UP and CANCEL end the preview, and every event is consumed.
     */
    @Override
    public final boolean dispatchTouch(MotionEvent event) {

        int action = event.getAction(), line, offsetx;
        this.segments = this.drawData.getSegments();
        cursorPos = host.getLocation();
        boolean motion = false;

        float x = event.getX();
        float y = event.getY();

        // Coordinates are made relative to the host's bounds so that row 0 starts at y = 0.
        Rect rect = host.getBounds();
        x -= rect.left;
        y -= rect.top;

        // A MOVE outside a slop margin is handled as CANCEL. Example: with cht 40 and two
        // segments, the slop is 40 * 0.7 / 2 = 14, so y < -14, y > 54 or x > chw + 14 ends the
        // gesture.
        if (action == MotionEvent.ACTION_MOVE) {
            int cht = drawData.getComposingOffsets()[1];
            int chw = drawData.getContentWidth();
            segments = drawData.getSegments();
            int segCount = segments.size();

            // 触摸容差取字高的 0.7 倍，多行时按行数平分
            int verticalSlop;
            if (segCount > 1) {
                verticalSlop = (int)(cht * 0.7f / segCount);
            } else {
                verticalSlop = (int)(cht * 0.7f);
            }
            boolean isOutMargin = ((int)y < -verticalSlop || (int)y > cht + verticalSlop || (int)x > chw + verticalSlop);
            if (isOutMargin) {
                action = MotionEvent.ACTION_CANCEL;
            }
        }

        switch (action) {
            
            // DOWN records the start point and forces motion, so the cursor is located
            // immediately.
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                downCursor = cursor;
                motion = true;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX, deltaY = y - downY;
                // A MOVE recomputes the cursor only once the finger is more than 5 px from the
                // down point on either axis.
                motion |= (Math.abs(deltaX) > 5.0f || Math.abs(deltaY) > 5.0f);
                break;
            
            // 拖出有效范围时结束预览
            case MotionEvent.ACTION_CANCEL:
                // CANCEL and UP both hide the preview and redraw, refreshing only when the cursor
                // differs from its DOWN value; they return before the hit-test code.
                refreshIfMoved();
                host.scheduleState(false, 0, 0, 0);
                host.scheduleUpdate(0, true, true);
                return true;

            case MotionEvent.ACTION_UP: {
                refreshIfMoved();
                host.scheduleUpdate(0, true, true);
                host.scheduleState(false, 0, 0, 0);
                return true;
            }
        }

        if (motion) {
            Paint paint = drawData.getTextPaint();
            paint.setTextSize(drawData.getTextSize());
            FontMetricsInt metrics = drawData.measureFontMetrics(paint);
            // Padding is zero, so row i spans from i * height to (i + 1) * height.
            final int padding = 0, height = metrics.bottom - metrics.top;
            final int baseOffsetY = padding;

            boolean hint = false;
            line = -1;
            offsetx = 0;
            segments = drawData.getSegments();
            final int segCount = segments.size();
            for (int i = 0; i < segCount; ++i) {

                ComposingSegment segment = segments.get(i);
                String text = segment.text;

                int minY = baseOffsetY + height * i;
                int maxY = minY + padding + height;
                // Empty rows are skipped and add nothing to the offset.
                if (text == null || text.length() <= 0) {
                    continue;
                }

                // The first row also takes touches above it and the last row takes touches below
                // it, so a touch outside the text still picks a row; with one segment, both
                // conditions apply.
                boolean depends = false;
                // 第一行：触点在该行下沿之上
                depends |= (i == 0 && y <= maxY);
                // 最后一行：触点在该行上沿之下
                depends |= (i == segCount - 1 && y >= minY);
                // 中间行：触点在该行范围内
                depends |= (i > 0 && i < segCount - 1 && y <= maxY && y > minY);

                if (depends) {
                    line = i;
                    cursorPos[0] = line;
                    // 在文本区域内时从后向前查找光标所在的字符位置
                    if (x < drawData.getContentWidth()) {
                        final int minLength = segment.splitIndex;
                        int subLength = text.length(), length = subLength;
                        while (length >= minLength) {
                            float advance = paint.measureText(text, 0, length);
                            final float leading = 5.0f;
                            advance = advance + leading;
                            if (advance < x) {
                                cursorPos[1] = offsetx = subLength - length;
                                host.setCursor((int)(x - advance));
                                hint = true;
                                break;
                            }
                            if (length == minLength && minLength > 0) {
                                cursorPos[1] = offsetx = subLength - length;
                                host.setCursor((int)(x - advance));
                                hint = true;
                            }
                            --length;
                        }
                    }
                    
                } else {
                    // Only rows after the hit row add their length, turning offsetx into a count
                    // from the end of the whole text.
                    if (hint) {
                        offsetx += text.length();
                    }
                }
            }
            
            // Without a hit, the cursor keeps its previous value.
            if (segCount > 0) {
                prevCursor = cursor;
                if (hint) {
                    cursor = offsetx;
                }
            }

            // 先合并旧光标区域
            host.getDirtyRect().union(host.getInnerRect());
            // 游标更新辅助计算
            updateCursorRect();
            // 再合并新光标区域
            host.getDirtyRect().union(host.getInnerRect());

            // 只有当游标发生变化时，绘图才会出现更新
            if (cursor < 0 && action == MotionEvent.ACTION_MOVE) {
                // A negative cursor during MOVE hides the preview and skips the update.
                host.scheduleState(false, 0, 0, 0);

            } else {
                boolean invalid = true;
                // A negative cursor on DOWN is clamped to 0, and no preview is shown.
                if (action == MotionEvent.ACTION_DOWN && cursor < 0) {
                    cursor = 0;
                    invalid = false;
                }

                // drawData may adjust the cursor; vary compares the unadjusted value with
                // prevCursor, and cursor then takes the adjusted one.
                drawData.setCursorPosition(cursor);
                final int anchor = drawData.getCursorPosition();
                // 如果光标相对移动位置是否发生变化，决定是否更新视图
                boolean vary = (prevCursor != cursor);
                cursor = anchor;

                // 计算预览窗口的x与y
                if (invalid) {
                    // 纵坐标取所在行的中线
                    if (segments != null && cursorPos[0] < segments.size()) {
                        // The preview's y is the middle of the cursor row; for example, lineHeight
                        // 40 and row 1 give 60.
                        y = (float)(drawData.getLineHeight() * (cursorPos[0] + 0.5));
                    }
                    
                    // 按下时延迟显示预览，移动时立即显示
                    if (action == MotionEvent.ACTION_DOWN && cursorPos[1] >= 0) {
                        // The preview appears after 300 ms on DOWN and at once on MOVE.
                        host.scheduleState(true, 300, (int)x, (int)y);

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        host.scheduleState(true, 0, (int)x, (int)y);
                    }
                }

                // 是否需要更新
                if (vary) {
                    // A redraw is scheduled only when the cursor actually changed.
                    host.scheduleUpdate(0, false, true);
                }
            }
        }

        return true;
    }
}
