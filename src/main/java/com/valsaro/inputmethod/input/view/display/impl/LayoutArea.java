/*
 * Wraps up to two KeyboardLayers kept in fields rather than as children. Index lookup tries
 * firstGrid and then secondGrid, and scale and alpha are passed to both. Bound setup records the
 * area width and height, and scaleBounds records the ratios. All child add and remove methods
 * throw.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

/**
 * Holds up to two keyboard layers together with their width/height information and
 * forwards lookup, scaling and alpha to them.
 */
final public class LayoutArea extends ViewContainer {

    public KeyboardLayer firstGrid;
    public KeyboardLayer secondGrid;

    public KeyboardSkin theme;
    
    public int flags;

    /**
     * The last ratios given to scaleBounds; both stay 1 until it is called.
     */
    public float scaleX = 1, scaleY = 1;

    public boolean enabled;
    public int mode;
	public int areaWidth;
	public int areaHeight;
	public Rect clipBounds;

    public LayoutArea(Context context) {
        super(context);
    }

    /**
     * firstGrid wins when both layers hold the index; the area's own children are not searched.
     */
    @Override
    public final Grid findByIndex(int index) {
        Grid result;
        if (firstGrid != null) {
            result = firstGrid.findByIndex(index);
            if (result != null) {
                return result;
            }
        }

        if (secondGrid != null) {
            result = secondGrid.findByIndex(index);
            if (result != null) {
                return result;
            }
        }
        
        return null;
    }

    /**
     * Forwards to the layers only; super.onScale is not called.
     */
    @Override
    public final void onScale(float scaleRatio) {
        if (firstGrid != null) {
            firstGrid.onScale(scaleRatio);
        }
        if (secondGrid != null) {
            secondGrid.onScale(scaleRatio);
        }
       
    }

    @Override
    @Deprecated
	public final void addChildAt(Grid child, int index) {
		// Layers are attached only through firstGrid and secondGrid.
		throw new UnsupportedOperationException(
				"addGrid(Grid,int) is not supported in LayoutArea");
	}

    @Override
	public final void scaleBounds(float xRatio, float yRatio) {
		super.scaleBounds(xRatio, yRatio);

		// Stored after super.scaleBounds, so they always match the last ratios applied.
		scaleX = xRatio;
		scaleY = yRatio;
	}

    @Override
    public final void setAlpha(int alpha) {
        if (firstGrid != null) {
            firstGrid.setAlpha(alpha);
        }
        if (secondGrid != null) {
            secondGrid.setAlpha(alpha);
        }
        
    }

    @Override
    @Deprecated
    public final void removeChildren(int index, int count) {
        throw new UnsupportedOperationException(
                "removeGrids(int, int) is not supported in LayoutArea");
    }

	@Override
	public final void initBounds(int l, int t, int r, int b) {
		super.initBounds(l, t, r, b);

		// Example: l = 0 and r = 1080 give areaWidth = 1080.
		areaWidth = r - l;
		areaHeight = b - t;
	}

    @Override
    @Deprecated
    public final void addChild(Grid child) {
        throw new UnsupportedOperationException(
                "addGrid(Grid) is not supported in LayoutArea");
    }

    @Override
    public final void copyBoundsFrom(Grid grid) {
        super.copyBoundsFrom(grid);

        // Keeps areaWidth and areaHeight consistent when bounds are copied instead of initialised.
        areaWidth = grid.getWidth();
        areaHeight = grid.getHeight();
    }

    @Override
    @Deprecated
    public final void removeAllChildren() {
        throw new UnsupportedOperationException(
                "removeAllGrids() is not supported in LayoutArea");
    }
}
