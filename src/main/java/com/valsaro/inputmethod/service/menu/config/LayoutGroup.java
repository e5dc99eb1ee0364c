/*
 * Menu items gathered under a type, and getLayoutGroups files each group by that type.
 */
package com.valsaro.inputmethod.service.menu.config;

import java.util.ArrayList;

public final class LayoutGroup {
   public ArrayList<MenuItemConfig> items;
   public int type;
}
