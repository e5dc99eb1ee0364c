/*
 * Builds the header shown while a list is pulled to refresh: a white frame holding an arrow image
 * and a spinner, inflated from one layout for either scroll direction. The pull-to-refresh base
 * drives it through state callbacks. releaseToRefresh flips the arrow half a turn, and
 * pullToRefresh flips it back only if it is currently flipped. refreshing swaps the arrow for the
 * spinner, and reset restores the arrow with no animation. The two rotate animations are built
 * once in the constructor and reused by these callbacks.
 */
package com.valsaro.inputmethod.webview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.header.BaseHeader;
import com.valsaro.inputx.R;

public class BdPtrLoadingLayout extends BaseHeader {
    /**
     * Both flips last 150 ms at constant speed, so turning and turning back take the same time.
     */
    static final int FLIP_ANIMATION_DURATION = 150;
    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    private final Animation mRotateAnimation;
    private final Animation mResetRotateAnimation;
    protected final ProgressBar mHeaderProgress;
    protected FrameLayout mInnerLayout;
    protected final ImageView mHeaderImage;

    public BdPtrLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, AttributeSet attrs) {
        super(context, mode, scrollDirection, attrs);
        switch(scrollDirection) {
            default:
                LayoutInflater.from(context).inflate(R.layout.bd_ptr_viewheader, this);
                break;
            case VERTICAL:
                LayoutInflater.from(context).inflate(R.layout.bd_ptr_viewheader, this);
        }

        this.mInnerLayout = (FrameLayout)this.findViewById(R.id.fl_inner);
        this.mHeaderProgress = (ProgressBar)this.findViewById(R.id.pull_to_refresh_progress);
        this.mHeaderImage = (ImageView)this.findViewById(R.id.pull_to_refresh_image);
        this.setBackgroundResource(R.color.white);
        this.mHeaderProgress.setIndeterminateDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.global_pull_2_refresh_progress_bar));
        this.mHeaderImage.setVisibility(View.VISIBLE);
        // reset() runs before the animations are created. It only touches the arrow and the
        // spinner, so it must stay after their lookups or it would reach null views.
        this.reset();
        // 从顶部下拉时逆时针旋转，否则顺时针旋转
        float rotateAngle = mode == PullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;
        // RELATIVE_TO_SELF with 0.5F on both axes pivots the arrow around its own centre.
        this.mRotateAnimation = new RotateAnimation(0.0F, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.mResetRotateAnimation = new RotateAnimation(rotateAngle, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

        this.mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        this.mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        // fillAfter keeps the arrow in its rotated pose after the animation ends and leaves the
        // animation attached to the view, which pullToRefresh relies on to tell whether the arrow
        // is flipped.
        this.mRotateAnimation.setFillAfter(true);
        this.mResetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        this.mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        this.mResetRotateAnimation.setFillAfter(true);
        this.mHeaderImage.setVisibility(View.VISIBLE);
    }

    @Override
    public final int getContentSize() {
        // Both branches return the inner frame's height, so the reported size does not depend on
        // scroll direction; before the first layout it is 0.
        switch(this.scrollDirection) {
            default:
                return this.mInnerLayout.getHeight();
            case VERTICAL:
                return this.mInnerLayout.getHeight();
        }
    }

    @Override
    public void headerScroll(PullToRefreshBase.Orientation scrollDirection, int dis) {
    }

    @Override
    public void onPull(float scrollDistance) {
    }

    @Override
    public void pullToRefresh() {
        // getAnimation still returns the forward rotation after it ends because fillAfter keeps it
        // attached. After reset or refreshing has cleared it, or after the reverse has already
        // run, this is false and the arrow is left alone.
        if(this.mRotateAnimation == this.mHeaderImage.getAnimation()) {
            this.mHeaderImage.startAnimation(this.mResetRotateAnimation);
        }

    }

    @Override
    public void refreshing() {
        // Clearing the animation drops the flipped pose, so the arrow comes back upright when
        // reset shows it again.
        this.mHeaderImage.clearAnimation();
        this.mHeaderImage.setVisibility(View.INVISIBLE);
        this.mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void releaseToRefresh() {
        this.mHeaderImage.startAnimation(this.mRotateAnimation);
        this.mHeaderImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void reset() {
        this.mHeaderImage.clearAnimation();
        this.mHeaderImage.setVisibility(View.VISIBLE);
        this.mHeaderProgress.setVisibility(View.GONE);
    }
}
