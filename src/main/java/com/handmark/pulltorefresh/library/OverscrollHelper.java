package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class OverscrollHelper {
	
	/**
	 * Turns an over-scroll of the refreshable view into a scroll of the header,
	 * scaled by scaleFactor. Nothing happens while the view is refreshing or
	 * when over-scrolling is disabled.
	 * 
	 * @param isTouchEvent
	 *            - Whether the scroll event was from a touch event
	 */
	public static void overScrollBy(final PullToRefreshBase<?> view, final int deltaX, final int scrollX, final int deltaY, final int scrollY,
			final int scrollRange, final int fuzzyThreshold, final float scaleFactor, final boolean isTouchEvent) {
		final int delta;
		final int scrolled;
		final int currentScroll;

		switch (view.getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				delta = deltaX;
				scrolled = scrollX;
				currentScroll = view.getScrollX();
				break;

			default:
				delta = deltaY;
				scrolled = scrollY;
				currentScroll = view.getScrollY();
				break;
		}

		if (view.isPullToRefreshOverScrollEnabled() && !view.isRefreshing()) {
			final PullToRefreshBase.Mode mode = view.getMode();

			// Only over-scroll that is not from touch (for example a fling) and has a non-zero
			// delta moves the header.
			if (mode.permitsPullToRefresh() && !isTouchEvent && delta != 0) {
				final int newScrollValue = (delta + scrolled);

				int scrollDiff;
				// newScrollValue is delta plus scrolled. For example, scrolled 0 and delta -30
				// with threshold 0 gives -30, past the start.
				if (newScrollValue < (0 - fuzzyThreshold)) {
					// Beyond the start of the content
					if (!mode.showHeaderLoadingLayout()) {
						return;
					}

					if (currentScroll == 0) {
						view.setState(PullToRefreshBase.State.OVERSCROLLING);
					}
					scrollDiff = currentScroll + newScrollValue;
				} else if (newScrollValue > (scrollRange + fuzzyThreshold)) {
					// Beyond the end of the content
					if (!mode.showFooterLoadingLayout()) {
						return;
					}

					if (currentScroll == 0) {
						view.setState(PullToRefreshBase.State.OVERSCROLLING);
					}
					// For example, with range 500, a new value of 530 and a current scroll of 0,
					// scrollDiff is 30.
					scrollDiff = currentScroll + newScrollValue - scrollRange;
				} else {
					// Within the content: reset only when close to either edge
					if (Math.abs(newScrollValue) > fuzzyThreshold && Math.abs(newScrollValue - scrollRange) > fuzzyThreshold) {
						return;
					}

					view.setState(PullToRefreshBase.State.RESET);
					return;
				}

				view.setHeaderScroll((int) (scaleFactor * scrollDiff));
			} else if (isTouchEvent && PullToRefreshBase.State.OVERSCROLLING == view.getState()) {
				view.setState(PullToRefreshBase.State.RESET);
			} 
		}
	}

	public static void overScrollBy(final PullToRefreshBase<?> view, final int deltaX, final int scrollX, final int deltaY, final int scrollY,
			final boolean isTouchEvent) {
		overScrollByWithDefaults(view, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
	}
	
	private static void overScrollByWithDefaults(final PullToRefreshBase<?> view, final int deltaX, final int scrollX, final int deltaY, final int scrollY,
			final boolean isTouchEvent) {

		// With range 0, threshold 0 and scale 1, any positive new value counts as past the end,
		// and the header moves one-for-one.
		overScrollBy(view, deltaX, scrollX, deltaY, scrollY, 0, 0, 1.0f, isTouchEvent);
	}
}
