/*
 * Holds one menu item's code, image, id and text, all filled by ItemParser.
 */
package com.valsaro.inputmethod.service.menu.config;

public final class MenuItemConfig {
    public int code;
    public String image;
    public int id;
    public String text;
}
