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
		
		// padding holds left and right, padding2 top and bottom, of the scaled padding.
		int padding[] = null;
		int padding2[] = null;
		if (scaledPadding != null) {
			padding = new int[]{scaledPadding.left, scaledPadding.right};
			padding2 = new int[]{scaledPadding.top, scaledPadding.bottom};
		}

		// without a horizontal padding the whole width is used
		if (padding == null || padding[0] == 0 && padding[1] == 0) {
			// For example, a bitmap 40 pixels wide with no horizontal padding gets {0, 40}.
			padding = new int[2];
			padding[0] = 0;
			padding[1] = bmp.getWidth();
		}

		// without a vertical padding the whole height is used
		if (padding2 == null || padding2[0] == 0 && padding2[1] == 0) {
			padding2 = new int[2];
			padding2[0] = 0;
			padding2[1] = bmp.getHeight();
		}
		TiledChunkDrawable.Grid grid = new TiledChunkDrawable.Grid(bmp.getWidth(), bmp.getHeight(), padding, padding2);
		return new TiledChunkDrawable(context, bmp, grid, tileCount, name);
	}

}
