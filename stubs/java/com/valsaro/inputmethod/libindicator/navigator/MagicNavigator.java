package com.valsaro.inputmethod.libindicator.navigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsaro.inputmethod.libindicator.adapter.IndicatorAdapter;
import com.valsaro.inputmethod.libindicator.indicator.IndicatorView;
import com.valsaro.inputmethod.libindicator.listener.ContentBoundsProvider;
import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in core of the tab indicator library: lays the adapter's title views in a row (sharing
 * the width equally in adjust mode), draws its indicator over them, marks the selected title
 * (onStart) and the others (onStop).
 */
public class MagicNavigator extends FrameLayout {

    private final LinearLayout titleContainer;
    private IndicatorAdapter adapter;
    private IndicatorView indicator;
    private boolean adjustMode;
    private int selected;

    public MagicNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        if (indicator != null) {
            removeView((View) indicator);
            indicator = null;
        }
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        indicator = adapter.getIndicator(context);
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            Rect rect = new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
            if (title instanceof ContentBoundsProvider) {
                ContentBoundsProvider content = (ContentBoundsProvider) title;
                rect.set(title.getLeft() + content.getContentLeft(), title.getTop() + content.getContentTop(),
                        title.getLeft() + content.getContentRight(), title.getTop() + content.getContentBottom());
            }
            bounds.add(rect);
        }
        indicator.setTabBounds(bounds);
        indicator.onPageScrolled(selected, 0f);
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            IndicatorLifecycle title = (IndicatorLifecycle) titleContainer.getChildAt(i);
            if (i == position) {
                title.onStart();
            } else {
                title.onStop();
            }
        }
    }
}
