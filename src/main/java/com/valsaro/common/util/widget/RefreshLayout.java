package com.valsaro.common.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.common.util.time.DateFormatter;

/**
 * A list that refreshes when it is pulled down at its top: a header shows the pull, a release
 * past the header's height starts the refresh, and the owner ends it with onRefreshComplete or
 * stopRefresh. Scrolled to its last row, it asks for the next page (onLoadMore).
 */
public class RefreshLayout extends ListView implements AbsListView.OnScrollListener {

    /**
     * Told when a refresh starts (onStartToRefresh, then onDropRefresh) and when it ends.
     */
    public interface RefreshListener {
        default void onStartToRefresh() {
        }

        default void onDropRefresh() {
        }

        default void onStopRefresh() {
        }

        default void onLoadMore() {
        }
    }

    private static final int HEADER_HEIGHT_DP = 56;

    private final TextView header;
    private final int headerHeight;
    private RefreshListener listener;
    private float startY = -1;
    private boolean refreshing;
    private String refreshDate = "";

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        showPull(0);
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    public void setOnDropRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshDate(long millis) {
        refreshDate = "上次更新 " + DateFormatter.formatTime(millis);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            showPull(0);
            if (listener != null) {
                listener.onStopRefresh();
            }
        }
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    private void showPull(int pulled) {
        header.setPadding(0, pulled - headerHeight, 0, 0);
        if (refreshing) {
            header.setText("正在刷新…");
        } else {
            header.setText((pulled >= headerHeight ? "松开刷新" : "下拉刷新")
                    + (refreshDate.isEmpty() ? "" : "\n" + refreshDate));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0 && ev.getY() > startY) {
                    showPull((int) ((ev.getY() - startY) / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0) {
                    boolean start = (ev.getY() - startY) / 2 >= headerHeight;
                    startY = -1;
                    if (start) {
                        refreshing = true;
                        showPull(headerHeight);
                        if (listener != null) {
                            listener.onStartToRefresh();
                            listener.onDropRefresh();
                        }
                    } else {
                        showPull(0);
                    }
                }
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
