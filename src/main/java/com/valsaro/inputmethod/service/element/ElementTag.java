/*
 * Holds a label plus a raw id and raw state, both starting at 4178531.
 */
package com.valsaro.inputmethod.service.element;

public final class ElementTag {

	protected String label;

	public int rawId = 4178531;
	public int rawState = 4178531;

	public final String getLabel() {
		return label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}
}
