/*
 * Draws like its bitmap parent, then sets the one tileMode on both axes of the wrapped bitmap; a
 * null base view is passed through and a null tileMode leaves the bitmap as it was.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Shader;

import com.valsaro.inputmethod.input.view.drawable.BitmapWrapperDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public final class ShaderElement extends BitmapElement {

	public Shader.TileMode tileMode;

	@Override
	public final TintableDrawable createView(Context context, ExtendedViewCreator creator, int groupId, 
			boolean reuseBitmap) {
		BitmapWrapperDrawable baseView = (BitmapWrapperDrawable) super.createView(context, creator, groupId, 
				reuseBitmap);
		if (baseView == null) {
			return null;
		}
		if (tileMode != null) {
			baseView.bitmap.setTileModeXY(tileMode, tileMode);
		}
		return baseView;
	}
}
