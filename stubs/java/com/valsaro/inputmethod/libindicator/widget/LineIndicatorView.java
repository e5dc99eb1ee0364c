package com.valsaro.inputmethod.libindicator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.valsaro.inputmethod.libindicator.indicator.IndicatorView;

import java.util.List;

/**
 * Stand-in core of the tab indicator library: a rounded line at the bottom of the tabs that moves
 * with the pager. Mode 0 is as wide as the tab, 1 as wide as the tab's content, 2 lineWidth wide,
 * centred on the tab. The start interpolator moves the line's left edge, the end interpolator its
 * right edge; with colours given, the first is used.
 */
public class LineIndicatorView extends View implements IndicatorView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private int mode;
    private List<Rect> tabBounds;

    public LineIndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setColors(int... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setTabBounds(List<Rect> bounds) {
        tabBounds = bounds;
    }

    private float left(Rect tab) {
        return mode == 2 ? tab.exactCenterX() - lineWidth / 2 : tab.left;
    }

    private float right(Rect tab) {
        return mode == 2 ? tab.exactCenterX() + lineWidth / 2 : tab.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (tabBounds == null || tabBounds.isEmpty()) {
            return;
        }
        Rect current = tabBounds.get(Math.min(Math.max(position, 0), tabBounds.size() - 1));
        Rect next = tabBounds.get(Math.min(Math.max(position + 1, 0), tabBounds.size() - 1));
        float l = left(current) + (left(next) - left(current)) * startInterpolator.getInterpolation(positionOffset);
        float r = right(current) + (right(next) - right(current)) * endInterpolator.getInterpolation(positionOffset);
        line.set(l, getHeight() - lineHeight, r, getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
