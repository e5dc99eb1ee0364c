/* Stand-in for the core of the tab-indicator library (see IndicatorAdapter): a row of tab views
 * with the indicator over them; the selected tab is started, the others stopped. */
package com.valsaro.inputmethod.libindicator.navigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsaro.inputmethod.libindicator.adapter.IndicatorAdapter;
import com.valsaro.inputmethod.libindicator.indicator.IndicatorView;
import com.valsaro.inputmethod.libindicator.listener.IndicatorCallback;
import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;

import java.util.ArrayList;
import java.util.List;

public class MagicNavigator extends FrameLayout implements IndicatorCallback {
    private final LinearLayout tabs;
    private IndicatorAdapter adapter;
    private IndicatorView indicator;
    private boolean adjustMode;
    private int selected = -1;

    public MagicNavigator(Context context) {
        super(context);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** In adjust mode the tabs share the width equally. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        tabs.removeAllViews();
        if (indicator != null) {
            removeView((View) indicator);
            indicator = null;
        }
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = (View) adapter.getTitleView(getContext(), i);
            tabs.addView(tab, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        selected = -1;
        onSelect(0);
    }

    public IndicatorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                bounds.add(new Rect(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom()));
            }
            indicator.setTabBounds(bounds);
        }
    }

    @Override
    public void onProgress(int itemNo, float progress) {
        if (indicator != null) {
            indicator.onProgress(itemNo, progress);
        }
    }

    @Override
    public void onSelect(int itemNo) {
        if (itemNo == selected || itemNo < 0 || itemNo >= tabs.getChildCount()) {
            return;
        }
        selected = itemNo;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            IndicatorLifecycle tab = (IndicatorLifecycle) tabs.getChildAt(i);
            if (i == itemNo) {
                tab.onStart();
            } else {
                tab.onStop();
            }
        }
        if (indicator != null) {
            indicator.onSelect(itemNo);
        }
    }

    @Override
    public void onScroll(int state) {
        if (indicator != null) {
            indicator.onScroll(state);
        }
    }

    @Override
    public void reset() {
        selected = -1;
        if (indicator != null) {
            indicator.reset();
        }
    }
}
