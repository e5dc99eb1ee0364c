/*
 * RelativeLayout that stacks BaseMenuItem rows in the order they are added, placing each below the
 * previous row by a generated view id. addItem carries a layoutMode state across calls to style
 * each row by its place in a group, and endGroup closes the current group.
 */
package com.valsaro.inputmethod.setting.view.tab.more.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MenuListView extends RelativeLayout {
    /**
     * Mode for the next row: 0 at the start of a group, 1 inside one.
     */
    private int layoutMode = 0;
    /**
     * Stays 0 until the first row is added, so that row gets no BELOW rule and sits at the top.
     */
    private int lastViewId;
    private List<BaseMenuItem> items;
    private Context context;

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    public final void notifyDataChanged() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i);
            Log.i("MenuListView", "notifyDataChanged: " + items.size());
        }
    }

    public final void removeItem(BaseMenuItem item) {
        removeView(item.view);
    }

    public final void addItem(BaseMenuItem item, boolean endGroup) {
        items.add(item);

        // Trace for three rows a, b, c with endGroup only on c: a binds 0 and the mode becomes 1,
        // b binds 1, c turns 1 into 2 and binds 2, then the mode resets to 0. A single row with
        // endGroup turns 0 into 3.
        if (endGroup) {
            this.layoutMode = this.layoutMode == 0 ? 3 : 2;
        }

        item.bindView(context, this, this.layoutMode);

        if (layoutMode == 0) {
            this.layoutMode = 1;
        }

        // The non-short-circuit | gives the same result as || here. The reset starts the next
        // group at mode 0.
        if (this.layoutMode == 2 | this.layoutMode == 3) {
            this.layoutMode = 0;
        }

        View iv = item.createView(context, this);
        // Each row gets a fresh id so the next row can name it in its BELOW rule.
        iv.setId(View.generateViewId());
        if (lastViewId != 0) {
            RelativeLayout.LayoutParams params = (LayoutParams) iv.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, lastViewId);
            iv.setLayoutParams(params);
        }

        lastViewId = iv.getId();
        addView(iv);
    }
}
