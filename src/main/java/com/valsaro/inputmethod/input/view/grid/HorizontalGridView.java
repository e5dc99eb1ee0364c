/*
 * Lays out item cells in a single horizontal row and scrolls them, creating cells only as their
 * pixel range becomes visible. When columnCount is positive, doLayout splits the inner width into
 * equal columns and gives leftover pixels one each to the leading columns; otherwise the adapter's
 * layout pass sets each cell's width. fillEdge and fillGap add cells at the right end through
 * layoutRange, or at the left end through a backward loop. Children stay in position order, with
 * itemStart as the first child's position. drawChildren paints a divider in each gap, and
 * scrollToPosition scrolls until a position is laid out, then centres it.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

/**
 * 水平的简单网格视图。
 * <br/>
 * 绘制元素定义:
 * <pre>
 *
 *   width
 * <---------------->
 *
 *  +-+  +----+  +-+  +------+  +
 *    +--+    +--+    +----+    |
 *
 *
 * |  | |    | |  | |      | |  |
 *
 *
 *    +--+    +--+    +----+    |
 *  +-+  +----+  +-+  +------+  +
 * |  |  |    |  |  |      |  |  height
 * +-+ <->     <-> <-> <-><-> <>
 * a  b    c     d   e   g  h  i
 *
 * a: padding.left
 * b: margin.left
 * c: 每个 item 的宽度
 * d: margin.right
 * e: itemMargins.left
 * g: 分割线的宽度
 * h: itemMargins.right
 * i: padding.right
 * </pre>
 *
 *
 */
public class HorizontalGridView<T extends BaseItemController> extends HorizontalListGrid<T> {

    /**
     * Number of leading positions whose column is one pixel wider. It is the remainder left after
     * dividing the usable width by columnCount, and doLayout sets it.
     */
    protected int remainderCount;
    protected TintableDrawable divider;
    protected int dividerSize;

    /** 列数，这个数目内的单元格等分视图 */
    protected int columnCount;
    /** 每列的尺寸，在 {@link #doLayout()} 中计算 */
    protected int columnSize;

    /** 单元格之间的额外间隔, 不需要的时候, 其值是 {@link #EMPTY_RECT} */
    protected Rect itemMargins = EMPTY_RECT;

    public HorizontalGridView(Context context) {
        super(context);
    }

    /**
     * Only the start edge is filled: cells from position 0 are placed from the left padding plus
     * margin up to the right padding edge. A false argument does nothing.
     */
    @Override
    public void fillEdge(boolean start) {
        if (start) {
            layoutRange(0, left + padding.left + margin.left, left + width - padding.right);
        }
    }

