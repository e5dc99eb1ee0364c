/*
 * Renders a handwriting trail into an offscreen bitmap and fades it out frame by frame. points,
 * trailBitmap and trailCanvas are public fields that the methods here only read, clear or drop.
 * FadeRunnable, posted on handler, clears the previous frame's area, redraws the remaining points
 * with shrinking alpha and stroke width, drops exhausted points and reports the redrawn area
 * through the listener's setBounds. clear stops the fade and empties everything, and resize
 * discards a bitmap whose size no longer matches.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.SystemClock;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;

import java.util.Iterator;
import java.util.LinkedList;

public final class TrailRenderer {

	public int alpha;
	public Paint paint;
	public int color;
	BoundsListener listener;
	public int strokeWidth;
	public int pixelWidth;
	public int pixelHeight;
	public Bitmap trailBitmap;
	private Context appContext;
	long lastFrameTime;
	public final FadeRunnable fadeRunnable;
	public Handler handler;
	public Canvas trailCanvas;
	public final LinkedList<HcrTrace.TracePoint> points;
	int fadeFrames;
	float strokeStep;
	float alphaStep;
	public final Rect dirtyRect;
	private int fadeDuration;
	PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	public TrailRenderer(Context context, BoundsListener listener) {
		appContext = context.getApplicationContext();
		this.listener = listener;
		alpha = 255;
		color = 0xE60093E8;
		strokeWidth = NumberUtils.dpToPx(appContext, 13);
		fadeFrames = 25;
		fadeDuration = 950;
		// Both steps are per 25 ms frame across the 950 ms fade, so alphaStep is 255*25/950 ≈ 6.7.
		// run scales them by the measured interval, so a point starting at full alpha reaches zero
		// after about 950 ms however irregular the frames are.
		strokeStep = 1.0f * strokeWidth * fadeFrames / fadeDuration;
		alphaStep = 1.0f * alpha * fadeFrames / fadeDuration;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(alpha);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setXfermode(srcMode);
		dirtyRect = new Rect();
		fadeRunnable = new FadeRunnable();
		points = new LinkedList<HcrTrace.TracePoint>();
		// new Handler() binds to the looper of the constructing thread, so FadeRunnable runs
		// there.
		handler = new Handler();
	}

	public final void clear() {
		points.clear();
		// -1 makes the next frame start its timing afresh with a zero interval.
		lastFrameTime = -1;
		handler.removeCallbacks(fadeRunnable);
		if (trailBitmap != null) {
			trailBitmap.eraseColor(0);
		}
		listener.onShow();
	}

	public final void resize(int width, int height) {
		if (trailBitmap != null) {
			if (trailBitmap.getWidth() != width || trailBitmap.getHeight() != height) {
				// The mismatched bitmap is recycled and both references nulled; FadeRunnable does
				// nothing until trailBitmap is non-null again.
				trailBitmap.recycle();
				trailBitmap = null;
				trailCanvas = null;
			}
		}
	}

	public final class FadeRunnable implements Runnable {
		private FadeRunnable( ) {
		}

		@Override
		public final void run( ) {
			if (trailBitmap == null) {
				return;
			}
			trailCanvas.save();
			// REPLACE clipping limits the CLEAR paint to the area touched in the previous frame;
			// SRC is restored afterwards for drawing lines.
			trailCanvas.clipRect(dirtyRect, Region.Op.REPLACE);
			paint.setXfermode(clearMode);
			trailCanvas.drawPaint(paint);
			trailCanvas.restore();
			paint.setXfermode(srcMode);

			// Returns after clearing, so the final frame leaves the canvas empty and is not
			// reposted; the cleared area is redrawn.
			if (points.size() <= 0) {
				listener.setBounds(dirtyRect);
				return;
			}
			// The first frame after a reset measures an interval of 0, so it draws without fading.
			if (lastFrameTime <= 0) {
				lastFrameTime = SystemClock.uptimeMillis();
			}
			long now = SystemClock.uptimeMillis();
			int interval = (int)(now - lastFrameTime);
			lastFrameTime = now;

			HcrTrace.TracePoint point = points.getFirst();

			boolean shouldRemove = false;
			// dirtyRect switches here from last frame's area to this frame's, rebuilt from each
			// point's box of half the stroke width plus one pixel.
			dirtyRect.set(0, 0, 0, 0);
			float lastX = point.x;
			float lastY = point.y;

			for(Iterator<HcrTrace.TracePoint> iterator = points.iterator();iterator.hasNext();) {
				point = iterator.next();

				// add area into dirty rectangle before draw lines,
				// so that the drawn area is cleared on the next frame.
				int pixelJumpDistance = 1;
				int l = (int)(point.x - strokeWidth / 2 - pixelJumpDistance);
				int t = (int)(point.y - strokeWidth / 2 - pixelJumpDistance);
				int r = (int)(point.x + strokeWidth / 2 + pixelJumpDistance);
				int b = (int)(point.y + strokeWidth / 2 + pixelJumpDistance);
				dirtyRect.union(l, t, r, b);

				// After a point is removed, the next point's penUp is cleared for good, so no
				// segment is drawn from a vanished point to it.
				if (shouldRemove) {
					shouldRemove = false;
					point.penUp = false;
				}

				paint.setAlpha(point.alpha);
				paint.setStrokeWidth(point.pressure);

				// A segment from the previous point is drawn only when penUp is set; for the first
				// point the previous position is itself.
				if (point.penUp) {
					trailCanvas.drawLine(lastX, lastY, point.x, point.y, paint);
				}

				lastX = point.x;
				lastY = point.y;

				// Decay follows the real interval: at 25 ms per frame alpha drops by alphaStep, at
				// 50 ms by twice that.
				point.alpha = (int) (point.alpha - alphaStep * interval /fadeFrames);
				point.pressure = point.pressure - strokeStep * interval / fadeFrames;

				// A point is dropped as soon as either its alpha or its stroke width runs out.
				if (point.alpha <= 0 || point.pressure <= 0) {
					iterator.remove();
					shouldRemove = true;
				}
			}
			listener.setBounds(dirtyRect);

			if (points.size() > 0) {
				handler.postDelayed(fadeRunnable, 25);
			} else {
				lastFrameTime = -1;
				// One more run clears the strokes drawn in this final frame.
				handler.postDelayed(fadeRunnable, 25);
			}
		}
	}

}
