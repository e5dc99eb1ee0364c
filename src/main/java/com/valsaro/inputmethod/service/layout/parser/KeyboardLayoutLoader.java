/*
 * Configures the config loader for one keyboard layout set. It keeps the service context, derives
 * the layout folder from the type number, turns caching on and registers the section parsers under
 * numeric ids. The static getIniName maps input type, skin type and layout number to the ini file
 * to read.
 */
package com.valsaro.inputmethod.service.layout.parser;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.element.parser.ElementBuilder;
import com.valsaro.inputmethod.service.element.parser.ElementParserFactory;

import java.io.File;

/**
* 数据解析器 读取file文件
*
* @category Structure
*/
public final class KeyboardLayoutLoader extends ConfigLoader {
	private Context context;
	public String layoutPath;
	public static long lastLoadTime;
	
	public KeyboardLayoutLoader(Context service, int type) {
		super();
		context = service;
		// For type 3 this is "layout" and "3" joined by the platform file separator.
		layoutPath = "layout" + File.separator + type;
	}
	
	@Override
	public final boolean shouldCache() {
		return true;
	}
	
	@Override
	public final boolean hasContext() {
		return true;
	}
	
	@Override
	public final Context createContext() {
		return context;
	}
	
	@Override
	public final void init() {
		// These ids are the same numbers the parsers pass to provider.handleError: 4 for Key
		// entries in LayoutParser, 5 for Style lookups and 6 for Image lookups.
		addCallback(1, new CandidateParser());
		addCallback(2, new KeyboardParser());
		addCallback(4, new KeyParser());
		addCallback(3, new LayoutParser());
		addCallback(5, new ElementBuilder());
		addCallback(6, new ElementParserFactory());
	}
	
	/**
	 * 根据输入类型、皮肤类型和布局编号返回对应的 ini 文件名，没有对应文件时返回 null
	 */
	public static String getIniName(int inputType, int skinType, int layoutIdx) {
		// Stays null when no case below matches.
		String iniName = null;
		// Input type 1 ignores skinType: 512 gives hkb_speech.ini, 1024 gives hkb_symbol.ini, and
		// any other layout gives hkb_home.ini.
		if (inputType == 1) {
			switch (layoutIdx) {
			case 512:
				iniName = "hkb_speech.ini";
				break;
			case 1024:
				iniName = "hkb_symbol.ini";
				break;
			default:
				iniName = "hkb_home.ini";
				break;
			}
		} else {
			// For any other input type, skin types 0 to 3 choose the variant. Layout 6 with skin 3
			// gives py9-n.ini, and layout 17 with skin 2 gives en26-s.ini. A skin outside 0 to 3
			// leaves null for the skin-dependent cases.
			switch (layoutIdx) {
			case 0:
			case 6:
				if (skinType == 0) {
					iniName = "py9.ini";
				} else if (skinType == 3) {
					iniName = "py9-n.ini";
				} else if (skinType == 1) {
					iniName = "py9-s.ini";
				} else if (skinType == 2) {
					iniName = "py14.ini";
				}
				break;
			case 1:
				if (skinType == 0 || skinType == 3) {
					iniName = "py26.ini";
				} else if (skinType == 1 || skinType == 2) {
					iniName = "py26-s.ini";
				}
				break;
			case 2:
				iniName = "py14.ini";
				break;
			case 16:
			case 22:
				if (skinType == 0) {
					iniName = "en9.ini";
				} else if (skinType == 1) {
					iniName = "en9-s.ini";
				} else if (skinType == 3) {
					iniName = "en9-n.ini";
				} else if (skinType == 2) {
					iniName = "en14.ini";
				}
				break;
			case 17:
				if (skinType == 0 || skinType == 3) {
					iniName = "en26.ini";
				} else if (skinType == 1 || skinType == 2) {
					iniName = "en26-s.ini";
				}
				break;
			case 18:
				iniName = "en14.ini";
				break;
			case 35:
			case 39:
				if (skinType == 0) {
					iniName = "bh.ini";
				} else if (skinType == 3) {
					iniName = "bh-n.ini";
				} else if (skinType == 1 || skinType == 2) {
					iniName = "bh-s.ini";
				}
				break;
			case 52:
				if (skinType == 0 || skinType == 3) {
					iniName = "hcr_full.ini";
				} else if (skinType == 1 || skinType == 2) {
					iniName = "hcr_full-s.ini";
				}
				break;
			case 53:
				if (skinType == 0 || skinType == 3) {
					iniName = "hcr_half.ini";
				} else if (skinType == 1 || skinType == 2) {
					iniName = "hcr_half-s.ini";
				}
				break;
			// The panel layouts from here on are multiples of 256 and don't depend on skin type.
			case 256:
				iniName = "cand_panel.ini";
				break;
			case 512:
				iniName = "speech_panel.ini";
				break;
			case 768:
				iniName = "digit_panel.ini";
				break;
			case 1024:
				iniName = "symbol_panel.ini";
				break;
			case 1280:
				iniName = "edit_panel.ini";
				break;
			case 1536:
				iniName = "emoticon_panel.ini";
				break;
			case 1792:
				iniName = "abc.ini";
				break;
			case 2048:
				iniName = "cand_bh_panel.ini";
				break;
			}
		}
		// A layout number with no case, such as 5, returns null.
		return iniName;
	}
}
