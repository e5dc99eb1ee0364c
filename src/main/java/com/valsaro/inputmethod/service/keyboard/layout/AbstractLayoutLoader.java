/*
 * Builds a KeyboardLayout for a style folder under basePath by reading ini files through the
 * inherited ConfigLoader key and callback registry. init pairs each numeric id with a parser.
 * loadLayout registers the default style's subject.ini and style.ini under those ids, reads the
 * SUBJECT entry, then merges the image.ini items of the requested and default styles. It hands the
 * subject and the merged map to the subclass's applySubject. loadResult must set basePath before
 * loadLayout, and keyLists is shared state that both loadLayout and loadImageMap clear, so any
 * value must be read before the next clear.
 */
package com.valsaro.inputmethod.service.keyboard.layout;

import android.content.Context;
import android.util.Pair;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.element.BitmapElement;
import com.valsaro.inputmethod.service.element.CoverElement;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.NinePatchElement;
import com.valsaro.inputmethod.service.theme.element.shape.BackgroundParser;
import com.valsaro.inputmethod.service.theme.element.shape.ImageParser;
import com.valsaro.inputmethod.service.layout.loader.BaseStyleParser;
import com.valsaro.inputmethod.service.layout.loader.ButtonStateParser;
import com.valsaro.inputmethod.service.layout.loader.FadeStyleParser;
import com.valsaro.inputmethod.service.layout.loader.ForeStateParser;
import com.valsaro.inputmethod.service.layout.loader.ImageColorParser;
import com.valsaro.inputmethod.service.layout.loader.KeyStateParser;
import com.valsaro.inputmethod.service.layout.loader.KeyboardThemeParser;
import com.valsaro.inputmethod.service.layout.loader.ValidStateParser;
import com.valsaro.inputmethod.service.layout.loader.ZoomParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractLayoutLoader extends ConfigLoader {
	protected Context context;

	/**
	 * Root folder holding one subfolder per style plus an optional font.ttf; set by loadResult,
	 * and every path in this class is built from it.
	 */
	protected String basePath;
	/**
	 * Set to the requested style on each loadLayout call.
	 */
	protected String layoutName;
	
	/**
	 * Load image.ini to get item list
	 */
	private HashMap<String, LayoutItem> loadImageMap(String style, float scale) {
		// The path is basePath/style/layout/image.ini, registered under id 24, which init pairs
		// with ImageParser.
		String imgIni = basePath + File.separator + style + File.separator + "layout" + File.separator + "image.ini";
		// Clearing drops every key registered earlier, including those loadLayout added, so only
		// image.ini is read here.
		keyLists.clear();
		addKey(24, imgIni);
		ArrayList<Pair<String, Object>> resources = getAllValues(24);
		if (resources != null) {
			HashMap<String, LayoutItem> map = new HashMap<String, LayoutItem>();
			for (int i = 0; i < resources.size(); ++i) {
				LayoutItem item = ((LayoutItem)resources.get(i).second);
				// Only nine-patch items are rescaled, either at top level or as direct children of
				// a cover; bitmaps and other items keep their size.
				if (item != null && item instanceof NinePatchElement) {
					((NinePatchElement)item).applyScale(scale);
				}
				else if (item != null && item instanceof CoverElement) {
					ArrayList<LayoutItem> children = ((CoverElement)item).children;
					if (children != null && children.size() > 0) {
						for (int j = 0; j < children.size(); ++j) {
							LayoutItem child = children.get(j);
							if (child != null && child instanceof NinePatchElement) {
								((NinePatchElement)child).applyScale(scale);
							}
						}
					}
				}
				// Each entry is stored under its ini key, so a later duplicate key replaces the
				// earlier item.
				map.put(resources.get(i).first, item);
			}
			return map;
		}
		// Null when no values come back for the file; mergeResources passes that on.
		return null;
	}
	

	/**
	 * Merges resources
	 */
	private HashMap<String, LayoutItem> mergeResources(String curStyle, String srcStyle, float scale) {
		// For the same style name, ignoring case, only one folder is loaded and the passed scale
		// is not applied.
		if (curStyle.equalsIgnoreCase(srcStyle)) {
			return loadImageMap(srcStyle, 1.0f);
		}
		final HashMap<String, LayoutItem> srcMap = loadImageMap(srcStyle, 1.0f);
		// Only the current style's own nine-patches get the caller's scale; source items start at
		// 1.0 and are rescaled below if adopted.
		HashMap<String, LayoutItem> curMap = loadImageMap(curStyle, scale);
		// merge
		if (srcMap != null) {
			if (curMap == null) curMap = new HashMap<String, LayoutItem>();
			Iterator<String> iter = srcMap.keySet().iterator();
			ArrayList<String> removedKeys = new ArrayList<String>();
			while (iter.hasNext()) {
				String key = iter.next();
				LayoutItem item = srcMap.get(key);
				if (item != null && item instanceof BitmapElement) {
					String srcResPath = basePath + File.separator + srcStyle + File.separator + "res" + File.separator + ((BitmapElement)item).getName();
					String curResPath = basePath + File.separator + curStyle + File.separator + "res" + File.separator + ((BitmapElement)item).getName();
					// A bitmap missing from the current style is adopted from the default style,
					// and its image file is copied into the current style's res folder under the
					// same name.
					if (curMap.get(key) == null) {
						curMap.put(key, item);
						FileUtil.copyFile(srcResPath, curResPath, false);
					}
					else {
						// When the key already exists but its image file is present only in the
						// default style, the file is still copied across.
						if (new File(srcResPath).exists() && !new File(curResPath).exists()) {
							FileUtil.copyFile(srcResPath, curResPath, true);
							removedKeys.add(curResPath);
						}
					}
				}
				else if (item != null && item instanceof CoverElement) {
					if (curMap.get(key) == null) {
						ArrayList<LayoutItem> children = ((CoverElement)item).children;
						if (children != null && children.size() > 0) {
							for (int j = 0; j < children.size(); ++j) {
								LayoutItem child = children.get(j);
								if (child != null && child instanceof NinePatchElement) {
									// Style names are parsed as numbers to get the ratio, e.g.
									// curStyle 480 and srcStyle 320 give 1.5; a non-numeric name
									// throws NumberFormatException here.
									float baseScale = Float.valueOf(curStyle) / Float.valueOf(srcStyle);
									((NinePatchElement)child).setScale(baseScale);
									((NinePatchElement)child).scaleRect(baseScale);
								}
							}
						}
						// The adopted cover is the same object held in srcMap, so its children
						// keep the new scale set above.
						curMap.put(key, item);
					}
				}
			}
			return curMap;
		}
		return null;
	}
	
	public final KeyboardLayout loadLayout(String style, String defaultStyle, float scale) {
		layoutName = style;
		// resources
		final String layoutDir = basePath + File.separator + defaultStyle + File.separator + "layout" + File.separator;
		keyLists.clear();
		final String subjectIni = layoutDir + File.separator + "subject.ini";
		final String styleIni = layoutDir + File.separator + "style.ini";
		addKey(16, subjectIni);
		addKey(20, subjectIni);
		addKey(19, subjectIni);
		addKey(17, subjectIni);
		addKey(31, subjectIni);
		addKey(18, subjectIni);
		addKey(21, subjectIni);
		addKey(22, subjectIni);
		addKey(23, styleIni);
		addKey(36, subjectIni);
		// get subject
		final Object subjectObj = getValue(16, "SUBJECT");
		ElementStyle subject = null;
		if (subjectObj != null) subject = (ElementStyle) subjectObj;
		if (subject != null) {
			// A font.ttf at the base folder root, not inside a style, replaces the subject's font
			// name.
			final String fontPath = basePath + File.separator + "font.ttf";
			if (new File(fontPath).exists()) {
				subject.name = "font.ttf";
			}
		}
		// merge two folders
		final HashMap<String, LayoutItem> map = mergeResources(style, defaultStyle, scale);
		// layouts
		KeyboardLayout keyboardConfig = new KeyboardLayout();
		// Without a SUBJECT entry, applySubject is skipped and an empty layout is returned.
		if (subject != null) {
			applySubject(subject, keyboardConfig, map, scale);
			keyboardConfig.scale = subject.scale;
			// A disabled subject turns overrides on.
			keyboardConfig.usesOverrides = !subject.enabled;
		}
		clearCache();
		clearMemory();
		return keyboardConfig;
	}

	/**
	 * Subclasses fill keyboardConfig from the subject using the merged image map, which may be
	 * null.
	 */
	protected abstract void applySubject(ElementStyle subject, KeyboardLayout keyboardConfig, HashMap<String, LayoutItem> map, float scale);

	/**
	 * Stores the base folder; must be called before loadLayout.
	 */
	public final void loadResult(String result) {
		this.basePath = result;
	}

	@Override
	public final boolean hasContext() {
		return false;
	}

	@Override
	public final void init() {
		// Each id here matches an id that loadLayout or loadImageMap registers a file under: 24
		// reads image.ini, 23 style.ini, and the others subject.ini.
		addCallback(16, new KeyboardThemeParser());
		addCallback(20, new ForeStateParser());
		addCallback(19, new ValidStateParser());
		addCallback(31, new ZoomParser());
		addCallback(18, new FadeStyleParser());
		addCallback(21, new ButtonStateParser());
		addCallback(22, new KeyStateParser());
		addCallback(23, new BackgroundParser());
		addCallback(24, new ImageParser());
		addCallback(17, new BaseStyleParser());
		addCallback(36, new ImageColorParser());
	}

	public final void setContext(Context context) {
		this.context = context;
	}
}
