/*
 * Lays out items page by page in a grid of rowCount rows and columnCount columns, where each item
 * spans as many columns as its measured width needs. loadPage places items row by row; when the
 * next item does not fit, the last item of the row is widened to fill it. The first layout of a
 * page caches the page's last position and every item's span, so later loads of that page reuse
 * them. A page's start comes from the previous page's cached end, so pages must be computed in
 * order, which hasPage enforces by throwing for skipped pages. unloadPage hands a page's grids to
 * the recycler by type, and createItem takes them back for reuse.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.grid.controller.ItemController;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行不规则扩展容格式布局器
 *
 */
public class MultiExtendIrregularPager extends AbsGridPager {
    /**
     * Both counts start at zero, and while either is zero notifyItemsChanged only resets.
     * selectPage sets rowCount and setScrollState sets columnCount.
     */
    private int rowCount;
    private int columnCount;

    /**
     * Cell size from notifyItemsChanged. The remainders are leftover pixels that loadPage gives
     * out one per column or row to the first cells, so the cells fill the area exactly.
     */
    private int itemWidth;
    private int itemHeight;
    private int widthRemainder;
    private int heightRemainder;

    private int horizontalGap;
    private int verticalGap;

    // ---------------- 页码加载状态 -------------
    // 最末尾索引至，用来算头部是否能加载
    private List<Integer> pageEndPositions = new ArrayList<Integer>();
    /**
     * Span of each item, indexed by absolute position. Entries are appended in position order when
     * a page is first laid out, so while pages are computed in order its size equals the next
     * uncached page's start.
     */
    private List<Integer> itemSpans = new ArrayList<Integer>();
    /**
     * Wraps the caller's controller: the base class receives this wrapper as its adapter, while
     * getAdapter returns the wrapped controller.
     */
    protected FooterAdapter helper = new FooterAdapter();

    public MultiExtendIrregularPager(Context context) {
        super(context);
    }

    /**
     * Also drops the cached page ends and spans, because they depend on the sizes and counts in
     * effect when they were computed.
     */
    @Override
    protected final void reset() {
        super.reset();
        pageEndPositions.clear();
        itemSpans.clear();
    }

