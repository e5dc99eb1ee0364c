/*
 * Builds the page layouts for a smaller page set and keeps everything else from
 * DefaultLayoutBuilder. Each layout rule found in the style is built once into slot 201, and that
 * one element is put on one or more pages. A missing rule leaves its pages unset. Only
 * buildLayouts differs from the parent, whose applySubject calls it before adding the candidate
 * and key styles.
 */
package com.valsaro.inputmethod.service.keyboard.layout;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.element.LayoutItem;

import java.util.HashMap;

/**
 * 构建精简版布局
 */
public final class CompactLayoutBuilder extends  DefaultLayoutBuilder{
	
	@Override
	protected final void buildLayouts(ElementStyle elementStyle, KeyboardLayout out, HashMap<String, LayoutItem> replacement) {
		if (elementStyle == null || out == null)
			return;

		BaseRule layout = elementStyle.findElement("Layout");
		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putDefaultKey(201, element);
			// Only page 1 gets the Layout element here, with flag true; the parent also puts it on
			// pages 5, 7 and 9.
			out.putPagedKey(1, 201, element, true);
		}

		layout = elementStyle.findElement("Layout_Speech");
		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putPagedKey(3, 201, element, false);
		}

		ColorElement spacer = new ColorElement(0);
		spacer.setWeight(402);
		out.putDefaultKey(402, spacer);

		// Page 1 gets a second putPagedKey call here, with flag false, after the Layout one above;
		// of the parent's pages only 1 and 11 remain.
		layout = elementStyle.findElement("Layout_Sp"); // Sp布局优先
		if (layout == null)
			layout = elementStyle.findElement("Layout_9"); // 不存在Sp时, , 使用Layout_9

		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putPagedKey(1, 201, element, false);
			out.putPagedKey(11, 201, element, false);
		}

		layout = elementStyle.findElement("Layout_26_Sp");
		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putPagedKey(2, 201, element, false);
		}
	}
}
