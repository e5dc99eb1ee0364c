/*
 * Lays out items page by page in a grid of rowCount rows and columnCount columns, both 4 by
 * default. When every item on a page needs one column, items fill the grid in reading order.
 * Otherwise the column count is rounded down to an even number, and spans are widened until each
 * full row holds items of one equal span that together fill it. Each page's last position and
 * every item's span are cached on first layout, so a page must follow all pages before it, and
 * later loads rebuild it from the cache. unloadPage hands a page's grids to the recycler by type,
 * and createItem reuses them.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.grid.controller.ItemController;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列扩展列表布局器
 *
 */
public class MultiExtendListPager extends AbsGridPager {

    /**
     * isActive restores rowCount to 4, and setScrollState changes columnCount.
     */
    private int rowCount = 4;
    private int columnCount = 4;

    /**
     * Cell size from notifyItemsChanged. The remainders are leftover pixels given one each to the
     * first columns and rows.
     */
    private int itemWidth;
    private int itemHeight;
    private int widthRemainder;
    private int heightRemainder;

    private int horizontalGap;
    private int verticalGap;

    /**
     * The base class receives this wrapper as its adapter, while getAdapter returns the controller
     * inside it.
     */
    protected FooterAdapter helper = new FooterAdapter();

    // ---------------- 页码加载状态 -------------
    // 最末尾索引至，用来算头部是否能加载
    private List<Integer> pageEndPositions = new ArrayList<Integer>();
    /**
     * Span of each item by absolute position, appended in order as pages are first laid out; each
     * page's end position is cached alongside it.
     */
    private List<Integer> itemSpans = new ArrayList<Integer>();

    /**
     * 计算项目所占列数
     *
     * @param columns 列数
     * @param itemWidth 项目的真实宽度
     */
    private int removeRange(int columns, int itemWidth) {
        int columnWidth =
            (width - (padding.left + padding.right) - horizontalGap * (columns - 1) - (margin.left + margin.right)
                * columns) / columns;
        int span = itemWidth + (margin.left + margin.right) + horizontalGap;
        int sumSpan = columnWidth + (margin.left + margin.right) + horizontalGap;
        // Rounds (itemWidth + margins + gap) / (columnWidth + margins + gap) up, so k columns fit
        // widths up to k cells plus k-1 gaps. Example: width 1000, no padding or margins, gap 10
        // and 4 columns give columnWidth 242 and stride 252; itemWidth 500 gives 510 / 252 = 2
        // remainder 6, so 3 columns.
        int refSpan = span / sumSpan;
        if (span % sumSpan > 0) {
            refSpan++;
        }
        // Clamped to 1..columns.
        if (refSpan > columns) {
            return columns;
        } else if (refSpan <= 0) { // min size
            return 1;
        } else  {
            return refSpan;
        }
    }

    public MultiExtendListPager(Context context) {
        super(context);
    }

    /**
     * Also drops the cached page ends and spans, since they hold for the sizes and counts they
     * were computed with.
     */
    @Override
    protected final void reset() {
        super.reset();
        pageEndPositions.clear();
        itemSpans.clear();
    }

