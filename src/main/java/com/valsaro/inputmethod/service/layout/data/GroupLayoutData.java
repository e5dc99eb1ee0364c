/*
 * Builds a KeyboardLayer that groups panel overlays and nested sub-layouts, and passes style setup
 * and release down to them. layoutChildren applies this group's style and copies its themeId into
 * each sub-layout and panel before binding them. createView later uses themeId, id, index and
 * columnIndex to ask the InputViewProvider for position offsets. It positions and styles the
 * layer, then adds the panel overlays followed by the sub-layout views as children. release frees
 * the base style first, then the sub-layouts, then the panels.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.view.display.impl.KeyboardLayer;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;

import java.util.ArrayList;

public final class GroupLayoutData extends KeyStyle {
    /**
     * Stays null until the first addPanel call, so every loop over it checks for null first.
     */
    private ArrayList<PanelData> panels;

    /**
     * Set from outside; each entry receives this group's themeId in layoutChildren and adds one
     * child view in createView.
     */
    public ArrayList<KeyDisplayFactory> subLayouts;

    /* *********************************************************************
     * Methods
     * *********************************************************************/

    /**
     * Create DisplayLayer group grid view.
     * @param context Android context object.
     * @param px Parent target property width.
     * @param py Parent target property height.
     * @param demiHeight for determine key view size.
     * @param inputViewProvider for get target position.
     * @return the created display layer.
     */
    public final KeyboardLayer createView(Context context, float px, float py, float scale,
                                   float demiHeight, boolean landscape, InputViewProvider inputViewProvider) {
        // Without padding there is no layer, so no panel or sub-layout view is built either.
        if (this.padding == null) {
            return null; // NO VIEW.
        }
        KeyboardLayer layer = new KeyboardLayer(context);

        // SET VIEW POSITION.
        int[] grid = null;
        int[] imageSpaces = null;
        // With no provider both offset arrays stay null and fillGridBounds receives null for each
        // of them.
        if (inputViewProvider != null) {
            grid = inputViewProvider.getPositions(themeId, id, index, landscape);
            imageSpaces = inputViewProvider.getPositions(themeId, id, columnIndex, landscape);
        }
        // The padding scale is fixed at 1 here, and each panel also receives 1 as its paddingScale
        // below.
        fillGridBounds(layer, px, py, 1, demiHeight, grid, imageSpaces);

        drawStyle(layer, 1, demiHeight, scale, landscape);

        if (panels != null && panels.size() > 0) {
            for (int i = 0, size = panels.size(); i < size; i++) {
                PanelData panel = panels.get(i);
                // A panel without padding returns null, and that null is still handed to addChild.
                final OverlayView overlayView = panel.createView(context, px, py, scale, 1, demiHeight,
                        landscape, inputViewProvider);
                layer.addChild(overlayView);
            }
        }

        // Sub-layout views are added after all panel overlays, so they come later in the layer's
        // child order.
        if (subLayouts != null && subLayouts.size() > 0) {
            for (int j = 0, size = subLayouts.size(); j < size; j++) {
                layer.addChild(subLayouts.get(j)
                        .createView(context, px, py, scale, demiHeight, landscape, inputViewProvider));
            }
        }
        return layer;
    }

    /**
     * Apply configs to current object.
     */
    public final void layoutChildren(Context context, ExtendedViewCreator valueProvider, boolean landscape,
                              InputViewProvider inputViewProvider, boolean notime, float scaleFactor) {
        applyStyle(context, valueProvider, landscape, inputViewProvider);
        if (subLayouts != null && subLayouts.size() > 0) {
            for (int i = 0, size = subLayouts.size(); i < size; i++) {
                final KeyDisplayFactory subLayout = subLayouts.get(i);
                // The theme is set before bindTo so that binding and later position lookups use
                // this group's theme.
                subLayout.setThemeId(this.themeId);
                subLayout.bindTo(context, valueProvider, landscape, inputViewProvider, scaleFactor);
            }
        }
        if (panels != null && panels.size() > 0) {
            for (int i = 0, size = panels.size(); i < size; i++) {
                PanelData panel = panels.get(i);
                panel.setThemeId(this.themeId);
                // notime and scaleFactor are passed through unchanged to every panel.
                panel.applyLayout(context, valueProvider, landscape, inputViewProvider, notime, scaleFactor);
            }
        }
    }

    @Override
    public final void setPadding(Rect rect) {
        // Stores the caller's Rect itself, so changes the caller makes to it later affect
        // createView.
        this.padding = rect;
    }

    public final void addPanel(PanelData panel) {
        // The list is created lazily. Duplicates are kept, and each entry is created and released
        // once per occurrence.
        if (panels == null) {
            panels = new ArrayList<>();
        }
        panels.add(panel);
    }

    @Override
    public final void release() {
        // The base style is released before the children, sub-layouts first and then panels.
        super.release();
        if (subLayouts != null && subLayouts.size() > 0) {
            for (int i = 0, size = subLayouts.size(); i < size; i++) {
                subLayouts.get(i).release();
            }
        }
        if (panels != null && panels.size() > 0) {
            for (int i = 0, size = panels.size(); i < size; i++) {
                final PanelData pp = panels.get(i);
                pp.release();
            }
        }
    }
}
