/*
 * Pages through adapter-backed grids one page at a time, vertically by default, in response to
 * drags, flings and previousPage/nextPage calls. Subclasses supply pages through loadPage,
 * unloadPage and hasPage, while populate keeps a loaded window from loadedStart to loadedEnd
 * around the current page. A Scroller animates each change: scrollToPage starts it, prepareDraw
 * advances it each frame, and completeScroll snaps it to its end and reloads pages. The settling
 * flag, set when a drag is released, postpones page loading until then, and page changes are
 * reported to a ViewPager.OnPageChangeListener.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;
import com.valsaro.inputmethod.input.view.grid.controller.ItemController;

/**
 * 单元格网页的抽象实现类
 */
public abstract class AbsGridPager<T extends ItemController> extends AdapterGrid<T> {

    /**
     * Stored in Grid.owner. createItem keeps the view type here for recycling and pageNo as
     * passed.
     */
    public static class ItemTag extends AbsListGrid.GridInfo {
        /**
         * Page number the grid was built for, set in createItem.
         */
        public int pageNo;
    }

    int visibleRows;
    int visibleColumns;

    /* 当前处于什么页面 */
    private int currentItem;

    /* 当前已经加载的最左侧单元格网页 */
    protected int loadedStart;

    /* 当前已经加载的最右侧单元格网页 */
    private int loadedEnd;

    /**
     * Animates page changes; prepareDraw applies its current position with setScroll on each
     * frame.
     */
    private Scroller scroller;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean smoothScrolling;

    /**
     * Set when a drag is released. While it is set, populate only updates the edge flags and
     * leaves page loading to completeScroll. completeScroll, selectPage and notifyItemsChanged
     * clear it.
     */
    private boolean settling;

    /**
     * Used internally to tell when a user is actively dragging this view,and their motion
     * exceeds the touch slop threshold.
     */
    private boolean dragging;
    /**
     * Distance along the paging axis that a move must exceed before a drag starts.
     */
    private int touchSlop;
    /**
     * Coordinate on the paging axis at ACTION_DOWN, compared with the last position on ACTION_UP
     * to choose the page.
     */
    private float downPosition;

    /**
     * Fling speed in pixels per second above which a release changes page regardless of distance.
     */
    private int minimumVelocity;
    private final static int SCROLL_STATE_IDLE = 0;
    private final static int SCROLL_STATE_DRAGGING = 1;
    private final static int SCROLL_STATE_SETTLING = 2;

    /** 检测速度 */
    private VelocityTracker velocityTracker;
    /** 按下移动临时横坐标 */
    private float lastX;
    /** 按下移动临时纵坐标 */
    private float lastY;

    /**
     * The slop and the minimum fling speed are taken from the shared display spacing values.
     */
    public AbsGridPager(Context context) {
        super(context);
        scroller = new Scroller(context);
        DisplayDimens displayDimens = DisplayDimens.getInstance(context);
        touchSlop = displayDimens.spacingMedium;
        minimumVelocity = displayDimens.spacingLarge;
        // 0: horizontal, 1: vertical
        orientation = 1;
    }

    /**
     * Called with append true when a page is added after loadedEnd, and false when one is added
     * before loadedStart.
     */
    protected abstract void loadPage(int position, boolean append);

    /**
     * remove is true when the first loaded page is dropped, and false when the last one is.
     */
    protected abstract void unloadPage(int position, boolean remove);

    /**
     * Asked for currentItem minus or plus one to decide whether paging that way is possible, so it
     * may be asked for -1.
     */
    protected abstract boolean hasPage(int position);

