/*
 * Wraps any content adapter in a FooterAdapter before handing it to the vertical grid. After the
 * normal edge fill, it adds views for rows still empty, at positions past the existing children,
 * stacking each below the previous one. getAdapter returns the content adapter, while the
 * inherited adapter field holds the wrapper.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;

import com.valsaro.inputmethod.input.view.grid.controller.ItemController;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;

/**
 * Vertical grid that shows its adapter through a {@link FooterAdapter}.
 */
public class FooterGridView extends VerticalGridView {

    /**
     * The footer adapter
     */
    protected FooterAdapter footerAdapter = new FooterAdapter();

    public FooterGridView(Context context) {
        super(context);
    }

    @Override
    public final void setAdapter(ItemController adapter) {
        // The cast throws ClassCastException when the adapter is not a MovableController.
        setAdapter((MovableController) adapter);
    }

    /**
     * Wraps the given adapter in {@link #footerAdapter} and shows it.
     *
     * @param adapter the content adapter
     */
    public final void setAdapter(MovableController adapter) {
        this.footerAdapter.setAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    @Override
    protected final void fillEdge(boolean isTop) {
        super.fillEdge(isTop);

        // Runs only when filling the top edge and there are fewer children than rows.
        if (isTop && rowCount > 0 && childCount < rowCount) {
            int top = this.top + padding.top + margin.top, count = this.childCount;
            if (count > 0) {
                Grid child = getChildAt(count - 1);
                top = child.getBottom() + margin.bottom + itemMargins.top + dividerSize + itemMargins.bottom;
            }

            final int left = this.left + padding.left + margin.left,
                    rights = this.left + width - padding.right - margin.right;

            for (int i = count; i < rowCount; i++) {
                Grid child = obtainGrid(i);
                ((MovableController) adapter).drawItem(i, child, left, top, rights, top + rowSize + (i < remainderCount ? 1 : 0));
                appendChild(child);

                // The next row starts below this one, after the bottom margin, item margins and
                // divider.
                top = child.getBottom() + margin.bottom + itemMargins.top + dividerSize + itemMargins.bottom;
            }
        }
    }

    @Override
    public final ItemController getAdapter() {
        // Returns the content adapter, not footerAdapter.
        return footerAdapter.adapter;
    }
}
