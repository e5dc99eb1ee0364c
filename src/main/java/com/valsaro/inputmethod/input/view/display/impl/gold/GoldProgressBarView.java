/*
 * Draws a horizontal progress bar with a blurred glow circle at the fill edge and a burst of coin
 * bitmaps around that circle. setProgress drives the whole effect. It restarts an 800 ms animator
 * that fades the glow's alpha from 150 to 0, recycles the live confetti and emits ten new ones. It
 * then starts an open-ended animator whose frames advance each confetto through onConfettiUpdate
 * until none is active. onDraw recomputes the fill edge from progress and max and writes centerX
 * and centerY, which emitConfetti reads, so confetti are placed at the edge from the most recent
 * draw. onSizeChanged must run before drawing because it sets the radius and the track bounds.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.inputmethod.input.view.display.impl.gold.confetto.BitmapConfetto;
import com.valsaro.inputmethod.input.view.display.impl.gold.confetto.Confetto;
import com.valsaro.inputmethod.input.view.display.impl.gold.confetto.ConfettoBounds;
import com.valsaro.inputmethod.input.view.display.impl.gold.confetto.ConfettoGenerator;
import com.valsaro.inputmethod.input.view.display.impl.gold.confetto.ConfettoUtils;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class GoldProgressBarView extends View {

    private static final Paint fillPaint = new Paint();
    private static final int ANIMATOR_DURATION = 800;
    private static final int EMISSION_RATE = 0;
    private static final float ACCEL_X_VARIATION = 0, ACCEL_Y_VARIATION = 0;

    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A quarter of the view height, set in onSizeChanged; used as the glow circle's radius and as
     * the track's inset at both ends.
     */
    private int radius;
    private int progress;
    private int max;
    private int min;
    //进度条
    private Drawable backDrawable;
    private Drawable frontDrawable;
    private int centerX;
    private float scale;
    private Paint glowPaint;
    private int barHeight;
    //进度条和头部
    private Rect clipRect;
    /**
     * The full track: from radius to viewWidth - radius horizontally, barHeight tall and centred
     * vertically; set only in onSizeChanged.
     */
    private Rect backBounds;
    /**
     * The filled part of the track, recomputed on every draw from scale.
     */
    private Rect frontBounds;
    //动画
    private ValueAnimator progressAnimator;
    /**
     * Frame source for the confetti: each update passes its play time to onConfettiUpdate, and it
     * is cancelled once no confetto remains or setProgress replaces it.
     */
    private ValueAnimator fadeAnimator;
    //金币
    private List<Confetto> activeConfetti;
    private ConfettoGenerator confettoFactory;
    /**
     * Holds confetti that have ended or were cleared by setProgress, so emitConfetti can reuse
     * them before asking the factory for new ones.
     */
    private final Queue<Confetto> recycledConfetti = new LinkedList<>();
    private final Random random = new Random();
    private long emitStartTime;
    private ConfettoBounds emitArea;
    /**
     * Set once every confetto is inactive; onDraw skips confetti while it holds, until setProgress
     * clears it.
     */
    private boolean finished;
    private int padding;
    private int centerY;

    private int viewHeight, viewWidth;

    public GoldProgressBarView(Context context) {
        super(context);
        init();
    }

    public GoldProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoldProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns a uniform value in [base - variation, base + variation) because nextFloat's [0,1) is
     * mapped to [-1,1); e.g. base 180 and variation 180 give 0 up to just under 360, and variation
     * 0 returns base exactly.
     */
    private static float randomVariation(
            float base, float variation, Random random) {
        float delta = (random.nextFloat() * 2f - 1f) * variation;
        return base + delta;
    }

    /**
     * Picks one of the first bitmapCount bitmaps with equal chance; bitmapCount must be at least 1
     * or nextInt throws.
     */
    private static Confetto createConfetto(List<Bitmap> bitmaps, int bitmapCount, Random random) {
        Bitmap bitmap = bitmaps.get(random.nextInt(bitmapCount));
        return new BitmapConfetto(bitmap);
    }

    /**
     * Builds the bitmaps once, with a size taken from the DIP_4 dimension, and returns a generator
     * that wraps a randomly chosen one in a new BitmapConfetto on every call.
     */
    private ConfettoGenerator buildFactory(int[] colors) {
        // build the bitmap array of confetti
        float density = getResources().getDimension(R.dimen.DIP_4);
        List<Bitmap> bitmaps = ConfettoUtils.createBitmaps(colors, (int) density);
        final int bitmapCount = bitmaps.size();

        // return a factory that chooses randomly between bitmaps
        return random -> createConfetto(bitmaps, bitmapCount, random);
    }

    private void init() {
        // Blur mask filters, which onDraw uses for the glow, aren't drawn under hardware
        // acceleration, so this view renders in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); //Turn off hardware accel for this View.
        backBounds = new Rect();
        frontBounds = new Rect();
        clipRect = new Rect();

        glowPaint = new Paint();
        glowPaint.setColor(getResources().getColor(R.color.yellow_fbb11b));
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);
        glowPaint.setDither(true);

        backDrawable = getResources().getDrawable(R.drawable.gold_progress_bar_back);
        frontDrawable = getResources().getDrawable(R.drawable.gold_progress_bar_ct);

        // One dip of inset used for the top and bottom of the confetti clip box and to shift the
        // emit point left.
        this.padding = (int) getResources().getDimension(R.dimen.DIP_1);

        int yellowColor = getResources().getColor(R.color.yellow_fdc72f);
        // All five entries are the same yellow.
        int[] CONFETTI_COLORS = new int[]{yellowColor, yellowColor, yellowColor, yellowColor, yellowColor};

        barHeight = (int) getResources().getDimension(R.dimen.DIP_6);
        activeConfetti = new ArrayList<Confetto>();
        confettoFactory = buildFactory(CONFETTI_COLORS);
    }

    /**
     * Gives each of count confetti a start point, random speed and spin, the shared clip box and a
     * lifetime, then adds it to activeConfetti. Position comes from centerX and centerY as last
     * set by onDraw, so a call before the first draw uses zero for both.
     */
    private void emitConfetti(int count, long emitTime) {

        for (int i = 0; i < count; i++) {
            // get a confetto
            Confetto confetto = recycledConfetti.poll();
            if (confetto == null) {
                // none are left in our recycled queue so create a new one
                confetto = confettoFactory.generateConfetto(random);
            }

            // The clip box starts at the glow centre and spans two radii to the right, inset by
            // padding top and bottom; e.g. centerX 290, radius 10, height 40, padding 2 gives
            // (290, 2, 310, 38). Every confetto holds this same Rect, so changing it moves the
            // clip of all live confetti.
            clipRect.set(centerX, padding, centerX + radius * 2, viewHeight - padding);

            // reset the confetto
            confetto.reset();

            // calculate its starting values
            this.emitArea = new ConfettoBounds(centerX - this.padding, centerY);

            long startTime = emitTime;
            ConfettoBounds area = this.emitArea;
            Random random = this.random;
            confetto.startTime = startTime;
            confetto.startX = area.minX + (area.maxX - area.minX)
                    * random.nextFloat();
            confetto.startY = area.minY + (area.maxY - area.minY)
                    * random.nextFloat();
            // The pixel dimension divided by 1000 gives pixels per millisecond; if it resolves to
            // 500 px, speedX and speedY each fall in [-0.5, 0.5).
            float velocity = getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast) / 1000.f;
            confetto.speedX = randomVariation(0f, velocity, random);
            confetto.speedY = randomVariation(0f, velocity, random);
            // Both variations are 0, so the acceleration is always exactly 0.
            confetto.accelX = randomVariation(0, ACCEL_X_VARIATION, random);
            confetto.accelY = randomVariation(0, ACCEL_Y_VARIATION, random);
            confetto.turnSpeedX = null;
            confetto.turnSpeedY = null;
            confetto.startRotation = randomVariation(0, 0, random);
            // Rotation speed falls in [0, 360) and rotation acceleration in [180, 540); start
            // rotation is 0 and the rotation turn speed is exactly 0.36.
            confetto.rotationSpeed = randomVariation(180f, 180, random);
            confetto.rotationAccel = randomVariation(360f, 180, random);
            confetto.turnSpeedRotation = randomVariation(0.36f, 0, random);
            // Being non-negative, this caps the lifetime at 1000 ms before the edge limits below
            // can shorten it.
            confetto.elapsedTime = 1000;
            confetto.alphaInterpolator = ConfettoUtils.getInterpolator();
            confetto.clipRect = clipRect;
            confetto.turnTimeX = Confetto.computeTimeToReach(confetto.turnSpeedX, confetto.speedX, confetto.accelX);
            confetto.turnTimeY = Confetto.computeTimeToReach(confetto.turnSpeedY, confetto.speedY, confetto.accelY);
            confetto.turnTimeRotation = Confetto.computeTimeToReach(confetto.turnSpeedRotation,
                    confetto.rotationSpeed, confetto.rotationAccel);
            confetto.duration = confetto.elapsedTime >= 0 ? confetto.elapsedTime : Long.MAX_VALUE;
            // The lifetime becomes the smallest of 1000 ms and the two times from
            // computeTimeToEdge, whose limits run from one confetto width or height before the
            // clip's left or top edge to its right or bottom edge.
            confetto.duration = Math.min(
                    Confetto.computeTimeToEdge(
                            confetto.startX,
                            confetto.speedX,
                            confetto.accelX,
                            confetto.turnTimeX,
                            confetto.turnSpeedX, clipRect.left - confetto.getWidth(), clipRect.right),
                    confetto.duration);
            confetto.duration = Math.min(
                    Confetto.computeTimeToEdge(
                            confetto.startY,
                            confetto.speedY,
                            confetto.accelY,
                            confetto.turnTimeY,
                            confetto.turnSpeedY, clipRect.top - confetto.getHeight(), clipRect.bottom),
                    confetto.duration);

            confetto.paint.setAlpha(confetto.alpha);

            // add it to the active confetti
            activeConfetti.add(confetto);
        }
    }

    /**
     * Runs on each frame of progressAnimator and applies its 150-to-0 value as the glow alpha,
     * then redraws.
     */
    private void onAlphaUpdate(ValueAnimator animation) {
        Integer alpha = (Integer) animation.getAnimatedValue();
        glowPaint.setAlpha(alpha);
        invalidate();
    }

    private void recycleConfetto(Confetto confetto) {
        recycledConfetti.add(confetto);
    }

    /**
     * Updates every active confetto with the animator's play time and moves those that report
     * inactive to the recycle queue. Once none remain, it cancels the animator and sets finished,
     * returning without a further redraw.
     */
    private void onConfettiUpdate(ValueAnimator animation) {
        long elapsedTime = animation.getCurrentPlayTime();

        // emit some confetti if the system is currently emitting and it's time
        // to emit another emitSize confetti
        if (elapsedTime < 0) {
            if (emitStartTime == 0) {
                emitStartTime = elapsedTime;
            } else {
                float emitMultiplier;
                emitMultiplier = random.nextFloat();

                int emitSize = (int) (emitMultiplier * EMISSION_RATE * (elapsedTime - emitStartTime));
                if (emitSize > 0) {
                    // update the next emit time
                    emitStartTime += (long) (emitSize * EMISSION_RATE);

                    // emit the confetti
                    emitConfetti(emitSize, elapsedTime);
                }
            }
        }

        // only keep around the action confetti
        Iterator<Confetto> iterator = activeConfetti.iterator();
        while (iterator.hasNext()) {
            Confetto confetto = iterator.next();

            // update the confetto and determine if it's done
            // if so, recycle it
            boolean active = confetto.update(elapsedTime);
            if (!active) {
                iterator.remove();
                recycleConfetto(confetto);
            }
        }

        if ((activeConfetti.size() == 0) && (elapsedTime >= 0)) {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            finished = true;
            return;
        }
        invalidate();
    }

    /**
     * Layers are drawn as glow, track, fill, then confetti, so each covers the ones before it.
     * Example: progress 30, max 60, width 600, height 40 gives scale 0.5, radius 10, centerX 290
     * and centerY 20.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int save = canvas.save();

        scale = (float) progress / max;
        centerX = (int) (scale * viewWidth - radius);
        centerY = viewHeight / 2;

        //金币背景
        glowPaint.setMaskFilter(new BlurMaskFilter(radius + 10, BlurMaskFilter.Blur.NORMAL));
        // A blur radius of radius + 10 spreads the glow beyond the circle itself.
        canvas.drawCircle(centerX, centerY, radius, glowPaint);

        //进度条背景
        backDrawable.setBounds(backBounds);
        backDrawable.draw(canvas);

        //进度条
        frontBounds.set(radius, backBounds.top, (int) (viewWidth * scale) - radius < radius ?
                radius + 5 : (int) (viewWidth * scale) - radius, backBounds.bottom);
        // The fill runs from radius to viewWidth * scale - radius, which is 290 in the example.
        // When that edge falls below radius, as at progress 0 where it is -10, the right edge
        // becomes radius + 5, so the fill is never narrower than 5 px.
        frontDrawable.setBounds(frontBounds);
        frontDrawable.draw(canvas);

        // draw the confetti
        if (!finished) {
            for (Confetto confetto : activeConfetti) {
                confetto.draw(canvas);
            }
        }
        // restore the canvas
        canvas.restoreToCount(save);
    }

    /**
     * Takes the sizes from both specs whatever their mode, so wrap_content fills all the space the
     * parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Height sets the radius and centres the track; e.g. height 40 and barHeight 6 give radius 10,
     * track top 17 and bottom 23.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        this.radius = (int) (viewHeight * 0.25f);

        int top = viewHeight / 2 - barHeight / 2;
        backBounds.set(radius, top, viewWidth - radius, top + barHeight);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * Restarts the whole effect on every call, even for an unchanged value. It never invalidates
     * directly; the redraws come from the animators' update callbacks.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        // A running glow fade is stopped before the new one replaces it.
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.cancel();
            progressAnimator.end();
            progressAnimator = null;
        }

        progressAnimator = ValueAnimator.ofInt(150, 0);
        progressAnimator.setDuration(ANIMATOR_DURATION);
        progressAnimator.addUpdateListener(GoldProgressBarView.this::onAlphaUpdate);
        progressAnimator.start();

        finished = false;

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        emitStartTime = 0;

        // recycle all of our active confetti
        Iterator<Confetto> iterator = activeConfetti.iterator();
        while (iterator.hasNext()) {
            recycleConfetto(iterator.next());
            iterator.remove();
        }

        // These start at time 0 from the centre computed by the last draw, which still reflects
        // the previous progress value.
        emitConfetti(10, 0L);

        // create a new fadeAnimator
        fadeAnimator = ValueAnimator.ofInt(0)
                .setDuration(Long.MAX_VALUE);
        // A duration of Long.MAX_VALUE keeps this animator running until onConfettiUpdate or the
        // next setProgress cancels it.
        fadeAnimator.addUpdateListener(GoldProgressBarView.this::onConfettiUpdate);
        fadeAnimator.start();
    }
}
