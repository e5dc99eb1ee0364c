/*
 * Holds one text entry and its numeric type, both filled by TextParser.
 */
package com.valsaro.inputmethod.service.menu.config;

public final class MenuEntry {
    String text;
    int type;
}
