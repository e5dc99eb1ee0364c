/*
 * Stand-in for the fork's header base (see PullToRefreshBase): the view shown above the content
 * while it is pulled; subclasses inflate their views and follow the pull states.
 */
package com.handmark.pulltorefresh.library.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BaseHeader extends FrameLayout {

    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation scrollDirection;

    public BaseHeader(Context context, PullToRefreshBase.Mode mode,
                      PullToRefreshBase.Orientation scrollDirection, AttributeSet attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;
    }

    /**
     * The pull, in pixels, past which a release refreshes: the header's measured size.
     */
    public int getContentSize() {
        if (getChildCount() == 0) {
            return 0;
        }
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return scrollDirection == PullToRefreshBase.Orientation.VERTICAL
                ? getChildAt(0).getMeasuredHeight() : getChildAt(0).getMeasuredWidth();
    }

    public abstract void onPull(float scaleOfLayout);

    public abstract void pullToRefresh();

    public abstract void refreshing();

    public abstract void releaseToRefresh();

    public abstract void reset();

    public abstract void headerScroll(PullToRefreshBase.Orientation orientation, int delta);
}
