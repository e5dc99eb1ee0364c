/*
 * Draws one line of text in its bounds with a Paint given by setPaint or applyStyle, aligned left,
 * centred or right and centred vertically on the font's top-to-bottom height. Setters that change
 * layout inputs set dirty, and draw recomputes the anchor in updateLayout before drawText paints;
 * MultiLineTextDrawable overrides both. Text size is baseSize scaled by setLevel, and a static
 * FontMetrics serves all instances as scratch space.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.SparseIntArray;

import com.valsaro.common.util.log.DebugLog;

public class TextDrawable extends TintableDrawable {

    /**
     * Static scratch object: its values hold only until the next getFontMetrics call on any
     * instance.
     */
    protected static final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    protected Paint.Align align = Paint.Align.CENTER;
    protected Paint paint;
    protected CharSequence text;
    protected float textSize;
    protected int color;
    protected float textX;
    protected float textY;
    protected boolean dirty;
    /**
     * Unscaled size that setLevel multiplies; setTextSize sets it and textSize together.
     */
    private float baseSize;

    public TextDrawable() {
        super("text-drawable");
    }

    /**
     * Scales from baseSize, not from the last textSize: baseSize 20 at level 1.5 gives 30, and
     * only a change of 0.01 or more forces relayout.
     */
    @Override
    public void setLevel(final float level) {
        final float lastSize = textSize;
        textSize = baseSize * level;
        if (Math.abs(textSize - lastSize) >= 0.01) {
            dirty = true;
        }
    }

    /**
     * No dirty flag: color is applied to the paint on every draw, so layout does not depend on it.
     */
    public void setColor(final int color) {
        if (this.color != color) {
            this.color = color;
        }
    }

    protected void drawText(final Canvas canvas) {
        super.draw(canvas);
        paint.setTextAlign(align);
        paint.setColor(color);
        paint.setTextSize(textSize);
        canvas.drawText(text, 0, text.length(), textX, textY, paint);
    }

    public void setPaint(final Paint paint) {
        this.paint = paint;
    }

    @Override
    public void setStates(final SparseIntArray stateMap) {
        // 4178531 marks a color that is not set
        final int color = stateMap.get(0, 4178531);
        if (color != 4178531) {
            this.color = color;
        }
    }

    /**
     * Copies only the fields the style has set, using -1 for unset sizes and the same color marker
     * as setStates; the paint is taken only when usePaint is true. Alignment is always copied and
     * layout always marked dirty.
     */
    public void applyStyle(final KeyForegroundDrawable labelTextStyle, final boolean usePaint) {
        if (labelTextStyle.getPaint() != null && usePaint) {
            paint = labelTextStyle.getPaint();
        }
        if (labelTextStyle.getText() != null) {
            text = labelTextStyle.getText();
        }
        if (labelTextStyle.color != 4178531) {
            color = labelTextStyle.color;
        }
        if (labelTextStyle.getBaseSize() != -1) {
            baseSize = labelTextStyle.getBaseSize();
        }
        if (labelTextStyle.getTextSize() != -1) {
            textSize = labelTextStyle.getTextSize();
        }

        setAlign(labelTextStyle.getAlignCode());
        dirty = true;
    }

    /**
     * Skips relayout when the text is unchanged or both values are null.
     */
    public void setText(final CharSequence s) {
        if (s != null && s.equals(text)) {
            return;
        } else if (s == null && text == null) {
            return;
        }
        text = s;
        dirty = true;
    }

    public void setText(final String s) {
        if (s != null && s.equals(text)) {
            return;
        } else if (s == null && text == null) {
            return;
        }
        text = s;
        dirty = true;
    }

    public void setTextSize(final float size) {
        if (textSize - size >= -0.01f && textSize - size <= 0.01f) {
            return;
        }
        baseSize = size;
        textSize = baseSize;
        dirty = true;
    }

    /**
     * Codes 0, 1 and 2 map to CENTER, LEFT and RIGHT, the inverse of getAlignCode; any other code
     * falls back to CENTER.
     */
    public void setAlign(final int align) {
        Paint.Align workAlign;
        switch (align) {
            case 0:
                workAlign = Paint.Align.CENTER;
                break;
            case 1:
                workAlign = Paint.Align.LEFT;
                break;
            case 2:
                workAlign = Paint.Align.RIGHT;
                break;
            default:
                workAlign = Paint.Align.CENTER;
        }
        if (this.align != workAlign) {
            this.align = workAlign;
            dirty = true;
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public float getBaseSize() {
        return baseSize;
    }

    /**
     * Needs a paint and non-empty text; layout is recomputed lazily here, so the setters only mark
     * it dirty.
     */
    @Override
    public void draw(final Canvas canvas) {
        if (paint == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("TextDrawable", "the text drawable's paint is not set.");
            }
            return;
        }
        if (text == null || text.length() == 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TextDrawable", "the text to be draw is empty.");
            }
            return;
        }
        if (dirty) {
            updateLayout();
            dirty = false;
        }
        drawText(canvas);
    }

    public int getAlignCode() {
        switch (align) {
            case CENTER:
                return 0;
            case LEFT:
                return 1;
            case RIGHT:
                return 2;
        }
        return 0;
    }

    public Paint getPaint() {
        return paint;
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * The +1 rounds past the fraction the int cast drops: a font 23.4 high reports 24. This also
     * turns anti-aliasing on in the assigned paint.
     */
    @Override
    public int getIntrinsicHeight() {
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.getFontMetrics(fontMetrics);
        return (int) (fontMetrics.bottom - fontMetrics.top) + 1;
    }

    @Override
    public int getIntrinsicWidth() {
        if (text == null) {
            return 0;
        }
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        return (int) paint.measureText(text, 0, text.length()) + 1;
    }

    @Override
    @Deprecated
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    @Deprecated
    public void setAlpha(final int alpha) {
    }

    @Override
    @Deprecated
    public void setColorFilter(final ColorFilter cf) {
    }

    /**
     * Baseline centring: top 0, height 60, fontMetrics top -20 and bottom 4 give (60 - 24) / 2 +
     * 20 = 38.
     */
    protected void updateLayout() {
        paint.setTextSize(textSize);
        paint.getFontMetrics(fontMetrics);
        final Rect bounds = getBounds();
        textX = computeX();
        textY = bounds.top + (bounds.bottom - bounds.top - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.top;
        dirty = false;
    }

    /**
     * The x anchor matches the paint alignment, since Paint draws text centred on, starting at or
     * ending at x.
     */
    protected final int computeX() {
        final Rect bounds = getBounds();
        final int x;
        switch (align) {
            case CENTER:
                x = bounds.centerX();
                break;
            case LEFT:
                x = bounds.left;
                break;
            case RIGHT:
                x = bounds.right;
                break;
            default:
                x = bounds.centerX();
        }
        return x;
    }

    public final int getColor() {
        return color;
    }

    /**
     * The anchors depend on the bounds, so a resize forces relayout on the next draw.
     */
    @Override
    protected void onBoundsChange(final Rect bounds) {
        dirty = true;
    }
}
