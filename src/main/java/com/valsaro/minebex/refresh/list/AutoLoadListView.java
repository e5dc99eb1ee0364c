/*
 * A pull-to-refresh list that loads more at the bottom. Its inner ListView passes each overscroll
 * to OverscrollHelper so the outer container can react to pulls past the list's edge. When the
 * adapter is a BaseListAdapter, the inner view also gives it a bind listener that does nothing.
 */
package com.valsaro.minebex.refresh.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.valsaro.minebex.adapter.BaseListAdapter;
import com.valsaro.minebex.recyclerview.BindListener;

/**
 * 底部加载更多 ListView
 */
public final class AutoLoadListView extends AutoLoadMoreListView {

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The base class hosts whatever view is returned here, so this is where the
        // overscroll-aware list is swapped in.
        return new OverScrollListView(context, attrs);
    }

    final class OverScrollListView extends AutoLoadMoreListView.InternalListView {

        public OverScrollListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                             int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                             boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
            // Runs after the platform call, so the list's own overscroll result is what gets
            // returned, while the helper only observes the deltas.
            OverscrollHelper.overScrollBy(AutoLoadListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return returnValue;
        }

        // 为列表适配器设置一个空的绑定监听
        @Override
        public final void setAdapter(ListAdapter adapter) {
            // Assigning the field replaces any listener already set on that adapter; other adapter
            // types pass through unchanged.
            if (adapter instanceof BaseListAdapter) {
                ((BaseListAdapter) adapter).recycler = new BindListener() {
                    @Override
                    public void onBind(RecyclerView.ViewHolder holder, int position) {

                    }
                };
            }
            super.setAdapter(adapter);
        }
    }
}
