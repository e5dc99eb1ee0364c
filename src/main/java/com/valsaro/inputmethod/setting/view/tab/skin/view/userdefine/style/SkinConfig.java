/*
 * Groups a skin setting's title, name and value arrays, option group, item spec and index array.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style;

public final class SkinConfig {

    public String title;
    public String[] names;
    public String[] values;
    public OptionGroup group;
    public ItemSpec item;
    public int[] indices;
}
