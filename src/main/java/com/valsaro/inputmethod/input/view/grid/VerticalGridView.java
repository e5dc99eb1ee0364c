/*
 * Stacks item cells in a single vertical column and scrolls them, creating cells only as their
 * pixel range comes into view. When rowCount is positive, notifyItemsChanged splits the inner
 * height into equal rows and gives leftover pixels one each to the leading rows; otherwise the
 * adapter's layout pass sets each cell's height. fillEdge and fillGap add cells below through
 * layoutRange, or above through a backward loop. Children stay in position order, with itemStart
 * as the first child's position. drawChildren paints a divider in each gap, and dragTo scrolls
 * until a position is laid out, then centres it.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

/**
 * 垂直的简单网格视图。
 * <br/>
 * 绘制元素定义:
 * <pre>
 *
 * |  | |    | |  | |      | |  |
 *  padding
 *    a
 * v-----^
 * +-+  + b +  +  +   +   +
 * |  |<->  |  |  |   |   |
 * +-+  +----+  +  +   +   +
 * |  |        |  |  c   g |
 * +-+  +-+    +  +   + <-> h
 * |  |   f |  |  |   |   |
 * +-+  +-d+  +  +   +   +
 * |  |        |  |   v   v
 * |  |        |  |       |
 * +-+  +----+  +  +   +   +
 *  ^
 * padding
 *
 *
 * b: 每个 item 的宽度
 * c: margin.top
 * d: margin.bottom
 * f: itemMargins.top
 * g: 分割线的高度
 * h: itemMargins.bottom
 * </pre>
 *
 *
 */
public class VerticalGridView<T extends BaseItemController> extends AbsListGrid<T> {

    /** 分割线绘制尺寸 */
    protected int dividerSize;
    protected TintableDrawable divider;

    /** 行数，这个数目内的单元格等分视图 */
    protected int rowCount;
    /** 每行的尺寸，在 {@link #notifyItemsChanged()} 中计算 */
    protected int rowSize;
    /** 剩余的像素，由于整除的缘故，需要将剩余的像素分布到前若干行（一个像素一行） */
    protected int remainderCount;

    /** 单元格之间的额外间隔, 不需要的时候, 其值是 {@link #EMPTY_RECT} */
    protected Rect itemMargins = EMPTY_RECT;

    public VerticalGridView(Context context) {
        super(context);
    }

    /**
     * A new drawable only needs a redraw. A new size changes the spacing between cells, so it
     * requests layout.
     */
    public final void setDivider(TintableDrawable divider, int dividerSize) {
        if (this.divider != divider) {
            this.divider = divider;
            invalidate();
        }
        if (this.dividerSize != dividerSize) {
            this.dividerSize = dividerSize;
            requestLayout();
        }
    }

    @Override
    protected void fillEdge(boolean start) {
        // Only the start edge is filled: cells from position 0 are placed from the top padding
        // plus margin down to the bottom padding edge. A false argument does nothing.
        if (start) {
            layoutRange(0, top + padding.top + margin.top, top + height - padding.bottom);
        }
    }

