/*
 * Scrolls a vertical list of recycled Grid children by touch and by fling. onTouchEvent moves
 * scrollState from idle to touch on a press, to dragging once the finger passes touchSlop, and on
 * release either starts the flinger or stops and optionally snaps. dragTo and the flinger both
 * feed trackMotionScroll, which asks subclasses to fillGap, scrolls, and scraps children that left
 * the visible area. prepareDraw steps the flinger once per draw until it finishes, and
 * notifyItemsChanged scraps every child and rebuilds from the first item through fillEdge.
 * itemStart, childCount, scrollY and the recycler are shared by all these paths.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;
import android.widget.Scroller;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;
import com.valsaro.inputmethod.input.view.grid.controller.ItemController;

public abstract class AbsListGrid<T extends ItemController> extends AdapterGrid<T> {

	/**
	 * Holds one gesture's samples; it is obtained on the first event and recycled on release or
	 * cancel, so each gesture starts with a new tracker.
	 */
	VelocityTracker velocityTracker;

	int minFlingVelocity;
	protected int maxFlingVelocity;
	int touchSlop;
	protected int maxScrollDistance;

	int touchDownX;
	int touchDownY;

	int lastMotionX;
	int lastMotionY;

	/**
	 * touchSlop carrying the sign of the first drag; dragTo subtracts it so the content starts
	 * moving from the slop boundary instead of jumping by the slop distance.
	 */
	int slopOffset;

	/**
	 * The run methods test these values as the literals 3 for flinging and 2 for dragging, so the
	 * numbers must stay as they are.
	 */
	int scrollState = SCROLL_STATE_IDLE;
	final static int SCROLL_STATE_IDLE = -1;
	final static int SCROLL_STATE_TOUCH = 0;
	final static int SCROLL_STATE_DRAGING = 2;
	final static int SCROLL_STATE_FLINGING = 3;

	BaseFlinger flinger;
	boolean snapPending;
	boolean fillPending;

	public AbsListGrid(Context context) {
		super(context);

		minFlingVelocity = DisplayDimens.getInstance(context).spacingLarge;
		maxFlingVelocity = DisplayDimens.getInstance(context).maxSize;
		touchSlop = DisplayDimens.getInstance(context).spacingMedium;
		// With a fling starting at Integer.MAX_VALUE / 2, the upper bound targetY +
		// maxScrollDistance is 2147483646, one below Integer.MAX_VALUE, so the sum does not
		// overflow.
		maxScrollDistance = Integer.MAX_VALUE / 2;
		orientation = LinearLayout.VERTICAL;
		flinger = new VerticalFlinger();
	}

	/**
	 * Per-child record kept in grid.owner; obtainGrid stores the adapter's getLength value in
	 * position, and every recycling path passes it back to addScrap as the scrap key.
	 */
	public static class GridInfo {
		public int position;
		public int gridType;
	}

	/**
	 * Animates scrolling with a Scroller; run turns the Scroller's movement between frames into
	 * scroll steps, and subclasses choose the axis.
	 */
	abstract class BaseFlinger implements Runnable {
		int state;
		boolean finished;
		final Scroller scroller;

		public BaseFlinger() {
			state = 0;
			finished = true;
			scroller = new Scroller(context);
		}

		public abstract void stop();

		public abstract void fling(int i);

		public abstract void snapToChild();

		public boolean isFinished() {
			return finished;
		}
	}

	/**
	 * Y-axis flinger; it keeps its own finished flag and Scroller, and its isFinished reads that
	 * flag, which fling, startSnap and stop update.
	 */
	final class VerticalFlinger extends BaseFlinger {

		private int targetY;
		private boolean finished;
		private int mode;

		private final Scroller scroller;

		public VerticalFlinger() {
			targetY = 0;
			finished = true;
			mode = 0;
			scroller = new Scroller(context);
		}

		/**
		 * Animates distance pixels in 300 ms. A negative distance starts from Integer.MAX_VALUE so
		 * the coordinate falls from there; run uses only the differences between frames.
		 */
		private void startSnap(int distance) {
			this.targetY = distance >= 0 ? 0 : Integer.MAX_VALUE;
			scroller.startScroll(0, targetY, 0, distance, 300);
			scrollState = SCROLL_STATE_FLINGING;
			invalidate();
			finished = false;
			mode = 1;
		}

		public final void stop() {
			scrollState = SCROLL_STATE_IDLE;
			finished = true;
			scroller.abortAnimation();
			mode = 0;
		}

		/**
		 * A positive velocity drives the Scroller Y up from 0; run turns each increase into a
		 * negative increment, which scrolls toward later items.
		 */
		public final void fling(int distance) {
			scrollState = SCROLL_STATE_FLINGING;
			this.targetY = distance >= 0 ? 0 : Integer.MAX_VALUE / 2;
			scroller.fling(0, targetY, 0, distance, 0, 0, targetY - maxScrollDistance, targetY + maxScrollDistance);
			invalidate();
			finished = false;
			mode = 0;
		}

		/**
		 * Finds the child whose top is nearest the padded content top and animates that offset
		 * away. With offsets -40, 20 and 80 the loop keeps 20, stops at 80 because it is farther,
		 * and snaps by 20; the scan ends at the first offset that grows.
		 */
		public final void snapToChild() {
			stop();

			int childCount = AbsListGrid.this.childCount;
			if (childCount <= 0) {
				return;
			}

			int distance = getChildAt(0).getTop() - margin.top - scrollY - (top + padding.top);

			for (int i = 1; i < childCount; i++) {
				int grid = getChildAt(i).getTop() - margin.top - scrollY - (top + padding.top);
				if (Math.abs(grid) > Math.abs(distance))
					break;
				distance = grid;
			}
			if (distance != 0)
				startSnap(distance);
		}

		public final boolean isFinished() {
			return finished;
		}

		@Override
		public final void run() {
			// A flinging state keeps running, a dragging state runs until the Scroller finishes,
			// and any other state stops the animation.
			switch (scrollState) {
			default:
				stop();
				return;
			case 3: // '\003'
				break;
			case 2: // '\002'
				if (scroller.isFinished()) {
					stop();
					return;
				}
				break;
			}
			// The item data is stale, so the children are rebuilt before they are scrolled.
			if (needsRefresh) {
				AbsListGrid.this.notifyItemsChanged();
				invalidate();
			}

			if (itemCount == 0 || childCount == 0) {
				stop();
				return;
			}
			invalidate();

			Scroller scroller = this.scroller;

			// computeScrollOffset advances the Scroller to the current time; more becomes false
			// once the animation has ended.
			boolean more = scroller.computeScrollOffset();
			final int newY = scroller.getCurrY();

			// The scroller movement since the last frame. With targetY 1000 and newY 970, vel is
			// 30 and the content scrolls by -30. The value is capped below getContentHeight().
			int vel = targetY - newY;
			if (vel > 0) {
				vel = Math.min(getContentHeight() - 1, vel);
			} else {
				vel = Math.max(-((getContentHeight()) - 1), vel);
			}

			boolean atEnd = true;
			int oldTop = scrollY;
			// trackMotionScroll returns false after a normal scroll; if scrollY also moved by the
			// full -vel, no edge cut the step short and the animation may continue.
			if ((!trackMotionScroll(vel, vel) && scrollY - oldTop == -vel))
				atEnd = false;

			if (!atEnd) {
				if (more) {
					// Remembering this frame's position makes the next frame scroll only by the
					// new difference.
					targetY = newY;
					finished = false;
					return;
				}

				// The fling has ended; snap to the nearest child if requested.
				if (snapPending) {
					snapToChild();
					return;
				}
			}
			stop();
		}
	}

	/**
	 * Stopping marks the flinger finished, so prepareDraw has nothing left to step.
	 */
	@Override
	public void onDetached() {
		super.onDetached();
		if (flinger != null) {
			flinger.stop();
		}
	}

	/**
	 * A data change stops any fling or snap that is running.
	 */
	@Override
	protected final void onDataChanged() {
		if (flinger != null) {
			flinger.stop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// A press is refused when there are no children to scroll.
		if (action == MotionEvent.ACTION_DOWN && childCount <= 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);
		this.dispatchTouch(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {

			int y = (int) event.getY();
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			// Clearing drops samples from an earlier gesture, so after the re-add the tracker
			// holds only this press.
			velocityTracker.clear();
			velocityTracker.addMovement(event);

			if (flinger != null) {
				flinger.stop();
			}
			scrollState = SCROLL_STATE_TOUCH;
			touchDownY = y;
			slopOffset = 0;
			// Integer.MIN_VALUE marks that no drag position has been seen yet, so dragTo takes its
			// first step from the whole delta.
			lastMotionY = Integer.MIN_VALUE;
		}
			return true;
		case MotionEvent.ACTION_MOVE: {

			int y = (int) event.getY();

			if (needsRefresh) {
				notifyItemsChanged();
				invalidate();
			}

			switch (scrollState) {
			case SCROLL_STATE_TOUCH: {
				final int deltaY = y - touchDownY;
				final int distance = Math.abs(deltaY);
				// Example: touchDownY 100, touchSlop 16 and y 120 give deltaY 20, so dragging
				// starts with slopOffset 16 and dragTo scrolls by 4, not 20.
				if (distance > touchSlop) {
					scrollState = SCROLL_STATE_DRAGING;
					slopOffset = deltaY <= 0 ? -touchSlop : touchSlop;

					dragTo(y);
					cancelTouch(event);
				}
			}
				return true;
			case SCROLL_STATE_DRAGING: {
				dragTo(y);

				return true;
			}
			default:
				break;
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL: {
			scrollState = SCROLL_STATE_IDLE;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			return true;
		}
		case MotionEvent.ACTION_UP: {
			if (scrollState == SCROLL_STATE_DRAGING) {
				if (childCount > 0) {
					final int firstTop = getChildAt(0).getTop() - scrollY - margin.top;
					final int lastBottom = getChildAt(childCount - 1).getBottom() - scrollY + margin.bottom;
					int topChild = top + padding.top;
					int bottomChild = top + height - padding.bottom;
					// A fling is considered only when the content overflows: items exist before or
					// after the children, or the first or last child reaches past the padded
					// edges.
					if (itemStart != 0 || firstTop < topChild || itemStart + childCount < itemCount || lastBottom > bottomChild) {
						final VelocityTracker velocityTracker = this.velocityTracker;
						// Velocity in pixels per second, capped at maxFlingVelocity; it is negated
						// for fling because the Scroller coordinate runs opposite to the finger.
						velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
						final int initialVelocity = (int) velocityTracker.getYVelocity();
						// Flings only above minFlingVelocity and when the list is not resting
						// exactly against its first edge or its last edge.
						if ((Math.abs(initialVelocity) > minFlingVelocity) && (itemStart != 0 || firstTop != topChild) && (itemStart + childCount < itemCount || lastBottom != bottomChild)) {
							flinger.fling(-initialVelocity);
						} else {
							scrollState = SCROLL_STATE_IDLE;
							if (flinger != null) {
								flinger.stop();
							}
							if (snapPending) {
								flinger.snapToChild();
							}
						}
					} else {
						scrollState = SCROLL_STATE_IDLE;
					}
				} else {
					scrollState = SCROLL_STATE_IDLE;
				}
			} else {
				scrollState = SCROLL_STATE_IDLE;
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			return true;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * delta is the total drag since the press minus slopOffset, and rate is the change since the
	 * last move; trackMotionScroll takes its direction from rate and clamps it. A move that
	 * repeats the last y is skipped.
	 */
	private void dragTo(int y) {
		int delta;

		delta = (y - touchDownY) - slopOffset;

		int rate;
		if (lastMotionY != Integer.MIN_VALUE) {
			rate = y - lastMotionY;
		} else {
			rate = delta;
		}

		switch (scrollState) {
		case SCROLL_STATE_DRAGING:
			if (y != lastMotionY && rate != 0) {
				trackMotionScroll(delta, rate);
			}
			lastMotionY = y;
			break;

		default:
			break;
		}
	}

	/**
	 * Scrolls by increment pixels. Returns true when there are no children, or when the list
	 * already sits at the start or end edge in that direction and increment is non-zero; after a
	 * scroll it returns false.
	 */
	protected boolean trackMotionScroll(int deltaY, int increment) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("AbsListGrid", "trackMotionScroll childCount = " + childCount);
		}
		long startTime = System.currentTimeMillis();
		int count = childCount;
		if (count == 0) {
			return true;
		}
		final int firstCount = count;

		final int firstTop = getChildAt(0).getTop() - scrollY - margin.top;
		final int lastBottom = getChildAt(count - 1).getBottom() - scrollY + margin.bottom;
		// topGap is how far the first child reaches above the padded top and bottomGap how far the
		// last child reaches below the padded bottom; if either is smaller than the step, fillGap
		// must add children before scrolling.
		int topGap = top + padding.top - firstTop;
		int bottomGap = (lastBottom) - (top + height - padding.bottom);
		final int heightLimit = getContentHeight();

		if (deltaY < 0) {
			deltaY = Math.max(-(heightLimit - 1), deltaY);
		} else {
			deltaY = Math.min(heightLimit - 1, deltaY);
		}

		// Steps are capped at one content height less one pixel, so a single call never moves
		// further than the visible area.
		if (increment < 0) {
			increment = Math.max(-(heightLimit - 1), increment);
		} else {
			increment = Math.min(heightLimit - 1, increment);
		}

		int start = itemStart;

		// atStart needs the first item shown, its top at or below the padded top, and a step
		// toward earlier items; atEnd is the mirror for the last item.
		boolean atStart = (start == 0) && firstTop >= (top + padding.top) && increment >= 0;
		boolean atEnd = (start + count >= itemCount) && lastBottom <= (top + height - padding.bottom) && increment <= 0;
		if (atStart || atEnd) {
			if (atStart) {
				this.setLeftHidden(true, false);
			}
			if (atEnd) {
				this.setRightHidden(true, false);
			}
			return (increment != 0);
		}
		// down means a negative increment, which scrolls toward later items with a positive
		// scrollBy.
		boolean down = increment < 0;
		int absIncrement = Math.abs(increment);
		if (topGap < absIncrement || bottomGap < absIncrement) {
			fillGap(down, increment);
			if (DebugLog.isEnabled()) {
				DebugLog.debug("AbsListGrid", "fillGap, direction : " + ((down) ? "down" : "up") + ", start : " + itemStart + ", count : " + (childCount - count));
			}
		}

		count = this.childCount;

		int deltaYAbs;
		if (down) {
			final int bottom = getChildAt(count - 1).getBottom() + margin.bottom;
			int gapToShow = bottom - (top + height - padding.bottom);
			// With items after the children the full step is taken; otherwise it is limited to the
			// overflow left. Example: gapToShow 150, scrollY 100 and increment -80 give min(50,
			// 80) = 50, and because 50 is below 80, setRightHidden is called with true.
			if (itemStart + count < itemCount) {
				deltaYAbs = -increment;
			} else {
				int availableToScroll = gapToShow - scrollY;
				deltaYAbs = Math.min(availableToScroll, -increment);
			}
			scrollBy(0, deltaYAbs);

			if (deltaYAbs > 0) {
				this.setLeftHidden(false, false);
			}

			if (deltaYAbs < absIncrement) {
				this.setRightHidden(true, false);
			}
		} else {
			final int top = getChildAt(0).getTop() - margin.top;
			int gapToShow = top - (this.top + padding.top);
			// Mirror of the down case: at itemStart 0 an upward step stops once the first child
			// returns to the padded top.
			if (itemStart > 0) {
				deltaYAbs = -increment;
			} else {
				int availableToScroll = gapToShow - scrollY;
				deltaYAbs = Math.max(availableToScroll, -increment);
			}
			scrollBy(0, deltaYAbs);
			if (deltaYAbs < 0) {
				this.setRightHidden(false, false);
			}

			if (deltaYAbs > -absIncrement) {
				this.setLeftHidden(true, false);
			}
		}

		// recycle children that have scrolled out of the visible area
		int removeGridStart;
		int removeGridCount;
		// Moving down, front children whose bottom is at or above the visible top go to scrap;
		// limit adds scrollY because child edges are in unscrolled layout coordinates. The loop
		// stops at the first child still visible.
		if (down) {
			removeGridStart = 0;
			removeGridCount = 0;
			final int limit = top + padding.top + scrollY;
			int i = 0;
			while (i < count) {
				Grid grid = getChildAt(i);
				int bottom = grid.getBottom();
				if (bottom > limit) {
					break;
				}
				removeGridCount++;
				recycler.addScrap(grid, grid.owner.position);
				onItemRecycled(grid);
				i++;
			}
		} else {
			removeGridStart = 0;
			removeGridCount = 0;
			final int limit = top + height - padding.bottom + scrollY;
			// Moving up, children are scrapped from the tail while their top is at or past the
			// visible bottom; removeGridStart ends at the lowest removed index, so the detached
			// range is the contiguous tail.
			int i = count - 1;
			while (i >= 0) {
				Grid grid = getChildAt(i);
				if (grid.getTop() < limit) {
					break;
				}
				removeGridCount++;
				recycler.addScrap(grid, grid.owner.position);
				onItemRecycled(grid);
				removeGridStart = i;
				i--;
			}
		}

		if (removeGridCount > 0) {
			detachChildren(removeGridStart, removeGridCount);
			if (DebugLog.isEnabled()) {
				DebugLog.debug("AbsListGrid", "trackMotionScroll removeGrid start: " + (itemStart + removeGridStart) + ", count : " + removeGridCount);
			}
		}

		// Only removal from the front shifts the adapter position held by the first child.
		if (down) {
			itemStart += removeGridCount;
		}

		if (DebugLog.isEnabled()) {
			DebugLog.verbose("AbsListGrid", "trackMotionScroll[ increment: " + increment + ", scroll: " + deltaYAbs + ",first: " + firstCount + ", fill: " + (count - firstCount)
					+ ", remove: " + removeGridCount + " ]");
		}
		if (DebugLog.isEnabled()) {
			DebugLog.debug("AbsListGrid", "trackMotionScroll Time:" + (System.currentTimeMillis() - startTime));
		}
		return false;
	}

	protected abstract void fillGap(boolean down, int increment);

	@Override
	public void setAlpha(int i) {
		super.setAlpha(i);
		if (leftDrawable != null) {
			leftDrawable.setAlpha(i);
		}
		if (rightDrawable != null) {
			rightDrawable.setAlpha(i);
		}
	}

	/** Called for each child that goes to the scrap pool. */
	protected void onItemRecycled(Grid grid) {
	}

	/**
	 * Fetches a Grid for position, offering the adapter a scrap view of the same type; when a
	 * scrap is given, layoutItem must return that scrap or this throws.
	 */
	protected final Grid obtainGrid(int position) {
		int type = adapter.getLength(position);
		Grid use = recycler.obtainScrap(type);
		Grid grid = adapter.layoutItem(position, use, this);
		if (use != null && use != grid) {
			throw new UnsupportedOperationException("the convertGrid must be use.");
		}
		if (grid.owner == null) {
			grid.owner = new GridInfo();
		}
		// owner.position is set to the type value, because the recycling paths pass it to addScrap
		// as the key, so reuse matches by type.
		grid.owner.position = type;
		return grid;
	}

	@Override
	public void notifyItemsChanged() {
		if (adapter == null) {
			reset();
			return;
		}
		// A non-zero itemCount that differs from the adapter's count means the data changed
		// without this refresh being called.
		if (itemCount != 0 && itemCount != adapter.getCount()) {
			throw new IllegalStateException("The content of the adapter has changed but ListGrid "
					+ "did not receive a notification. Make sure the content of your adapter "
					+ "is not modified from a background thread, but only from the UI thread. [in AbsListGrid(" + (getClass()) + ") with Adapter("
					+ (adapter.getClass()) + ")]");
		}
		if (needsRefresh) {
			needsRefresh = false;
		}
		int count = childCount;
		// Every child goes to scrap before reset, so fillEdge can reuse them while it rebuilds
		// from the first item.
		for (int i = 0; i < count; i++) {
			Grid grid = getChildAt(i);
			recycler.addScrap(grid, grid.owner.position);
			onItemRecycled(grid);
		}

		reset();

		fillEdge(true);
		// After a rebuild the list starts at its first item, so the start flag is set hidden; the
		// end flag shows only when the last child passes the padded edge or some items have no
		// child yet.
		setLeftHidden(true, true);

		count = this.childCount;
		if (orientation == LinearLayout.HORIZONTAL) {
			int visibleRight = left + width - padding.right;
			int childRight;

			if (count > 0 && ((childRight = getChildAt(count - 1).getRight()) > visibleRight || count < itemCount)) {
				this.setRightHidden(false, true);
			} else {
				this.setRightHidden(true, true);
			}
		} else {
			final int visibleBottom = top + height - padding.bottom;
			int childBottom;

			if (count <= 0 || (childBottom = getChildAt(count - 1).getBottom()) <= visibleBottom && count >= itemCount) {
				this.setRightHidden(true, true);
			} else {
				this.setRightHidden(false, true);
			}
		}
	}

	@Override
	public final void prepareDraw() {
		final long start = System.currentTimeMillis();
		super.prepareDraw();

		// Steps the flinger once per draw while it runs; run calls invalidate to request the next
		// step.
		if (flinger != null && !flinger.isFinished()) {
			flinger.run();
		}

		if (DebugLog.isEnabled()) {
			DebugLog.debug("AbsListGrid", "computeScroll time:" + (System.currentTimeMillis() - start));
		}
	}

	protected abstract void fillEdge(boolean down);
}
