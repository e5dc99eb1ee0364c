/*
 * Gives the tab indicator one clickable title view for each entry in titles and a rounded red line
 * indicator, and links tab clicks to the ViewPager given at construction. Code in the same package
 * sets titles before the indicator asks for views, and getCount reports zero while titles is null.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.valsaro.inputmethod.libindicator.adapter.IndicatorAdapter;
import com.valsaro.inputmethod.libindicator.indicator.IndicatorView;
import com.valsaro.inputmethod.libindicator.widget.ColorTextView;
import com.valsaro.inputmethod.libindicator.widget.LineIndicatorView;
import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;
import com.valsaro.inputx.R;

import java.util.List;

/**
 * 表情tab指示器的adapter
 */
public final class ExpressionTabIndicatorAdapter extends IndicatorAdapter {
    private final Context context;
    private final ViewPager viewPager;
    List<String> titles;

    ExpressionTabIndicatorAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
    }

    private void onTabClick(int position, View view) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public final IndicatorLifecycle getTitleView(Context context, int position) {
        ColorTextView tabView = new ColorTextView(context);
        // position must lie within titles, because get is called without a range check.
        tabView.setText(titles.get(position));
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tabView.setNormalColor(Color.parseColor("#333333"));
        tabView.setSelectedColor(Color.parseColor("#FA163C"));
        // Each tab captures its own position, so clicking the third tab selects page index 2.
        tabView.setOnClickListener(view -> onTabClick(position, view));
        return tabView;
    }

    @Override
    public final int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public final IndicatorView getIndicator(Context context) {
        LineIndicatorView indicatorView = new LineIndicatorView(context);
        indicatorView.setStartInterpolator(new AccelerateInterpolator());
        indicatorView.setEndInterpolator(new DecelerateInterpolator(1.6f));
        // Dimensions are read through the constructor's context, not the context passed to this
        // method.
        indicatorView.setLineHeight(this.context.getResources().getDimension(R.dimen.DIP_2));
        indicatorView.setLineWidth(this.context.getResources().getDimension(R.dimen.DIP_80));
        indicatorView.setRoundRadius(5.0f);
        indicatorView.setColors(Color.parseColor("#FA163C"));
        indicatorView.setMode(2);
        return indicatorView;
    }
}
