/*
 * Describes one item by name, path, size and enabled flag, with scale and count defaulting to 1.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style;

public final class ItemSpec {
    public String name;

    public String path;

    public int width;

    public int height;

    public boolean enabled;

    public float scale = 1f;

    public int count = 1;

  
}
