/*
 * Callback interface that reports a changed integer index to whoever implements onIndexChanged.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback;

public interface IndexListener {
	public abstract void onIndexChanged(int index);
}
