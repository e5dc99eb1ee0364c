/*
 * Base of the skin elements that become drawables. Subclasses supply createView, copyInstance and
 * merge, while this class holds the layout numbers (weight, gap, padding, group id) and two lazily
 * created caches of built drawables. putView stores a drawable under a key, and getView reads it
 * back by falling from a combined id-and-state key to broader keys.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.util.SparseArray;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public abstract class BaseElement {

	protected int weight;
	protected int gap;
	protected int padding;
	protected int groupId;
	protected SparseArray<TintableDrawable> viewsByTag;
	/**
	 * getView reads this map first only when told to ignore the tag, and falls back to viewsByTag
	 * on a miss. Both maps are created on the first putView and dropped by clearViews.
	 */
	protected SparseArray<TintableDrawable> viewsByState;

	/* 依次按 (id << 16 | 状态)、状态、id、默认键 -1 查找 */
	private static TintableDrawable findView(final SparseArray<TintableDrawable> mapping, final int rawId, final int rawState) {
		if (mapping == null) return null;
		// A state of -1 skips the combined, state and id keys and reads the default key directly.
		if (rawState == -1) return mapping.get(rawState);

		// Example: rawId 3 and rawState 2 give 3 << 16 | 2 = 196610.
		TintableDrawable d = mapping.get((rawId << 16 | rawState));

		if (d == null) {
			d = mapping.get(rawState);
		}
		if (d == null) {
			d = mapping.get(rawId);
		}
		if (d == null) {
			d = mapping.get(-1);
		}
		return d;
	}

	public abstract TintableDrawable createView(Context context, ExtendedViewCreator creator, boolean bg, boolean recreate, float scale);

	protected abstract BaseElement copyInstance();

	public abstract BaseElement merge(BaseElement e);

	/**
	 * Both maps are set to null, so the next putView starts with a fresh map.
	 */
	public void clearViews() {
		if (viewsByTag != null) {
			viewsByTag.clear();
			viewsByTag = null;
		}

		if (viewsByState != null) {
			viewsByState.clear();
			viewsByState = null;
		}
	}

	public final TintableDrawable getView(final int rawId, final int rawState, final boolean ignoreTag) {
		TintableDrawable d = null;
		SparseArray<TintableDrawable> mapping;
		if (ignoreTag) mapping = viewsByState;
		else mapping = viewsByTag;

		d = findView(mapping, rawId, rawState);
		// Only the ignore-tag path has a fallback; with ignoreTag false, a miss in viewsByTag
		// returns null.
		if (ignoreTag && d == null) d = findView(viewsByTag, rawId, rawState);

		return d;
	}

	/**
	 * The key is stored as given, so callers must build it in one of the forms findView looks up
	 * (combined, state, id or -1) for getView to find it.
	 */
	public final void putView(final int key, final TintableDrawable view, final boolean ignoreTag) {
		SparseArray<TintableDrawable> mapping;
		if (ignoreTag) {
			if (viewsByState == null) {
				viewsByState = new SparseArray<TintableDrawable>();
			}
			mapping = viewsByState;
		} else {
			if (viewsByTag == null) {
				viewsByTag = new SparseArray<TintableDrawable>();
			}
			mapping = viewsByTag;
		}
		mapping.put(key, view);
	}

	public final int getPadding() {
		return padding;
	}

	public final void setPadding(final int padding) {
		this.padding = padding;
	}

	public final int getGap() {
		return gap;
	}

	public final void setGap(final int gap) {
		this.gap = gap;
	}

	public final int getWeight() {
		return weight;
	}

	public final void setWeight(final int weight) {
		this.weight = weight;
	}

	/**
	 * A weight of -1 is the only value reported as unbounded.
	 */
	public final boolean isUnbounded() {
		return weight == -1;
	}

	public final int getGroupId() {
		return groupId;
	}

	public void setGroupId(final int groupId) {
		this.groupId = groupId;
	}

	protected void copyTo(final BaseElement e) {
		// This goes through setGroupId, so a subclass override decides whether the copy gets the
		// group id.
		e.setGroupId(groupId);
		e.weight = weight;
		e.gap = gap;
		e.padding = padding;
	}

	@Override
	protected Object clone() {
		return copyInstance();
	}
}
