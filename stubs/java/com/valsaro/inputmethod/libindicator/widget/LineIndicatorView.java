/* Stand-in for the core of the tab-indicator library (see IndicatorAdapter): a line at the bottom
 * of the selected tab that slides to the next one as the pages scroll. Mode 0 spans the tab,
 * mode 2 has the set width, centred. */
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

import java.util.ArrayList;
import java.util.List;

public class LineIndicatorView extends View implements IndicatorView {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> tabs = new ArrayList<>();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private int mode;
    private int position;
    private float offset;

    public LineIndicatorView(Context context) {
        super(context);
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    public void setLineHeight(float height) {
        lineHeight = height;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setRoundRadius(float radius) {
        roundRadius = radius;
    }

    /** The line's colour (the first of the colours given). */
    public void setColors(int... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setTabBounds(List<Rect> tabs) {
        this.tabs = tabs;
        invalidate();
    }

    @Override
    public void onProgress(int itemNo, float progress) {
        position = itemNo;
        offset = progress;
        invalidate();
    }

    @Override
    public void onSelect(int itemNo) {
        position = itemNo;
        offset = 0f;
        invalidate();
    }

    @Override
    public void onScroll(int state) {
    }

    @Override
    public void reset() {
        position = 0;
        offset = 0f;
        invalidate();
    }

    private float left(Rect tab) {
        return mode == MODE_EXACTLY ? tab.centerX() - lineWidth / 2 : tab.left;
    }

    private float right(Rect tab) {
        return mode == MODE_EXACTLY ? tab.centerX() + lineWidth / 2 : tab.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tabs.isEmpty() || position < 0 || position >= tabs.size()) {
            return;
        }
        Rect current = tabs.get(position);
        Rect next = tabs.get(Math.min(position + 1, tabs.size() - 1));
        float l = left(current) + (left(next) - left(current)) * startInterpolator.getInterpolation(offset);
        float r = right(current) + (right(next) - right(current)) * endInterpolator.getInterpolation(offset);
        line.set(l, getHeight() - lineHeight, r, getHeight());
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
