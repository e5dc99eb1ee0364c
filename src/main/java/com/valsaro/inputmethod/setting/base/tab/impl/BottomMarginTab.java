/*
 * A tab item variant that hides its inherited title view and sets the bottom margin in the layout
 * params passed to setTextBottomMargin to the DIP_8 dimension.
 */
package com.valsaro.inputmethod.setting.base.tab.impl;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.valsaro.inputx.R;

public final class BottomMarginTab extends BaseTabItem {
    public BottomMarginTab(Context context) {
        super(context);
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected final void setTextBottomMargin(FrameLayout.LayoutParams layoutParams) {
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.DIP_8);
    }
}
