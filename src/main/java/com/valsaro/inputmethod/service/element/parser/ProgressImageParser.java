/*
 * Parses a four-slot image style into a MultiElement. PS_Image, SL_Image, FS_Image and DS_Image
 * each fetch an image through loadImage and fill the left, right, top and bottom child. Other keys
 * go to NmImageParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.MultiElement;

/**
 * @category Parser
 */

public class ProgressImageParser extends NmImageParser {
	
	@Override
	public final void prepare() {
		style = new MultiElement();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("PS_Image")) {
			// A missing image leaves that child null, and a repeated key replaces the earlier
			// child.
			LayoutItem image = loadImage(value);
			((MultiElement) style).leftChild = image;
		} else if (key.equalsIgnoreCase("SL_Image")) {
			LayoutItem image = loadImage(value);
			((MultiElement) style).rightChild = image;
		} else if (key.equalsIgnoreCase("FS_Image")) {
			LayoutItem image = loadImage(value);
			((MultiElement) style).topChild = image;
		} else if (key.equalsIgnoreCase("DS_Image")) {
			LayoutItem image = loadImage(value);
			((MultiElement) style).bottomChild = image;
		} else {
			return super.putField(key, value);
		}
		return true;
	}
}
