/*
 * Lays out a container's children from an ItemController instead of direct child calls, which all
 * throw here. Setting an adapter resets the view, registers the inner DataObserver and sizes the
 * scrap pool to the adapter's view-type count. When the adapter reports a change, the observer
 * refreshes itemCount, marks needsRefresh and requests layout; doLayout then hands off to the
 * subclass through notifyItemsChanged. The observer is dropped in onDetached and registered again
 * in onAttached. Left and right edge drawables are drawn over the content while not hidden, and
 * their visibility is reported to a StateListener.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.grid.controller.FinishListener;
import com.valsaro.inputmethod.input.view.grid.controller.ItemController;
import com.valsaro.inputmethod.input.view.grid.controller.StateListener;

import java.util.ArrayList;

/**
 * A grid container whose children are supplied by an {@link ItemController}.
 *
 * @param <T> Generic adapter
 */
public abstract class AdapterGrid<T extends ItemController> extends ViewContainer {
    /**
     * The adapter binds views drawing
     */
    public T adapter;

    /**
     * Position of the first item laid out; reset() sets it back to 0 along with the scroll
     * offsets.
     */
    protected int itemStart = 0;

    /**
     * Cached adapter count, re-read on setAdapter, on attach, on each data change and on every
     * doLayout; setItemCount can only raise it.
     */
    public int itemCount = 0;

    /**
     * Set on attach and on each data change; cleared by reset().
     */
    boolean needsRefresh;

    AdapterGrid<T>.DataObserver observer = new DataObserver();

    /**
     * Holds one scrap list per view type; setAdapter sizes it from the adapter's getMode().
     */
    ViewScrapPool recycler = new ViewScrapPool();

    Drawable leftDrawable;

    int leftSize;

    Drawable rightDrawable;

    int rightSize;

    /**
     * Both edge drawables start hidden, so nothing is drawn at the edges until setLeftHidden or
     * setRightHidden is called with false.
     */
    boolean leftHidden = true;

    boolean rightHidden = true;

    StateListener listener;

    /**
     * 0 is horizontal, with edge drawables at the left and right sized by width; any other value
     * puts them at top and bottom, sized by height.
     */
    int orientation = 0;

    public AdapterGrid(Context context) {
        super(context);
    }

    private void applyLeftDrawable(Drawable drawable, int size) {
        this.leftDrawable = drawable;
        this.leftSize = size;
        // Only a visible drawable needs a redraw; swapping a hidden one changes nothing on screen.
        if (!leftHidden) {
            invalidate();
        }
    }

    private void applyRightDrawable(Drawable drawable, int size) {
        this.rightDrawable = drawable;
        this.rightSize = size;
        if (!rightHidden) {
            invalidate();
        }
    }

    /**
     * The reset is called in {@link #refresh()} and {@link #setAdapter(ItemController)}
     */
    protected void reset() {
        detachAllChildren();
        itemStart = 0;
        needsRefresh = false;
        scrollX = 0;
        scrollY = 0;
        // Passing false means the listener hears only about an actual change from visible to
        // hidden.
        setLeftHidden(true, false);
        setRightHidden(true, false);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // Edge drawables are drawn after the content so they lie over it. With left 0, width 300
        // and rightSize 20, a horizontal right drawable spans x 280 to 300 over the full height.
        if (!leftHidden && leftDrawable != null && leftSize > 0) {
            if (getOrientation() == 0) {
                leftDrawable.setBounds(left, top, left + leftSize, top + height);
            } else {
                leftDrawable.setBounds(left, top, left + width, top + leftSize);
            }
            leftDrawable.draw(canvas);
        }

        if (!rightHidden && rightDrawable != null && rightSize > 0) {
            if (getOrientation() == 0)
                rightDrawable.setBounds(left + width - rightSize, top, left + width, top + height);
            else
                rightDrawable.setBounds(left, top + height - rightSize, left + width, top + height);
            rightDrawable.draw(canvas);
        }
    }

    public final void setLeftDrawable(Drawable drawable) {
        // The drawable must not be null; its intrinsic width (horizontal) or height becomes the
        // strip size, and a size of 0 or less keeps it from being drawn.
        int size = orientation == 0 ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
        applyLeftDrawable(drawable, size);
    }

    public void setAdapter(T dataAdapter) {
        // Unhook the old adapter first so its later notifications no longer reach this view's
        // observer.
        if (adapter != null) adapter.clearListener();
        reset();
        recycler.clearScrap();

        this.adapter = dataAdapter;
        if (this.adapter != null) {
            this.adapter.setListener(observer);
            this.itemCount = adapter.getCount();
            // Prepare one scrap list per view type
            ViewScrapPool pool = this.recycler;
            // getMode() is the number of view types; at least one is required.
            int typeCount = adapter.getMode();
            if (typeCount <= 0)
                throw new IllegalArgumentException("Can't have a gridTypeCount < 1");
            // An existing scrap array is kept when it has enough slots, e.g. 3 slots for 2 types;
            // otherwise a fresh list is allocated per type.
            if (pool.scrapViews != null && typeCount <= pool.scrapViews.length) {
                pool.clearScrap();
            } else {
                pool.scrapViews = new ArrayList[typeCount];
                for (int i = 0; i < typeCount; i++) {
                    pool.scrapViews[i] = new ArrayList<>();
                }
            }
            pool.gridTypeCount = typeCount;
        }
        requestLayout();
    }

