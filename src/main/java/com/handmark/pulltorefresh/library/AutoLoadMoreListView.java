/*
 * A pull-to-refresh list view whose inner ListView adds a pinned sticky header, load-more and
 * load-completed footers, drag detection and image-loader throttling. createRefreshableView builds
 * the inner list, and on Gingerbread and later that list also forwards over-scroll deltas to
 * OverscrollHelper. The inner LoadMoreListView registers itself as its own scroll listener, tracks
 * the visible range, adds the loading footer once the end is reached while the LoadMoreHelper
 * reports more data, and then passes each event on to any listener set from outside.
 * onRefreshComplete on the outer view calls updateCompletedFooter, which shows or hides the
 * completed footer when hasMore changes, so setOnLoadMoreHelper must be called before either
 * footer can appear.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valsaro.minebex.imageloader.ImageLoader;

public class AutoLoadMoreListView extends PullToRefreshListView {

    /**
     * Constructor used during Java object creation.
     *
     * @param context Context to create view with
     */
    public AutoLoadMoreListView(Context context) {
        super(context);
    }

    /**
     * Constructor used when inflated from an XML.
     *
     * @param context Context to create view with
     * @param attrs   Attributes from inflation.
     */
    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor with an initial mode.
     *
     * @param context Context to create view with
     * @param mode    Mode that this View is in
     */
    public AutoLoadMoreListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    /**
     * Picks the inner list by API level: overScrollBy exists on views only from Gingerbread (API
     * 9), so only that variant can report over-scroll to the pull-to-refresh header.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        final ListView lv;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new AutoLoadMoreListView.InternalListViewSDK9(context, attrs);
        } else {
            lv = new AutoLoadMoreListView.InternalListView(context, attrs);
        }

        return lv;
    }

    @Override
    public final void onRefreshComplete() {
        // This cast holds because createRefreshableView only ever creates InternalListView or InternalListViewSDK9, and both
        // extend LoadMoreListView.
        // The completion footer is updated before the base class finishes the refresh.
        ((LoadMoreListView) mRefreshableView).updateCompletedFooter();
        super.onRefreshComplete();
    }
    /**
	 * 这是listview的默认版本
	 */
	public class InternalListView extends AutoLoadMoreListView.LoadMoreListView implements com.handmark.pulltorefresh.library.header.EmptyViewHandler {

		private boolean addedFooter = false;
		/**
		 * Adds footer handling, exception guarding and empty-view routing on top of
		 * LoadMoreListView; it is the variant used below API 9 and the base of
		 * InternalListViewSDK9.
		 */
		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		/**
		 * An IndexOutOfBoundsException or NullPointerException thrown while drawing children is
		 * printed and dropped, so the app does not crash, though the rest of that drawing pass is
		 * skipped.
		 */
		@Override
		protected void dispatchDraw(android.graphics.Canvas canvas) {
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
			    e.printStackTrace();
            }
		}

		/**
		 * An IndexOutOfBoundsException during dispatch is printed and the event is reported as not
		 * handled by returning false.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			try {
				return super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// addedFooter makes sure the outer view's footer is added once, however often setAdapter is
			// called. It is added before super.setAdapter, which older ListView versions require.
			if (AutoLoadMoreListView.this.footerLoadingView != null && !addedFooter) {
				addFooterView(AutoLoadMoreListView.this.footerLoadingView, null, false);
				addedFooter = true;
			}
			super.setAdapter(adapter);
		}

		/**
		 * The empty view goes to the outer pull-to-refresh view rather than straight to this
		 * ListView; setEmptyViewInternal below is the path that reaches ListView's own
		 * setEmptyView.
		 */
		@Override
		public void setEmptyView(View emptyView) {
			AutoLoadMoreListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}

    /**
     * 这是listview系统版本,用来边界显示
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalListViewSDK9 extends AutoLoadMoreListView.InternalListView {
        public InternalListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * ListView's own result is kept and returned, and the same deltas are then passed to
         * OverscrollHelper together with the outer view. The six-argument overload there uses a
         * scroll range and fuzzy threshold of 0 and a scale factor of 1.0.
         */
        @Override
        protected final boolean overScrollBy(final int deltaX, final int deltaY, final int scrollX, final int scrollY, final int scrollRangeX,
                final int scrollRangeY, final int maxOverScrollX, final int maxOverScrollY, final boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);

            OverscrollHelper.overScrollBy(AutoLoadMoreListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }
	
	/**
	 * Inner ListView that holds all footer, sticky-header and gesture state; both internal
	 * variants extend it.
	 */
	public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

        /**
         * stickyHeaderRect is the on-screen area of the pinned header. It stays empty until a sticky header is
         * set.
         */
        private Rect stickyHeaderRect = new Rect(0, 0, 0, 0);
        /**
         * Wrapper created by setStickyHeader; while it is null, dispatchDraw skips all
         * sticky-header work.
         */
        private StickyHeaderLayout stickyHeader;
        /**
         * stickyHeaderHeight is the measured height of the sticky header's content. lastTopChild, lastTopChildTop and lastTopChildHeight record the top
         * child, its top and its height from the last draw.
         */
        private int stickyHeaderHeight;
        private View lastTopChild;
        private int lastTopChildTop;
        private int lastTopChildHeight;

        /**
         * imageLoaderDownGrading comes from ptrImageLoaderDownGrading, and pauseImagesOnFling is
         * derived from it in the constructor.
         */
        private boolean imageLoaderDownGrading;
        private boolean pauseImagesOnFling;

        /***足部的状态*/
        protected FootMode footMode = FootMode.AUTO;
        /***足部的view*/
        protected View footView;
        /***完成的view*/
        protected View completedView;
        /***监听的listener*/
        protected AutoLoadMoreListView.LoadMoreHelper loadMoreHelper;
        /***第一个显示的条目*/
        protected int firstVisibleItem;
        /***显示的条目*/
        protected int visibleItemCount;
        /***总共的条目*/
        protected int totalItemCount;

        /**
         * reachedTop and reachedBottom are recomputed in onScrollStateChanged and are both false
         * while the list is moving.
         */
        protected boolean reachedTop;

        protected boolean reachedBottom;

        /**
         * showCompletedFooter comes from the ptrFootCompleteShow attribute; while it is false,
         * updateCompletedFooter does nothing.
         */
        private boolean showCompletedFooter = false;

        /**
         * lastHasMore is the last hasMore value seen by updateCompletedFooter(); it starts true.
         */
        private boolean lastHasMore = true;

        /**
         * Read from ptrSetLoadingOnInit; when set, the constructor attaches the loading footer
         * right away.
         */
        private boolean loadingOnInit = false;

        boolean l = true;

        /**
         * dragState is the drag state: 0 none, 1 horizontal, 2 vertical.
         */
        private int dragState = 0;

        private AutoLoadMoreListView.OnExtraTouchListener extraTouchListener;

        /**
         * Pixel distance, scaled for screen density, that a move must exceed before
         * onInterceptTouchEvent treats it as a horizontal or vertical drag.
         */
        private int pagingTouchSlop;

        /**
         * Reference point for drag detection, reset on each down event and each time a move passes
         * the slop.
         */
        private float lastMotionX;
        private float lastMotionY;

        /**
         * Listener set from outside; it receives every scroll event after this list has handled
         * it.
         */
        private OnScrollListener scrollListener;

        /**
         * addedFooterCount counts only footers added through the overridden three-argument addFooterView. Footers
         * added with super.addFooterView are not counted.
         */
        private int addedFooterCount = 0;

        /**
         * Kept so the image loader can be paused and resumed in onScrollStateChanged.
         */
        private Context context;



        /**
         * All three attributes default to false, and the typed array is recycled once they have
         * been read.
         */
        public LoadMoreListView(Context context, AttributeSet attrs) {
            super(context, attrs, 0);
            this.context = context;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.valsaro.inputx.R.styleable.PullToRefresh);
            showCompletedFooter = typedArray.getBoolean(com.valsaro.inputx.R.styleable.PullToRefresh_ptrFootCompleteShow, false);
            loadingOnInit = typedArray.getBoolean(com.valsaro.inputx.R.styleable.PullToRefresh_ptrSetLoadingOnInit, false);
            imageLoaderDownGrading = typedArray.getBoolean(com.valsaro.inputx.R.styleable.PullToRefresh_ptrImageLoaderDownGrading,false);
            typedArray.recycle();

            // The list listens to its own scrolling. Listeners set from outside are stored in scrollListener
            // and called afterwards.
            super.setOnScrollListener(this);
            pagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
            if(loadingOnInit){
                // ListView's single-argument addFooterView delegates to the three-argument one, so
                // this footer is counted in addedFooterCount.
                addFooterView(getFootView());
            }

            // 低版本或内存不超过128M时，快速滑动时暂停图片加载
            if(imageLoaderDownGrading && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Runtime.getRuntime().maxMemory() <= (1024 * 1024 * 128))){
                pauseImagesOnFling = true;
            }
        }

        /**
         * Every footer added through this override, including the single-argument form, raises
         * addedFooterCount; onScroll compares that count with getFooterViewsCount.
         */
        @Override
        public void addFooterView(View v, Object data, boolean isSelectable){
            super.addFooterView(v, data, isSelectable);
            addedFooterCount++;
        }

        /**
         * The count drops only when ListView really removed the view, so removing a view that is
         * not attached leaves it unchanged.
         */
        @Override
        public boolean removeFooterView(View v) {
            boolean result = super.removeFooterView(v);
            if(result){
                addedFooterCount--;
            }

            return result;
        }

        /**
         * Draws the children normally, then paints the sticky header again, clipped to
         * stickyHeaderRect, on top of the list once the header has scrolled to or past the top
         * edge. The rect's bottom moves by however far the top child moved since the last draw, so
         * the pinned copy slides in and out with the content.
         */
        @Override
        protected void dispatchDraw(final Canvas canvas) {
            // If the header was laid out with top padding, it is reset to its full height stickyHeaderHeight at its
            // current top.
            if (null != stickyHeader && stickyHeader.getTop() > 0 && stickyHeader.getPaddingTop() > 0){
                stickyHeaderRect.top = stickyHeader.getTop();
                stickyHeaderRect.bottom = stickyHeaderRect.top + stickyHeaderHeight;
                stickyHeader.setPadding(0, 0, 0, 0);
                stickyHeader.layout(stickyHeaderRect.left, stickyHeaderRect.top, stickyHeaderRect.right, stickyHeaderRect.bottom);
            }

            // Children are drawn first so that the pinned header painted afterwards sits above
            // them.
            super.dispatchDraw(canvas);

            if (null != stickyHeader) {
                final View top = getChildAt(0);

                // While the header is itself the top child and the rect has never been pushed
                // down, only the top child is recorded.
                if (stickyHeader == top && stickyHeaderRect.bottom == 0) {
                    lastTopChild = top;
                    return;
                }

                if (stickyHeader.getTop() <= 0) {
                    // topOffset is how far the content moved since the last draw, with -1 meaning
                    // not yet known. With the same top child it is the change in its top: a top of
                    // -20 before and -35 now gives -15.
                    int topOffset = -1;
                    if (lastTopChild == top) {
                        topOffset = top.getTop() - lastTopChildTop;
                    } else {
                        final int oftop = lastTopChildTop;
                        int total = 0;
                        // A new top child means the old one has moved, so the following children
                        // are searched for it, giving up after more than 300 pixels of child
                        // height.
                        for (int i = 1, j = getChildCount(); i < j; i++) {
                            if (getChildAt(i) == lastTopChild) {
                                topOffset = getChildAt(i).getTop() - oftop;
                                break;
                            }

                            total += getChildAt(i).getHeight();

                            if (total > 300) {
                                break;
                            }
                        }

                        // A negative value, whether the unknown marker or an upward shift that was
                        // found, is replaced by assuming the old top child scrolled fully off: an
                        // old top of 0 with height 50 and a new top of -10 give -10 - 0 - 50 =
                        // -60.
                        if (topOffset < 0) {
                            topOffset = top.getTop() - lastTopChildTop - lastTopChildHeight;
                        }
                    }

                    // The current top child, its top and its height are saved for the next frame's
                    // comparison.
                    lastTopChildTop = top.getTop();
                    lastTopChildHeight = top.getHeight();
                    lastTopChild = top;

                    // stickyHeaderRect.bottom is kept within 0..stickyHeaderHeight. For example, with stickyHeaderHeight = 100 a bottom of 120
                    // becomes 100 and -5 becomes 0.
                    stickyHeaderRect.bottom += topOffset;

                    if (stickyHeaderRect.bottom >= stickyHeaderHeight) {
                        stickyHeaderRect.bottom = stickyHeaderHeight;
                    } else if (stickyHeaderRect.bottom < 0) {
                        stickyHeaderRect.bottom = 0;
                    }

                    // When the header is the top child, the rect sits directly above the second
                    // child, so the pinned copy moves with the content under it.
                    if (stickyHeader == top) {
                        stickyHeaderRect.top = getChildAt(1).getTop() - stickyHeaderHeight;
                    } else {
                        // When the header is the second child, the bottom is tied to the third
                        // child's top so that the pinned copy is pushed up; the rect is then a
                        // full stickyHeaderHeight tall ending at that bottom.
                        if (stickyHeader == getChildAt(1)) {
                            stickyHeaderRect.bottom = getChildAt(2).getTop();
                        }

                        stickyHeaderRect.top = stickyHeaderRect.bottom - stickyHeaderHeight;
                    }

                    stickyHeaderRect.right = getRight();

                    // The top padding is the rect height minus the full height, which is zero when
                    // the rect is exactly stickyHeaderHeight tall; any positive padding is cleared
                    // by the first block of the next dispatchDraw.
                    stickyHeader.setPadding(0, stickyHeaderRect.height() - stickyHeaderHeight, 0, 0);
                    stickyHeader.layout(stickyHeaderRect.left, stickyHeaderRect.top, stickyHeaderRect.right, stickyHeaderRect.bottom);

                    // Nothing is drawn while the rect has no visible height, and the clip keeps
                    // the copy inside the rect.
                    if (stickyHeaderRect.bottom > 0) {
                        canvas.save();
                        canvas.clipRect(stickyHeaderRect);
                        drawChild(canvas, stickyHeader, 0);
                        canvas.restore();
                    }
                }
            }
        }

        @Override
        public boolean dispatchTouchEvent(final MotionEvent event) {
            // Touches inside the pinned area go to the header first. stickyHeaderRect is non-empty only after
            // setStickyHeader, so stickyHeader is set whenever this branch reaches it.
            if (stickyHeaderRect.contains((int) event.getX(), (int) event.getY())
                    && stickyHeader.dispatchTouchEvent(event)) {
                return true;
            }

            return super.dispatchTouchEvent(event);
        }

        /**
         * Sorts a gesture into a horizontal (1) or vertical (2) drag once a move passes
         * pagingTouchSlop on that axis. Because the Y test runs second, a move past the slop on
         * both axes counts as vertical. Only vertical drags are taken from the children, and on up
         * the result tells whether the last drag was vertical.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int action = MotionEventCompat.getActionMasked(ev);

            float x = ev.getX(), y = ev.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The down event also goes to onTouchEvent so downY and downX record the start point.
                    // Returning false lets children receive the gesture.
                    super.onInterceptTouchEvent(ev);
                    onTouchEvent(ev);
                    dragState = 0;
                    lastMotionX = x;
                    lastMotionY = y;
                    return false;
                default:
                    break;

                case MotionEvent.ACTION_UP:
                    return dragState == 2;

                case MotionEvent.ACTION_CANCEL:
                    dragState = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int xDiff = (int) Math.abs(x - lastMotionX);
                    int yDiff = (int) Math.abs(y - lastMotionY);

                    boolean yMoved = yDiff > pagingTouchSlop;

                    boolean xMoved = xDiff > pagingTouchSlop;

                    if (xMoved) {
                        dragState = 1;
                        lastMotionX = x;
                        lastMotionY = y;
                    }

                    if(yMoved){
                        dragState = 2;
                        lastMotionX = x;
                        lastMotionY = y;
                    }

                    return dragState == 2;
            }

            return super.onInterceptTouchEvent(ev);
        }

        /**
         * A down event records downX and downY; every event is then handled by ListView's own
         * onTouchEvent.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            float dx, dy;
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    dy = event.getY() - downY;
                    dx = event.getX() - downX;

                    if(extraTouchListener != null && !(dy > minDistance && Math.abs(dy) > Math.abs(dx)) && dy < -minDistance){
                        Math.abs(dy);
                        Math.abs(dx);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    downX = event.getX();
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }


        /**
         * Adding a temporary header makes ListView wrap the adapter in a HeaderViewListAdapter, so
         * footers added later, such as the loading footer, can still be attached.
         */
        @Override
        public void setAdapter(ListAdapter adapter) {
            // 没有header和footer时，设置adapter期间临时加一个空的header
            boolean setEmptyHeader = false;
            View emptyView = null;
            if(getFooterViewsCount() + getHeaderViewsCount() == 0 ){
                emptyView = new View(getContext());
                addHeaderView(emptyView);
                setEmptyHeader = true;
            }

            super.setAdapter(adapter);

            if(setEmptyHeader){
                if(null != emptyView){
                    removeHeaderView(emptyView);
                }
            }
        }

        /**
         * Sets the adapter with no temporary header, so no wrapping is forced when the list has no
         * headers or footers.
         */
        public void setSuperAdapter(ListAdapter adapter){
            super.setAdapter(adapter);
        }

        /**
         * Each call wraps the view in a new StickyHeaderLayout and adds it as another list header;
         * the rect stays empty until dispatchDraw first positions it.
         */
        public void setStickyHeader(View view) {
            // The wrapper reports its child's height to stickyHeaderHeight when measured and is added as a list
            // header.
            stickyHeader = new StickyHeaderLayout(view.getContext());
            stickyHeader.addView(view);
            addHeaderView(stickyHeader);
        }

        /**
         * 设置足部的模式
         *
         * @param mode
         */
        public void setMode(FootMode mode) {
            // Only footers built later through getFootView use the new mode; a footer already
            // attached stays as it is.
            this.footMode = mode;
        }

        /**
         * minDistance is the threshold onTouchEvent compares the vertical travel from the down
         * point against.
         */
        public void setMinDistance(int minDistance) {
            this.minDistance = minDistance;
        }

        public void setOnExtraTouchListener(AutoLoadMoreListView.OnExtraTouchListener listener) {
            this.extraTouchListener = listener;
        }

        /**
         * 设置监听对象
         */
        public void setOnLoadMoreHelper(AutoLoadMoreListView.LoadMoreHelper l) {
            this.loadMoreHelper = l;
        }

        /**
         * Stores the listener instead of replacing this list's self-registration, so onScroll and
         * onScrollStateChanged keep running and forward to it.
         */
        @Override
        public void setOnScrollListener(OnScrollListener l) {
            scrollListener = l;
        }

        /**
         * With a LoadMoreHelper set, the cached footer is dropped and a new one is inflated on
         * every call; without one, the cached view is reused. AUTO inflates loading_view, while
         * any other mode inflates manual_loading_view and attaches a click listener.
         */
        final View getFootView(FootMode mode) {
            if (mode == FootMode.AUTO) {
                if (loadMoreHelper != null) {
                    footView = null;
                }
                if (footView == null) {
                    footView = LayoutInflater.from(getContext()).inflate(com.valsaro.inputx.R.layout.loading_view, null);
                }
            } else {
                if (loadMoreHelper != null) {
                    footView = null;
                }
                if (footView == null) {
                    footView = LayoutInflater.from(getContext()).inflate(com.valsaro.inputx.R.layout.manual_loading_view, null);
                }
                footView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }

                });
            }
            return footView;
        }

        /**
         * 获得足部的view
         */
        private View getFootView() {
            return getFootView(footMode);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.visibleItemCount = visibleItemCount;
            this.firstVisibleItem = firstVisibleItem;
            this.totalItemCount = totalItemCount;
        /* 滚动监听 */
            int lastvisibleindex = this.visibleItemCount + this.firstVisibleItem;
            int footerCount = getFooterViewsCount();
            // The counts match only while no footer added through super.addFooterView is attached.
            // firstVisibleItem > 0 skips lists that fit on one screen. For example, with first 10, visible 5 and
            // total 15, the end has been reached.
            if (addedFooterCount == footerCount && lastvisibleindex == this.totalItemCount && this.firstVisibleItem > 0) {
                // The loading footer is added through super.addFooterView, so addedFooterCount
                // does not grow; after that the footer counts differ and this branch no longer
                // runs while the footer is attached.
                if (loadMoreHelper != null && loadMoreHelper.hasMore()) {
                    if (footView == null) {
                        super.addFooterView(getFootView(), null, true);
                    }

                    FootMode mode = FootMode.AUTO;
                }
            }

            // The outside listener gets the original arguments after this list's own end-of-list
            // check.
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        /**
         * Because && binds tighter than ||, the edge flags are computed on every idle state and on
         * a fling only on Froyo. Example: first 10, visible 5 and total 15 at idle give
         * reachedBottom true and reachedTop false.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && scrollState == OnScrollListener.SCROLL_STATE_FLING
                    || scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                reachedTop = firstVisibleItem == 0;
                reachedBottom = visibleItemCount + firstVisibleItem == totalItemCount && firstVisibleItem > 0;
            } else {
                reachedTop = false;
                reachedBottom = false;
            }

            // pauseImagesOnFling is set only when image-loader downgrading is enabled on a low-end device.
            if (pauseImagesOnFling) {
                // 静止时恢复图片加载，快速滑动时暂停
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.resumeRequests(context);
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.pauseRequests(context);
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            // The outside listener is called after the edge flags and the image-loader state have
            // been updated.
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }



        /**
         * 根据是否还有更多数据，显示或移除加载完成的footer
         */
        final void updateCompletedFooter(){
            // Acts only when ptrFootCompleteShow is set, and only when hasMore changes from the
            // value stored in lastHasMore. super.addFooterView and super.removeFooterView leave addedFooterCount unchanged.
            if(showCompletedFooter){
                if(loadMoreHelper != null){
                    // Since lastHasMore starts true, the first change seen is hasMore becoming
                    // false, which adds the non-selectable completed footer; a later return to
                    // true removes it again.
                    if (lastHasMore != loadMoreHelper.hasMore()) {
                        if (loadMoreHelper.hasMore()) {
                            if (completedView != null) {
                                super.removeFooterView(completedView);
                            }
                        } else {
                            // The completed view is inflated once and reused each time it is added
                            // again.
                            if (completedView == null) {
                                completedView = LayoutInflater.from(
                                        getContext()).inflate(com.valsaro.inputx.R.layout.load_completed_view, null);
                            }

                            super.addFooterView(completedView,
                                    null, false);
                        }

                        lastHasMore = loadMoreHelper.hasMore();
                    }
                }
            }
        }

        /**
         * minDistance is set by setMinDistance; downY and downX are the down point.
         */
        int minDistance = 0;
        float downY = 0;
        float downX = 0;


        /**
         * Wrapper for the sticky header: measuring records the height of its content in
         * stickyHeaderHeight, and layout requests are dropped, so its position comes only from the
         * list's layout and the layout calls in dispatchDraw.
         */
        final class StickyHeaderLayout extends LinearLayout {

            public StickyHeaderLayout(Context context) {
                super(context);
            }

            @Override
            protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Child 0 is the view passed to setStickyHeader, and its measured height is the
                // full height the pinned rect is clamped to.
                stickyHeaderHeight = getChildAt(0).getMeasuredHeight();
            }

            @Override
            public final void requestLayout() {

            }
        }
    }

    /**
     * Has no methods; onTouchEvent only checks whether one has been set.
     */
    public interface OnExtraTouchListener{

    }
    /**监听接口*/
    public abstract static class LoadMoreHelper{
        /**是否还有更多数据*/
        public abstract boolean hasMore();
    }
    
    /***足部的两种模式*/
    public enum FootMode{
         /**
          * AUTO inflates loading_view; MANUAL inflates manual_loading_view and makes it clickable.
          */
         AUTO,MANUAL
    }

	/**
	 * The cast holds because the refreshable view is always a LoadMoreListView.
	 */
	public void setOnLoadMoreHelper(LoadMoreHelper l) {
		((LoadMoreListView)mRefreshableView).setOnLoadMoreHelper(l);
	}
}
