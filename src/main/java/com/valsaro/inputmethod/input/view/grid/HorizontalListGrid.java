/*
 * Horizontal counterpart of the vertical list grid: the same press, slop, drag, fling and snap
 * flow, driven by X coordinates, scrollX and the left and right edges. The constructor switches
 * orientation to horizontal and replaces the flinger, so the inherited onDetached, onDataChanged,
 * prepareDraw and notifyItemsChanged work on this axis. onTouchEvent and dragTo feed
 * trackMotionScroll, which asks the subclass to fillGap, scrolls with scrollBy on X, and scraps
 * children that left the visible span.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;
import android.widget.Scroller;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.grid.controller.ItemController;

public abstract class HorizontalListGrid<T extends ItemController> extends AbsListGrid<T> {

	public HorizontalListGrid(Context context) {
		super(context);
		orientation = LinearLayout.HORIZONTAL;
		flinger = new HorizontalFlinger();
	}

	/**
	 * Uses the scroller, finished and state fields of BaseFlinger, so the inherited isFinished
	 * reports this flinger's progress to prepareDraw.
	 */
	final class HorizontalFlinger extends AbsListGrid<T>.BaseFlinger {

		private int targetX;

		/**
		 * Animates distance pixels along X in 300 ms; a negative distance starts from
		 * Integer.MAX_VALUE so the coordinate falls from there. state 1 marks a snap, and fling
		 * and stop set it back to 0.
		 */
		private void startSnap(int distance) {
			this.targetX = distance >= 0 ? 0 : Integer.MAX_VALUE;
			scroller.startScroll(targetX, 0, distance, 0, 300);
			scrollState = SCROLL_STATE_FLINGING;
			HorizontalListGrid.this.invalidate();
			finished = false;
			state = 1;
		}

		public final void stop() {
			scrollState = SCROLL_STATE_IDLE;
			finished = true;
			scroller.abortAnimation();
			state = 0;
		}

		/**
		 * A positive velocity moves the Scroller X up from 0; run turns each increase into a
		 * negative increment, which scrolls toward later items.
		 */
		public final void fling(int distance) {
			scrollState = SCROLL_STATE_FLINGING;
			this.targetX = distance >= 0 ? 0 : Integer.MAX_VALUE / 2;
			scroller.fling(targetX, 0, distance, 0, targetX - maxScrollDistance, targetX + maxScrollDistance, 0, 0);
			HorizontalListGrid.this.invalidate();
			finished = false;
			state = 0;
		}

		/**
		 * Picks the child whose left edge is nearest the padded left, scanning until an offset
		 * grows; offsets -30, 10 and 50 give a snap of 10.
		 */
		public final void snapToChild() {
			stop();

			int childCount = HorizontalListGrid.this.childCount;
			if (childCount <= 0) {
				return;
			}

			int distance = getChildAt(0).getLeft() - margin.left - scrollX - (left + padding.left);

			for (int i = 1; i < childCount; i++) {
				int grid = getChildAt(i).getLeft() - margin.left - scrollX - (left + padding.left);
				if (Math.abs(grid) > Math.abs(distance))
					break;
				distance = grid;
			}
			if (distance != 0)
				startSnap(distance);
		}

		public final void run() {
			// A flinging state keeps running, a dragging state runs until the Scroller finishes,
			// and any other state stops.
			switch (scrollState) {
			default:
				stop();
				return;
			case 3: // '\003'
				break;
			case 2: // '\002'
				if (scroller.isFinished()) 
				{
					stop();
					return;
				}
				break;
			}
			if (needsRefresh) {
				HorizontalListGrid.this.notifyItemsChanged();
				invalidate();
			}

			if (itemCount == 0 || childCount == 0) {
				stop();
				return;
			}
			invalidate();

			Scroller scroller = this.scroller;

			boolean more = scroller.computeScrollOffset();
			final int newX = scroller.getCurrX();

			// Frame movement: with targetX 500 and newX 470 the step is 30 and the content scrolls
			// by -30, capped below getContentWidth().
			int vel = targetX - newX;
			if (vel > 0) {
				vel = Math.min(getContentWidth() - 1, vel);
			} else {
				vel = Math.max(-((getContentWidth()) - 1), vel);
			}

			boolean atEnd = true;
			int oldLeft = scrollX;
			// A false return plus a full move of -vel in scrollX means no edge stopped the step,
			// so the animation can go on.
			if ((!trackMotionScroll(vel, vel) && scrollX - oldLeft == -vel))
				atEnd = false;

			if (!atEnd) {
				if (more) {
					// finished stays false from fling or startSnap, so prepareDraw calls run again
					// on the next draw.
					targetX = newX;
					invalidate();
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

			int x = (int) event.getX();
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			// Clearing drops samples from an earlier gesture, leaving only this press after the
			// re-add.
			velocityTracker.clear();
			velocityTracker.addMovement(event);

			if (flinger != null) {
				flinger.stop();
			}
			scrollState = SCROLL_STATE_TOUCH;
			touchDownX = x;
			slopOffset = 0;
			lastMotionX = Integer.MIN_VALUE;
		}
			return true;
		case MotionEvent.ACTION_MOVE: {

			int x = (int) event.getX();

			if (needsRefresh) {
				notifyItemsChanged();
				invalidate();
			}

			switch (scrollState) {
			case SCROLL_STATE_TOUCH: {
				final int deltaX = x - touchDownX;
				final int distance = Math.abs(deltaX);
				if (distance > touchSlop) {
					scrollState = SCROLL_STATE_DRAGING;
					// Example: touchDownX 50, touchSlop 16 and x 30 give deltaX -20 and slopOffset
					// -16, so dragTo scrolls by -4.
					slopOffset = deltaX > 0 ? touchSlop : -touchSlop;

					dragTo(x);
					cancelTouch(event);
				}
			}
				return true;
			case SCROLL_STATE_DRAGING: {
				dragTo(x);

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
					final int firstLeft = getChildAt(0).getLeft() - scrollX - margin.left;
					final int lastRight = getChildAt(childCount - 1).getRight() - scrollX + margin.right;
					int leftChild = left + padding.left;
					int rightChild = left + width - padding.right;
					// A fling is considered only when the content overflows horizontally; the
					// release velocity is per second, capped by maxFlingVelocity and negated for
					// the Scroller.
					if (itemStart != 0 || firstLeft < leftChild || itemStart + childCount < itemCount || lastRight > rightChild) {
						final VelocityTracker velocityTracker = this.velocityTracker;
						velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
						final int initialVelocity = (int) velocityTracker.getXVelocity();
						// A fling is also skipped when the list rests exactly against its first
						// edge or its last edge.
						if ((Math.abs(initialVelocity) > minFlingVelocity) && (itemStart != 0 || firstLeft != leftChild) && (itemStart + childCount < itemCount || lastRight != rightChild)) {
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
	 * delta is the total travel minus slopOffset and rate the change since the last move; the
	 * first move after the slop uses delta for both.
	 */
	private void dragTo(int x) {
		int delta;

		delta = (x - touchDownX) - slopOffset;

		int rate;
		if (lastMotionX != Integer.MIN_VALUE) {
			rate = x - lastMotionX;
		} else {
			rate = delta;
		}

		switch (scrollState) {
		case SCROLL_STATE_DRAGING:
			if (x != lastMotionX && rate != 0) {
				trackMotionScroll(delta, rate);
			}
			lastMotionX = x;
			break;

		default:
			break;
		}
	}

	@Override
	protected boolean trackMotionScroll(int deltaX, int increment) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("AbsHorizontalListGrid", "trackMotionScroll childCount = " + childCount);
		}

		int count = childCount;
		if (count == 0) {
			return true;
		}

		final int firstLeft = getChildAt(0).getLeft() - scrollX - margin.left;
		final int lastRight = getChildAt(count - 1).getRight() - scrollX + margin.right;
		int leftGap = left + padding.left - firstLeft;
		int rightGap = (lastRight) - (left + width - padding.right);
		final int widthLimit = getContentWidth();

		if (deltaX < 0) {
			deltaX = Math.max(-(widthLimit - 1), deltaX);
		} else {
			deltaX = Math.min(widthLimit - 1, deltaX);
		}

		if (increment < 0) {
			increment = Math.max(-(widthLimit - 1), increment);
		} else {
			increment = Math.min(widthLimit - 1, increment);
		}

		int start = itemStart;

		// atStart needs the first item shown, its left at or right of the padded left, and a step
		// toward earlier items; atEnd mirrors this for the last item.
		boolean atStart = (start == 0) && firstLeft >= (left + padding.left) && increment >= 0;
		boolean atEnd = (start + count >= itemCount) && lastRight <= (left + width - padding.right) && increment <= 0;
		if (atStart || atEnd) {
			if (atStart) {
				this.setLeftHidden(true, false);
			}
			if (atEnd) {
				this.setRightHidden(true, false);
			}
			return (increment != 0);
		}

		// right is true for a negative increment, which scrolls toward later items with a positive
		// scrollBy; the log still prints down and up.
		boolean right = increment < 0;

		int absIncrement = Math.abs(increment);
		if (leftGap < absIncrement || rightGap < absIncrement) {
			fillGap(right, increment);
			if (DebugLog.isEnabled()) {
				DebugLog.debug("AbsHorizontalListGrid", "fillGap, direction : " + ((right) ? "down" : "up") + ", start : " + itemStart + ", count : " + (childCount - count));
			}
		}

		count = childCount;
		int rateXAbs;

		if (right) {
			// bottom holds the last child's right edge plus margin. With no items after the
			// children the step is capped at the overflow left: gapToShow 120, scrollX 90 and
			// increment -50 give min(30, 50) = 30, and setRightHidden is called with true.
			final int bottom = getChildAt(count - 1).getRight() + margin.right;
			int gapToShow = bottom - (left + width - padding.right);
			if (itemStart + count < itemCount) {
				rateXAbs = -increment;
			} else {
				int availableToScroll = gapToShow - scrollX;
				rateXAbs = Math.min(availableToScroll, -increment);
			}
			scrollBy(rateXAbs, 0);

			if (rateXAbs > 0) {
				this.setLeftHidden(false, false);
			}

			if (rateXAbs < absIncrement) {
				this.setRightHidden(true, false);
			}
		} else {
			final int top = getChildAt(0).getLeft() - margin.left;
			int gapToShow = top - (left + padding.left);
			// Mirror: at itemStart 0 the step stops once the first child returns to the padded
			// left.
			if (itemStart > 0) {
				rateXAbs = -increment;
			} else {
				int availableToScroll = gapToShow - scrollX;
				rateXAbs = Math.max(availableToScroll, -increment);
			}
			scrollBy(rateXAbs, 0);

			if (rateXAbs < 0) {
				this.setRightHidden(false, false);
			}

			if (rateXAbs > -absIncrement) {
				this.setLeftHidden(true, false);
			}
		}
		// recycle children that have scrolled out of the visible area
		int removeGridStart;
		int removeGridCount;
		// Front children whose right edge lies strictly left of the visible left go to scrap; one
		// ending exactly at the limit is kept, unlike the vertical version. Children scrapped here
		// do not pass through onItemRecycled.
		if (right) {
			removeGridStart = 0;
			removeGridCount = 0;
			final int limit = left + padding.left + scrollX;
			int i = 0;
			while (i < count) {
				Grid grid = getChildAt(i);
				int childRight = grid.getRight();
				if (childRight >= limit) {
					break;
				}
				removeGridCount++;
				recycler.addScrap(grid, grid.owner.position);
				i++;
			}
		} else {
			// From the tail, children whose left edge lies strictly past the visible right are
			// scrapped; removeGridStart ends at the lowest removed index, so the detached range is
			// contiguous.
			removeGridStart = 0;
			removeGridCount = 0;
			final int limit = left + width - padding.right + scrollX;
			int i = count - 1;
			while (i >= 0) {
				Grid grid = getChildAt(i);
				if (grid.getLeft() <= limit) {
					break;
				}
				removeGridCount++;
				recycler.addScrap(grid, grid.owner.position);
				removeGridStart = i;
				i--;
			}
		}

		if (removeGridCount > 0) {
			detachChildren(removeGridStart, removeGridCount);
			if (DebugLog.isEnabled()) {
				DebugLog.debug("AbsHorizontalListGrid", "trackMotionScroll removeGrid start: " + (itemStart + removeGridStart) + ", count : " + removeGridCount);
			}
		}

		// Only removal from the front shifts itemStart.
		if (right) {
			itemStart += removeGridCount;
		}
		return false;
	}
}
