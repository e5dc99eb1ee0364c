/*
 * Base for rows that MenuListView stacks. bindView inflates the shared row layout, fills the icon
 * and title, and styles the row by its position in its group. The subclass's createView then
 * appends a trailing widget to the same view. The click listener may be set before or after
 * binding, since both setOnClickListener and bindView apply it to view.
 */
package com.valsaro.inputmethod.setting.view.tab.more.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputx.R;

public abstract class BaseMenuItem {
    /**
     * titleRes and iconRes are read only in bindView, so they must be set before the item is
     * added. An iconRes of 0 or less hides the icon.
     */
    public int titleRes;
    protected ViewGroup view;
    private View.OnClickListener clickListener;
    public int iconRes;

    public final BaseMenuItem setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        return this;
    }

    /**
     * layoutMode comes from MenuListView.addItem. 0 uses the top background, 1 a white background,
     * 2 the bottom background and 3 the top-and-bottom background. Modes 2 and 3 close a group, so
     * they hide the divider and add a 12 dp bottom margin.
     */
    public final void bindView(Context context, ViewGroup parent, int layoutMode) {
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.menu_item_view,
                parent,
                false);
        // Inflating against parent with attachToRoot false gives RelativeLayout params from the
        // MenuListView parent. The height is fixed at 44 dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = NumberUtils.dpToPx(context, 44);

        View icon = view.findViewById(R.id.vIcon);
        if (this.iconRes <= 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setBackgroundResource(this.iconRes);
        }

        TextView title = (TextView) view.findViewById(R.id.vTitle);
        title.setText(this.titleRes);
        view.setOnClickListener(this.clickListener);

        if (layoutMode == 0) {
            view.setBackground(context.getResources().getDrawable(R.drawable.menu_list_item_top_bg));
        } else if (layoutMode == 1) {
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (layoutMode == 2) {
            view.setBackground(context.getResources().getDrawable(R.drawable.menu_list_item_bottom_bg));
            view.findViewById(R.id.vDivider).setVisibility(View.GONE);
            params.bottomMargin = NumberUtils.dpToPx(context, 12);
        } else if (layoutMode == 3) {
            view.setBackground(context.getResources().getDrawable(R.drawable.menu_list_item_top_also_bottom_bg));
            view.findViewById(R.id.vDivider).setVisibility(View.GONE);
            params.bottomMargin = NumberUtils.dpToPx(context, 12);
        }

        // Reapplies the params so the height and margin changes take effect.
        view.setLayoutParams(params);
    }

    public abstract View createView(Context context, ViewGroup parent);
}