    /**
     * Finish a drag of the pager.
     */
    private void endDrag() {
        // The tracker is obtained again on the next touch event.
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * The adapter's getLength result is used as the recycling type. If the recycler has a scrap
     * grid of that type, the adapter must return that same grid, otherwise this throws. The grid's
     * owner must be null or an ItemTag; the tag keeps the type, which notifyItemsChanged uses for
     * recycling, and the page number.
     */
    protected Grid createItem(int pageNo, int position) {
        int type = adapter.getLength(position);
        Grid oldGrid = recycler.obtainScrap(type);
        Grid item = adapter.layoutItem(position, oldGrid, this);
        if (oldGrid != null && oldGrid != item) {
            throw new UnsupportedOperationException("the convertGrid must be use.");
        }
        if (item.owner == null) {
            item.owner = new ItemTag();
        }
        ItemTag tag = (ItemTag)item.owner;
        tag.gridType = type;
        tag.pageNo = pageNo;
        return item;
    }

    /**
     * @param position Page index to select
     * @param smoothScroll 为true时即使位置不变也重新滚动
     */
    private void scrollToPage(int position, boolean smoothScroll) {
        // Nothing happens while a refresh or layout is pending, or while there are no items or no
        // children.
        if (needsRefresh || isLayoutRequested() || this.itemCount == 0 || this.childCount == 0) {
            // pager无效
            return;
        }

        // 不改变当前位置，又没有设置强制刷新为true，那么直接返回
        if (this.currentItem == position && !smoothScroll) {
            return;
        }

        // Only the current page or a direct neighbour is accepted, and any farther target throws.
        // A neighbour with no page behind it collapses to the current page, which still scrolls
        // back into place.
        if (position == currentItem - 1) {
            // 能够滚动到左侧页面
            if (isActive()) {
                // 向左移动一页
                position = currentItem - 1;
            } else {
                position = currentItem;
            }
        }
        else if (position == currentItem + 1) {
            // 能够滚动到右侧页面
            if (getState()) {
                // 向右移动一页
                position = currentItem + 1;
            } else {
                position = currentItem;
            }
        }
        else if (position == currentItem) {
            // 能够滚动到当前页
        }
        else {
            throw new IllegalAccessError("can't jump page. current Item = " + currentItem
                    + ", target Item = " + position);
        }

        // While settling is set after a fling, populate only updates the edge flags; page loading
        // waits for completeScroll once the scroll ends.
        final boolean currentChanged = this.currentItem != position;
        // The first populate runs for the old page and the second for the new one. Moving from
        // window 0..1 on page 0 to page 1 loads page 2. Moving on from window 0..2 to page 2
        // unloads page 0 and loads page 3 when that page exists.
        populate();
        this.currentItem = position;
        populate();

        // A running animation is ended first. abortAnimation moves the scroller to its final
        // point, and that point is applied before the new scroll starts.
        if (smoothScrolling) {
            scroller.abortAnimation();
            int oldX = scroller.getCurrX();
            int oldY = scroller.getCurrY();
            setScroll(oldX, oldY);
            setScrollState(SCROLL_STATE_IDLE);
        }
        smoothScrolling = false;

        // The target offset is the page index times the content width or height; for example, page
        // 2 of 300-pixel pages is offset 600.
        if (smoothScroll) {
            if (orientation == 0) {
                smoothScrollTo(getContentWidth() * position, 0);
            } else {
                smoothScrollTo(0, getContentHeight() * position);
            }
        } else if (orientation == 0) {
            setScroll(getContentWidth() * position, 0);
        } else {
            setScroll(0, getContentHeight() * position);
        }

        // The listener receives onPageSelected only when the page actually changed.
        if (currentChanged && pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * 当前是否可以产生手势，向左或上移动一页
     */
    private boolean isActive() {
        // A pending refresh is processed first so that hasPage answers from current data.
        if (needsRefresh) {
            notifyItemsChanged();
        }
        return hasPage(currentItem - 1);
    }

    /**
     * 当前是否可以产生手势，向右或下移动一页
     */
    private boolean getState() {
        if (needsRefresh) {
            notifyItemsChanged();
        }
        return hasPage(currentItem + 1);
    }

    /**
     * The edge-hidden flags are refreshed from hasPage on every call, but the load window is left
     * alone while settling.
     */
    private void populate() {
        if (getAdapter() == null) {
            return;
        }

        final boolean hasPrevious = hasPage(currentItem - 1);
        final boolean hasNext = hasPage(currentItem + 1);
        setLeftHidden(!hasPrevious, false);
        setRightHidden(!hasNext, false);
        if (settling) {
            return;
        }

        // 加载或移动单元格网页
        int loadedStart = this.loadedStart;
        int loadedEnd = this.loadedEnd;

        // A page two positions from the current one, on either side, is unloaded first, so the
        // window does not grow beyond one page on each side as the current page moves.
        if (currentItem == loadedStart && loadedEnd ==  currentItem + 1 + 1) {
            unloadPage(loadedEnd, false);
            loadedEnd--;
        }
        if (currentItem == loadedEnd && loadedStart ==  currentItem - 1 - 1) {
            unloadPage(loadedStart, true);
            loadedStart++;
        }

        // The window then grows by one page on the side where the current page sits at its edge,
        // if hasPage reports a page there. The local copies are written back at the end.
        if (currentItem == loadedStart && hasPrevious) {
            // 当前页为最左侧已加载页，加载左侧单元格网页
            loadPage(loadedStart - 1, false);
            loadedStart--;
        }
        if (currentItem == loadedEnd && hasNext) {
            // 当前页为最右侧已加载页，加载右侧单元格网页
            loadedEnd++;
            loadPage(loadedEnd, true);
        }

        this.loadedStart = loadedStart;
        this.loadedEnd = loadedEnd;
    }

    /**
     * Snaps an unfinished animation to its end and clears settling. It runs populate only if an
     * animation had been running and no refresh or layout is pending, so pages postponed while
     * settling get loaded. With no animation it only clears the two flags.
     */
    private void completeScroll() {
        boolean wasSmoothScroll = smoothScrolling;
        if (wasSmoothScroll) {
            scroller.abortAnimation();
            int oldX = scroller.getCurrX();
            int oldY = scroller.getCurrY();
            setScroll(oldX, oldY);
            setScrollState(SCROLL_STATE_IDLE);
        }
        settling = false;
        smoothScrolling = false;
        if (wasSmoothScroll && !needsRefresh && !isLayoutRequested()) {
            populate();
        }
    }

    /**
     * Only records the state, which onTouchEvent reads on ACTION_DOWN.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
    }

    /**
     * 以动画方式滚动到指定的偏移位置
     * @param dx x方向的目标偏移
     * @param dy y方向的目标偏移
     */
    private void smoothScrollTo(int dx, int dy) {
        if (childCount == 0) {
            return;
        }

        // The start point is getOffsetX() and getCount(), the same pair onTouchEvent reads as the
        // current scroll.
        int sx = getOffsetX();
        int sy = getCount();
        int dX = dx - sx;
        int dY = dy - sy;
        // When the view is already at the target, the scroll is completed at once. Because
        // smoothScrolling was just set, completeScroll runs populate immediately.
        if (dX == 0 && dY == 0) {
            smoothScrolling = true;
            int duration = 500;
            scroller.startScroll(sx, sy, dX, dY, duration);
            completeScroll();
        } else {
            // prepareDraw advances this 500 ms scroll on each frame and calls completeScroll when it
            // ends.
            smoothScrolling = true;
            setScrollState(SCROLL_STATE_SETTLING);
            int duration = 500;
            scroller.startScroll(sx, sy, dX, dY, duration);
            invalidate();
        }
    }

    /**
     * Set the currently selected page.
     *
     * @param position Item index to select
     */
    private void selectPage(int position) {
        // Clearing settling lets the populate calls inside scrollToPage load pages right away,
        // since this jump is not animated.
        settling = false;
        scrollToPage(position, false);
    }

    @Override
    protected void reset() {
        // Stops any animation and shrinks the load window to page 0 alone.
        super.reset();
        scroller.abortAnimation();
        smoothScrolling = false;

        setScrollState(SCROLL_STATE_IDLE);
        loadedStart = 0;
        currentItem = 0;
        loadedEnd = 0;
    }

    @Override
    public void notifyItemsChanged() {
        settling = false;

        if (adapter == null) {
            reset();
            return;
        }

        if (itemCount == 0) {
            reset();
            return;
        }

        final int adapterCount = adapter.getCount();
        if (itemCount != adapterCount) {
            throw new IllegalStateException("The content of the adapter has changed but "
                    + "ListGrid did not receive a notification. Make sure the content of "
                    + "your adapter is not modified from a background thread, but only from "
                    + "the UI thread. [in AbsGridPager(" + getClass() + ") "
                    + "with Adapter(" + adapter.getClass() + ")]");
        }

        if (needsRefresh) {
            needsRefresh = false;
        }

        // Every current child goes to the recycler under the type stored in its owner tag, so
        // createItem can reuse it when pages load again.
        int index = childCount;
        // Add all grids to the recycler
        for (int i = 0; i < index; i++) {
            Grid grid = getChildAt(i);
            recycler.addScrap(grid, grid.owner.gridType);
        }

        reset();
        // Page 0 is loaded first, then populate adds page 1 if it exists, leaving 0..1 loaded.
        if (itemCount > 0) {
            int position = 0;
            loadPage(position, true);
            populate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        } else {
            setLeftHidden(true, true);
            setRightHidden(true, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A down event with edge flags, or with no children, is refused so the gesture goes
        // elsewhere; every other event is consumed.
        final int action = e.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN && e.getEdgeFlags() != 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN && childCount <= 0) {
            return false;
        }
        if (needsRefresh) {
            notifyItemsChanged();
        }

        // One tracker collects every event of the gesture until endDrag recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        // Events other than DOWN reach the children before the pager handles them; DOWN is passed
        // on only after completeScroll has stopped any scroll.
        if (action != MotionEvent.ACTION_DOWN) {
            dispatchTouch(e);
        }
        final float x = e.getX();
        final float y = e.getY();
        float dx;
        float dy;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A down event first ends any running animation at its target, then tracking starts.
            completeScroll();
            if (orientation == 0) {
                // downPosition is taken on the paging axis only, while lastX and lastY keep both
                // coordinates.
                lastX = downPosition = x;
                lastY = y;
            } else {
                lastX = x;
                lastY = downPosition = y;
            }

            if (scrollState == SCROLL_STATE_SETTLING) {
                // Let the user 'catch' the pager as it animates.
                dragging = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            } else {
                dragging = false;
            }
            dispatchTouch(e);
            break;

        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                // Until a drag starts, lastX and lastY still hold the down point, so this tests
                // total movement. For example, on the vertical axis a 20-pixel move with 5 pixels
                // sideways starts a drag when touchSlop is below 20.
                final float xDiff = Math.abs(x - lastX);
                final float yDiff = Math.abs(y - lastY);
                float diff;
                float other;
                if (orientation == 0) {
                    diff = xDiff;
                    other = yDiff;
                } else {
                    diff = yDiff;
                    other = xDiff;
                }
                if (diff > touchSlop && diff > other) {
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    // The paging-axis anchor moves to the current point so the scroll does not
                    // jump by the slop distance.
                    if (orientation == 0) {
                        lastX = x;
                    } else {
                        lastY = y;
                    }
                }
            }

            if (dragging) {
                // Always respond to MOVE events while dragging
                cancelTouch(e);

                // Scroll to follow the touch position
                dx = x;
                dy = y;
                // Moving the finger up or left gives a positive delta, which increases the scroll
                // offset.
                final float deltaX = lastX - dx;
                final float deltaY = lastY - dy;
                final int pageOffset;
                float newOffset;
                if (orientation == 0) {
                    pageOffset = getContentWidth();
                    newOffset = getOffsetX() + deltaX;
                    lastX = x;
                } else {
                    pageOffset = getContentHeight();
                    newOffset = getCount() + deltaY;
                    lastY = y;
                }

                // The offset is clamped between loadedStart and loadedEnd pages, so a drag cannot
                // reveal an unloaded page.
                final float oldLeftEdge = loadedStart * pageOffset;
                final float oldRightEdge = loadedEnd * pageOffset;
                if (newOffset < oldLeftEdge) {
                    newOffset = oldLeftEdge;
                } else if (newOffset > oldRightEdge) {
                    newOffset = oldRightEdge;
                }

                // Don't lose the rounded component
                if (orientation == 0) {
                    // With newOffset 120.6 the scroll goes to 120 and lastY grows by 0.6, so the
                    // next delta carries the lost fraction.
                    lastX += newOffset - (int)newOffset;
                    setScroll((int)newOffset, getCount());
                } else {
                    lastY += newOffset - (int)newOffset;
                    setScroll(getOffsetX(), (int)newOffset);
                }

                if (pageChangeListener != null) {
                    // Offset 450 on 300-pixel pages reports page 1 at 150 pixels, fraction 0.5.
                    final int position = (int)newOffset / pageOffset;
                    final int positionOffsetPixels = (int)newOffset % pageOffset;
                    final float positionOffset = (float)positionOffsetPixels / pageOffset;
                    pageChangeListener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (dragging) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is measured in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int initialVelocity;
                float lastOffset;
                final int width;
                if (orientation == 0) {
                    initialVelocity = (int)velocityTracker.getXVelocity();
                    lastOffset = lastX;
                    width = getContentWidth();
                }  else {
                    initialVelocity = (int)velocityTracker.getYVelocity();
                    lastOffset = lastY;
                    width = getContentHeight();
                }

                // A release changes page when the fling is faster than minimumVelocity or the drag
                // covered a third of a page. The direction comes only from the drag distance:
                // ending below or right of the down point goes back one page. Example: 300-pixel
                // pages give threshold 100, so a slow 120-pixel upward drag moves to the next
                // page.
                final int threshold = width / 3;
                int newPage;
                // settling is set before scrollToPage so that its populate only updates the edge
                // flags; completeScroll loads the pages when the animation ends.
                settling = true;
                if (Math.abs(initialVelocity) > minimumVelocity || Math.abs(downPosition - lastOffset) >= threshold) {
                    if (lastOffset > downPosition) {
                        newPage = currentItem - 1;
                    } else {
                        newPage = currentItem + 1;
                    }
                } else {
                    newPage = currentItem;
                }

                scrollToPage(newPage, true);
                endDrag();

            }
            break;

        // A cancel, or a second pointer going down or up during a drag, animates back to the
        // current page.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            if (dragging) {
                scrollToPage(currentItem, true);
                endDrag();
            }
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * 向上滚动一页
     */
    public final boolean previousPage() {
        // Returns false without scrolling when no earlier page exists; otherwise it jumps there
        // without animation.
        if (!isActive()) {
            return false;
        }
        final int target = currentItem - 1;
        selectPage(target);
        return true;
    }

    /**
     * 向下滚动一页
     */
    public final boolean nextPage() {
        if (!getState()) {
            return false;
        }
        final int target = currentItem + 1;
        selectPage(target);
        return true;
    }

    @Override
    public final int getOrientation() {
        return orientation;
    }

    @Override
    public final void prepareDraw() {
        // Keep on drawing until the animation has finished.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            // While the scroller runs, each frame applies its position, reports progress to the
            // listener and invalidates to get the next frame.
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            setScroll(x, y);
            if (pageChangeListener != null) {
                int position;
                int positionOffsetPixels;
                final float positionOffset;
                if (orientation == 0) {
                    final int pageWidth = getContentWidth();
                    position = x / pageWidth;
                    positionOffsetPixels = x % pageWidth;
                    positionOffset = (float)positionOffsetPixels / pageWidth;
                } else {
                    final int pageHeight = getContentHeight();
                    position = y / pageHeight;
                    positionOffsetPixels = y % pageHeight;
                    positionOffset = (float)positionOffsetPixels / pageHeight;
                }
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            invalidate();
            return;
        }
        // Once the scroller has finished, completeScroll settles the scroll and loads pages around the
        // new position.
        completeScroll();
    }
}
