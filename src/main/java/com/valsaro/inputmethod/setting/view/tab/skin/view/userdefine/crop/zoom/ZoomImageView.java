/*
 * Displays a bitmap for cropping through two matrices: a base matrix that fits the image to the
 * view width and the output height, and a supplementary matrix holding the user's zoom and pan,
 * combined base-first by getImageViewMatrix. Bitmaps enter through setBitmap, which waits until
 * the view has a width and is then replayed from onLayout; setImageBitmap is blocked. Zooming goes
 * through zoomAt, either directly or frame by frame from ZoomAnimator on the view's handler. Each
 * zoom ends with centerImage pulling the image edges back to the view.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;

public abstract class ZoomImageView extends ImageView {

    private static boolean dirty;
    /**
     * Upper bound on the supplementary scale, set in setBitmap; zoomAt ignores targets above it
     * rather than clamping them.
     */
    float maxScale;
    /**
     * Bitmap that zoomAt switches back to; setBitmap recycles the previous one when a different
     * non-perfect-fit bitmap replaces it.
     */
    protected Bitmap sourceBitmap;
    /**
     * setBitmap rejects this bitmap with an exception.
     */
    protected Bitmap perfectFitBitmap;
    protected Bitmap displayBitmap;
    protected boolean isPerfectFit;
    /**
     * Fit transform computed by fitToView and rebuilt on each setBitmap and each layout.
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * User pan and zoom, applied after baseMatrix; getScale reads its scale, so 1 means the fitted
     * size.
     */
    protected Matrix suppMatrix = new Matrix();
    protected boolean scaled;
    protected Paint paint = new Paint();
    /**
     * Created on the constructing thread; ZoomAnimator reposts itself here for each frame.
     */
    protected Handler handler;
    /**
     * Last laid-out size, used by setBitmap for maxScale; -1 until onLayout runs.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    private final boolean interactive = false;
    private Matrix drawMatrix = new Matrix();
    private float[] matrixValues = new float[9];
    private float baseScale;
    /**
     * Height in pixels the fitted image must cover; while it is 0, only the view width decides the
     * fit.
     */
    private int outputY;
    /**
     * Holds only the latest setBitmap call made before layout; onLayout posts it once and clears
     * it.
     */
    private Runnable pendingRunnable = null;

    public ZoomImageView(Context context) {
        super(context);
        handler = new Handler();
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        init();
    }

    private float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Scales the bitmap to cover the view width and the output height, then centers it in the view.
     */
    private void fitToView(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float outputHeight = outputY;
        matrix.reset();

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // The larger ratio satisfies both constraints: a 1080x1920 view, output height 600 and a
        // 2000x1000 image give max(0.54, 0.6) = 0.6, so the image becomes 1200x600 and is
        // translated by (-60, 660).
        float scale = Math.max(viewWidth / imageWidth, outputHeight / imageHeight);

        matrix.setScale(scale, scale);
        baseScale = scale;

        // Center the image.
        matrix.postTranslate(
                (viewWidth - scale * bitmap.getWidth()) / 2,
                (viewHeight - scale * bitmap.getHeight()) / 2
        );
    }

    private void setDisplayBitmap(Bitmap bitmap, boolean isPerfectFit) {
        displayBitmap = bitmap;
        this.isPerfectFit = isPerfectFit;

        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(false);
        }
        // Calls the superclass directly because this class's setImageBitmap throws.
        super.setImageBitmap(bitmap);
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);

        paint.setDither(false);
        paint.setFilterBitmap(true);
    }

    /**
     * Free memory.
     */
    public final void recycle() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (displayBitmap != null) {
            displayBitmap.recycle();
            displayBitmap = null;
        }
        // Detaches the bitmap from the ImageView after recycling.
        setDisplayBitmap(null, true);
    }

    /**
     * Moves the image from the current position.
     */
    protected void translate(float x, float y) {
        // Changes only the supplementary matrix; callers must call setImageMatrix for it to show,
        // as translateBy does.
        suppMatrix.postTranslate(x, y);
    }

    /**
     * Zooms the image at the given point to the given scale. If the scale
     * exceeds the maximum scale, nothing happens.
     * 
     * @param scale the target scale
     * @param pointX the x-coord in the view to be scaled at
     * @param pointY the y-coord in the view to be scaled at
     */
    protected void zoomAt(float scale, float pointX, float pointY) {
        if (scale > maxScale) {
            return;
        }
        scaled = true;

        // When a different bitmap, such as a perfect-fit one, is on display, swaps the source back
        // in without resetting the user's zoom.
        if (sourceBitmap != null && sourceBitmap != displayBitmap) {
            setBitmap(sourceBitmap, false, isPerfectFit); // this uses the new bitmap
        }
        float currentScale = this.getScale();
        // Converts the absolute target into a factor relative to the current zoom: at scale 2, a
        // target of 3 gives postScale 1.5 about the point.
        scale /= currentScale;
        suppMatrix.postScale(scale, scale, pointX, pointY);
        setImageMatrix(getImageViewMatrix());
        centerImage(false);
    }

    public final void setBitmap(final Bitmap bitmap, final boolean reset, final boolean isPerfectFit) {
        if (bitmap != null && bitmap == perfectFitBitmap) {
            throw new IllegalArgumentException("mBitmap must not be mPerfectFitBitmap");
        }

        // Before layout the fit cannot be computed, so the call is stored and replayed from
        // onLayout; a later call overwrites an earlier pending one.
        if (getWidth() <= 0) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    setBitmap(bitmap, reset, isPerfectFit);
                }
            };
            return;
        }

        // Perfect-fit bitmaps never replace sourceBitmap, so zoomAt can later return to the
        // source.
        if (!isPerfectFit && sourceBitmap != bitmap) {
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            sourceBitmap = bitmap;
        }
        this.isPerfectFit = isPerfectFit;

        if (bitmap != null) {
            setScaleType(ScaleType.MATRIX);
            fitToView(bitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }

        setDisplayBitmap(bitmap, isPerfectFit);

        // With reset false, the existing zoom and pan are kept on top of the new base fit.
        if (reset) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // Allows four times the larger bitmap-to-view ratio: a 2000x1000 bitmap in a 1080x1920
        // view gives 4 × 1.85 ≈ 7.4; with no bitmap the limit is 1.
        maxScale = displayBitmap == null ? 1f : 4 * Math.max((float)displayBitmap.getWidth() / viewWidth, (float)displayBitmap.getHeight() / viewHeight);
    }

    /**
     * Centers the image in the view where it is smaller than the view,
     * otherwise moves its edges back to the view's edges.
     */
    public final void centerImage(boolean animate) {
        if (displayBitmap == null) {
            return;
        }

        Matrix m = getImageViewMatrix();
        float[] topLeft = new float[] { 0f, 0f };
        float [] bottomRight = new float[] { displayBitmap.getWidth(), displayBitmap.getHeight() };

        // Maps the bitmap's corners through both matrices to get its on-screen edges.
        m.mapPoints(topLeft);
        m.mapPoints(bottomRight);

        float vDelta = 0f;
        float hDelta = 0f;
        float viewHeight = getHeight();
        if (viewHeight <= 0) {
            viewHeight = ScreenUtils.getDisplayWidth(getContext());
        }

        // An image shorter than the view is centered; otherwise a gap at the top or bottom is
        // closed. For example, a 1920 view with the image spanning 660 to 1260 gives (1920 - 600)
        // / 2 - 660 = 0, and a 2400-tall image with its top at 100 gives -100.
        float w = bottomRight[1] - topLeft[1];
        if (w < viewHeight) {
            vDelta = (viewHeight - w) / 2 - topLeft[1];
        } else if (topLeft[1] > 0) {
            vDelta = -topLeft[1];
        } else if (bottomRight[1] < viewHeight) {
            vDelta = getHeight() - bottomRight[1];
        }

        float viewWidth = getWidth();
        if (viewWidth <= 0) {
            viewWidth = ScreenUtils.getDisplayHeight(getContext());
        }

        w = bottomRight[0] - topLeft[0];
        if (w < viewWidth) {
            hDelta = (viewWidth - w) / 2 - topLeft[0];
        } else if (topLeft[0] > 0) {
            hDelta = -topLeft[0];
        } else if (bottomRight[0] < viewWidth) {
            hDelta = viewWidth - bottomRight[0];
        }
        this.translate(hDelta, vDelta);
        if (animate) {
            // The matrix already holds the new position, so the animation starts offset by minus
            // the delta and slides back to zero.
            TranslateAnimation anim = new TranslateAnimation(-hDelta, 0, -vDelta, 0);
            anim.setStartTime(SystemClock.elapsedRealtime());
            anim.setDuration(250);
            this.setAnimation(anim);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Moves the image and redraws the view.
     */
    protected final void translateBy(float x, float y) {
        this.translate(x, y);
        setImageMatrix(getImageViewMatrix());
    }

    public final void animateZoom(float scale, float pointX, float pointY) {
        float delta = (scale - getScale()) / 300f; // scale change per millisecond over a 300 ms animation
        float initialScale = getScale();
        // ZoomAnimator's 300 ms duration matches this divisor, so it ends exactly at the target;
        // for example, zooming from 1 to 2 runs at 1/300 per millisecond.
        handler.post(new ZoomAnimator(this, System.currentTimeMillis(), initialScale, delta, pointX, pointY));
    }

    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    public Matrix getImageViewMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    public float getScale() {
        // Reads only the supplementary matrix, so the base fit is excluded and an unzoomed image
        // reads 1.
        return getMatrixValue(suppMatrix, Matrix.MSCALE_X);
    }

    protected float getTranslateX() {
        return getMatrixValue(suppMatrix, Matrix.MTRANS_X);
    }

    protected float getTranslateY() {
        return getMatrixValue(suppMatrix, Matrix.MTRANS_Y);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first undoes any zoom-in about the view center and consumes the key; at scale 1
            // or less the key falls through.
            if (getScale() > 1f) {
                this.zoomAt(1f, getWidth() / 2f, getHeight() / 2f);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = right - left;
        viewHeight = bottom - top;

        if (pendingRunnable != null) {
            final Runnable runnable = pendingRunnable;
            pendingRunnable = null;
            // Posted rather than run, so setBitmap executes after this layout pass finishes.
            post(runnable);
        }

        if (displayBitmap != null) {
            // Refits the base to the new size while suppMatrix keeps the user's zoom.
            fitToView(displayBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /** 
     * Call setBitmap(Bitmap, boolean, boolean) instead.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Throws for any argument, so every bitmap goes through setBitmap's fit and bookkeeping.
        throw new NullPointerException();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * Read only by fitToView, so it must be set before setBitmap or the next layout to take
     * effect.
     */
    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }
}
