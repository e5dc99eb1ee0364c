/*
 * Wraps one LayoutItem target as a BaseElement: createView draws the target and may tint it, and
 * merge decides whether an incoming element replaces this node, is ignored, or yields a tinted
 * copy. Copies share the same target object, so scaling through one copy, or clearViews resetting
 * the target, affects all of them.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

import java.util.ArrayList;

public class ElementNode extends BaseElement {
	protected LayoutItem target;
	private int color = 4178531; // 4178531 means no color set
	
	protected static TintableDrawable buildView(LayoutItem layoutItem, Context context, ExtendedViewCreator creator,
			int groupId, boolean verticalEven){
		if (layoutItem == null) {
			return null;
		} else {
			return layoutItem.createView(context, creator, groupId, verticalEven);
		}
	}

	private ElementNode duplicate() {
		ElementNode en = new ElementNode();
		copyTo(en);
		return en;
	}

	@Override
	public TintableDrawable createView(Context context, ExtendedViewCreator creator, boolean highPerformance, boolean ignoreCase, float density) {
		TintableDrawable resultView = buildView(target, context, creator, groupId, highPerformance);
		// A set color becomes the value for state key 0 of the drawable; a null view from a
		// missing target is returned untouched.
		if (color != 4178531 && resultView != null) {
			SparseIntArray states = new SparseIntArray();
			states.put(0, color);
			resultView.setStates(states);
		}
		return resultView;
	}

	@Override
	protected final BaseElement copyInstance() {
		return duplicate();
	}

	@Override
	public BaseElement merge(BaseElement e) {
		// Node, multi, text and plain-text elements replace this node; a type that is neither a
		// color nor a popup element is ignored and this node is kept.
		if (e instanceof ElementNode || e instanceof MultiElement) {
			return e;
		}

		if (e instanceof TextElement) {
			return e;
		}

		if (e instanceof PlainTextElement) {
			return e;
		}

		if (!(e instanceof ColorElement)
				&& !(e instanceof PopupElement)) {
			return this;
		}

		ColorElement ce = (ColorElement) e;

		// only gap 11 gives this node a color of its own
		if (ce.getGap() != 11)
			return e;

		// Tinting goes into a copy, so this node keeps its sentinel color.
		ElementNode copy = duplicate();
		copy.color = ce.getColor();
		return copy;
	}

	public void setScale(float scale) {
		if (target != null) {
			// Only a nine-patch target, or nine-patch children of a cover target, are scaled;
			// other targets are left untouched.
			if (target instanceof NinePatchElement) {
				((NinePatchElement) target).applyScaleOnce(scale);
			} else if (target instanceof CoverElement) {
				ArrayList<LayoutItem> items = ((CoverElement) target).children;
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						LayoutItem item = items.get(i);
						if (item != null && item instanceof NinePatchElement) {
							((NinePatchElement) item).applyScaleOnce(scale);
						}
					}
				}
			}
		}
	}
	
	public final void setTarget(LayoutItem target) {
		this.target = target;
	}
	
	@Override
	protected final void copyTo(BaseElement element) {
		ElementNode e = (ElementNode)element;
		e.target = this.target;
		e.color = this.color;
		super.copyTo(e);
	}

	@Override
	protected Object clone() {
		return duplicate();
	}
	
	@Override
	public void clearViews() {
		super.clearViews();
		if (this.target != null) {
			this.target.reset();
		}
	}
}
