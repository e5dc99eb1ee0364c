/*
 * Renders solid filled-circle bitmaps for confetti and provides one shared interpolator for fading
 * them out at the end.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold.confetto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public final class ConfettoUtils {
	
	private static Interpolator interpolator;
	private static final Paint paint = new Paint();
	
	static {
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * The static paint is shared, so its colour is set on each call before the circle is drawn to
	 * fill the square bitmap.
	 */
	private static Bitmap createCircleBitmap(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(color);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return bitmap;
	}
	
	public static Interpolator getInterpolator() {
		if (interpolator == null) {
			interpolator = new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					// Holds full opacity until 90% of the duration, then falls linearly to zero at
					// 100%. For example, t = 0.95 gives 0.5.
					return t >= 0.9f ? 1 - (t - 0.9f) * 10.0f : 1;
				}
			};
		}
		
		return interpolator;
	}
	
	/**
	 * Each colour yields three separate bitmaps, so two colours give a list of six.
	 */
	public static List<Bitmap> createBitmaps(int[] colorArray, int size) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int color : colorArray) {
			bitmaps.add(createCircleBitmap(color, size));
			bitmaps.add(createCircleBitmap(color, size));
			bitmaps.add(createCircleBitmap(color, size));
		}
		return bitmaps;
	}
	
}
