/*
 * Draws a confetto as a bitmap. The base class computes position and rotation, and drawContent
 * turns them into a matrix that puts the bitmap's top-left corner at (x, y).
 */
package com.valsaro.inputmethod.input.view.display.impl.gold.confetto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class BitmapConfetto extends Confetto {

	private final Bitmap bitmap;
	private final float centerX;
	private final float centerY;

	public BitmapConfetto(Bitmap bitmap) {
		this.bitmap = bitmap;
		centerX = bitmap.getWidth() / 2.0f;
		centerY = bitmap.getHeight() / 2.0f;
	}
	
	@Override
	protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float rotation) {
		matrix.preTranslate(x, y);
		// Pre-concatenation applies this rotation first, about the bitmap's centre, and the
		// translation second, so the piece spins in place.
		matrix.preRotate(rotation, centerX, centerY);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

}
