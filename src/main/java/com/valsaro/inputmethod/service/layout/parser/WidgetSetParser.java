/*
 * Collects the widgets named in a comma list. Each name is looked up through the provider, and the
 * resulting PreviewKeyDisplay is stored under its own id, so build returns a SparseArray indexed
 * by widget id.
 */
package com.valsaro.inputmethod.service.layout.parser;

import android.util.SparseArray;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.layout.data.PreviewKeyDisplay;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 控件集合解析
 * 
 * @category Parser
 */

public final class WidgetSetParser extends ProviderParser {
	SparseArray<PreviewKeyDisplay> widgets;
	
	@Override
	public final void prepare() {
		// A fresh array on each prepare, so widgets from an earlier parse are not kept in this
		// field.
		widgets = new SparseArray<PreviewKeyDisplay>();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Widget_Set")) {
			String[] list = ConfigValueParser.split(value, ',');
			if (list != null && list.length > 0) {
				if (provider != null) {
					for (int i = 0; i < list.length; i++) {
						// Names are passed as given, with no prefix. Missing widgets are skipped,
						// and a widget whose id is already present replaces the earlier entry.
						Object widget = provider.handleError(29, list[i]);
						if (widget != null) {
							PreviewKeyDisplay preview = (PreviewKeyDisplay) widget;
							widgets.put(preview.getId(), preview);
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 返回解析结果
	 */
	@Override
	public final Object build() {
		return widgets;
	}
}