    /**
     * Builds page pageNo's grids in pool and gives each a row, column and span. It then positions
     * every grid through drawItem, attaches them with appendChild or addAllChildren depending on
     * isAppend, and empties pool.
     */
    @Override
    protected final void loadPage(int pageNo, boolean isAppend) {
        visibleColumns = pageNo;
        pool.clear();

        int xCoordinate;
        int yCoordinate;
        // Orientation 0 puts pages side by side, so page n starts n widths to the right; otherwise
        // pages stack and page n starts n heights down.
        if (orientation == 0) {
            xCoordinate = left + width * pageNo;
            yCoordinate = top;
        } else {
            xCoordinate = left;
            yCoordinate = top + height * pageNo;
        }

        // 页码启始位
        final int startPosition = pageNo > 0 ? pageEndPositions.get(pageNo - 1) + 1 : 0;
        visibleRows = startPosition;
        // A page seen before is rebuilt from cache: its items are recreated with their stored
        // spans, and the placement loop below then finds that they fill exactly rowCount rows.
        if (pageEndPositions.size() > pageNo) {
            // 获取当前页已经加载的最后一格
            int cachePageEndPosition = pageEndPositions.get(pageNo);
            for (int i = startPosition; i <= cachePageEndPosition; i++) {
                Grid grid = createItem(pageNo, i);
                IrregularLayoutParams params = (IrregularLayoutParams) grid.owner;
                params.span = itemSpans.get(i);
                pool.add(grid);
            }
        }
        final int columns = columnCount;
        int index = 0;
        int column = 0;
        int row = 0;
        int rowEndPosition = 0;
        // index advances only when an item is placed, so an item that does not fit is retried at
        // the start of the next row. New items are created only after the pool is used up, so the
        // last row can leave one extra item, which is trimmed below.
        do {
            if (index >= pool.size()) {
                // 新建项目，按实际宽度计算所占列数
                int position = index + startPosition;
                Grid grid = createItem(pageNo, position);
                ((MovableController) adapter).layout(position, grid, 0, 0);
                IrregularLayoutParams newParams = (IrregularLayoutParams) grid.owner;
                int offsetX = grid.getOffsetX();
                // Width of one column: the area minus padding, gaps and per-column margins, split
                // evenly. This is the same value as itemWidth in notifyItemsChanged.
                int columnWidth = (width - (padding.left + padding.right) - (columns - 1) * horizontalGap
                    - (margin.left + margin.right) * columns) / columns;
                int span = offsetX + (margin.left + margin.right) + horizontalGap;
                int sumSpan = columnWidth + (margin.left + margin.right) + horizontalGap;
                // Rounds (offsetX + margins + gap) / (columnWidth + margins + gap) up, so k
                // columns hold widths up to k cells plus the k-1 gaps between them. Example: width
                // 1000, no padding or margins, gap 10 and 4 columns give columnWidth 242 and
                // sumSpan 252; offsetX 300 gives 310 / 252 = 1 remainder 58, so span 2.
                int spanCount = span / sumSpan;
                if (span % sumSpan > 0) {
                    spanCount++;
                }
                // Clamped to 1..columns, so an item always fits on an empty row.
                if (spanCount > columns) {
                    spanCount = columns;
                } else if (spanCount <= 0) { // min size
                    spanCount = 1;
                }
                newParams.span = spanCount;
                pool.add(grid);
            }
            IrregularLayoutParams params = (IrregularLayoutParams) pool.get(index).owner;
            if (params.span + column < columns) {
                params.column = column;
                column += params.span;
                params.row = row;
                index++;
            } else {
                // An exact fit closes the row after placing the item.
                if (params.span + column == columns) {
                    params.column = column;
                    params.row = row;
                    index++;
                } else {
                    // 放不下时由上一项补满本行
                    IrregularLayoutParams prevParams = (IrregularLayoutParams) pool.get(index - 1).owner;
                    // column is above zero here, because a clamped span always fits at column 0,
                    // so the previous item is on this row. It absorbs the leftover columns, and
                    // the current item stays unplaced for the next row. Example: with 4 columns,
                    // spans 2 then 3 widen the 2 to 4, and the 3 starts row 1.
                    prevParams.span = prevParams.span + (columnCount - column);
                }
                // rowEndPosition is the pool index of the first item not on a finished row.
                row++;
                rowEndPosition = index;
                column = 0;
            }
        } while (row < rowCount);
        // 移除超出范围的坐标点
        for (int i = pool.size() - 1; i >= 0; i--) {
            // Items from rowEndPosition onward did not land on any of the page's rows.
            if (i >= rowEndPosition) {
                pool.remove(i);
            }
        }

        int endPosition = startPosition + pool.size() - 1;
        if (pageEndPositions.size() > pageNo) {
            // A cached page must end at the same position as before; a mismatch means the cached
            // spans no longer agree with the current dimensions, and it is thrown as an error.
            if (pageEndPositions.get(pageNo) != endPosition) {
                throw new IllegalAccessError("can't access here. exptected : " + pageEndPositions.get(pageNo) + ", actual : " + endPosition);
            }
        } else {
            // First layout of this page: record where it ends, then each item's final span in
            // position order.
            pageEndPositions.add(endPosition);
            // 保存结果，以空间换时间
            for (int i = startPosition; i <= endPosition; i++) {
                IrregularLayoutParams params = (IrregularLayoutParams) pool.get(i - startPosition).getOwner();
                itemSpans.add(params.span);
            }
        }

        // Same column width as above. Each cell's origin adds its column or row index times the
        // cell stride of cell size, margins and gap.
        int columnWidth =
            (width - (padding.left + padding.right) - horizontalGap * (columnCount - 1) - (margin.left + margin.right)
                * columnCount) / columnCount;

        for (int i = 0; i < pool.size(); i++) {
            Grid grid = pool.get(i);
            IrregularLayoutParams params = (IrregularLayoutParams) grid.owner;
            int startPosX =
                xCoordinate
                    + (params.column * (margin.left + margin.right + columnWidth) + params.column * horizontalGap + margin.left)
                    + padding.left;
            int startPosY =
                yCoordinate
                    + (params.row * (margin.top + margin.bottom + itemHeight) + params.row * verticalGap + margin.top)
                    + padding.top;
            // The first widthRemainder columns and heightRemainder rows are each one pixel wider
            // or taller, so later cells shift by the number of wider ones before them. Example:
            // widthRemainder 2 shifts column 1 by 1 and columns 2 and 3 by 2.
            startPosX += Math.min(params.column, widthRemainder);
            startPosY += Math.min(params.row, heightRemainder);
            // An item covering span columns also covers the span-1 gaps and inner margins between
            // them, plus one pixel for each covered column that is among the wider ones. Example:
            // column 1, span 2 and widthRemainder 2 add min(3,2) - min(1,2) = 1.
            int endPosX = startPosX + columnWidth * params.span
                + (params.span - 1) * (margin.left + margin.right + horizontalGap);
            int endPosY = startPosY + itemHeight;
            endPosX += Math.min(params.column + params.span, widthRemainder) - Math.min(params.column, widthRemainder);
            endPosY += params.row < heightRemainder ? 1 : 0;

            ((MovableController) adapter).drawItem(startPosition + i, grid, startPosX, startPosY, endPosX, endPosY);
        }

        // loadedStart is set to this page's start only when not appending; unloadPage advances it
        // when it detaches a page from the front.
        if (!isAppend) {
            loadedStart = startPosition; // cache position
        }
        if (isAppend) {
            for (int i = 0; i < pool.size(); i++) {
                appendChild(pool.get(i));
            }
        } else {
            addAllChildren(pool);
        }
        pool.clear();
    }

