/*
 * Stand-in for the fork's PullToRefreshListView (see PullToRefreshBase): a ListView that can be
 * pulled when it shows its first row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.header.EmptyViewHandler;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * A view the list shows as its last footer while it loads more; none by default.
     */
    protected View footerLoadingView;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * The list shows emptyView while its adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        if (mRefreshableView instanceof EmptyViewHandler) {
            ((EmptyViewHandler) mRefreshableView).setEmptyViewInternal(emptyView);
        } else {
            mRefreshableView.setEmptyView(emptyView);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = mRefreshableView;
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getTop();
    }
}
