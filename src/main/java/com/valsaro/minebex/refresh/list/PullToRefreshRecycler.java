/*
 * A pull-to-refresh container whose inner view is a TrackingRecyclerView. The base class creates
 * its refreshable view through createRefreshableView, which delegates to
 * createTrackingRecyclerView.
 */
package com.valsaro.minebex.refresh.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.autodata.ResourceIds;

public final class PullToRefreshRecycler extends PullToRefreshRecyclerView {
    public PullToRefreshRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final RecyclerView createTrackingRecyclerView(Context context, AttributeSet attrs) {
        TrackingRecyclerView theListView = new TrackingRecyclerView(context, attrs);
        // Each inner view gets the same fixed id from ResourceIds.
        theListView.setId(ResourceIds.IdResources.recyclerview);
        return theListView;
    }

    @Override
    protected final RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createTrackingRecyclerView(context, attrs);
    }
}
