/*
 * Layout-only element that draws nothing and holds a size, color, gravity, margin and caption,
 * which merge combines field by field.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public final class SpacerElement extends BaseElement {

	public int size;
	public int color = 4178531;
	public int gravity = 4178531;
	public int margin = 4178531;

	private String caption;

	@Override
	public TintableDrawable createView(final Context context, final ExtendedViewCreator creator, final boolean background, final boolean recreate, final float scale) {
		return null;
	}

	public SpacerElement copyShell() {
		final SpacerElement spacer = new SpacerElement();
		// BaseElement's copyTo carries weight, gap, padding and group id over before this
		// element's own fields are copied.
		super.copyTo(spacer);
		spacer.size = size;
		spacer.caption = caption;
		spacer.margin = margin;
		spacer.gravity = gravity;
		spacer.color = color;
		return spacer;
	}

	@Override
	public BaseElement copyInstance() {
		return copyShell();
	}

	@Override
	public BaseElement merge(final BaseElement e) {
		// A new copy is always returned, even when e is not a spacer. From a spacer, size is taken
		// only when above 0, caption only when non-null, and the other fields only when not
		// 4178531. Example: this size 8 with e size 0 stays 8; with e size 12 it becomes 12.
		final SpacerElement spacer = copyShell();
		if (e instanceof SpacerElement) {
			if (((SpacerElement) e).size > 0) spacer.size = ((SpacerElement) e).size;
			if (((SpacerElement) e).caption != null) spacer.caption = ((SpacerElement) e).caption;
			if (((SpacerElement) e).margin != 4178531) spacer.margin = ((SpacerElement) e).margin;
			if (((SpacerElement) e).gravity != 4178531) spacer.gravity = ((SpacerElement) e).gravity;
			if (((SpacerElement) e).color != 4178531) spacer.color = ((SpacerElement) e).color;
		}
		return spacer;
	}

	@Override
	public Object clone() {
		return copyShell();
	}
}
