/*
 * Builds a KeyboardLayout for a named layout folder from its style.ini and, optionally, its
 * offset.ini and offset-land.ini. configure sets the base path and asset mode and must run before
 * loadLayout. loadLayout registers style.ini and image.ini under the ids that init pairs with
 * ElementBuilder and ElementParserFactory. It sorts each parsed element into default, paged or
 * nested keys by the comma-separated numbers in its ini key, then adds offsets. hasContext reports
 * asset mode and createContext supplies the stored Context.
 */
package com.valsaro.inputmethod.service.layout.loader;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.common.config.parser.StreamMapLoader;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.config.PlaceholderTheme;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.parser.ElementBuilder;
import com.valsaro.inputmethod.service.element.parser.ElementParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StyleLoader extends ConfigLoader {
	private Context context;

	private String basePath;
	/**
	 * Passed to StreamMapLoader for offset files and reported by hasContext.
	 */
	private boolean assetMode;
	
	public StyleLoader(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Loads the offset.ini or offset-land.ini of a layout.
	 */
	private void loadOffsets(KeyboardLayout keyboardConfig, String basePath, boolean onlyPortraitSucceedMode) {
		// The flag picks offset-land.ini over offset.ini and also sends results into the layout's
		// shifted tables.
		final String filePath = onlyPortraitSucceedMode ? 
				(basePath + File.separator + "offset-land.ini") : (basePath + File.separator + "offset.ini");
		final HashMap<String, HashMap<String, String>> data = 
				new StreamMapLoader().load(context, filePath, assetMode);
		if (data != null) {
			final OffsetArrayParser parser = new OffsetArrayParser();
			for (Map.Entry<String, HashMap<String, String>> entry : data.entrySet()) {
				final String keyOfData = entry.getKey();
				// Sections the parser cannot turn into coordinates are skipped.
				final int[] coords = parser.onParsed(entry.getValue(), null);
				if (coords != null) {
					// The section name is split on commas: one number sets coords for a key, two
					// set nested coords, three go into a two-level SparseArray, and names that
					// fail to parse or have more numbers are ignored.
					final int[] keyValues = ConfigValueParser.splitInts(keyOfData, ",");
					if (keyValues == null) continue;
					if (keyValues.length == 1) 
						keyboardConfig.putCoords(keyValues[0], coords, onlyPortraitSucceedMode);
					else if (keyValues.length == 2) 
						keyboardConfig.putNestedCoords(keyValues[0], keyValues[1], coords, onlyPortraitSucceedMode);
					else if (keyValues.length == 3) {
						int code = keyValues[0], weight = keyValues[1];
						// initialization
						SparseArray<SparseArray<int[]>> offsetArray;
						// The two-level tables are created only when needed, so a layout with no
						// three-part sections leaves them null.
						if (onlyPortraitSucceedMode) {
							if (keyboardConfig.nestedCoordsShifted == null) {
								keyboardConfig.nestedCoordsShifted = new SparseArray<SparseArray<int[]>>();
							}
							offsetArray = keyboardConfig.nestedCoordsShifted;
						}
						else {
							if (keyboardConfig.nestedCoords == null) {
								keyboardConfig.nestedCoords = new SparseArray<SparseArray<int[]>>();
							}
							offsetArray = keyboardConfig.nestedCoords;
						}
						// combines the first two key values into one index
						if (weight != -1) {
							code = (code << 16) | weight;
						}
						SparseArray<int[]> subArray = offsetArray.get(code);
						if (subArray == null) {
							subArray = new SparseArray<int[]>();
							offsetArray.put(code, subArray);
						}
						// A repeated section for the same indices replaces the earlier coords.
						subArray.put(keyValues[2], coords);
					} 
				}
			}
		}
	}

	@Override
	public final Context createContext() {
		return context;
	}

	@Override
	public final boolean hasContext() {
		return assetMode;
	}

	@Override
	public final void init() {
		// Id 5 parses style.ini into elements and id 6 handles image.ini, matching the addKey
		// calls in loadLayout.
		addCallback(5, new ElementBuilder());
		addCallback(6, new ElementParserFactory());
	}

	/**
	 * Sets the base path and asset mode.
	 */
	public final void configure(String basePath, boolean assetMode) {
		this.assetMode = assetMode;
		this.basePath = basePath;
	}

	/**
	 * Loads layout of standard style.
	 */
	public final KeyboardLayout loadLayout(String layoutName, boolean loadOffset) {
		final KeyboardLayout keyboardConfig = new KeyboardLayout();
		final String layoutDir = basePath + File.separator + layoutName;
		// Clears keys from any previous load so only this layout's files are read.
		keyLists.clear();
		final String keyIni = layoutDir + File.separator + "style.ini";
		addKey(5, keyIni);
		final String imgIni = layoutDir + File.separator + "image.ini";
		addKey(6, imgIni);
		final ArrayList<Pair<String, Object>> layouts = getAllValues(5);
		if (layouts != null && layouts.size() > 0) {
			for (int i = 0; i < layouts.size(); ++i) {
				final String key = layouts.get(i).first;
				final BaseElement element = (BaseElement) layouts.get(i).second;
				// The placeholder theme entry carries layout-wide settings and is not stored as a
				// key.
				if (element instanceof PlaceholderTheme) {
					final PlaceholderTheme theme = (PlaceholderTheme) element;
					keyboardConfig.usesOverrides = theme.enabled;
					keyboardConfig.scale = theme.scale;
				}
				else {
					if (key.contains(",")) {					
						final int[] keyValues = ConfigValueParser.splitInts(key, ",");
						if (keyValues != null) {
							// For key 3,1 the element's weight becomes 1 and it is stored as a
							// paged key under 3; for 3,1,2 the weight is 2. Any other count is
							// dropped.
							if (keyValues.length == 2) {
								element.setWeight(keyValues[1]);
								keyboardConfig.putPagedKey(keyValues[0], keyValues[1], element, false);
							}
							else if (keyValues.length == 3) {
								element.setWeight(keyValues[2]);
								keyboardConfig.putNestedKey(keyValues[0], keyValues[1], keyValues[2], element, false);
							}
						}
					}
					else {						
						// A plain key is both the default-key id and the element's weight.
						final int keyId = ConfigValueParser.parseInt(key);
						element.setWeight(keyId);
						keyboardConfig.putDefaultKey(keyId, element);
					}
				}
			}
		}
		clearCache();
		clearMemory();
		// coordinates
		if (loadOffset) {
			loadOffsets(keyboardConfig, layoutDir, false);
			loadOffsets(keyboardConfig, layoutDir, true);
		}
		return keyboardConfig;
	}
}
