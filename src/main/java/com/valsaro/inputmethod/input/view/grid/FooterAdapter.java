/*
 * Presents a content MovableController plus footer positions. Positions below contentCount go
 * straight to the content adapter; later positions use a view type one past the content's types
 * and are built, measured and placed through the content adapter's transform, moveItem and
 * resizeItem. getCount reports only the content count. Content change notifications refresh the
 * cached counts and are then passed to this adapter's own listener.
 */
package com.valsaro.inputmethod.input.view.grid;

import com.valsaro.inputmethod.input.view.grid.controller.FinishListener;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;

/**
 * Wraps a content adapter. Positions past its items get an extra view type and are
 * built by the content adapter's {@link MovableController#transform(Grid)}.
 */
public final class FooterAdapter extends MovableController {

    public MovableController adapter;
    private int contentCount;
    private int gridTypeCount;

    /**
     * The observer for content adapter, and only notify outside listener.
     */
    private FinishListener observer = new FinishListener() {
        @Override
        public void onFinished() {
            notifyListener();
        }
    };


    @Override
    public int getMode() {
        // One extra type for footers: content with 2 types gives 3, and getLength returns index 2
        // for every footer position.
        return gridTypeCount + 1;
    }

    @Override
    public int getLength(int position) {
        if (position < contentCount)
            return adapter.getLength(position);
        return gridTypeCount;
    }

    @Override
    public Grid layoutItem(int position, Grid child, ViewContainer parent) {

        if (position < contentCount)
            return adapter.layoutItem(position, child, parent);

        // A footer position builds its view through transform, whether or not a recycled child is
        // passed.
        return adapter.transform(child);
    }

    @Override
    public Grid transform(Grid grid) {
        return adapter.transform(grid);
    }

    @Override
    public void layout(int position, Grid child, int childWidth, int childHeight) {
        if (position < contentCount) {
            adapter.layout(position, child, childWidth, childHeight);
            return;
        }
        moveItem(child, childWidth, childHeight);


    }

    @Override
    public void drawItem(int position, Grid child, int left, int top, int right, int bottom) {
        if (position < contentCount) {
            adapter.drawItem(position, child, left, top, right, bottom);
            return;
        }
        adapter.resizeItem(child, left, top, right, bottom);
    }


    public void setAdapter(MovableController adapter) {
        // Setting the same adapter again refreshes the counts and notifies before the observer is
        // re-registered.
        if (this.adapter == adapter)
            notifyListener();
        // Detach this wrapper's observer from the previous adapter so it stops forwarding its
        // changes.
        if (this.adapter != null) this.adapter.listener = null;
        this.adapter = adapter;

        if (this.adapter != null) {
            contentCount = this.adapter.getCount();
            gridTypeCount = this.adapter.getMode();
            this.adapter.listener = observer;
        } else
            contentCount = gridTypeCount = 0;
    }

    @Override
    public void moveItem(Grid child, int width, int height) {
        adapter.moveItem(child, width, height);
    }

    @Override
    public void resizeItem(Grid child, int left, int top, int right, int bottom) {
        adapter.resizeItem(child, left, top, right, bottom);
    }

    @Override
    public int getCount() {
        return contentCount;
    }

    public void setContentCount(int count) {
        // Only growth is allowed; an equal or smaller count throws.
        if (contentCount >= count)
            throw new IllegalArgumentException("the new item count is less than before, before: " + contentCount + ", new: " + count);

        contentCount = count;
    }

    @Override
    public void notifyListener() {
        // Refresh the cached counts from the content adapter before the outer listener is told, so
        // it reads the new values.
        if (this.adapter != null) {
            contentCount = this.adapter.getCount();
            gridTypeCount = this.adapter.getMode();
        }

        super.notifyListener();
    }

}
