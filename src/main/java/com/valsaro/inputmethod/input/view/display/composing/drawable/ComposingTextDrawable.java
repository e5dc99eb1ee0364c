/*
 * Draws the composing text on one line over the composing background, using three color runs and
 * tiling icons under flagged segments. When the measured text is wider than the drawable, it
 * shifts the text horizontally and fades the clipped edges through 25-pixel gradient layers. Two
 * fields hold the horizontal position: cursor is the base x chosen when offset is zero, and offset
 * is an extra shift set through the CursorState setter. offset goes back to zero whenever the
 * spell x position or the text changes. drawText draws the runs, then drawSegments and drawSegment
 * tile the icons.
 */
package com.valsaro.inputmethod.input.view.display.composing.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.valsaro.common.util.view.CanvasUtil;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingEditData;
import com.valsaro.inputmethod.input.view.display.pinyin.listener.CursorState;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

import java.util.ArrayList;

public final class ComposingTextDrawable extends TintableDrawable implements CursorState {
    private ComposingEditData dataSource;
    /**
     * Extra horizontal shift written by setAnchor and read by getWidth. Zero makes the next draw
     * recompute the base placement.
     */
    private int offset;
    /**
     * Base x of the text chosen by the last draw and returned by getAnchor. It is 0 when the text
     * fits, even though the text is then drawn at x 5.
     */
    private int cursor;
    private String lastText;
    /**
     * Spell x and text of the previous draw. They are compared on each draw to detect the changes
     * that reset offset.
     */
    private int lastCursor;

