/*
 * Adds a loading footer to a paged list as the user nears its end. When the adapter is attached to
 * a RecyclerView that has a layout manager, and the load-more helper is already set, it registers
 * a scroll listener. On each real scroll the listener compares the item count with the last
 * visible position. If no load is running, loading is not finished and the helper reports more, it
 * shows the loading footer and marks a load as in progress. The public footer setter does nothing,
 * so the only footer is the loading view.
 */
package com.valsaro.minebex.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.minebex.FooterHelper;
import com.valsaro.inputx.R;
import com.valsaro.minebex.recyclerview.BaseRecyclerAdapter;
import com.valsaro.minebex.recyclerview.position.LayoutPositions;

/**
 * 支持自动加载更多的适配器
 *
 * @param <T> 列表数据类型
 */
public abstract class LoadMoreAdapter<T> extends BaseRecyclerAdapter<T> {

    AutoLoadMoreListView.LoadMoreHelper loadMoreListener;
    /**
     * Set when the footer is shown; while it is true, the scroll check does nothing.
     */
    boolean isLoadingMore;
    boolean loadFinished;
    // 在还满足还有多少条观察到最后一条时触发 load more
    int loadThreshold = 1;
    // 默认的加载中提示View
    View loadingView;
    /**
     * Used as the parent when the loading view is inflated, so that it gets matching layout
     * params; it is set only when the scroll listener is registered.
     */
    RecyclerView attachedRecyclerView;
    private FooterHelper helper;

    public LoadMoreAdapter(Context context) {
        super(context);
        helper = new FooterHelper(context);
    }

    // 将加载中提示View设为底部View
    private void showLoadingView() {
        // The view is inflated once and then reused.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, attachedRecyclerView, false);
        }
        // If there is no footer yet, the row is reported as inserted; otherwise position
        // getItemCount() - 1 is reported as changed so that it binds again.
        if (footerView == null) {
            super.setFooterView(loadingView);
            notifyItemInserted(getItemCount());
            return;
        }
        super.setFooterView(loadingView);
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public final int getDataCount() {
        // Null data counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row uses view type 0.
        return 0;
    }

    /**
     * Left empty on purpose: showLoadingView calls super.setFooterView directly, so callers cannot
     * put in their own footer.
     */
    @Override
    @Deprecated
    public final void setFooterView(View v) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A helper set after attachment gets no scroll listener.
        if (loadMoreListener != null && recyclerView.getLayoutManager() != null) {
            attachedRecyclerView = recyclerView;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // 添加监听器
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Calls with both deltas at zero, such as those sent after a layout pass, are
                    // ignored.
                    if (dx == 0 && dy == 0) {
                        return;
                    }
                    super.onScrolled(recyclerView, dx, dy);
                    if (loadMoreListener != null) {
                        int itemCount = layoutManager.getItemCount();
                        // With loadThreshold 1 and itemCount 20, the check passes when
                        // lastPosition is 19 (20 <= 20) but not when it is 18 (20 <= 19).
                        int lastPosition = LayoutPositions.lastVisiblePosition(layoutManager);
                        // 判断是否需要加载下一页
                        if (!isLoadingMore && !loadFinished && itemCount <= lastPosition + loadThreshold && loadMoreListener.hasMore()) {
                            // The footer is shown only if none is present yet.
                            if (footerView == null) {
                                showLoadingView();
                            }
                            isLoadingMore = true;
                        }
                    }
                }
            });
        }
    }
}
