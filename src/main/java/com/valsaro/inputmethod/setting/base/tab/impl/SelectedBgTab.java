/*
 * A tab item that marks selection with a background image at the bottom of its layout and by
 * switching the title between the pressed and normal text colors. Its title is stretched to full
 * width and the tab padding is set to zero.
 */
package com.valsaro.inputmethod.setting.base.tab.impl;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.inputx.R;

public final class SelectedBgTab extends BaseTabItem {

    private ImageView selectedBgView;

    public SelectedBgTab(Context context) {
        super(context, (byte) 0);

        LinearLayout.LayoutParams selectedTabParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(selectedTabParms);
        setTabLayoutPadding(0);
    }

    /**
     * Builds and adds the image only on first use; the null check stops repeated select and
     * deselect calls from adding it twice.
     */
    private void ensureSelectedBg() {
        if (selectedBgView == null) {
            selectedBgView = new ImageView(getContext());
            LinearLayout.LayoutParams selectedBgTabParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            selectedBgTabParams.gravity = Gravity.BOTTOM;
            selectedBgView.setLayoutParams(selectedBgTabParams);
            selectedBgView.setBackgroundResource(R.drawable.setting_tab_selected_bg);
            addView(selectedBgView);
        }
    }

    @Override
    public final void select() {
        ensureSelectedBg();
        selectedBgView.setVisibility(VISIBLE);
        Resources res = context.getResources();
        titleView.setTextColor(res.getColor(R.color.setting_tab_pressed_text_color));
    }

    @Override
    public final void deselect() {
        ensureSelectedBg();
        // INVISIBLE rather than GONE keeps the image's space, so the tab's height does not change
        // with selection.
        selectedBgView.setVisibility(INVISIBLE);
        Resources res = context.getResources();
        titleView.setTextColor(res.getColor(R.color.setting_tab_normal_text_color));
    }
}
