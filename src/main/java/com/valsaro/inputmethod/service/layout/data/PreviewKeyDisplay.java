package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.util.Pair;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.PopupElement;

/**
 * Holds a single key element and builds its drawable.
 */
public final class PreviewKeyDisplay extends KeyStyle {
	public BaseElement baseKey;
	/**
	 * create the scaled drawable of the key element
	 */
	public final TintableDrawable createDisplay(float scaleFactor, boolean rtl) {
		// Only scaleFactor and rtl vary here; the other two factors are fixed at 1.
		return scaledView(baseKey, scaleFactor, 1f, 1f, rtl);
	}
	
	/**
	 * Resolves the popup element of the key, merged with the one the provider gives.
	 * 
	 * @param creator
	 *            the provider used for resolving the element.
	 * @return the popup element, or null if the key has none.
	 */
	public final PopupElement resolveNext(InputViewProvider creator) {
		// Returns null unless baseKey is a PopupElement and a provider is given. The provider's
		// element is merged into baseKey. That merge is returned only while it is still a
		// PopupElement; otherwise baseKey itself is returned.
		BaseElement key = baseKey;
		BaseElement merged = null;
		if (key != null && key instanceof PopupElement && creator != null) {
			Pair<BaseElement, Integer> des = creator.measureItem(key.getWeight(), -1, id, baseKey.getPadding(), false);
			BaseElement providerElement = null;
			if (des != null) {
				providerElement = des.first;
			}
			
			if (providerElement != null) {
				merged = baseKey.merge(providerElement);
			}
			
			if (merged != null && merged instanceof PopupElement) {
				PopupElement begin = (PopupElement) merged;
				
				return begin;
			}
			return (PopupElement) baseKey;
		}

		return null;
	}
	
	/**
	 * Applies the themed style to the key element.
	 */
	public final void applyToKeys(Context context, ExtendedViewCreator creator, InputViewProvider provider) {
		// The key is always themed as left-to-right at scale 1, with the same true flag that
		// bindTo gives the pressed background.
		applyStyleWithTheme(context, baseKey, creator, false, provider, true, false, 1F);
	}
}
