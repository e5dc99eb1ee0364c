/*
 * Loads a user-defined skin theme by joining two INI files. The layout file, named at
 * construction, has sections that give each style a STYLE id, a RECT and an optional TEXT. The
 * value file, passed to loadTheme, has sections holding the values for each STYLE id. Each layout
 * section becomes one SkinConfig with either a text ItemSpec or an image OptionGroup, plus the
 * percent rectangle and two text variants that ThemeBuilder.resolveStyles reads. A single unusable
 * section makes the whole load return null.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.config.IniConfig;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.ItemSpec;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.OptionGroup;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.SkinConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ThemeConfigLoader {

	private Context context;
	private String themeName;

	/**
	 * Layout reader, created lazily and kept across calls until a load completes, at which point
	 * it is cleared and dropped.
	 */
	private IniConfig configReader;
	
	public ThemeConfigLoader(Context context, String themeName) {
		this.context = context;
		this.themeName = themeName;
	}

	/**
	 * Maps a value section to text styling. A missing or non-numeric TEXT_SIZE makes
	 * Integer.parseInt throw, so null is returned and the caller's SkinConfig gets no item. Size
	 * changes are enabled unless SIZE_NEED_CHANGE is exactly "false", which includes the case
	 * where it is absent.
	 */
	private static ItemSpec parseTextStyle(HashMap<String, String> styleValue) {
		ItemSpec item = new ItemSpec();
        item.name = styleValue.get("TEXT_COLOR");
        item.path = styleValue.get("FONT_NAME");
		try {
		    item.height = Integer.parseInt(styleValue
                   .get("TEXT_SIZE"));
        } catch (NumberFormatException ex) {
            return null;
        }
		item.enabled = !"false".equals(styleValue.get("SIZE_NEED_CHANGE"));
		
		return item;
	}

	/**
	 * Keeps the first two comma-separated items, so "3,10,7" gives {"3","10"}. Fewer than two
	 * items gives null, and ThemeBuilder then sets no padding on that axis.
	 */
	private static String[] splitPair(String str) {
		String[] items = ConfigValueParser.split(str, ',');
		if (items.length < 2) {
			return null;
		}
		
		return new String[]{ items[0], items[1] };
	}
	
	public final HashMap<String, SkinConfig> loadTheme(String binConf) {
		// loading base style config.
	    if (configReader == null) {
	        configReader = new IniConfig(context, themeName, true);
	    }
		if (configReader == null
				|| configReader.isAssetFailed()) {
			// config is broken, cannot support skin-theme
			return null;
		}
		// Empty config
		if (configReader.sections == null
				|| configReader.sections.isEmpty()) {
			return null;
		}
		
		HashMap<String, HashMap<String, String>> skinStyles = configReader.sections;
		if (skinStyles == null || skinStyles.isEmpty()) {
			return null;
		}

		// Load the config holding the style values.
		IniConfig valueReader = new IniConfig(context, binConf, true);
		if (valueReader.isAssetFailed()) {
			return null;
		}
		
		// Empty config
		if (valueReader.sections == null ||
			valueReader.sections.isEmpty()) {
			return null;
		}
		
		// style id to real values.
		HashMap<String, HashMap<String, String>> skinValues = valueReader.sections;
		if (skinValues == null || skinValues.isEmpty()) {
			return null;
		}

		HashMap<String, SkinConfig> rawConfigs = new HashMap<String, SkinConfig>();

		Set<Map.Entry<String, HashMap<String, String>>> allStyles = skinStyles.entrySet();
		for (Map.Entry<String, HashMap<String, String>> top : allStyles) {
			String key = top.getKey();
			HashMap<String, String> styleDef = top.getValue();
			
			// One bad section aborts the whole theme, and so does a STYLE id that is absent from
			// the value file.
			if (TextUtils.isEmpty(key) || styleDef == null || styleDef.isEmpty()) {
				return null;
			}
			
			String styleId = styleDef.get("STYLE");
			HashMap<String, String> values = skinValues.get(styleId);

			if (values == null || values.isEmpty()) {
				return null;
			}

			ItemSpec item = null;
			OptionGroup options = null;

			// A TEXT key, even an empty one, marks a text style; every other section is treated as
			// an image with a SRC path and X/Y divs.
			if (null != styleDef.get("TEXT")) {
				item = parseTextStyle(values);
			} else {
				options = new OptionGroup();
				options.label = values.get("SRC");

				final String xDivs = values.get("X_DIVS");
				final String yDivs = values.get("Y_DIVS");
				options.keys = splitPair(xDivs);
				options.optionValues = splitPair(yDivs);
			}

			SkinConfig skinConfig = new SkinConfig();
			if (options != null) {
				skinConfig.group = options;
			}
			if (item != null) {
				skinConfig.item = item;
			}

			String[] names = ConfigValueParser.split(styleDef.get("RECT"), ',');
			// RECT needs at least four items; extra items are dropped, and fewer items leave names
			// null.
			if (names.length < 4) {
				skinConfig.names = null;
			} else {
				skinConfig.names = new String[4];
				skinConfig.names[0] = names[0];
				skinConfig.names[1] = names[1];
				skinConfig.names[2] = names[2];
				skinConfig.names[3] = names[3];
			}

			String[] texts = ConfigValueParser.split(styleDef.get("TEXT"), ',');
			String[] textValues;
			if (texts.length < 2) {
				textValues = null;
			} else {
				textValues = new String[2];
				String tmp = texts[0];
				// Variants containing a backslash-u escape are passed through unescapeUnicode;
				// other variants are kept as written.
				if (tmp.contains("\\u")) {
					tmp = ConfigValueParser.unescapeUnicode(tmp);
				}
				textValues[0] = tmp;

				tmp = texts[1];
				if (tmp.contains("\\u")) {
					tmp = ConfigValueParser.unescapeUnicode(tmp);
				}
				textValues[1] = tmp;
			}

			skinConfig.values = textValues;

			rawConfigs.put(key, skinConfig);
		}
		
		// The readers are released only on success, so the early returns above leave configReader
		// cached for the next call.
		if (configReader != null) {
            configReader.clear();
            configReader = null;
		}
		valueReader.clear();
		
		return rawConfigs;
	}
}
