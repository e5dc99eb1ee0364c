package com.valsaro.common.util.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for fresh data when it is pulled down at its top (onDropRefresh, until
 * stopRefresh) and for the next page when it is scrolled to its last row (onLoadMore).
 */
public class RefreshLayout extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        void onDropRefresh();

        void onLoadMore();
    }

    private RefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public RefreshLayout(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public void setOnDropRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // A pull of a fifth of the list's height from the top starts a refresh.
                if (downY >= 0 && ev.getY() - downY > getHeight() / 5f && !refreshing && listener != null) {
                    refreshing = true;
                    listener.onDropRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && listener != null && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
