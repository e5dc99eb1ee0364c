/*
 * Reserves and paints divider strips around RecyclerView items using one drawable: its intrinsic
 * height sizes the horizontal strips and its intrinsic width sizes the vertical ones.
 * getItemOffsets uses the grid's span count to decide which items get space, and only a
 * GridLayoutManager gets the row and column checks. onDraw paints a strip below and to the right
 * of every attached child, whatever its row or column.
 */
package com.valsaro.inputmethod.input.view.display.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsaro.inputx.R;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.divider_expression);
    }

    /**
     * Yields -1 when the layout manager is not a GridLayoutManager; the callers below reach it
     * only inside their grid branches.
     */
    private static int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                     RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 非网格布局或位于最后一行时为真
        boolean isLastRow = true;
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // only support GridLayoutManager for now
        } else {
            // Rows are 1-based and every item counts as one cell: with 4 spans, position 5 gives
            // ceil(6/4) = 2, and 10 items give ceil(10/4) = 3 rows, so that item is not on the
            // last row.
            int currentRowCount = (int) Math.ceil((parent.getChildLayoutPosition(view) + 1) / (double) getSpanCount(parent));
            int allRowCount = (int) Math.ceil(parent.getAdapter().getItemCount() / (double) getSpanCount(parent));
            if (currentRowCount < allRowCount) {
                isLastRow = false;
            } else {
                isLastRow = true;
            }
        }
        // Only items on the last row, or every item outside a grid, get a bottom inset the height
        // of the divider; other rows get no bottom space.
        if (isLastRow) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }

        boolean isLastColumn = false;
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // only support GridLayoutManager for now
        } else {
            int pos = parent.getChildLayoutPosition(view);
            // With 4 spans, position 7 gives 8 % 4 == 0, so that item ends its row.
            if ((pos + 1) % getSpanCount(parent) == 0) {
                isLastColumn = true;
            }
        }
        // set replaces the whole rect, so an item in the last column ends with only a right inset,
        // even when it is also on the last row.
        if (isLastColumn) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // The horizontal strip runs past the right margin by the divider width, so it also
            // fills the corner where it meets the vertical strip.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // 绘制每个子视图右侧的竖直分隔线
        final int verticalDividerCount = parent.getChildCount();
        // Both passes run in onDraw, so the strips are painted before the children and therefore
        // sit beneath them.
        for (int i = 0; i < verticalDividerCount; i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int top = view.getTop() - params.topMargin;
            final int bottom = view.getBottom() + params.bottomMargin;
            final int left = view.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