    @Override
    protected final void fillGap(boolean down, int pixels) {
        int childCount = this.childCount;
        if (down) {       // 尽可能向下边填充像素
            final int start;
            final int end;
            if (childCount > 0) {
                // The next cell's top lies below the last child by its bottom margin, the next top
                // margin, both item margins and the divider; end holds that edge.
                start = getChildAt(childCount - 1).getBottom() + margin.bottom + margin.top + itemMargins.top + dividerSize;
                end = start + itemMargins.bottom;
            } else {
                // With no children, the first top edge is the top padding shifted by scrollY, plus
                // the top margin.
                start = top + padding.top + scrollY;
                end = start + margin.top;
            }

            // Appends cells from the position after the last child until the bottom padding edge,
            // shifted by scrollY and reduced by pixels, is reached.
            layoutRange(itemStart + childCount, end, top + height - padding.bottom + scrollY - pixels);
        } else {            // 向上边填充
            final int end;
            final int start;
            if (childCount > 0) {
                end = getChildAt(0).getTop() - margin.bottom - margin.top - itemMargins.top - dividerSize;
                start = end - itemMargins.bottom;
            } else {
                end = top + height - padding.bottom + scrollY;
                start = end - margin.bottom;
            }

            // Cells are added upward while the bottom edge is still below this limit and positions
            // remain before itemStart.
            final int limit = top + padding.top + scrollY - pixels;
            final int left = padding.left + margin.left + this.left;
            final int right = width - padding.right - margin.right + this.left;
            int position = itemStart - 1;
            int bottom = start;
            while (bottom > limit && position >= 0) {
                Grid child = obtainGrid(position);
                int childTop;

                if (rowCount > 0) {
                    // Rows are built upward from their bottom edge. Positions below remainderCount
                    // are one pixel taller, matching layoutRange.
                    childTop = bottom - rowSize - (position < remainderCount ? 1 : 0);
                } else {
                    // Without rows, the adapter lays the cell out first, and getOffsetY gives its
                    // height.
                    adapter.layout(position, child, 0, 0);

                    childTop = bottom - child.getOffsetY();
                }
                adapter.drawItem(position, child, left, childTop, right, bottom);

                // The next bottom edge sits above this cell's top by the full gap between cells.
                bottom = child.getTop() - margin.top - itemMargins.bottom - dividerSize - itemMargins.top -
                        margin.bottom;
                // 插入到最前面
                moveChild(child, 0);
                position--;
            }
            // position ends one below the topmost placed cell, so itemStart again names the first
            // child.
            itemStart = position + 1;
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
        if (divider != null) {
            divider.setAlpha(alpha);
        }
    }

    @Override
    protected final void drawChildren(Canvas canvas) {
        super.drawChildren(canvas);
        // Draws childCount - 1 dividers, one below each child except the last. Each spans the
        // width inside padding and the item margins.
        if (divider != null && dividerSize >= 0) {
            final int childCount = this.childCount;
            final int left = padding.left + itemMargins.left + this.left;
            final int right = width - padding.right - itemMargins.right + this.left;
            for (int index = 0; index < (childCount - 1); index++) {
                final Grid child = getChildAt(index);
                final int top = child.getBottom() + margin.bottom + itemMargins.top;
                divider.setBounds(left, top, right, top + dividerSize);
                divider.draw(canvas);
            }
        }
    }

    /**
     * 填充从 {@code start} 到 {@code end} 的像素范围
     *
     * @param position 填充开始的元素
     * @param start    填充范围的开始像素
     * @param end      填充范围的结束像素
     */
    private void layoutRange(int position, int start, int end) {
        // Every cell spans the full width inside padding and margins; only its height varies.
        final int left = padding.left + margin.left + this.left;
        final int right = width - padding.right - margin.right + this.left;

        while (start < end && position < itemCount) {
            Grid child = obtainGrid(position);
            int bottom;

            if (rowCount > 0) {
                // Row mode: the cell is rowSize tall, plus one pixel for positions below
                // remainderCount.
                bottom = start + rowSize + (position < remainderCount ? 1 : 0);
            } else {
                adapter.layout(position, child, 0, 0);

                bottom = start + child.getOffsetY();
            }
            adapter.drawItem(position, child, left, start, right, bottom);

            appendChild(child);
            position++;
            // The next top edge skips this cell's bottom margin, both item margins, the divider
            // and the next cell's top margin.
            start = child.getBottom() + margin.bottom + itemMargins.top + dividerSize + itemMargins.bottom +
                    margin.top;
        }
    }

    public final void dragTo(int position) {
        // Does nothing while a layout or refresh is pending or there are no items or children,
        // because the loops below read the first and last child.
        if (layoutRequested || needsRefresh || itemCount <= 0 || childCount <= 0) {
            return;
        }

        if (position <= 0) {
            position = 0;
        } else if (position >= itemCount) {
            position = itemCount - 1;
        }

        int lastStart = itemStart;
        // Each pass scrolls so a point one pixel above the gap before the first child reaches the
        // top padding edge, letting earlier rows be laid out. It returns if itemStart is not below
        // its value at entry.
        while (position < itemStart) {
            int start = getChildAt(0).getTop() - margin.top - itemMargins.bottom -
                    dividerSize - itemMargins.top - margin.bottom - scrollY - 1;
            trackMotionScroll(top + padding.top - start,
                    top + padding.top - start);
            if (lastStart <= itemStart) {
                return;
            }
        }

        int lastEnd = itemStart + childCount;
        // Mirror of the loop above: it scrolls a point one pixel past the gap after the last child
        // to the bottom padding edge. It returns if the end position has not grown past its value
        // at entry.
        while (position >= itemStart + childCount) {
            int end = getChildAt(childCount - 1).getBottom() + margin.bottom +
                    itemMargins.top + dividerSize + itemMargins.bottom + margin.top - scrollY + 1;
            trackMotionScroll(top + height - padding.bottom - end,
                    top + height - padding.bottom - end);
            if (lastEnd >= itemStart + childCount) {
                return;
            }
        }

        Grid child = getChildAt(position - itemStart);
        // dstPos is the target child's vertical centre less scrollY, and the scroll moves it to
        // the middle of the view.
        int dstPos = child.getTop() + child.getHeight() / 2 - scrollY;
        trackMotionScroll(top + height / 2 - dstPos, top + height / 2 - dstPos);
    }

    @Override
    public void notifyItemsChanged() {
        if (rowCount > 0) {
            // Usable height is the inner height minus every inter-row gap and every cell's
            // margins. Example: height 201, zero padding and margins, 3 rows and divider 1 give
            // 199. That makes rowSize 66 and remainderCount 1, so row 0 is 67 tall.
            int count = height - (padding.top + padding.bottom) -
                    (rowCount - 1) * (itemMargins.top + dividerSize + itemMargins.bottom) -
                    rowCount * (margin.top + margin.bottom);

            rowSize = count / rowCount;
            remainderCount = count % rowCount;
        }
        super.notifyItemsChanged();
    }

    public final boolean setItemMargins(int left, int top, int right, int bottom) {
        Rect rect;
        // EMPTY_RECT is shared, so it is swapped for a new Rect before any non-zero margin is
        // written. A Rect allocated earlier is reused and overwritten in place.
        if (itemMargins == EMPTY_RECT) {
            if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                rect = itemMargins;
            } else {
                rect = new Rect();
            }
        } else {
            rect = itemMargins;
        }

        // The old values are copied before set overwrites them. Layout is requested and true is
        // returned only when some side changed.
        int edgeMargins[] = new int[]{
                rect.left, rect.top, rect.right, rect.bottom
        };
        rect.set(left, top, right, bottom);
        itemMargins = rect;

        if (edgeMargins[0] != left ||
                edgeMargins[1] != top ||
                edgeMargins[2] != right ||
                edgeMargins[3] != bottom) {
            requestLayout();
            return true;
        }
        return false;
    }

    public final void setRowCount(int count) {
        // Only a changed count triggers refresh; notifyItemsChanged then derives rowSize and
        // remainderCount from it.
        if (rowCount != count) {
            rowCount = count;
            refresh();
        }
    }
}