    @Override
    public final void fillGap(boolean down, int pixels) {
        int childCount = this.childCount;
        if (down) {       // 尽可能向右边填充像素
            final int start;
            final int end;
            // After the last child, start skips its right margin, the leading item margin and the
            // divider. end then adds the trailing item margin and the next cell's left margin,
            // giving the next cell's left edge.
            if (childCount > 0) {
                start = getChildAt(childCount - 1).getRight() + margin.right + itemMargins.left + dividerSize;
                end = start + itemMargins.right + margin.left;
            } else {
                // With no children, the first left edge is the left padding shifted by scrollX,
                // plus the left margin.
                start = left + padding.left + scrollX;
                end = start + margin.left;
            }

            // Appends cells from the position after the last child until the right padding edge,
            // shifted by scrollX and reduced by pixels, is reached.
            layoutRange(itemStart + childCount, end, left + width - padding.right + scrollX - pixels);
        } else {            // 向左边填充
            final int end;
            final int start;
            if (childCount > 0) {
                end = getChildAt(0).getLeft() - margin.right - margin.left - itemMargins.left - dividerSize;
                start = end - itemMargins.right;
            } else {
                end = left + width - padding.right + scrollX;
                start = end - margin.right;
            }

            // Cells are added while the right edge is still right of this limit and positions
            // remain before itemStart.
            final int limit = left + padding.left + scrollX - pixels;
            final int top = padding.top + margin.top + this.top;
            final int bottom = height - padding.bottom - margin.bottom + this.top;
            int position = itemStart - 1;
            int right = start;
            while (right > limit && position >= 0) {
                Grid child = obtainGrid(position);
                int childLeft;

                // Building right to left, the left edge is derived from the right edge. Positions
                // below remainderCount take the extra pixel, so each cell keeps the width
                // layoutRange would give it.
                if (columnCount > 0) {
                    childLeft = right - columnSize - (position < remainderCount ? 1 : 0);
                } else {
                    adapter.layout(position, child, 0, 0);

                    childLeft = right - child.getOffsetX();
                }
                adapter.drawItem(position, child, childLeft, top, right, bottom);

                // The next cell's right edge lies before this cell's left edge by the full gap:
                // both cell margins, both item margins and the divider.
                right = child.getLeft() - margin.left - itemMargins.left - dividerSize - itemMargins.right -
                        margin.right;
                // 插入到最前面
                moveChild(child, 0);
                position--;
            }
            // After the loop, position is one below the leftmost placed cell, so itemStart again
            // names the first child.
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
        // There is one divider per gap, so childCount - 1 in all. Each starts after a child's
        // right margin and leading item margin and spans the height inside padding and the item
        // margins.
        if (divider != null && dividerSize >= 0) {
            final int childCount = this.childCount;
            final int top = padding.top + itemMargins.top + this.top;
            final int bottom = height - padding.bottom - itemMargins.bottom + this.top;
            for (int index = 0; index < (childCount - 1); index++) {
                final Grid child = getChildAt(index);
                final int left = child.getRight() + margin.right + itemMargins.left;
                divider.setBounds(left, top, left + dividerSize, bottom);
                divider.draw(canvas);
            }
        }
    }

    @Override
    public void doLayout() {
        if (columnCount > 0) {
            // Usable width is the inner width minus every inter-cell gap and every cell's margins.
            // Example: width 300, padding 10 on each side, four columns, divider 2 and zero
            // margins give 280 - 6 = 274. That makes columnSize 68 and remainderCount 2, so the
            // columns are 69, 69, 68 and 68 wide.
            int count = width - (padding.left + padding.right) -
                    (columnCount - 1) * (itemMargins.left + dividerSize + itemMargins.right) -
                    columnCount * (margin.left + margin.right);

            columnSize = count / columnCount;
            remainderCount = count % columnCount;
        }
        super.doLayout();
    }

    public final void scrollToPosition(int position) {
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
        // Each pass scrolls so a point one pixel before the gap ahead of the first child reaches
        // the left padding edge, letting earlier cells be laid out. It returns if itemStart is not
        // below its value at entry.
        while (position < itemStart) {
            int start = getChildAt(0).getLeft() - margin.left - itemMargins.right -
                    dividerSize - itemMargins.left - margin.right - scrollX - 1;
            trackMotionScroll(left + padding.left - start,
                    left + padding.left - start);
            if (lastStart <= itemStart) {
                return;
            }
        }

        int lastEnd = itemStart + childCount;
        // Mirror of the loop above: it scrolls a point one pixel past the gap after the last child
        // to the right padding edge. It returns if the end position has not grown past its value
        // at entry.
        while (position >= itemStart + childCount) {
            int end = getChildAt(childCount - 1).getRight() + margin.right +
                    itemMargins.left + dividerSize + itemMargins.right + margin.left - scrollX + 1;

            trackMotionScroll(left + width - padding.right - end,
                    left + width - padding.right - end);
            if (lastEnd >= itemStart + childCount) {
                return;
            }
        }

        Grid child = getChildAt(position - itemStart);
        // The target is now a child. dstPos is its horizontal centre less scrollX, and the scroll
        // moves it to the middle of the view.
        int dstPos = child.getLeft() + child.getWidth() / 2 - scrollX;
        trackMotionScroll(left + width / 2 - dstPos, left + width / 2 - dstPos);
    }

    /**
     * 填充从 {@code start} 到 {@code end} 的像素范围
     *
     * @param start 填充范围的开始像素
     * @param end   填充范围的结束像素
     */
    private void layoutRange(int position, int start, int end) {
        // Every cell spans the full height inside padding and margins; only its width varies.
        final int top = padding.top + margin.top + this.top;
        final int bottom = height - padding.bottom - margin.bottom + this.top;

        while (start < end && position < itemCount) {
            Grid child = obtainGrid(position);        // 创建并填充一个元素
            int count = 0;

            if (columnCount > 0) {
                // Column mode: the cell is columnSize wide, plus one pixel for positions below
                // remainderCount.
                count = start + columnSize + (position < remainderCount ? 1 : 0);
            } else {
                // Otherwise the adapter lays the cell out first, and its getOffsetX value becomes
                // the width.
                adapter.layout(position, child, 0, 0);

                count = start + child.getOffsetX();
            }
            adapter.drawItem(position, child, start, top, count, bottom);

            appendChild(child);
            position++;
            // The next left edge skips this cell's right margin, both item margins, the divider
            // and the next cell's left margin.
            start = child.getRight() + margin.right + itemMargins.left + dividerSize + itemMargins.right +
                    margin.left;
        }
    }

    public final void setColumnCount(int count) {
        // Only a changed count triggers refresh; doLayout derives columnSize and remainderCount
        // from it.
        if (columnCount != count) {
            columnCount = count;

            refresh();
        }
    }
}
