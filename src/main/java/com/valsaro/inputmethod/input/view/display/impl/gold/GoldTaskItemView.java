/*
 * Shows a fixed-size task icon that switches to a completed icon, with a one-off wobble, when its
 * progress value is exactly 40. setProgress stores the value, decides completion, reports an
 * analytics click on reaching 40 and requests a redraw. draw then paints the matching icon and, on
 * the first pass after completion, starts the animation on the view itself.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputx.R;

public class GoldTaskItemView extends View {
    private int iconSize;
    private Drawable completeIcon;
    private Drawable taskingIcon;
    private boolean completed;
    /**
     * Set together with completed and cleared by the draw that starts the animation, so the
     * animation plays once per transition to 40.
     */
    private boolean animatePending;
    private int barProgress;

    public GoldTaskItemView(Context context) {
        super(context);
        initIcons(context);
    }

    public GoldTaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    private void initIcons(Context context) {
        this.iconSize = (int) context.getResources().getDimension(R.dimen.DIP_20);

        completeIcon = context.getResources().getDrawable(R.drawable.icon_gold_task_complete);
        taskingIcon = context.getResources().getDrawable(R.drawable.icon_gold_tasking);
    }

    /**
     * Builds the analytics parameters with the router path used for this view's events.
     */
    private EventParams getInputRouter() {
        return new EventParams().setRouter("input/menu");
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The first draw after becoming complete starts a 2-second animation. The scale dips to 0.8,
        // rises to 1.1 and settles at 1, while the rotation swings ±10 degrees.
        if (completed) {
            completeIcon.setBounds(0, 0, iconSize, iconSize);
            completeIcon.draw(canvas);
            if (!animatePending) {
                return;
            }
            // Cleared before the animator starts so later draws, including any made while the
            // animation runs, don't start it again.
            animatePending = false;

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f),
                            Keyframe.ofFloat(.25f, .8f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.75f, 1.1f),
                            Keyframe.ofFloat(1f, 1f)),
                    PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f),
                            Keyframe.ofFloat(.25f, .8f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.75f, 1.1f),
                            Keyframe.ofFloat(1f, 1f)),
                    PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0f, 0f),
                            Keyframe.ofFloat(0.1f, -10f), Keyframe.ofFloat(0.2f, 10f),
                            Keyframe.ofFloat(0.3f, -10f), Keyframe.ofFloat(0.4f, 10f),
                            Keyframe.ofFloat(0.5f, -10f), Keyframe.ofFloat(0.6f, 10f),
                            Keyframe.ofFloat(0.7f, -10f), Keyframe.ofFloat(0.8f, 10f),
                            Keyframe.ofFloat(0.9f, -10f), Keyframe.ofFloat(1.0f, 0f)));
            anim.setDuration(2000);
            anim.start();
        } else {
            taskingIcon.setBounds(0, 0, iconSize, iconSize);
            taskingIcon.draw(canvas);
        }
    }

    public int getBarProgress() {
        return barProgress;
    }

    /**
     * Always measures an iconSize square, from the DIP_20 dimension, whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(iconSize, iconSize);
    }

    /**
     * A repeated value returns early, so the event and animation fire only on a change. Only
     * exactly 40 counts as complete. Any other value, such as 41, shows the tasking icon again and
     * drops a pending animation, and going 40, 39, 40 fires the event twice.
     */
    public void setProgress(int progress) {
        if (barProgress == progress) {
            return;
        }
        barProgress = progress;

        boolean complete;
        if (barProgress == 40) {
            complete = true;
            EventTracker.trackClick(getInputRouter().setEventName("输入法主界面_触发金币"));
        } else {
            complete = false;
        }
        this.completed = complete;
        animatePending = complete;

        invalidate();
    }
}