    public ComposingTextDrawable(ComposingEditData data) {
        super("ComposingShowingDrawable");

        this.dataSource = data;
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
    public void setAnchor(int anchor) {
        this.offset = anchor;
    }

    /**
     * getAnchor returns cursor, not the value stored by setAnchor; that value is read back through
     * getWidth.
     */
    @Override
    public int getAnchor() {
        return cursor;
    }

    @Override
    public int getWidth() {
        return offset;
    }

    @Override
    public void setLevel(float value) {

    }

    @Override
    public void setStates(SparseIntArray set) {
    }

    @Override
    public void draw(Canvas canvas) {
        ComposingEditData dataSource = this.dataSource;
        if (dataSource == null) return;

        String display= dataSource.getComposingText();

        if ((null == display) || display.length() == 0) return;

        Paint paint = dataSource.getTextPaint();
        // range[1] serves as the bottom edge of both the background and the fade strips.
        int[] range = dataSource.getComposingOffsets();

        Drawable bg = dataSource.getComposingDrawable();
        // When drawDrawable reports that it drew nothing, a plain rectangle in the background
        // color is filled instead.
        if (!CanvasUtil.drawDrawable(canvas, bg, 0, 0,
                dataSource.getWidth(), range[1], -1)) {
            CanvasUtil.fillRect(canvas, paint, dataSource.getBackgroundColor(),
                    0, 0, dataSource.getWidth(), range[1]);
        }

        Paint p = dataSource.getBorderPaint();

        int len = dataSource.getContentWidth();
        int cursorX = (int) dataSource.getSpellX();
        // A new spell position or new text cancels any anchor shift, so the placement is chosen
        // again below.
        if (cursorX != lastCursor || !display.equals(lastText)) {
            lastCursor = cursorX;
            offset = 0;
        }
        lastText = display;

        int fullWidth = dataSource.getTextWidth();
        int size = dataSource.getWidth();
        // Scrolling applies only when the measured text width exceeds the drawable's width.
        // Otherwise the text is drawn at x 5 with no fades.
        if (fullWidth > size) {
            //text is too long to display; drawing auto-scroll layout.
            int end = 0 + dataSource.getComposingOffsets()[1];
            display.length();

            // With no shift, one of three placements is chosen using x (the spell x minus the half
            // height) and len (the content width): start-aligned at 5, end-aligned at size minus
            // fullWidth, or placed at len minus off. For example, with off 20 and len 400, 25 <=
            // 400 holds, so the text starts at 5 and only the right strip fades.
            if (offset == 0) {
                int off = dataSource.getHalfHeight();
                int x = (int) dataSource.getSpellX() - off;
                int layer = canvas.getSaveCount();

                if (off + 5 <= len) {
                    // The layer covers the right 25-pixel strip. The gradient rect drawn after the
                    // text blends into that layer, and restoreToCount composites it.
                    canvas.saveLayer(size - 25, 0, size, end, null, Canvas.ALL_SAVE_FLAG);
                    cursor = 5;
                    drawText(canvas, p, display, cursor);
                    canvas.drawRect(size - 25, 0, size, end,
                            dataSource.getGradientPaint(2, size));
                } else if (x + 5 <= size - len) {
                    canvas.saveLayer(0, 0, 25, end, null, Canvas.ALL_SAVE_FLAG);

                    cursor = size - fullWidth;
                    drawText(canvas, p, display, cursor);
                    canvas.drawRect(0, 0, 25, end,
                            dataSource.getGradientPaint(0, 0));
                } else {
                    // Each strip gets its own layer, so the left and right gradients each apply to
                    // the text beneath them.
                    canvas.saveLayer(0, 0, 25, end, null, Canvas.ALL_SAVE_FLAG);

                    canvas.saveLayer(size - 25, 0, size, end, null, Canvas.ALL_SAVE_FLAG);
                    cursor = len - off;
                    drawText(canvas, p, display, cursor);
                    canvas.drawRect(0, 0, 25, end,
                            dataSource.getGradientPaint(0, 0));
                    canvas.drawRect(size - 25, 0, size, end,
                            dataSource.getGradientPaint(2, size));
                }

                // Restoring to the saved count pops every layer pushed by whichever branch ran.
                canvas.restoreToCount(layer);
            } else {
                // With a shift, the text starts at offset + cursor, and a fade is added only on a
                // side where the text is cut. For example, with cursor 5 and offset -20 the start
                // is -15, which is below 5, so only the left strip fades.
                int layer = canvas.save();
                boolean checkLeft = (5 > (offset + cursor));
                boolean checkRight = ((offset + cursor + lastCursor + 5) > size);

                if (checkLeft) {
                    canvas.saveLayer(0, 0, 25, end, null, Canvas.ALL_SAVE_FLAG);
                }
                if (checkRight) {
                    canvas.saveLayer(size - 25, 0, size, end, null, Canvas.ALL_SAVE_FLAG);
                }
                drawText(canvas, p, display, offset + cursor);
                if (checkLeft) {
                    canvas.drawRect(0, 0, 25, end,
                            dataSource.getGradientPaint(0, 0));
                }
                if (checkRight) {
                    canvas.drawRect(size - 25, 0, size, end,
                            dataSource.getGradientPaint(2, size));
                }

                canvas.restoreToCount(layer);
            }
        } else {
            // Text that fits is drawn at x 5 without fades, and the base position is cleared.
            drawText(canvas, p, display, 5);
            cursor = 0;
        }
    }

    /**
     * Draws the part before getStart underlined in the getMetricsHeight color. The range
     * [getStart, getEnd) follows at the prefix width in the getMetricsTop color, and the tail
     * after getEnd goes at getTextEndX in the getPaddingLeft color. Icons for the spell flags are
     * drawn last.
     */
    private void drawText(Canvas canvas, Paint p, String display, int start) {
        if (display == null) return;
        final Paint paint = p;
        float startX = start;
        int startY = 0;
        Paint.FontMetricsInt fmi = dataSource.measureFontMetrics(paint);
        // fmi.top is negative, so subtracting it puts the baseline where the font's top touches y
        // 0.
        int base = 0 + startY - fmi.top;
        int len = display.length();
        int composingStart = dataSource.getStart();
        int composingEnd = dataSource.getEnd();
        float fullWidth = dataSource.getTextWidth();
        int size = dataSource.getWidth();
        // When the text scrolls, output is clipped to the drawable's width and one line's height,
        // so shifted text stays inside the box.
        if (fullWidth > size) {
            int end = 0 + fmi.bottom - fmi.top;
            canvas.clipRect(0, 0, size, end);
        }

        // An inverted range, or an end beyond the text length, draws nothing. This keeps every
        // drawText index inside the string.
        if (composingStart >(composingEnd) || composingEnd > len) return;

        // Draw the part before the composing range.
        if (composingStart > 0) {
            // The text size is set only in this branch, so when there is no prefix the paint keeps
            // whatever size it already had.
            paint.setTextSize(dataSource.getTextSize());
            paint.setColor(dataSource.getMetricsHeight());
            paint.setUnderlineText(true);
            canvas.drawText(display, 0, composingStart, startX, base, paint);
        }

        // Draw the composing string.
        paint.setColor(dataSource.getMetricsTop());
        paint.setUnderlineText(false);
        canvas.drawText(display, composingStart, composingEnd, (int) (dataSource.getPrefixWidth() + startX), base, paint);

        // Draw the part after the composing range.
        if (composingEnd < len) {
            int tailX = (int) dataSource.getTextEndX() + start;
            paint.setColor(dataSource.getPaddingLeft());
            canvas.drawText(display, composingEnd, len, tailX, base, paint);
        }

        // Spell flags are begin/end index pairs relative to getStart. Their icons start at the
        // composing run's x and sit at the composing height minus the icon height, which
        // bottom-aligns them.
        ArrayList<Byte> segments = dataSource.getSpellFlags();
        if (null != segments){
            final int height = dataSource.getComposingHeight() - 0 - dataSource.getIconHeight();
            drawSegments(segments, canvas, paint, display, (int) (startX + dataSource.getPrefixWidth()), height,
                    dataSource.getStart());
        }
    }

    private void drawSegments(ArrayList<Byte> segments, Canvas canvas,
                              Paint paint, String display, int x, int y, int base) {
        if (null == segments) return;
        final int n = segments.size();
        // An empty or odd-sized list is ignored entirely, because each icon run needs both a begin
        // and an end index.
        if (n == 0 || n % 2 != 0) return;
        for (int i = 0; i < n; i += 2) {
            int begin = segments.get(i);
            int end = segments.get(i + 1);
            drawSegment(begin, end, x, y, display, base, paint, canvas);
        }
    }

    private void drawSegment(int begin, int end, int x, int y, String display,
                             int base, Paint paint, Canvas canvas) {
        int cellWidth = this.dataSource.getIconWidth();
        int cellHeight = this.dataSource.getIconHeight();
        Drawable drawable = this.dataSource.getIcon();
        // left is the composing x plus the width of the text from base to base+begin. width
        // measures characters base+begin through base+end inclusive, clamped to the text length.
        int left = (int) (x + paint.measureText(display, base, begin + base));
        float width = (int) paint.measureText(display.substring(begin + base, end + base + 1 > display
                .length() ? display.length() : end + base + 1));

        // Counts the whole icon cells that fit the width, with a minimum of one. One more cell is
        // added when the leftover exceeds 90% of a cell. For example, with cellWidth 20 and width
        // 57: num is 2, spec is 40 and the leftover is 17. Since 3 < 2.0 fails, num stays 2.
        int num = (int) (width / cellWidth);
        if (0 == num) num = 1;

        int specWidth = num * cellWidth;
        if ((float) specWidth < width &&
                cellWidth - (width - (float) specWidth) < 0.1f * cellWidth) {
            num = num +1;
            specWidth = specWidth + cellWidth;
        }

        // Centers the icon run on the text. With width 57 and spec 60, left 100 becomes (int)
        // 98.5, which is 98.
        if ((float) specWidth < width) {
            left = (int) (left + (width - (float) specWidth) / 2);
        } else if ((float) specWidth > width){
            left = (int) (left - ((float) specWidth - width) / 2);
        }

        int right = -1;

        for (int i=0; i<num; i++) {
            right = left + cellWidth;
            CanvasUtil.drawDrawable(canvas, drawable, left, y, right, y + cellHeight, -1);
            left = right;
        }
    }
}
