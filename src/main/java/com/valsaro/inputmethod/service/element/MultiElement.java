/*
 * Combines the drawable built by the superclass createView with drawables from up to four child
 * layout items into one state selector, one child per state. clearViews also resets the children
 * so their cached bitmaps are loaded again. setScale passes the scale on to children that are
 * nine-patch elements.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.StateSelectorDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public final class MultiElement extends ElementNode {

	public LayoutItem leftChild;
	public LayoutItem topChild;
	public LayoutItem rightChild;
	public LayoutItem bottomChild;

	private SparseIntArray tints;

	@Override
	public void clearViews() {
		super.clearViews();
		if (leftChild != null) leftChild.reset();
		if (topChild != null) topChild.reset();
		if (rightChild != null) rightChild.reset();
		if (bottomChild != null) bottomChild.reset();
	}

	@Override
	public TintableDrawable createView(final Context context, final ExtendedViewCreator creator, final boolean background, final boolean recreate, final float scale) {
		final StateSelectorDrawable multiState = new StateSelectorDrawable();
		// Pressed uses the superclass drawable; disabled, label, text color and icon tint come
		// from the bottom, left, right and top children, in that order.
		multiState.addState(DrawableStates.STATE_PRESSED, super.createView(context, creator, background, recreate, scale));
		multiState.addState(DrawableStates.STATE_DISABLED, buildView(bottomChild, context, creator, groupId, background));
		multiState.addState(DrawableStates.STATE_LABEL, ElementNode.buildView(leftChild, context, creator, groupId, background));
		multiState.addState(DrawableStates.STATE_TEXTCOLOR, ElementNode.buildView(rightChild, context, creator, groupId, background));
		multiState.addState(DrawableStates.STATE_ICONTINT, ElementNode.buildView(topChild, context, creator, groupId, background));
		if (tints != null) {
			multiState.setStates(tints);
		}
		return multiState;
	}

	@Override
	public BaseElement merge(final BaseElement e) {
		// These kinds replace this element outright; anything else, including a plain
		// ColorElement, keeps it.
		if (e instanceof MultiElement || e instanceof PopupElement || e instanceof TextElement) return e;
		return this;
	}

	@Override
	public void setScale(final float newScale) {
		super.setScale(newScale);
		// Through applyScaleOnce, a child is scaled only on the first setScale call, while this
		// element's own scale is updated on every call.
		if (leftChild != null && leftChild instanceof NinePatchElement) ((NinePatchElement) leftChild).applyScaleOnce(newScale);
		if (rightChild != null && rightChild instanceof NinePatchElement) ((NinePatchElement) rightChild).applyScaleOnce(newScale);
		if (topChild != null && topChild instanceof NinePatchElement) ((NinePatchElement) topChild).applyScaleOnce(newScale);
		if (bottomChild != null && bottomChild instanceof NinePatchElement) ((NinePatchElement) bottomChild).applyScaleOnce(newScale);
	}
}
