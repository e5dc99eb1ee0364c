package com.valsaro.inputmethod.setting.base.tab.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputmethod.setting.base.tab.TabItem;
import com.valsaro.inputmethod.setting.base.tab.TabTitleData;
import com.valsaro.inputx.R;

/**
 * A tab of the bottom bar, an equal share of its width: its icon at the top, the title at the bottom
 * edge. State 16 is the selected tab, any other state a normal one. The (Context, byte) form is a
 * title-only tab that subclasses lay out themselves.
 */
public class BaseTabItem extends LinearLayout implements TabItem {

    protected Context context;
    protected TextView titleView;
    protected ImageView iconView;
    private TabTitleData titleData;

    public BaseTabItem(Context context) {
        this(context, (byte) 0);
        FrameLayout frame = new FrameLayout(context);
        iconView = new ImageView(context);
        frame.addView(iconView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        removeView(titleView);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setTextBottomMargin(textParams);
        frame.addView(titleView, textParams);
        addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    protected BaseTabItem(Context context, byte unused) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(context.getResources().getColor(R.color.setting_tab_normal_text_color));
        addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTabLayoutPadding((int) context.getResources().getDimension(R.dimen.DIP_2));
    }

    protected void setTextBottomMargin(FrameLayout.LayoutParams layoutParams) {
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.DIP_2);
    }

    protected void setTabLayoutPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void select() {
        titleView.setTextColor(context.getResources().getColor(R.color.setting_tab_pressed_text_color));
        if (iconView != null && titleData != null) {
            iconView.setImageDrawable(titleData.getSelectedIcon());
        }
    }

    public void deselect() {
        titleView.setTextColor(context.getResources().getColor(R.color.setting_tab_normal_text_color));
        if (iconView != null && titleData != null) {
            iconView.setImageDrawable(titleData.getIcon());
        }
    }

    @Override
    public void setState(int state) {
        if (state == 16) {
            select();
        } else {
            deselect();
        }
    }

    @Override
    public void setTitleData(TabTitleData tabTitleData) {
        titleData = tabTitleData;
        titleView.setText(tabTitleData.getTitle());
        deselect();
    }

    @Override
    public View getView() {
        return this;
    }
}
