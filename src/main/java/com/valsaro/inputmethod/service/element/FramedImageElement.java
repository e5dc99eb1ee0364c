package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.view.drawable.BitmapScaleDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public final class FramedImageElement extends BitmapElement {

	public Rect region;

	@Override
	public TintableDrawable createView(final Context caller, final ExtendedViewCreator creator, final int backgroundId, final boolean isBackground) {
		// Without a loadable bitmap there is nothing to frame. region is passed on as is, null
		// included.
		final Bitmap bitmap = loadBitmap(caller, creator, backgroundId);
		if (bitmap == null) return null;
		return new BitmapScaleDrawable(caller, bitmap, region, name);
	}
}