    /**
     * Lays out page pageNo into pool, either fresh (measuring and caching spans) or from the
     * cached spans. It then positions each grid through drawItem, attaches the page and empties
     * pool.
     */
    @Override
    protected final void loadPage(int pageNo, boolean isAppend) {
        visibleColumns = pageNo;
        int xCoordinate;
        int yCoordinate;
        if (orientation == 0) {
            xCoordinate = left + width * pageNo;
            yCoordinate = top;
        } else {
            xCoordinate = left;
            yCoordinate = top + height * pageNo;
        }

        boolean isEqual = true;
        // A page holds at most rows × columns items, reached when every item takes one column.
        final int cellMaxCount = rowCount * columnCount;
        // 页码启始位
        final int startPosition = pageNo > 0 ? pageEndPositions.get(pageNo - 1) + 1 : 0;
        visibleRows = startPosition;
        pool.clear();
        // Page not cached yet: measure items until one needs more than one column, the page is
        // full or the items run out.
        if (pageEndPositions.size() <= pageNo) {

            for (int i = startPosition; i < cellMaxCount + startPosition && i < itemCount; i++) {
                Grid grid = createItem(pageNo, i);
                ((MovableController) adapter).layout(i, grid, 0, 0);
                ListLayoutParams params = (ListLayoutParams) grid.owner;
                params.span = removeRange(columnCount, grid.getOffsetX());
                pool.add(grid);
                // One wide item switches the whole page to the span layout; the items measured so
                // far stay in pool for it.
                if (params.span != 1) {
                    isEqual = false;
                    break;
                }
            }

            if (isEqual) {
                for (int i = 0; i < pool.size(); i++) {
                    ListLayoutParams params = (ListLayoutParams) pool.get(i).owner;
                    // Reading order: with 4 columns, item 6 goes to row 1, column 2.
                    params.row = i / columnCount;
                    params.column = i % columnCount;
                }
            } else {
                // The span layout uses an even column count: 5 becomes 4, and 4 stays 4.
                int realColumns = columnCount / 2 * 2;

                // With an odd count, wide items are measured again against the wider columns of
                // realColumns; items at span 1 keep it, because wider columns can only lower a
                // span.
                if (realColumns != columnCount) {
                    for (int i = 0; i < pool.size(); i++) {
                        Grid grid = pool.get(i);
                        ListLayoutParams params = (ListLayoutParams) grid.owner;
                        if (params.span > 1) {
                            params.span = removeRange(realColumns, grid.getOffsetX());
                        }
                    }
                }

                int index = 0;
                int column = 0;
                int row = 0;
                int rowEndPosition = 0;
                // Places items left to right on rows of realColumns columns. A row is accepted
                // only if its items fill it exactly, all share one span and their count divides
                // realColumns. Otherwise the narrowest item is widened by one and the row is
                // placed again from its first item.
                do {
                    if (index >= pool.size()) {
                        if (index + startPosition >= itemCount) {
                            // No items remain: keep the placed items of the last, partial row.
                            rowEndPosition = index;
                            break;
                        }
                        Grid grid = createItem(pageNo, index + startPosition);
                        ((MovableController) adapter).layout(index + startPosition, grid, 0, 0);
                        ((ListLayoutParams) grid.owner).span = removeRange(realColumns, grid.getOffsetX());
                        pool.add(grid);
                    }

                    ListLayoutParams params = (ListLayoutParams) pool.get(index).owner;
                    // 所占列数须能整除列数
                    if (realColumns % params.span != 0) {
                        // Replaces the span with realColumns / (realColumns / span). Example:
                        // realColumns 8 and span 3 give 8 / 2 = 4, and span 5 gives 8 / 1 = 8.
                        params.span = realColumns / (realColumns / params.span);
                    }
                    if (params.span + column < realColumns) {
                        params.column = column;
                        column += params.span;
                        params.row = row;
                        index++;
                    } else {
                        // The row's items are pool indexes rowEndPosition..index, so index -
                        // rowEndPosition + 1 is their count.
                        boolean sameSpan = false;
                        if (params.span + column == realColumns && realColumns
                            % (index - rowEndPosition + 1) == 0) {
                            sameSpan = true;
                            for (int j = rowEndPosition + 1; j <= index; j++) {
                                ListLayoutParams pParams = (ListLayoutParams) pool.get(j).owner;
                                ListLayoutParams lPParams = (ListLayoutParams) pool.get(j - 1).owner;
                                if (!(pParams.span == lPParams.span)) {
                                    sameSpan = false;
                                    break;
                                }
                            }
                        }
                        if (sameSpan) {
                            params.column = column;
                            params.row = row;
                            index++;
                            row++;
                            rowEndPosition = index;
                        } else {
                            // Widens the first item with the smallest span on the row (ties keep
                            // the earliest) and restarts the row; within this loop spans only
                            // grow. Example: with realColumns 4, spans 1, 2, 1 fill the row, but 4
                            // % 3 != 0, so the first 1 becomes 2. The retry places 2, 2 as an
                            // accepted row, and the third item starts the next row.
                            int minSpan = ((ListLayoutParams) pool.get(rowEndPosition).owner).span;
                            int minJ = rowEndPosition;
                            for (int j = rowEndPosition; j <= index; j++) {
                                ListLayoutParams pParams = (ListLayoutParams) pool.get(j).owner;
                                if (pParams.span < minSpan) {
                                    minSpan = pParams.span;
                                    minJ = j;
                                }
                            }
                            ((ListLayoutParams) pool.get(minJ).owner).span += 1;
                            index = rowEndPosition; // 重新开始计算， 经过被Span的矩阵
                        }
                        column = 0;
                    }
                } while (row < rowCount);
                // 移除超出范围的坐标点
                for (int i = pool.size() - 1; i >= 0; i--) {
                    // Items from rowEndPosition onward belong to no accepted row; when the items
                    // ran out, rowEndPosition already covers the last partial row.
                    if (i >= rowEndPosition) {
                        pool.remove(i);
                    }
                }
            }

            // Cache the page end and, in position order, the final spans of its items.
            int endPosition = startPosition + pool.size() - 1;
            pageEndPositions.add(endPosition);
            // 保存结果，以空间换时间
            for (int i = startPosition; i <= endPosition; i++) {
                ListLayoutParams params = (ListLayoutParams) pool.get(i - startPosition).getOwner();
                itemSpans.add(params.span);
            }
        } else {
            // Cached page: spans come from itemSpans, and the layout mode is decided again from
            // them. All ones give reading order; any other span is placed row by row on
            // realColumns.
            int cachePageEndPosition = pageEndPositions.get(pageNo);
            isEqual = true;
            for (int i = startPosition; i <= cachePageEndPosition; i++) {
                Grid grid = createItem(pageNo, i);
                ListLayoutParams params = (ListLayoutParams) grid.owner;
                params.span = itemSpans.get(i);
                pool.add(grid);
                if (params.span != 1) {
                    isEqual = false;
                }
            }
            if (isEqual) {
                for (int i = 0; i < pool.size(); i++) {
                    ListLayoutParams params = (ListLayoutParams) pool.get(i).owner;
                    params.row = i / columnCount;
                    params.column = i % columnCount;
                }
            } else {
                int realColumns = columnCount / 2 * 2;
                int j = 0;
                int row = 0;
                // Accepted rows sum exactly to realColumns, so j wraps to 0 at each row's end.
                for (int i = 0; i < pool.size(); i++) {
                    ListLayoutParams params = (ListLayoutParams) pool.get(i).owner;
                    params.row = row;
                    params.column = j;
                    j += params.span;
                    if (j >= realColumns) {
                        row++;
                        j = 0;
                    }
                }
            }
        }

        // The column width follows the page's mode: columnCount for reading order, the even count
        // otherwise.
        int realColumns = isEqual ? columnCount : columnCount / 2 * 2;
        int columnWidth =
            (width - (padding.left + padding.right) - horizontalGap * (realColumns - 1) - (margin.left + margin.right)
                * realColumns) / realColumns;

        for (int i = 0; i < pool.size(); i++) {
            Grid grid = pool.get(i);
            ListLayoutParams params = (ListLayoutParams) grid.owner;
            int startPosX =
                xCoordinate
                    + (params.column * (margin.left + margin.right + columnWidth) + params.column
                    * horizontalGap + margin.left) + padding.left;
            int startPosY =
                yCoordinate
                    + (params.row * (margin.top + margin.bottom + itemHeight) + params.row
                    * verticalGap + margin.top) + padding.top;
            // Cells in the first widthRemainder columns and heightRemainder rows get one extra
            // pixel, so later cells shift by how many of those precede them.
            startPosX += Math.min(params.column, widthRemainder);
            startPosY += Math.min(params.row, heightRemainder);

            // Width is the column width, recomputed inline, times span, plus the gaps and inner
            // margins between covered columns. An item starting in one of the first widthRemainder
            // columns gets span extra pixels.
            int endPosX = startPosX
                + ((width - (padding.left + padding.right) - horizontalGap * (realColumns - 1) - (margin.left + margin.right)
                * realColumns) / realColumns) * params.span
                    + (params.span - 1) * (margin.left + margin.right + horizontalGap);
            int endPosY = startPosY + itemHeight;
            endPosX += params.column < widthRemainder ? params.span : 0;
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
     * The page must be cached. Example: cached ends [15, 27] give page 1 positions 16..27, so 12
     * grids leave from the front when isAppend is true (and loadedStart advances by 12) or from
     * the back otherwise, each scrapped under its stored grid type.
     */
    @Override
    protected final void unloadPage(int pageNo, boolean isAppend) {
        final int startPosition = pageNo > 0 ? pageEndPositions.get(pageNo - 1) + 1 : 0;
        final int endPosition = pageEndPositions.get(pageNo);

        if (DebugLog.isEnabled()) {
            DebugLog.debug("MultiExtendListPager", "recycleGap pageNo = " + pageNo + ", down = " + isAppend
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
     * The grid type is what getLength returns for the position. layoutItem must return the
     * scrapped grid offered for that type. Type and page are then stamped into ListLayoutParams,
     * which are created on first use.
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
            grid.owner = new ListLayoutParams();
        }

        ListLayoutParams params = (ListLayoutParams) grid.owner;
        params.gridType = gridType;
        params.pageNo = pageNo;
        return grid;
    }

    /**
     * Restores the row count to 4, calling refresh only when it differed.
     */
    public final void isActive() {
        if (rowCount != 4) {
            rowCount = 4;
            refresh();
        }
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
        // 19 > 0.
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
        // giving itemWidth 242 with widthRemainder 2.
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

    @Override
    public final ItemController getAdapter() {
        return helper.adapter;
    }

    /**
     * Per-grid layout state: column and row are cell indexes within the page, and span is the
     * number of columns covered.
     */
    public static final class ListLayoutParams extends ItemTag {
        public int column;
        public int row;
        public int span;
    }
}