    @Override
    @Deprecated
    public final void addChildAt(Grid child, int position) {
        throw new UnsupportedOperationException("addGrid(Grid,int) is not supported in AdapterGrid");
    }

    protected final void setLeftHidden(boolean hidden, boolean fromListener) {
        // fromListener forces the state to be sent even when unchanged, which setListener uses to
        // report the current state to a new listener.
        if (this.leftHidden != hidden || fromListener) {
            this.leftHidden = hidden;
            if (leftDrawable != null) {
                if (getOrientation() == 0)
                    updateBounds(left, top, left + leftSize, top + height);
                else
                    updateBounds(left, top, left + width, top + leftSize);
            }

            if (listener != null) {
                // The listener gets edge code 0 (left, horizontal) or 1 (top, vertical) with the
                // new hidden flag; setRightHidden uses 2 and 3.
                if (getOrientation() == 0)
                    listener.onStateChanged(this, 0, this.leftHidden);
                else
                    listener.onStateChanged(this, 1, this.leftHidden);
            }
        }
    }

    @Override
    @Deprecated
    public final void removeChildren(int start, int end) {
        throw new UnsupportedOperationException("removeGrids(int) is not supported in AdapterGrid");
    }

    @Override
    public void onBoundsChanged(int left, int top, int right, int bottom) {
        // Any bounds change requests layout so the children are placed again for the new size.
        requestLayout();
    }

    public final void setRightDrawable(Drawable drawable) {
        int size = orientation == 0 ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
        applyRightDrawable(drawable, size);
    }

    public final void setListener(StateListener listener) {
        this.listener = listener;
        // Replays both current edge states to the new listener.
        setLeftHidden(leftHidden, true);
        setRightHidden(rightHidden, true);
    }

    protected final void setRightHidden(boolean hidden, boolean fromListener) {
        if (this.rightHidden != hidden || fromListener) {
            this.rightHidden = hidden;
            if (rightDrawable != null) {
                if (getOrientation() == 0)
                    updateBounds(left + width - rightSize, top, left + width, top + height);
                else
                    updateBounds(left, top + height - rightSize, left + width, top + height);
            }

            if (listener != null) {
                if (getOrientation() == 0)
                    listener.onStateChanged(this, 2, this.rightHidden);
                else
                    listener.onStateChanged(this, 3, this.rightHidden);
            }
        }
    }

    @Override
    @Deprecated
    public final void addChild(Grid item) {
        throw new UnsupportedOperationException("addGrid(Grid) is not supported in AdapterGrid");
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // Re-read the count on every layout, using 0 without an adapter, before the subclass
        // places items.
        itemCount = adapter == null ? 0 : adapter.getCount();
        notifyItemsChanged();
    }

    public void setItemCount(int itemCount) {
        // Only growth is allowed: an equal or smaller count throws, so 5 to 5 fails and 5 to 6
        // succeeds.
        if (this.itemCount >= itemCount)
            throw new IllegalArgumentException("the new item count is less than before, before: " + this.itemCount + ", new: " + itemCount);
        this.itemCount = itemCount;
    }

    /**
     * Called at the end of {@link #doLayout()}.
     */
    public abstract void notifyItemsChanged();

    @Override
    public void onDetached() {
        super.onDetached();
        // Drop recycled views and stop listening while detached; onAttached registers the observer
        // again.
        recycler.clearScrap();
        if (adapter != null) adapter.clearListener();
    }

    @Override
    @Deprecated
    public final void removeAllChildren() {
        throw new UnsupportedOperationException("removeAllGrids() is not supported in AdapterGrid");
    }

    /**
     * Get Orientation
     *
     * @return Orientation of this view
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Force  this view re-layout
     */
    public final void refresh() {
        // With no children there is nothing to rebuild, so the call does nothing.
        if (childCount > 0) {
            reset();
            requestLayout();
        }
    }

    protected void onDataChanged() {}

    @Override
    public final void onAttached() {
        super.onAttached();

        // Re-register and force a refresh, since the data may have changed while detached.
        if (adapter != null) {
            adapter.setListener(observer);
            needsRefresh = true;
            itemCount = adapter.getCount();
            requestLayout();
        }
    }

    public T getAdapter() {
        return adapter;
    }

    final class DataObserver implements FinishListener {
        @Override
        public void onFinished() {
            // The count comes from getAdapter(), so a subclass that overrides it decides which
            // adapter is counted; onDataChanged runs after the layout request.
            itemCount = getAdapter().getCount();
            needsRefresh = true;
            requestLayout();
            onDataChanged();
        }
    }
}
