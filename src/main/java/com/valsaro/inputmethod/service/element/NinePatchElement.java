/*
 * Builds a nine-patch drawable from a loaded skin bitmap when valid stretch padding is set, and a
 * plain bitmap drawable otherwise. Two rects feed the chunk: scaledPadding, set directly or
 * derived from basePadding times a factor, and contentPadding for the inner area. applyScale
 * recomputes scaledPadding from basePadding, while scaleRect and applyScaleOnce multiply the
 * current scaledPadding in place.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.inputmethod.input.view.drawable.BitmapWrapperDrawable;
import com.valsaro.inputmethod.input.view.drawable.NinePatchWrapperDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public class NinePatchElement extends BitmapElement {

	protected Rect contentPadding;
	protected Rect scaledPadding;
	protected Rect basePadding;

	protected boolean scaled = false;

	public final TintableDrawable createNinePatch(final Context context, Bitmap bitmap) {
		byte[] chunk = null;
		// An unset or inverted scaledPadding skips the chunk and falls through to the plain bitmap
		// drawable.
		if (bitmap != null && isValidRect(scaledPadding)) {
			chunk = SkinFactory.buildNinePatchChunk(bitmap, scaledPadding, contentPadding);
		}

		if (chunk != null) {
			// contentPadding may still be null when the chunk is built; only the drawable receives
			// the ensured, possibly empty, rect.
			final Drawable nact = BitmapUtils.toNinePatchDrawable(context, bitmap, chunk, ensurePadding(), name);
			if (nact == null) return null;
			nact.setDither(true);
			return new NinePatchWrapperDrawable((NinePatchDrawable) nact, name);
		}

		final Drawable bitmapDrawable = BitmapUtils.toBitmapDrawable(context, bitmap);
		if (bitmapDrawable == null) return null;
		bitmapDrawable.setDither(true);
		return new BitmapWrapperDrawable((BitmapDrawable) bitmapDrawable, name);
	}

	private Rect ensurePadding() {
		// The empty rect created here is stored, so later calls reuse it until setContentPadding
		// replaces it.
		if (contentPadding == null) {
			contentPadding = new Rect();
		}
		return contentPadding;
	}

	@Override
	public TintableDrawable createView(final Context caller, final ExtendedViewCreator creator, final int backgroundId, final boolean isBackground) {
		Bitmap px = loadBitmap(caller, creator, backgroundId);
		if (px == null) return null;
		return createNinePatch(caller, px);
	}

	public final void setContentPadding(final Rect padding) {
		contentPadding = padding;
	}

	public final void setScaledPadding(final Rect padding) {
		scaledPadding = padding;
	}

	public final void setHorizontalPadding(final int left, final int right) {
		// Only left and right are set; a newly created rect keeps top and bottom at 0 until
		// setVerticalPadding runs.
		if (scaledPadding == null) {
			scaledPadding = new Rect();
		}
		scaledPadding.left = left;
		scaledPadding.right = right;
	}

	public final void setVerticalPadding(final int top, final int bottom) {
		if (scaledPadding == null) {
			scaledPadding = new Rect();
		}
		scaledPadding.top = top;
		scaledPadding.bottom = bottom;
	}

	public final void setBaseHorizontal(final int left, final int right) {
		if (basePadding == null) {
			basePadding = new Rect();
		}
		basePadding.left = left;
		basePadding.right = right;
	}

	public final void setBaseVertical(final int top, final int bottom) {
		if (basePadding == null) {
			basePadding = new Rect();
		}
		basePadding.top = top;
		basePadding.bottom = bottom;
	}

	public final void scaleRect(final float factor) {
		if (scaledPadding != null) {
			// Compound assignment truncates back to int, so left 5 with factor 1.5 becomes 7, and
			// repeated calls compound.
			scaledPadding.left *= factor;
			scaledPadding.top *= factor;
			scaledPadding.right *= factor;
			scaledPadding.bottom *= factor;
		}
	}

	public final void applyScale(final float factor) {
		if (basePadding != null) {
			if (scaledPadding == null) {
				scaledPadding = new Rect();
			}
			// Each call starts again from basePadding, so repeated calls do not compound: base
			// left 10 with factor 1.5 gives 15.
			scaledPadding.left = (int) (basePadding.left * factor);
			scaledPadding.top = (int) (basePadding.top * factor);
			scaledPadding.right = (int) (basePadding.right * factor);
			scaledPadding.bottom = (int) (basePadding.bottom * factor);
		}
	}

	public final void applyScaleOnce(final float factor) {
		// Nothing here clears scaled, so later factors are ignored; the new scale reaches the
		// bitmap only if no bitmap is cached yet.
		if (!scaled) {
			scaleRect(factor);
			scale *= factor;
			scaled = true;
		}
	}
}
