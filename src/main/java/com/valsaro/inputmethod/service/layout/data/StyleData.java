package com.valsaro.inputmethod.service.layout.data;

/** Style entry of the layout info. */
public final class StyleData {
    /**
     * Plain holder for one style entry. It has no logic or validation.
     */
    public String name;
    public String image;
    public String type;
    public int[] colors;
    public int[] sizes;
    public int count;
    public boolean visible;
}
