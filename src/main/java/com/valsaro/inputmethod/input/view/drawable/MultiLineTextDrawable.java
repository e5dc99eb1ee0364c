/*
 * Fits text into the bounds as up to maxLines rows, shrinking it toward maxTextSize or cutting it
 * with an ellipsis when it overflows. updateLayout runs from the base draw while layout is dirty.
 * It recycles the previous pooled rows, then tries in order: the whole text at textSize, one row
 * at a size stepped down toward maxTextSize, and line breaking at maxTextSize, forwards or, with
 * ellipsizeAtStart, backwards from the end. With maxLines of 1 or less, or rows too short for the
 * font, addEllipsizedLine builds one row instead. drawText paints the stored rows at
 * currentTextSize.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.valsaro.inputmethod.input.view.grid.recycle.RecycledText;

public final class MultiLineTextDrawable extends TextDrawable {
    public int maxLines;

    /**
     * Smallest size tried when text at textSize overflows. If it is not below textSize,
     * updateLayout overwrites it with textSize, so the default is replaced on the first
     * overflowing layout.
     */
    public float maxTextSize = Float.MAX_VALUE;
    public int lineSpacing;

    public boolean ellipsizeAtStart = true;

    public String ellipsis = "...";

    /**
     * Slack in pixels for the fit checks that use it: text up to 2 wider or taller than the bounds
     * still counts as fitting.
     */
    public float tolerance = 2.0f;

    private List<RecycledText> lines = new ArrayList<>(2);

    private float currentTextSize;

    /**
     * Centres line i vertically in row i of maxLines equal rows. Example: top 0, height 100,
     * maxLines 2, fontMetrics top -20 and bottom 6 put row 1 at 50..100, with its baseline at 50 +
     * (50 - 26) / 2 + 20 = 82.
     */
    private void positionLines() {
        final Rect bounds = getBounds();
        final float rowHeight = bounds.height() / maxLines;

        for (int i = 0; i < lines.size(); ++i) {
            final RecycledText li = lines.get(i);
            final int start = (int) (bounds.top + i * rowHeight);
            final int end = (int) (bounds.top + (i + 1) * rowHeight);
            li.advance = start + (end - start - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;
        }
    }

    private static void recycleLines(final List<RecycledText> lines) {
        if (lines == null)
            return;
        final int length = lines.size();
        for (int i = 0; i < length; ++i) {
            lines.get(i).recycle();
        }
        lines.clear();
    }

    /**
     * Single-row fallback at maxTextSize, centred in the whole bounds. textWidth comes from
     * updateLayout, measured with paint at maxTextSize; within tolerance the text stays whole,
     * otherwise breakText keeps what fits beside the ellipsis.
     */
    private void addEllipsizedLine(float textWidth) {
        final Rect bounds = getBounds();
        RecycledText line;

        CharSequence t;
        if (textWidth - tolerance <= bounds.width()) {
            currentTextSize = maxTextSize;
            line = RecycledText.obtain();
            // offsetY holds the x anchor and advance holds the baseline y, in the order drawText
            // passes them.
            line.offsetY = computeX();
            line.advance = bounds.top + (bounds.bottom - bounds.top - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;
            t = text;
        } else {
            currentTextSize = maxTextSize;
            final float ellipsisWidth = paint.measureText(ellipsis);
            final float availableWidth = bounds.width() - ellipsisWidth;

            line = RecycledText.obtain();
            line.offsetY = computeX();
            line.advance = bounds.top + (bounds.bottom - bounds.top - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;

            if (availableWidth <= 0) {
                t = ellipsis;
            } else {
                final String str = text.toString();

                // Measuring backwards counts characters from the end: with room for 5 of
                // "abcdefgh" and ellipsizeAtStart, the row becomes "...defgh".
                final int numChars = paint.breakText(text, 0, text.length(), !ellipsizeAtStart, availableWidth, null);
                if (numChars >= text.length()) {
                    t = text;
                } else {
                    t = ellipsizeAtStart ? ellipsis + str.substring(text.length() - numChars, text.length()) : str.substring(0, numChars) + ellipsis;
                }
            }
        }
        line.text = t;

        lines.add(line);
    }

    /**
     * Paints the rows with their stored coordinates at one shared size; unlike the base drawText
     * it does not call super.draw.
     */
    @Override
    protected final void drawText(final Canvas canvas) {
        paint.setTextAlign(align);
        paint.setColor(color);
        paint.setTextSize(currentTextSize);
        final int length = lines.size();
        for (int i = 0; i < length; ++i) {
            final RecycledText li = lines.get(i);
            canvas.drawText(li.text, 0, li.text.length(), li.offsetY, li.advance, paint);
        }
    }

    @Override
    protected final void updateLayout() {
        recycleLines(lines);

        paint.setTextSize(textSize);
        paint.getFontMetrics(fontMetrics);
        float textWidth = paint.measureText(text, 0, text.length());
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        boolean done = false;

        Rect bounds = getBounds();
        if (textWidth - tolerance <= bounds.width() && textHeight - tolerance <= bounds.height()) {
            currentTextSize = textSize;
            final RecycledText line = RecycledText.obtain();
            line.offsetY = computeX();
            line.advance = bounds.top + (bounds.bottom - bounds.top - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;
            line.text = text;
            lines.add(line);
            done = true;
        }

        if (done) {
            return;
        }

        // A maxTextSize below textSize acts as the floor; stepping down runs only if the text
        // already fits at that floor.
        if (maxTextSize < textSize) {
            paint.setTextSize(maxTextSize);
            paint.getFontMetrics(fontMetrics);
            textWidth = paint.measureText(text, 0, text.length());
            textHeight = fontMetrics.bottom - fontMetrics.top;

            bounds = getBounds();
            if (textWidth - tolerance <= bounds.width() && textHeight - tolerance <= bounds.height()) {
                float lastTextSize = textSize;

                // Steps down 1 unit at a time: textSize 20 and maxTextSize 16 try 19, 18 and 17
                // without tolerance and break on the first fit; if none fits, the loop ends at 16.
                while ((currentTextSize = lastTextSize - 1.0f) > maxTextSize) {
                    paint.setTextSize(currentTextSize);
                    paint.getFontMetrics(fontMetrics);
                    textWidth = paint.measureText(text, 0, text.length());
                    textHeight = fontMetrics.bottom - fontMetrics.top;

                    if (textWidth <= bounds.width() && textHeight <= bounds.height()) {
                        break;
                    }

                    lastTextSize = currentTextSize;
                }

                // Clamp to the floor and refresh fontMetrics so the baseline below matches that
                // size.
                if (currentTextSize <= maxTextSize) {
                    currentTextSize = maxTextSize;
                    paint.setTextSize(currentTextSize);
                    paint.getFontMetrics(fontMetrics);
                }

                final RecycledText line = RecycledText.obtain();
                line.offsetY = computeX();
                line.advance = bounds.top + (bounds.bottom - bounds.top - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;
                line.text = text;
                lines.add(line);

                done = true;
            }

            if (done) {
                return;
            }

        } else {
            // No smaller size exists, so later passes use textSize, which paint already holds.
            maxTextSize = textSize;
        }

        // Paint is at maxTextSize on every path reaching here, so textWidth matches the size
        // addEllipsizedLine uses.
        if (maxLines <= 1) {
            addEllipsizedLine(textWidth);
            return;
        }
        bounds = getBounds();

        paint.setTextSize(maxTextSize);
        paint.getFontMetrics(fontMetrics);

        // Row height after spacing: height 100, maxLines 2 and lineSpacing 10 give (100 - 10) / 2
        // = 45.
        int lineHeight = getBounds().height();
        lineHeight -= (maxLines - 1) * lineSpacing;
        lineHeight /= maxLines;

        if (lineHeight < Math.min(fontMetrics.bottom - fontMetrics.top, fontMetrics.descent - fontMetrics.ascent)) {
            addEllipsizedLine(textWidth);
            return;
        }

        currentTextSize = maxTextSize;
        bounds = getBounds();

        // Break the text forwards; an ellipsis at the start needs the backward pass below instead.
        done = true;
        int position = 0;
        // position counts the rows made; a zero-length break still adds a row, so the loop stops
        // after maxLines rows.
        for (int i = 0; position < maxLines && i < text.length(); ) {
            final int len = paint.breakText(text, i, text.length(), true, bounds.width(), null);

            if (position != maxLines - 1 || i + len >= text.length()) {
                final RecycledText line = RecycledText.obtain();
                line.offsetY = computeX();
                line.text = text.toString().substring(i, i + len);
                lines.add(line);
                i += len;
                ++position;
                continue;
            }

            // A start ellipsis must sit before the final characters, so the forward rows are
            // dropped for the backward pass.
            if (ellipsizeAtStart) {
                recycleLines(lines);
                done = false;
                break;
            }

            final float ellipsisWidth = paint.measureText(ellipsis);
            final int numChars = paint.breakText(text, i, text.length(), true, bounds.width() - ellipsisWidth, null);

            final RecycledText line = RecycledText.obtain();
            line.offsetY = computeX();
            line.text = text.toString().substring(i, i + numChars) + ellipsis;
            lines.add(line);

            break;
        }

        if (done) {
            positionLines();
            return;
        }

        // Fills rows from the bottom up; row 0 gets the leading ellipsis if text remains, and the
        // list is reversed afterwards into top-to-bottom order.
        int lastIndex = text.length();
        for (int i = maxLines - 1; i >= 0 && lastIndex > 0; --i) {
            final int len = paint.breakText(text, 0, lastIndex, false, bounds.width(), null);

            if (i != 0 || lastIndex - len <= 0) {
                final RecycledText line = RecycledText.obtain();
                line.offsetY = computeX();
                line.text = text.toString().substring(lastIndex - len, lastIndex);
                lines.add(line);
                lastIndex -= len;
                continue;
            }

            final float ellipsisWidth = paint.measureText(ellipsis);
            final int numChars = paint.breakText(text, 0, lastIndex, false, bounds.width() - ellipsisWidth, null);

            final RecycledText line = RecycledText.obtain();
            line.offsetY = computeX();
            line.text = ellipsis + text.toString().substring(lastIndex - numChars, lastIndex);
            lines.add(line);

            break;
        }

        Collections.reverse(lines);
        positionLines();
    }

}
