/*
 * Element that draws a single solid color and carries a text size field along in copies. Copies
 * come from copyShell, which subclasses override, so copyInstance and clone return the subclass
 * type.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;

import com.valsaro.inputmethod.input.view.drawable.ColorFillDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public class ColorElement extends BaseElement {

	protected int color = 4178531;
	public int textSize;

	public ColorElement() {
	}

	public ColorElement(final int aColor) {
		color = aColor;
	}

	@Override
	public TintableDrawable createView(final Context context, final ExtendedViewCreator creator, final boolean background, final boolean recreate, final float scale) {
		return new ColorFillDrawable(color);
	}

	@Override
	protected BaseElement copyInstance() {
		return copyShell();
	}

	@Override
	public BaseElement merge(final BaseElement e) {
		// When e is one of these kinds, the incoming element itself is returned, not a copy; any
		// other element leaves this one in place.
		if (e instanceof ElementNode || e instanceof MultiElement || e instanceof ColorElement || e instanceof PopupElement) return e;
		return this;
	}

	@Override
	protected void copyTo(final BaseElement a) {
		((ColorElement) a).color = color;
		((ColorElement) a).textSize = textSize;
		super.copyTo(a);
	}

	@Override
	protected Object clone() {
		return copyShell();
	}

	/**
	 * Because this does nothing and copyTo calls setGroupId, a copy's group id stays at its
	 * default of 0.
	 */
	@Override
	public final void setGroupId(final int newGroupId) {
	}

	public final void setColor(final int newColor) {
		color = newColor;
	}

	protected ColorElement copyShell() {
		final ColorElement color = new ColorElement();
		copyTo(color);
		return color;
	}

	public final int getColor() {
		return color;
	}
}
