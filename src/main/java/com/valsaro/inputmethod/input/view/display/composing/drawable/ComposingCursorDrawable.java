/*
 * Draws a composing cursor as two stacked drawables taken from a ComposingDrawData. The foreground
 * icon is tinted to match the composing background, and the background layer is tinted with the
 * getMetricsTop color. Both drawables are fetched on the first draw and then cached, so later
 * changes to the data source's drawables are not picked up. The tints are re-applied on every
 * draw. The alpha, color filter, level and state setters do nothing.
 */
package com.valsaro.inputmethod.input.view.display.composing.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.valsaro.common.util.view.CanvasUtil;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.drawable.ColorFillDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

public final class ComposingCursorDrawable extends TintableDrawable {
    private ComposingDrawData dataSource;
    private Drawable foreground;
    private Drawable background;

    public ComposingCursorDrawable(ComposingDrawData dataSource) {
        super("ComposingEditDrawingData");

        this.dataSource = dataSource;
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
    public void setStates(SparseIntArray set) {
    }

    @Override
    public void draw(Canvas canvas) {
        if (background == null) {
            background = dataSource.getBackground();
        }
        if (foreground == null) {
            foreground = dataSource.getCursorIcon();
        }

        CanvasUtil.setTint(background, dataSource.getMetricsTop());
        Drawable bg = dataSource.getComposingDrawable();
        // The foreground takes the fill color of the composing drawable when that drawable is a
        // ColorFillDrawable, so the icon blends with the composing background. In every other case
        // it uses the data source's background color.
        int foreColor = (null != bg && bg instanceof ColorFillDrawable) ?
                ((ColorFillDrawable) bg).state.color : dataSource.getBackgroundColor();
        CanvasUtil.setTint(foreground, foreColor);

        // The foreground is drawn before the background, so the background layer paints over the
        // icon wherever the two overlap. Both layers use this drawable's bounds.
        foreground.setBounds(getBounds());
        foreground.draw(canvas);
        background.setBounds(getBounds());
        background.draw(canvas);
    }
}
