/*
 * Builds the two composing displays over the same host and item view: a SpellComposingDisplay as
 * edit data and a WrapComposingDisplay as draw data.
 */
package com.valsaro.inputmethod.input.view.display.composing.layout;

import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingEditData;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.grid.ItemView;

public final class ComposingDisplayPair {

	public ComposingEditData spellDisplay;

	public ComposingDrawData wrapDisplay;

	public ComposingDisplayPair(ItemView viewer, ComposingHost host) {
		// Both share the viewer, so both read the same display element and drawable.
		spellDisplay = new SpellComposingDisplay(host, viewer);
		wrapDisplay = new WrapComposingDisplay(host, viewer);
	}
}
