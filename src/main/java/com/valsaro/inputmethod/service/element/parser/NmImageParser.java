/*
 * Parses a normal image style: NM_Image names an image number, which is fetched through the
 * provider and set as the ElementNode's target. loadImage is shared with ProgressImageParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.LayoutItem;

/**
 * Image 正常显示
 * 
 * @category Parser
 */
public class NmImageParser extends BaseStyleParser {
	
	@Override
	public void prepare() {
		style = new ElementNode();
	}
	
	@Override
	public boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("NM_Image")) {// 正常图片
			LayoutItem image = loadImage(value);
			((ElementNode) style).setTarget(image);
		} else {
			return super.putField(key, value);
		}
		return true;
	}
	
	/**
	 * Looks up "Image" plus the id, so "7" requests Image7. Returns null when there is no provider
	 * or the lookup yields nothing, and callers store that null as is.
	 */
	protected final LayoutItem loadImage(String id) {
		if (provider != null) {
			Object image = provider.handleError(6, "Image" + id);
			if (image != null) {
				return (LayoutItem) image;
			}
		}
		return null;
	}
}
