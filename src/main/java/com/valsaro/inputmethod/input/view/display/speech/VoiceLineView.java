/*
 * Animates a voice level in one of two styles, chosen by the mode attribute. Mode 1 draws outlined
 * bars that scroll right; any other mode draws a center line with 20 overlapping sine curves.
 * setVolume raises the target height. Each animation step moves currentHeight toward that target,
 * then lets it fall back to a floor of 10. onDraw keeps scheduling the next draw: 30 ms later in
 * bar mode, and straight away otherwise.
 */
package com.valsaro.inputmethod.input.view.display.speech;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.resources.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 下方声音波形具体实现类
 */
public class VoiceLineView extends View {

    private final int minValue = 0;
    private final int maxValue = 1;
    private int mode;

    private int waveColor = Color.BLACK;
    //最大音量
    private float maxVolume = 100f;
    //中线画笔、颜色
    private Paint fillPaint;
    private int lineColor = Color.BLACK;
    private float lineWidth = 4;
    /**
     * Horizontal distance between sampled points on each curve.
     */
    private int step = 1;
    /**
     * Phase in radians subtracted inside the sine; it grows by 1.5 per animation step, which makes
     * the curves move.
     */
    private float phase = 0;

    // 正弦波路径
    List<Path> wavePaths;
    private Paint strokePaint;

    // 音量阈值系数
    private int lineCount = 4;
    //音量是否正在上升
    private boolean active = false;
    private float amplitude = 1.0f;
    /**
     * Animated height; 10 is the resting floor, and at exactly 10 the bars are drawn flat.
     */
    private float currentHeight = 10;
    private float targetHeight = 1;
    private int frameInterval = 90;
    private long lastFrameTime = 0;

    /**
     * Grows by 6 on each bar-mode frame. It serves both as the canvas translation and as the clock
     * that decides when a new bar starts.
     */
    private long scrollOffset = 50;

    private float barWidth = 25;
    private float barGap = 5;
    private float barHeight = 4;
    private List<Rect> barRects;

    // 按 voiceView 样式属性下标读取
    private void loadAttributes(Context context, AttributeSet attrs) {
        // Reads styleable entries by index. The bar sizes are read only in mode 1; the line
        // settings and the 20 Path objects are set up only in other modes.
        TypedArray voiceArray = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        mode = voiceArray.getInt(9, 0);
        waveColor = voiceArray.getColor(10, Color.BLACK);
        maxVolume = voiceArray.getFloat(2, 100);
        lineCount = voiceArray.getInt(8, 4);

        if (mode == 1) {
            barWidth = voiceArray.getDimension(7, 25);
            barGap = voiceArray.getDimension(6, 5);
            barHeight = voiceArray.getDimension(5, 4);
        } else {
            lineColor = voiceArray.getColor(3, Color.BLACK);
            lineWidth = voiceArray.getDimension(4, 4);
            frameInterval = voiceArray.getInt(1, 90);
            step = voiceArray.getInt(0, 1);
            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }
        voiceArray.recycle();
    }

    public VoiceLineView(Context context) {
        super(context);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 1) {
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setColor(waveColor);
                strokePaint.setAntiAlias(true);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(2);
            }

            if (barRects == null) {
                barRects = new LinkedList<>();
            }

            // With the default 25 + 5 spacing the period is 30. The offset moves 6 per frame, so
            // the remainder drops below 6 once every 5 frames, at offsets 62, 92, 122 and so on,
            // adding one bar per period.
            if (scrollOffset % (int) (barWidth + barGap) < 6) {
                // At offset 62 the new rect spans x -95 to -70; after translating by 62 it sits at
                // -33 to -8, just off the left edge, and slides into view as the offset grows. Its
                // height is barHeight, plus half of currentHeight on each side unless
                // currentHeight is at its resting 10.
                Rect rect = new Rect(
                        (int) (-barWidth - 10 - scrollOffset + scrollOffset % (int) (barWidth + barGap)),
                        (int) (getHeight() / 2 - barHeight / 2 - (currentHeight == 10 ? 0 : currentHeight / 2)),
                        (int) (-10 - scrollOffset + scrollOffset % (int) (barWidth + barGap)),
                        (int) (getHeight() / 2 + barHeight / 2 + (currentHeight == 10 ? 0 : currentHeight / 2)));

                // Keeps about one screen of bars plus two. For a 1080-wide view the limit is 1080
                // / 30 + 2 = 38, so the oldest bar is dropped once 39 are held.
                if (barRects.size() > getWidth() / (barWidth + barGap) + 2) {
                    barRects.remove(0);
                }

                barRects.add(rect);
            }

