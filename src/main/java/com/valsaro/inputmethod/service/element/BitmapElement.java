/*
 * Loads a named skin bitmap through SkinFactory, caches it per element and wraps it in a drawable
 * whose kind depends on width and height. loadBitmap is the shared loading path that subclasses
 * also use. reset drops the cached bitmap so the next createView loads it again. Name, padding and
 * scale are set before loading, and padding is handed to the skin loader.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.inputmethod.input.view.drawable.AlignedDrawable;
import com.valsaro.inputmethod.input.view.drawable.BitmapWrapperDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;

public class BitmapElement extends LayoutItem {

	public static int created;

	protected int resourceId;
	protected RectF bounds;
	protected Bitmap cachedBitmap;

	protected String name;
	protected Rect padding;
	protected float scale = 1.0f;

	@Override
	public final void reset() {
		cachedBitmap = null;
	}

	public final void setBounds(final float[] values) {
		// Input that is null or not exactly four values is ignored and leaves any earlier bounds
		// in place; the values are read as left, top, right, bottom.
		if (values == null || values.length != 4) return;
		bounds = new RectF();
		bounds.left = values[0];
		bounds.top = values[1];
		bounds.right = values[2];
		bounds.bottom = values[3];
	}

	protected final Bitmap loadBitmap(final Context context, final PhraseFormatter formatter, final int groupId) {
		// Only a non-null result is kept, so a failed load is retried on the next call; once a
		// bitmap is cached, later changes to name, padding or scale have no effect until reset.
		if (cachedBitmap == null) {
			cachedBitmap = SkinFactory.loadSkinBitmap(context, formatter, padding, name, groupId);
			if (cachedBitmap != null && Float.floatToRawIntBits(scale) != 1.0F) {
				cachedBitmap = BitmapUtils.scaleByRatio(cachedBitmap, scale);
			}
		}
		return cachedBitmap;
	}

	@Override
	public TintableDrawable createView(final Context caller, final ExtendedViewCreator creator, final int backgroundId, final boolean isBackground) {
		// The creator is passed on as the PhraseFormatter, and the incoming id is used as the
		// group id for the skin lookup.
		final Bitmap px = loadBitmap(caller, creator, backgroundId);
		if (px == null) return null;

		final BitmapDrawable drawable = BitmapUtils.toBitmapDrawable(caller, px);
		if (drawable == null) return null;

		// Width 6 or 7 selects an aligned drawable and ignores the scale type (height). Other widths use a
		// plain wrapper with the scale type set from height.
		switch (width) {
			case 6:
			case 7:
				return new AlignedDrawable(drawable, width, name);
		}

		final BitmapWrapperDrawable wrapper = new BitmapWrapperDrawable(drawable, name);
		wrapper.setScaleTypeById(height);

		return wrapper;
	}

	public final void setResourceId(final int resourceId) {
		this.resourceId = resourceId;
	}

	public final void setPadding(final Rect padding) {
		this.padding = padding;
	}

	public final void setScale(final float scaleFactor) {
		scale = scaleFactor;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final Rect getPadding() {
		return padding;
	}
}
