/*
 * Builds the LayoutArea for a whole keyboard section, with an optional clip rectangle and two
 * GroupLayoutData grids. layoutChildren applies the style, uses this object's id as the theme for
 * itself and both grids, and lays out the grids. createView turns the padding and provider offsets
 * into pixel bounds, scales the vertical edges by demiHeight, and attaches the secondary and
 * primary grid views. release frees the base style, then the secondary grid, then the primary
 * grid.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.view.display.impl.LayoutArea;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;

public final class LayoutSectionData extends KeyStyle {
    /**
     * Held in unscaled units; createView scales a copy by px and py each time.
     */
    public Rect clipRect;
    /**
     * Copied unchanged into the area's flags.
     */
    public int mode = 0;

    public GroupLayoutData secondaryPanel;
    public GroupLayoutData primaryPanel;

    /* *********************************************************************
     * Methods
     * *********************************************************************/

    /**
     * Create DisplayLayer layout view.
     * @param context Android context object.
     * @param px Parent target property width.
     * @param py Parent target property height.
     * @param keyboardHeight Target keyboard size.
     * @param inputViewProvider for get target position.
     *
     * @throws NullPointerException if the layout rect is missing.
     */
    public final LayoutArea createView(Context context, float px, float py, float scale,
                                int keyboardHeight, float demiHeight, boolean landscape,
                                InputViewProvider inputViewProvider) {
        // Unlike groups and panels, which return null without padding, a section with no padding
        // throws.
        if (isPaddingMissing()) {
            throw new NullPointerException("layout data rect is null");
        }
        final LayoutArea la = new LayoutArea(context);
        la.scaleBounds(1, demiHeight);

        // SET VIEW POSITION.
        int[] grid = null;
        int[] imageSpaces = null;
        // grid supplies the horizontal offset and imageSpaces the top and bottom offsets used
        // below.
        if (inputViewProvider != null) {
            grid = inputViewProvider.getPositions(themeId, id, index, landscape);
            imageSpaces = inputViewProvider.getPositions(themeId, id, columnIndex, landscape);
        }
        // Example: padding.left 2, px 10.5 and grid[0] 4 give 21 + 4 = 25.
        int nl = (int) (padding.left * px + (grid == null ? 0 : grid[0]));
        int nt = (int) (padding.top * py + (imageSpaces == null ? 0 : imageSpaces[0]));
        int nb = (int) (padding.bottom * py + (imageSpaces == null ? 0 : imageSpaces[1]));
        // The right edge is nl plus keyboardHeight in plain pixels, not scaled by px. The same
        // value is stored as areaWidth below.
        int nr = nl + keyboardHeight;
        la.initBounds(nl, nt, nr, nb);
        // Only the vertical edges are scaled: nt 100, nb 300 and demiHeight 0.8 give 80 and 240,
        // while left and right stay the same.
        la.setBounds(nl, (int) (nt * demiHeight), nr, (int) (nb * demiHeight));

        drawStyle(la, scale, 1, demiHeight, landscape);

        if (clipRect != null) {
            // A copy is scaled so that clipRect keeps its original values for later calls.
            final Rect rect = new Rect(clipRect);
            rect.set((int) (rect.left * px), (int) (rect.top * py),
                    (int) (rect.right * px), (int) (rect.bottom * py));
            la.clipBounds = rect;
        }

        la.flags = mode;

        // The secondary grid is built before the primary one, and either view is null when that
        // group has no padding.
        if (secondaryPanel != null) {
            la.secondGrid = secondaryPanel.createView(
                    context, px, py, scale, demiHeight,
                    landscape, inputViewProvider);
        }
        if (primaryPanel != null) {
            la.firstGrid = primaryPanel.createView(
                    context, px, py, scale, demiHeight,
                    landscape, inputViewProvider);
        }
        la.areaWidth = keyboardHeight;

        return la;
    }

    /**
     * Apply config data to current object.
     */
    public final void layoutChildren(Context context, ExtendedViewCreator valueProvider, boolean landscape,
                              InputViewProvider inputViewProvider, boolean notime, float hs) {
        applyStyle(context, valueProvider, landscape, inputViewProvider);
        // The section's own id serves as the theme id for itself and both grids.
        setThemeId(id);

        if (secondaryPanel != null) {
            secondaryPanel.setThemeId(id);
            secondaryPanel.layoutChildren(
                    context, valueProvider, landscape, inputViewProvider, notime, hs);
        }
        if (primaryPanel != null) {
            primaryPanel.setThemeId(id);
            // The primary grid always gets notime false and hs 1, whatever values the caller
            // passed.
            primaryPanel.layoutChildren(
                    context, valueProvider, landscape, inputViewProvider, /* notime= */false, /* hs= */1);
        }
    }

    @Override
    public final void release() {
        // The base style is released before the secondary and then the primary grid.
        super.release();
        if (secondaryPanel != null) {
            secondaryPanel.release();
        }
        if (primaryPanel != null) {
            primaryPanel.release();
        }
    }
}
