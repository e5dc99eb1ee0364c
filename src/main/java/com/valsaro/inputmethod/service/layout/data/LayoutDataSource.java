package com.valsaro.inputmethod.service.layout.data;

import android.util.SparseArray;

/**
 * Data interface of auxiliary keyboard data.
 */
public interface LayoutDataSource {
    /**
     * Returns the descriptor listing resolutions and styles.
     */
    LayoutInfo getLayoutInfo();

    /**
     * Parses the layout for the given screen.
     * @param width width of screen
     * @param height height of screen
     * @param density density of screen
     * @param landscape is displayed landscape
     * @param imeType current ime type.
     */
    LayoutSectionData parseLayout(int width, int height, int density,
                                  boolean landscape, String imeType);

    /** Loads skin component. @param type current ime type. */
    PopupStyle getComponent(String type);

    /** Loads previewed key list data. @param type current ime type. */
    SparseArray<PreviewKeyDisplay> getWidgets(String type);

    /** Loads previewed key data. @param type current ime type. */
    PreviewKeyDisplay getSwitchHand(String type);

    void clearCache();
}
