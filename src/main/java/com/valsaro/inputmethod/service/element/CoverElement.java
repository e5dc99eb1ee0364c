/*
 * Stacks the drawables of its child layout items, in list order, into one layered drawable tagged
 * with this element's tint. reset is passed down to each non-null child.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.drawable.LayeredDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

import java.util.ArrayList;

public final class CoverElement extends LayoutItem {

	private int tint = 4178531;
	public ArrayList<LayoutItem> children;

	@Override
	public void reset() {
		if (children == null) return;
		for (final LayoutItem i : children) {
			if (i == null) continue;
			i.reset();
		}
	}

	@Override
	public TintableDrawable createView(final Context caller, final ExtendedViewCreator creator, final int backgroundId, final boolean isBackground) {
		// Null children and children that produce no drawable are skipped; if none remain, the
		// result is null rather than an empty layer stack.
		if (children == null || children.size() == 0) return null;

		final ArrayList<Drawable> array = new ArrayList<Drawable>();
		for (final LayoutItem i : children) {
			if (i == null) continue;
			final TintableDrawable d = i.createView(caller, creator, backgroundId, isBackground);
			if (d != null) {
				array.add(d);
			}
		}

		if (array.isEmpty()) return null;

		final LayeredDrawable coverDrawable = new LayeredDrawable(array.toArray(new Drawable[0]), "CoverDrawable");
		coverDrawable.tintColor = tint;
		return coverDrawable;
	}
}