    /**
     * Accepts only a MovableController; any other ItemController fails the cast.
     */
    @Override
    public final void setAdapter(ItemController tagAdapter) {
        setGridCallback((MovableController) tagAdapter);
    }

    public final void setGridCallback(MovableController tagAdapter) {
        helper.setAdapter(tagAdapter);
        super.setAdapter(helper);
    }

    /**
     * The page must already be cached, since its bounds come from pageEndPositions. Example:
     * cached ends [11, 20] give page 1 positions 12..20, so count is 9. With isAppend those grids
     * are the first count children and loadedStart moves past them; otherwise they are the last
     * count. Each grid is scrapped under the type that createItem stored.
     */
    @Override
    protected final void unloadPage(int pageNo, boolean isAppend) {
        final int startPosition = pageNo > 0 ? pageEndPositions.get(pageNo - 1) + 1 : 0;
        final int endPosition = pageEndPositions.get(pageNo);

        if (DebugLog.isEnabled()) {
            DebugLog.debug("MultiExtendIrregularPager", "recycleGap pageNo = " + pageNo + ", down = " + isAppend
                + ", startPosition = " + startPosition + ", endPosition = " + endPosition);
        }

        int count = endPosition - startPosition + 1;
        if (isAppend) {
            for (int i = 0; i < count; i++) {
                Grid grid = getChildAt(i);
                recycler.addScrap(grid, grid.owner.gridType);
            }
            detachChildren(0, count);
            loadedStart += count;
        } else {
            for (int i = 0; i < count; i++) {
                Grid grid = getChildAt(childCount - (count - i));
                recycler.addScrap(grid, grid.owner.gridType);
            }
            detachChildren(childCount - count, count);
        }
    }

