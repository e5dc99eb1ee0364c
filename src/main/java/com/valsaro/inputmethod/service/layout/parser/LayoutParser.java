/*
 * Fills a KeyDisplayFactory for one layout section from its key/value fields. Style keys are
 * resolved through loadStyle, rectangle keys through parseRect and numeric keys through
 * Integer.valueOf or parseInt. Key_Num_Range pulls a run of numbered key entries from the provider
 * and adds them as children.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.layout.data.KeyDisplayFactory;
import com.valsaro.inputmethod.service.layout.data.PanelData;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 布局解析
 * 
 * @category Parser
 */
public class LayoutParser extends ProviderParser {
	/**
	 * Created in prepare; every branch of putField writes to it.
	 */
	protected KeyDisplayFactory layout;
	
	@Override
	public void prepare() {
		layout = new KeyDisplayFactory();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Back_Style")) {// 背景
			BaseElement style = loadStyle(value);
			layout.setStyle(style);
		} else if (key.equalsIgnoreCase("Key_Back_Style")) {// 按键背景
			BaseElement style = loadStyle(value);
			layout.setNormalBackground(style);
		} else if (key.equalsIgnoreCase("Key_Fore_Style")) {
			BaseElement style = loadStyle(value);
			layout.setPressedBackground(style);
		} else if (key.equalsIgnoreCase("Rect")) {
			layout.setPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Layout_Type")) {
			Integer zoneType = Integer.valueOf(value);
			// "0" makes the layout sticky and any other number does not. A null or non-numeric
			// value throws NumberFormatException.
			layout.setSticky(zoneType == 0);
		} else if (key.equalsIgnoreCase("Key_Num")) {
			Integer zoneType = Integer.valueOf(value);
			layout.setGravity(zoneType);
		} else if (key.equalsIgnoreCase("Line_Length")) {
			Integer zoneType = Integer.valueOf(value);
			layout.setIconSize(zoneType);
		} else if (key.equalsIgnoreCase("Texts")) {
			// The Texts value is split on commas into the label array.
			layout.setLabels(ConfigValueParser.split(value, ','));
		} else if (key.equalsIgnoreCase("Line_Style")) {
			BaseElement style = loadStyle(value);
			layout.setLabelDrawable(style);
		} else if (key.equalsIgnoreCase("Line_Margin")) {
			layout.setLabelPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Top_Style")) {
			BaseElement style = loadStyle(value);
			layout.setIconOverlay(style);
		} else if (key.equalsIgnoreCase("Bottom_Style")) {
			BaseElement style = loadStyle(value);
			layout.setForeground(style);
		} else if (key.equalsIgnoreCase("List_Type")) {
			Integer type = Integer.parseInt(value);
			layout.setType(type);
		} else if (key.equalsIgnoreCase("Padding")) {// 内边距
			layout.setBackgroundPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Key_Margin")) {
			layout.setIconPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Key_Padding")) {// 每个按键内边距
			layout.setShadowPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Mode")) {
			// Applied only when splitInts returns an array; otherwise the current corners stay.
			int[] corner = ConfigValueParser.splitInts(value, ",");
			if (corner != null) {
				layout.setCorners(corner);
			}
		} else if (key.equalsIgnoreCase("Extra_Mode")) {
			int[] offset = ConfigValueParser.splitInts(value, ",");
			if (offset != null) {
				layout.drawOffsets = offset;
			}
		} else if (key.equalsIgnoreCase("Key_Num_Range")) {
			int[] range = ConfigValueParser.splitInts(value, ",");
			// The range is inclusive: "3,5" requests Key3, Key4 and Key5 and adds each entry
			// found, in that order. The value needs at least two numbers, and a start above the
			// end adds nothing.
			for (int i = range[0]; i <= range[1]; i++) {
				Object entry = provider.handleError(4, "Key" + i);
				if (entry != null) {
					PanelData child = (PanelData) entry;
					layout.addChild(child);
				}
			}
		} else if (key.equalsIgnoreCase("ID")) {
			Integer id = ConfigValueParser.parseInt(value);
			layout.setId(id);
		} else if (key.equalsIgnoreCase("X_Offset")) {
			layout.setXOffset(ConfigValueParser.parseInt(value));
		} else if (key.equalsIgnoreCase("Y_Offset")) {
			layout.setYOffset(ConfigValueParser.parseInt(value));
		} else if (key.equalsIgnoreCase("Key_X_Offset")) {
			layout.setLeftMargin(ConfigValueParser.parseInt(value));
		} else if (key.equalsIgnoreCase("Key_Y_Offset")) {
			layout.setRightMargin(ConfigValueParser.parseInt(value));
		} else if (key.equalsIgnoreCase("Key_Padding_X_offset")) {
			layout.setTopMargin(ConfigValueParser.parseInt(value));
		} else if (key.equalsIgnoreCase("Key_Padding_Y_offset")) {
			layout.setBottomMargin(ConfigValueParser.parseInt(value));
		}
		// Unknown keys are accepted and ignored.
		return true;
	}
	
	/**
	 * 返回解析结果
	 */
	@Override
	public final Object build() {
		return layout;
	}
	
	/**
	 * Requests "Style" plus the value and stamps the style with that number as its weight, so "2"
	 * fetches Style2 with weight 2. Returns null without a provider or when the lookup fails, and
	 * the setters above receive that null.
	 */
	private BaseElement loadStyle(String value) {
		if (provider != null) {
			Object style = provider.handleError(5, "Style" + value);
			if (style != null) {
				BaseElement drawable = (BaseElement) style;
				drawable.setWeight(NumberUtils.parseInt(value));
				return drawable;
			}
		}
		return null;
	}
	
}
