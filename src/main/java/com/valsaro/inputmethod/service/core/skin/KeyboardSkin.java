package com.valsaro.inputmethod.service.core.skin;

/**
 * The skin size matched to a screen (SkinFactory.computeSkin): the default and the matched short
 * side, as the text used for resource folders ("480", "720"), and the scales from the matched
 * size to the screen.
 */
public final class KeyboardSkin {
    public String defaultSize;
    public String matchedSize;
    public float defaultScale = 1f;
    /** Width of the screen over the matched side in the same orientation. */
    public float scaleX = 1f;
    /** Height of the screen over the matched side in the same orientation. */
    public float scaleY = 1f;
    /** The average of scaleX and scaleY. */
    public float scale = 1f;
    public int width;
}
