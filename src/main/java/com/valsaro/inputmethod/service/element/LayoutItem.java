/*
 * Base of the items that ContainerElement, CoverElement and MultiElement build into drawables,
 * with reset to drop cached state.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public abstract class LayoutItem {

	/**
	 * Subclasses read these as codes; BitmapElement treats width as an alignment choice and height
	 * as a scale type id.
	 */
	protected int width;
	protected int height;

	protected static boolean isValidRect(final Rect rect) {
		// Null is rejected, while zero width or height counts as valid.
		return rect != null && rect.right >= rect.left && rect.bottom >= rect.top;
	}

	public abstract void reset();

	public abstract TintableDrawable createView(Context caller, ExtendedViewCreator creator, int groupId, boolean isBackground);

	public final void setWidth(final int width) {
		this.width = width;
	}

	public final void setHeight(final int height) {
		this.height = height;
	}
}
