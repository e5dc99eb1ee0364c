package com.valsaro.inputmethod.setting.base.list.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in core of the drag-sort list view library (the app keeps only its float-view helpers):
 * a ListView whose row can be picked up (startDrag, from the controller), follows the finger as a
 * float view and, when released over another row, is reported to the DropListener as
 * drop(from, to). Near the top or bottom (dragScrollStart, a fraction of the height) the list
 * scrolls while dragging.
 */
public class DragSortListView extends ListView {

    public interface FloatViewManager {
        View createFloatView(int position);

        void onDragStart(Point point);

        void onDestroyFloatView(View floatView);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private float dragScrollStart = 0.33f;
    private View floatView;
    private int dragFrom = -1;
    private int touchOffsetY;
    private int floatTop;

    /**
     * Inflated from a layout, the list drags its rows by their view with the id drag_handle.
     */
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            DragSortController controller = new DragSortController(this,
                    getResources().getIdentifier("drag_handle", "id", context.getPackageName()), 0, 1, 0, 0);
            setFloatViewManager(controller);
            setOnTouchListener(controller);
        }
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDragScrollStart(float fraction) {
        dragScrollStart = fraction;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Picks up the row at position (an adapter position without headers) under the point y.
     */
    public boolean startDrag(int position, int x, int y) {
        if (!dragEnabled || floatViewManager == null || floatView != null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        View view = floatViewManager.createFloatView(position);
        if (view == null || row == null) {
            return false;
        }
        floatView = view;
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        dragFrom = position;
        touchOffsetY = y - row.getTop();
        floatTop = row.getTop();
        floatViewManager.onDragStart(new Point(x, y));
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (floatView == null) {
            return super.onTouchEvent(event);
        }
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffsetY;
                int edge = (int) (getHeight() * dragScrollStart / 2);
                if (y < edge) {
                    smoothScrollBy(-floatView.getHeight() / 4, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(floatView.getHeight() / 4, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(dropPosition((int) event.getX(), y));
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(dragFrom);
                break;
            default:
                break;
        }
        return true;
    }

    private int dropPosition(int x, int y) {
        int position = pointToPosition(Math.max(x, 0), y);
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (position == INVALID_POSITION) {
            position = y < 0 ? getHeaderViewsCount() : getHeaderViewsCount() + count - 1;
        }
        position -= getHeaderViewsCount();
        return Math.max(0, Math.min(position, count - 1));
    }

    private void stopDrag(int to) {
        View view = floatView;
        int from = dragFrom;
        floatView = null;
        dragFrom = -1;
        floatViewManager.onDestroyFloatView(view);
        invalidate();
        if (dropListener != null && to != from) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
