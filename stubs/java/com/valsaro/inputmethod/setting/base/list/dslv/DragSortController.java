package com.valsaro.inputmethod.setting.base.list.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in core of the drag-sort list view library: the touch listener that starts a drag when a
 * row is pressed on its drag handle (the view with dragHandleId inside the row), with the float
 * view of DragFloatViewManager. Sorting only; removing rows by dragging is not offered.
 */
public class DragSortController extends DragFloatViewManager implements View.OnTouchListener {

    /** Rows can be dragged to a new place. */
    public boolean sortEnabled = true;
    /** Rows can be removed by dragging (not offered by this stand-in). */
    public boolean removeEnabled = false;

    private final DragSortListView listView;
    private final int dragHandleId;

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode,
                              int clickRemoveId, int flingHandleId) {
        super(listView);
        this.listView = listView;
        this.dragHandleId = dragHandleId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!sortEnabled || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = listView.pointToPosition(x, y);
        if (position == DragSortListView.INVALID_POSITION || position < listView.getHeaderViewsCount()) {
            return false;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            hit.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        hit.offset(row.getLeft(), row.getTop());
        if (!hit.contains(x, y)) {
            return false;
        }
        return listView.startDrag(position - listView.getHeaderViewsCount(), x, y);
    }
}
