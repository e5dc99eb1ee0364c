/*
 * A horizontal colour picker that inflates a layout holding a SeekBar, paints the SeekBar's track
 * with a gradient of nine colour stops, and turns each progress value into an ARGB colour.
 * createView fills the colors array and sets the range to 0..1000. onProgressChanged then scales
 * progress onto that array, blends the two nearest stops channel by channel with lerp, and passes
 * the result to the IndexListener if one is set. The gradient the user sees and the colour
 * reported share the same array, so the colour always matches the point on the track.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.IndexListener;
import com.valsaro.inputx.R;

/**
 * 颜色拾取的分割条（ColorPickerView），展示渐变色条。
 */
public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    //分割条
    private SeekBar seekBar = null;

    //渐变色条的颜色
    private int[] colors = null;

    //颜色变化的监听器
    private IndexListener colorListener;

    private Context context;


    public ColorPickerView(final Context context) {
        super(context);

        this.context = context;
        addView(createView());
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(createView());
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        addView(createView());
    }

    /**
     * Rounds the blended value to the nearest integer, e.g. a=0, b=255, v=0.5 gives 0 +
     * round(127.5) = 128; with b < a the step is negative and the result falls from a towards b.
     */
    private static int lerp(
            final int a,
            final int b,
            final float v) {
        return a + Math.round(v * (b - a));
    }

    /**
     * 初始化可去拾取颜色的SeekBar
     *
     * @return
     */
    private View createView() {
        LinearLayout layout = (LinearLayout) LayoutInflater
                .from(getContext())
                .inflate(R.layout.color_picker_view, null);

        // 调整高度
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics(context);
        // The row height is a quarter of the screen width, e.g. 1080 px wide gives a 270 px tall
        // picker, filling the parent's width.
        int width = dm.widthPixels;
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT,
                width / 4);
        layout.setLayoutParams(params);

        seekBar = (SeekBar) layout.findViewById(R.id.color_picker_seek_bar);


        GradientDrawable drawable;
        // 取渐变的colors
        colors = new int[]{
            0xFF000000,//黑色
            0xFFFFFFFF,//白色
            0xFFFF0000,//红色
            0xFFFF00FF,//品红
            0xFF0000FF,//蓝色
            0xFF00FFFF,//青色
            0xFF00FF00,//绿色
            0xFFFFFF00,//黄色
            0xFFFF0000//红色
        };
        // Below JELLY_BEAN a fresh left-to-right gradient and a separate thumb drawable are used;
        // otherwise the themed drawable resource is reused and only its colours are replaced,
        // which relies on setColors being present at runtime.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                Drawable thumb = getContext().getResources().getDrawable(R.drawable.progress_bar_slider);
                seekBar.setThumb(thumb);
            } else {
                drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.text_color_seekbar);
                drawable.setColors(colors);
            }
        } catch (NoSuchMethodError nsme) {
            // 找不到所需方法时，改用新建的渐变
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            Drawable thumb = getContext().getResources().getDrawable(R.drawable.progress_bar_slider);
            seekBar.setThumb(thumb);
        }
        // Without this the track would not show the gradient, and the colours reported would no
        // longer match what the user sees.
        seekBar.setProgressDrawable(drawable);
        // 1000 must stay equal to the max constant in onProgressChanged, or the mapping from
        // progress to position on the gradient drifts.
        seekBar.setMax(1000);
        seekBar.setProgress(0);

        // The listener is attached after setProgress(0), so building the view does not fire a
        // colour callback.
        seekBar.setOnSeekBarChangeListener(this);

        return layout;
    }

    /**
     * 条宽度动态改动的时候，
     * 通过变成及时得到拾取的颜色值，
     * 这些颜色值有渐变的色条提供。
     *
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
        final int max = 1000;

        // Clamping to 999 keeps v below 1, so i + 1 further down never goes past the last index of
        // colors.
        if (progress >= max) {
            progress = max - 1;
        }

        final float v = progress / (float) max;

        int color = 0;

        if (v >= 1.0f) {
            color = colors[colors.length - 1];
        } else if (v <= 0.0f) {
            color = colors[0];
        } else {
            // With nine stops, p spans 0..8; e.g. progress 500 gives v=0.5, p=4.0, i=4, t=0, which
            // is pure blue. Progress 999 gives p=7.992, i=7, t=0.992, almost the final red.
            final float p = v * (colors.length - 1);

            final int i = (int) p;
            final float t = p - i;

            final int startColor = colors[i];
            final int endColor = colors[i + 1];

            final int a = lerp(Color.alpha(startColor), Color.alpha(endColor), t);
            final int r = lerp(Color.red(startColor), Color.red(endColor), t);
            final int g = lerp(Color.green(startColor), Color.green(endColor), t);
            final int b = lerp(Color.blue(startColor), Color.blue(endColor), t);

            color = Color.argb(a, r, g, b);
        }

        // The colour is computed for both user and programmatic changes, since fromUser is not
        // checked; it is dropped silently when no listener is set.
        if (colorListener != null) {
            colorListener.onIndexChanged(color);
        }
    }

    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * Replaces any earlier listener; passing null stops colour callbacks.
     */
    public void setPickerColorChangedListener(IndexListener colorListener) {
        this.colorListener = colorListener;
    }

}
