/*
 * KeyStyle plus the indicator and content MenuStyles, which StyleParser sets from STYLE_INDICATOR
 * and STYLE_CONTENT.
 */
package com.valsaro.inputmethod.service.menu.config;

import com.valsaro.inputmethod.service.layout.data.KeyStyle;

public final class StyleMenuData extends KeyStyle {
   MenuStyle indicatorStyle;
   MenuStyle contentStyle;
}
