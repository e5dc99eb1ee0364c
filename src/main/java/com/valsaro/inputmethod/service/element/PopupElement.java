/*
 * Color element that also carries four text settings, each starting at 4178531, and draws them as
 * a per-state color drawable. Its textSize field hides the one declared in ColorElement, so copyTo
 * copies its own field and super.copyTo copies the inherited one.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.StateColorDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public final class PopupElement extends ColorElement {

	public int textSize = 4178531;
	public int textAlpha = 4178531;
	public int textGravity = 4178531;
	public int textMargin = 4178531;

	@Override
	public TintableDrawable createView(final Context context, final ExtendedViewCreator creator, final boolean background, final boolean recreate, final float scale) {
		// Pressed gets color; label, icon tint, text color and disabled get textSize, textGravity,
		// textAlpha and textMargin.
		final StateColorDrawable scd = new StateColorDrawable();
		scd.setColorForState(DrawableStates.STATE_PRESSED, color);
		scd.setColorForState(DrawableStates.STATE_LABEL, textSize);
		scd.setColorForState(DrawableStates.STATE_ICONTINT, textGravity);
		scd.setColorForState(DrawableStates.STATE_TEXTCOLOR, textAlpha);
		scd.setColorForState(DrawableStates.STATE_DISABLED, textMargin);
		return scd;
	}

	private PopupElement duplicate() {
		final PopupElement popup = new PopupElement();
		copyTo(popup);
		return popup;
	}

	@Override
	protected BaseElement copyInstance() {
		return duplicate();
	}

	@Override
	public BaseElement merge(final BaseElement a) {
		// Only a MultiElement or another popup replaces this one, and the incoming element is
		// returned as is.
		if (a instanceof MultiElement || a instanceof PopupElement) return a;
		return this;
	}

	@Override
	protected void copyTo(final BaseElement a) {
		final PopupElement popup = (PopupElement) a;
		popup.textMargin = textMargin;
		popup.textGravity = textGravity;
		popup.textSize = textSize;
		popup.textAlpha = textAlpha;
		super.copyTo(popup);
	}

	/**
	 * With this override, ColorElement's copy paths, copyInstance included, produce a
	 * PopupElement.
	 */
	@Override
	protected final ColorElement copyShell() {
		return duplicate();
	}

	@Override
	protected Object clone() {
		return duplicate();
	}
}