    /**
     * The grid type is what getLength returns for the position. A scrapped grid of that type is
     * offered to layoutItem, which must return that same grid when one is offered. The type and
     * page number are then stamped into the grid's params, which are created on first use.
     */
    @Override
    protected final Grid createItem(int pageNo, int position) {
        int gridType = ((MovableController) adapter).getLength(position);
        Grid converGrid = recycler.obtainScrap(gridType);
        Grid grid = ((MovableController) adapter).layoutItem(position, converGrid, this);
        if (converGrid != null && converGrid != grid) {
            throw new UnsupportedOperationException("the convertGrid must be use.");
        }

        if (grid.owner == null) {
            grid.owner = new IrregularLayoutParams();
        }

        IrregularLayoutParams params = (IrregularLayoutParams) grid.owner;
        params.gridType = gridType;
        params.pageNo = pageNo;
        return grid;
    }

    @Override
    protected final boolean hasPage(int pageNo) { // 判断是否存在页码，顺送是遵循页码逐一递增，所以无法跳页查询
        if (itemCount <= 0) { // 子项为零，则直接不存在
            return false;
        }
        if (pageNo < 0) { // 页码不存在负数情况
            return false;
        }

        // Example: itemCount 30 and one cached page ending at 19 mean page 1 exists, because 29 -
        // 19 > 0; had that page ended at 29, page 1 would not exist.
        int size = pageEndPositions.size();
        if (pageNo < size) { // 查询页码小于已缓存页数，则存在
            return true;
        } else if (pageNo == size) { // 如符合最后=size，则可以继续计算，缓存已有页最底最后标记页码
            if (size == 0) {
                return itemCount > 0;
            }
            int lastPosition = itemCount - 1; // 子项索引比实际数组少一位，故而需要先-1
            return lastPosition - pageEndPositions.get(size - 1) > 0; // 缓存最后一页之后仍有子项

        } else { // 逐一加载，无法存在跳页查找，即暂时不支持
            throw new IllegalArgumentException("this is not access, if run here, means the calculate before is wrong." + " pageNo = "
                + pageNo + ", cached size = " + pageEndPositions.size());
        }
    }

    /**
     * Keeps helper's content count equal to the pager's item count.
     */
    @Override
    public final void setItemCount(int itemCount) {
        super.setItemCount(itemCount);
        helper.setContentCount(itemCount);
    }

    /**
     * refresh runs only when the column count actually changes.
     */
    public final void setScrollState(int columns) {
        if (columnCount != columns) {
            columnCount = columns;
            refresh();
        }
    }

    @Override
    public final void notifyItemsChanged() {
        // Zero rows or columns would divide by zero below, so the pager resets instead.
        if (columnCount == 0 || rowCount == 0) {
            reset();
            return;
        }
        int totalWidth =
            width
                - (padding.left + padding.right)
                - horizontalGap
                * (columnCount - 1)
                - (margin.left + margin.right)
                * columnCount;
        // Example: width 1000, no padding or margins, gap 10 and 4 columns leave 970 pixels,
        // giving itemWidth 242 with widthRemainder 2, which loadPage spreads over the first two
        // columns.
        itemWidth = totalWidth / columnCount;
        widthRemainder = totalWidth % columnCount;

        int totalHeight =
            height
                - (padding.top + padding.bottom)
                - verticalGap
                * (rowCount - 1)
                - (margin.top + margin.bottom)
                * rowCount;
        itemHeight = totalHeight / rowCount;
        heightRemainder = totalHeight % rowCount;

        // If there is not even one pixel per cell, the pager resets instead of laying out.
        if (itemWidth <= 0 || itemHeight <= 0) {
            reset();
        } else {
            super.notifyItemsChanged();
        }
    }

    /**
     * Row-count counterpart of setScrollState: refresh runs only on a change.
     */
    public final void selectPage(int rowCount) {
        if (this.rowCount != rowCount) {
            this.rowCount = rowCount;
            refresh();
        }
    }

    @Override
    public final ItemController getAdapter() {
        return helper.adapter;
    }

    /**
     * Per-grid layout state: column and row are cell indexes within the page, and span is the
     * number of columns the grid covers.
     */
    public static final class IrregularLayoutParams extends ItemTag {
        public int column;
        public int row;
        public int span;
    }
}
