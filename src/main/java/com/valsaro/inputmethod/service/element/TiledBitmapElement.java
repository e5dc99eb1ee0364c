package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Bitmap;

import com.valsaro.inputmethod.input.view.drawable.TiledChunkDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

/**
 * Nine-patch variant that hands a chunk grid, tileCount and its name to TiledChunkDrawable.
 */
public final class TiledBitmapElement extends NinePatchElement {

	public int tileCount;

	@Override
	public final TintableDrawable createView(Context context, ExtendedViewCreator creator, int groupId, 
			boolean reuseBitmap) {
		Bitmap bmp = loadBitmap(context, creator, groupId);
		if (bmp == null) {
			return null;
		}
		
		// horizontalPadding holds left and right, verticalPadding top and bottom, of the scaled
		// padding.
		int horizontalPadding[] = null;
		int verticalPadding[] = null;
		if (scaledPadding != null) {
			horizontalPadding = new int[]{scaledPadding.left, scaledPadding.right};
			verticalPadding = new int[]{scaledPadding.top, scaledPadding.bottom};
		}

		// without a horizontal padding the whole width is used
		if (horizontalPadding == null || horizontalPadding[0] == 0 && horizontalPadding[1] == 0) {
			// For example, a bitmap 40 pixels wide with no horizontal padding gets {0, 40}.
			horizontalPadding = new int[2];
			horizontalPadding[0] = 0;
			horizontalPadding[1] = bmp.getWidth();
		}

		// without a vertical padding the whole height is used
		if (verticalPadding == null || verticalPadding[0] == 0 && verticalPadding[1] == 0) {
			verticalPadding = new int[2];
			verticalPadding[0] = 0;
			verticalPadding[1] = bmp.getHeight();
		}
		TiledChunkDrawable.Grid grid = new TiledChunkDrawable.Grid(bmp.getWidth(), bmp.getHeight(), horizontalPadding, verticalPadding);
		return new TiledChunkDrawable(context, bmp, grid, tileCount, name);
	}

}
