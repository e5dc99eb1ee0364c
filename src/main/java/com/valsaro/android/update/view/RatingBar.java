package com.valsaro.android.update.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 更新弹窗里新版本的评分星级，只用于显示
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(true);
        setNumStars(5);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
