/*
 * Stand-in for the core of the app's fork of Android-PullToRefresh (com.handmark.pulltorefresh),
 * which can't be had: a layout that puts a header above a refreshable view, lets the user pull it
 * out when the view is at its start, and refreshes when it is released past the header's size.
 * The header is the class set in PullConfig (MineBexApp sets its own), else RotateHeader.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.config.PullConfig;
import com.handmark.pulltorefresh.library.header.BaseHeader;
import com.handmark.pulltorefresh.library.header.RotateHeader;

import java.lang.reflect.Constructor;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        public boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    /**
     * A pull moves the header by half the finger's distance.
     */
    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private BaseHeader header;
    private final int touchSlop;
    private float initialMotion;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        Orientation orientation = getPullToRefreshScrollDirection();
        setOrientation(orientation == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mRefreshableView = createRefreshableView(context, attrs);
        header = createHeader(context, attrs, orientation);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private BaseHeader createHeader(Context context, AttributeSet attrs, Orientation orientation) {
        PullConfig config = PullConfig.getInstance();
        if (config != null && config.targetClass != null && BaseHeader.class.isAssignableFrom(config.targetClass)) {
            try {
                Constructor<?> constructor = config.targetClass.getConstructor(Context.class, Mode.class,
                        Orientation.class, AttributeSet.class);
                return (BaseHeader) constructor.newInstance(context, Mode.PULL_FROM_START, orientation, attrs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new RotateHeader(context, Mode.PULL_FROM_START, orientation);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /**
     * Whether the refreshable view shows its start, so a pull may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Called when a refresh starts; the view's own work, if any.
     */
    protected void onRefreshing() {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return mode.permitsPullToRefresh();
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    final void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                header.reset();
                setHeaderScroll(0);
                break;
            case PULL_TO_REFRESH:
                header.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                header.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                header.refreshing();
                setHeaderScroll(-header.getContentSize());
                onRefreshing();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the header pulled out by -value pixels; 0 hides it.
     */
    final void setHeaderScroll(int value) {
        int size = Math.max(0, -value);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (getOrientation() == VERTICAL) {
            lp.height = size;
        } else {
            lp.width = size;
        }
        header.setLayoutParams(lp);
        header.setVisibility(size > 0 ? VISIBLE : GONE);
        header.headerScroll(getPullToRefreshScrollDirection(), size);
        if (header.getContentSize() > 0) {
            header.onPull(size / (float) header.getContentSize());
        }
    }

    private float motionOf(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getY() : event.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mode.showHeaderLoadingLayout() || !mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = motionOf(event);
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && isReadyForPullStart() && motionOf(event) - initialMotion > touchSlop) {
                    beingDragged = true;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!beingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pulled = Math.round(Math.max(0, motionOf(event) - initialMotion) / FRICTION);
                setHeaderScroll(-pulled);
                State next = pulled >= header.getContentSize() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (next != state) {
                    setState(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
            default:
                return true;
        }
    }
}