            canvas.translate(scrollOffset, 0);
            for (int i = barRects.size() - 1; i >= 0; i--) {
                canvas.drawRect(barRects.get(i), strokePaint);
            }
            scrollOffset += 6;

            // While active and below target, the height grows by a thirtieth of the view height,
            // in integer division. After that, active is cleared and the height shrinks, by a
            // sixtieth when under a thirtieth, until it is clamped at 10. For a 600-high view it
            // rises and falls by 20 per frame.
            if (currentHeight < targetHeight && active) {
                currentHeight += getHeight() / 30;
            } else {
                active = false;
                if (currentHeight <= 10) {
                    currentHeight = 10;
                } else {
                    currentHeight -= currentHeight < getHeight() / 30 ?
                            getHeight() / 60 : getHeight() / 30;
                }
            }
        } else {
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setColor(lineColor);
                fillPaint.setAntiAlias(true);
            }

            canvas.save();
            canvas.drawRect(0, getHeight() / 2 - lineWidth / 2, getWidth(), getHeight() / 2 + lineWidth / 2, fillPaint);
            canvas.restore();
            drawWave(canvas);

        }
        // Bar mode waits 30 ms between frames. Wave mode redraws straight away and leaves the
        // pacing of the motion to drawWave's frameInterval check.
        if (mode == 1) {
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }

    public void setVolume(int volume) {
        // Volumes at or below maxVolume * lineCount / 25, which is 16 with defaults, are ignored.
        // Above that, the target is half the view height scaled by volume: a 600-high view at
        // volume 30 gives 600 * 30 / 2 / 100 = 90.
        if (volume > maxVolume * lineCount / 25) {
            active = true;
            targetHeight = getHeight() * volume / 2 / maxVolume;
        }
    }


    // 绘制正弦波
    private void drawWave(Canvas canvas) {

        // Phase and height advance only on the first draw or when more than frameInterval ms (90
        // by default) have passed; the curves are still redrawn on every call.
        if (lastFrameTime == 0 || (System.currentTimeMillis() - lastFrameTime) > frameInterval) {
            lastFrameTime = System.currentTimeMillis();
            phase += 1.5;
            // 更新波形高度
            if (currentHeight < targetHeight && active) {
                currentHeight += getHeight() / 30;
            } else {
                active = false;
                if (currentHeight <= 10) {
                    currentHeight = 10;
                } else {
                    currentHeight -= currentHeight < getHeight() / 30 ?
                            getHeight() / 60 : getHeight() / 30;
                }
            }
        }


        // Shared with bar mode and created lazily on the first draw in whichever mode is active.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(waveColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        canvas.save();
        int centerY = getHeight() / 2;

        // Each path restarts at the right edge at mid-height and is rebuilt from right to left.
        for (int i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }

        // Envelope example: with currentHeight 10 and width 1000, x = 250 gives 10 - 2.5 = 7.5,
        // and x = 500 gives the full 10.
        for (float x = getWidth() - 1; x >= 0; x -= step) {
            // 振幅包络：amplitude = 4a(x/w - (x/w)^2)，两端为0，中间最大
            amplitude = 4 * currentHeight * x / getWidth() - 4 * currentHeight * x * x / getWidth() / getWidth();
            float y;
            for (int j = 1; j <= wavePaths.size(); j++) {
                // 每条曲线有不同的相位偏移
                double u = (Math.pow(1.22,j));
                // Curve j is shifted by 1.22^j degrees of x, from about 1.2 for j = 1 to about 53
                // for j = 20, so the curves spread apart toward the last one.
                y = amplitude * (float) Math.sin((x - u) * Math.PI / 180 - phase);
                // Scales the wave by (2j - 15) / 20 around the center line: -0.65 for j = 1,
                // crossing zero between j = 7 and 8, up to 1.25 for j = 20. The first curves are
                // therefore mirrored, and the last is the tallest.
                float dy = j * 2 * y / wavePaths.size() - y * 15 / wavePaths.size() + centerY;

                wavePaths.get(j - 1).lineTo(x, dy);
            }
        }
        //用来控制各条正弦曲线的透明度由浅到深
        for (int i = 0; i < wavePaths.size(); i++) {
            // Alpha is 130 * i / 20, from 0 for the first curve (which is then skipped) up to 117
            // for i = 18. The last curve is fully opaque at 255.
            strokePaint.setAlpha(i == (wavePaths.size() - 1) ? 255 : 130 * i / wavePaths.size());
            if (strokePaint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), strokePaint);
            }
        }

        canvas.restore();
    }
}
