/*
 * Builds an animation style as a ContainerElement. A comma list of image numbers becomes child
 * items fetched through the provider, and Type sets the container's mode. Any other key goes to
 * BaseStyleParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.ContainerElement;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

import java.util.ArrayList;

/**
 * 动画
 * 
 * @category Parser
 */
public final class AnimImageParser extends BaseStyleParser {
	
	@Override
	public final void prepare() {
		style = new ContainerElement();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Anim_Image")) {// 编号列表
			// Each number is looked up as "Image" plus the number, so "1,4" requests Image1 and
			// then Image4. Found items are appended in list order, missing ones are skipped, and
			// the child list is created on first use.
			int[] alternates = ConfigValueParser.splitInts(value, ",");
			for (int i = 0; i < alternates.length; i++) {
				Object image = provider.handleError(6, "Image" + alternates[i]);
				if (image != null) {
					LayoutItem child = (LayoutItem) image;
					ContainerElement container = (ContainerElement) style;
					if (container.children == null) {
						container.children = new ArrayList<>();
					}
					container.children.add(child);
				}
			}
		} else if (key.equalsIgnoreCase("Type")) {
			// Type is handled here without calling super, so it sets the mode and never reaches
			// BaseStyleParser's gap handling. A null value leaves mode 0; a non-numeric one throws
			// NumberFormatException.
			int mode = 0;
			if (value != null) {
				mode = Integer.valueOf(value);
			}
			((ContainerElement) style).mode = mode;
		} else {
			return super.putField(key, value);
		}
		return true;
	}
	
}
