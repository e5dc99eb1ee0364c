/*
 * Picks a drawable parser by the element's Type and hands it the whole element: 0 nine-patch, 1
 * plain bitmap, 2 tile mode, 3 scale mode, 5 Z_Rect framed image. One parser instance per type is
 * cached and reused. The field-level hooks here do nothing.
 */
package com.valsaro.inputmethod.service.element.parser;

import android.util.SparseArray;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.LayoutItem;

import java.util.HashMap;

/**
 * 皮肤DRAWABLE解析
 * 
 * @category Parser
 */

public final class ElementParserFactory extends ProviderParser {
	/**
	 * Cache keyed by type number; an unknown type is stored as null and goes through the switch
	 * again on each call.
	 */
	private SparseArray<BaseImageParser> parsers = new SparseArray<BaseImageParser>();
	
	@Override
	public final void prepare() {
	}
	
	@Override
	public final void parse(HashMap list) {
	}
	
	@Override
	public final boolean putField(String key, String value) {
		return true;
	}
	
	@Override
	public final Object onParsed(HashMap element, HashMap items) {
		int type = 0;
		String typeStr = (String) element.get("Type");
		if (typeStr != null) {
			// A missing Type means 0; a non-numeric one throws NumberFormatException.
			type = Integer.valueOf(typeStr);
		}
		BaseImageParser parser = parsers.get(type);
		if (parser == null) {
			switch (type) {
			case 0:
				parser = new PaddingScaleParser();
				break;
			case 1:
				parser = new SrcRectParser();
				break;
			case 2:
				parser = new TileModeParser();
				break;
			case 3:
				parser = new ScaleModeParser();
				break;
			case 5:
				parser = new ZRectParser();
				break;
			}
			parsers.put(type, parser);
		}
		// Any type other than 0, 1, 2, 3 or 5 yields null.
		if (parser == null) {
			return null;
		} else {
			// The factory's provider is passed to the cached sub-parser on every call, before
			// delegating.
			parser.setErrorHandler(provider);
			return (LayoutItem) parser.onParsed(element, items);
		}
	}
	
	/**
	 * 返回解析结果
	 */
	@Override
	public final Object build() {
		// Results come only from onParsed.
		return null;
	}
}
