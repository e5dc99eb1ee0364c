/*
 * Holds the layout's metadata and chooses a skin for a screen size. findLayout passes the size,
 * defaultResolution and resolutions to SkinFactory.computeSkin and returns null when no size
 * matched, logging the inputs if the crash reporter is ready. getCurrentStyle looks up styles by
 * the currentStyle key.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.util.SparseArray;

import java.util.Arrays;

import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

/** Representation of the layout data. */
public final class LayoutInfo {
    public String name;
    public String description;
    public String defaultResolution;
    public String[] resolutions;
    public int minWidth;
    public float scale;
    public int currentStyle;
    /**
     * Keyed by style number; currentStyle is a key into this array, not a position in it.
     */
    public SparseArray<StyleData> styles;

    /**
     * Load the skin by screen size, or null when none matches.
     */
    public final KeyboardSkin findLayout(int width, int height) {
        // The skin is dereferenced at once, so computeSkin must not return null here.
        final KeyboardSkin skin = SkinFactory.computeSkin(
            width, height,
            defaultResolution, resolutions);
        // A null matchedSize means no resolution fit, and the details are logged only once the
        // reporter is initialized.
        if (skin.matchedSize == null) {
            if (CrashReporter.isInitialized()) {
                CrashReporter.logDebug("LayoutInfo", "Screen Width:" + width
                        + ", Screen Height:" + height
                        + ", Default Res:" + defaultResolution
                        + ", Resolution:" + Arrays.toString(resolutions));
            }
            return null;
        }
        return skin;
    }

    /* *********************************************************************
     * Methods
     * *********************************************************************/

    public final StyleData getCurrentStyle() {
        if (styles != null) {
            // SparseArray.get returns null when no style is stored under currentStyle.
            return styles.get(currentStyle);
        }
        return null;
    }
}
