/*
 * Callback interface with two user actions: take a new photo or choose an existing image.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback;

public interface PickerListener {
	public abstract void onTakePhoto();
	public abstract void onChooseImage();
}
