/*
 * Pull-to-refresh header that shows an arrow while pulling and a progress spinner while
 * refreshing. The constructor inflates a horizontal or vertical layout, sets the inner frame's
 * gravity from the pull mode and builds a pair of matching 150 ms rotations. releaseToRefresh
 * flips the arrow, and pullToRefresh turns it back only after a flip. refreshing swaps the arrow
 * for the spinner, and reset restores the arrow.
 */
package com.handmark.pulltorefresh.library.header;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valsaro.inputx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public final class RotateHeader extends BaseHeader {

    /**
     * Linear, so the arrow turns at constant speed; one instance is shared by every header.
     */
    static final Interpolator INTERPOLATOR = new LinearInterpolator();

    protected final ImageView arrowImage;
    protected final ProgressBar progressBar;
    private final Animation resetAnimation;
    private final Animation flipAnimation;
    private FrameLayout innerLayout;

    public RotateHeader(Context context, Mode mode, Orientation orientation) {
        super(context, mode, orientation, null);
        switch (orientation) {
            case HORIZONTAL:
                LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_horizontal, this);
                break;
            default:
                LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
                break;
        }

        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        progressBar = (ProgressBar) innerLayout.findViewById(R.id.pull_to_refresh_progress);
        arrowImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_image);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        int gravity;
        // PULL_FROM_END anchors the inner frame at top or left; every other mode falls through to
        // bottom or right.
        switch (mode) {
            case PULL_FROM_END:
                gravity = orientation == Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
                break;
            default:
            case PULL_FROM_START:
                gravity = orientation == Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
                break;
        }
        lp.gravity = gravity;
        // Runs only after both views are found, because reset touches them; the header starts with
        // the arrow shown and the spinner gone.
        reset();

        // The angle is -180 for PULL_FROM_START and 180 for any other mode; resetAnimation plays
        // the same angle back to 0.
        final int rotateAngle = mode == Mode.PULL_FROM_START ? -180 : 180;

        flipAnimation = new RotateAnimation(0, rotateAngle, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(INTERPOLATOR);
        flipAnimation.setDuration(150);
        // fillAfter holds the arrow at its end angle instead of snapping back after 150 ms.
        flipAnimation.setFillAfter(true);

        resetAnimation = new RotateAnimation(rotateAngle, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        resetAnimation.setInterpolator(INTERPOLATOR);
        resetAnimation.setDuration(150);
        resetAnimation.setFillAfter(true);
    }

    @Override
    public final void onPull(float scaleOfLayout) {
    }

    @Override
    public final void pullToRefresh() {
        // getAnimation is the flip only after releaseToRefresh and before any clear, so the
        // turn-back never plays on an arrow that was not flipped.
        if (flipAnimation == arrowImage.getAnimation()) {
            arrowImage.startAnimation(resetAnimation);
        }
    }

    @Override
    public final void refreshing() {
        // Drops any held rotation, so the arrow comes back upright when reset shows it again.
        arrowImage.clearAnimation();
        arrowImage.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public final void releaseToRefresh() {
        arrowImage.startAnimation(flipAnimation);
    }

    @Override
    public final void reset() {
        arrowImage.clearAnimation();
        progressBar.setVisibility(GONE);
        arrowImage.setVisibility(VISIBLE);
    }

    @Override
    public final void headerScroll(Orientation orientation, int delta) {
    }
}
