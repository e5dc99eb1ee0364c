/*
 * Builds an animated drawable from a list of child layout items. Mode 9 rotates the first child's
 * drawable, and mode 10 cycles through every child's drawable as frames. A tint taken from a
 * merged ColorElement is applied to state 0 of the result. Copies share the same children list
 * object, so the original and every copy see any change to the list.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.input.view.drawable.FrameSwitchDrawable;
import com.valsaro.inputmethod.input.view.drawable.RotateAnimationDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

import java.util.ArrayList;

public final class ContainerElement extends BaseElement {

	public int mode;
	public ArrayList<LayoutItem> children;

	private int tintColor = 4178531;

	@Override
	public TintableDrawable createView(final Context context, final ExtendedViewCreator creator, final boolean background, final boolean recreate, final float scale) {
		// Any other mode, a null list, or mode 9 with an empty list yields null; each child is
		// built with this element's group id.
		if (mode == 9 && children != null && children.size() > 0) {
			final TintableDrawable d = this.children.get(0).createView(context, creator, groupId, background);
			final RotateAnimationDrawable div = new RotateAnimationDrawable(d);
			if (tintColor != 4178531) {
				final SparseIntArray tints = new SparseIntArray();
				tints.put(0, tintColor);
				div.setStates(tints);
			}
			return div;
		} else if (mode == 10 && children != null) {
			final FrameSwitchDrawable fs = new FrameSwitchDrawable();
			for (int i = 0; i < children.size(); i++) {
				final LayoutItem child = children.get(i);
				final TintableDrawable d = child.createView(context, creator, groupId, background);
				if (d == null) continue;
				/* 每帧时长 400 */
				final MutablePair frame = new MutablePair<>(Integer.valueOf(400));
				frame.second = d;
				fs.frames.add(frame);
				// The first frame added becomes current. If no child draws, current stays
				// null.
				if (fs.current == null) {
					fs.index = 0;
					fs.current = fs.frames.get(0);
				}
			}

			if (tintColor != 4178531) {
				final SparseIntArray tints = new SparseIntArray();
				tints.put(0, tintColor);
				fs.setStates(tints);
			}
			return fs;
		}
		return null;
	}

	private ContainerElement copyShell() {
		final ContainerElement container = new ContainerElement();
		copyTo(container);
		return container;
	}

	@Override
	public BaseElement copyInstance() {
		return copyShell();
	}

	@Override
	public BaseElement merge(final BaseElement e) {
		// A container with at least one child replaces this one outright; a container with no
		// children does not.
		if (e instanceof ContainerElement && ((ContainerElement) e).children != null && ((ContainerElement) e).children.size() > 0) return e;
		if (e instanceof ColorElement && ((ColorElement) e).getColor() != 4178531) {
			// The tint goes on a copy, so this element's own tint stays unchanged.
			final ContainerElement container = copyShell();
			container.tintColor = ((ColorElement) e).getColor();
			return container;
		}
		return this;
	}

	@Override
	protected void copyTo(final BaseElement a) {
		final ContainerElement container = (ContainerElement) a;
		super.copyTo(container);
		container.mode = mode;
		container.tintColor = tintColor;
		container.children = children;
	}

	@Override
	public Object clone() {
		return copyShell();
	}
}
