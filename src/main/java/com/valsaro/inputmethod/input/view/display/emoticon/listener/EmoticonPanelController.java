/*
 * Operations an emoticon panel offers its host: binding SymbolConfig data with an initial tab,
 * selecting tabs, loading state, showing, hiding and resetting.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.listener;

import com.valsaro.inputmethod.service.symbol.SymbolConfig;

public interface EmoticonPanelController {

	void setOnEmoticonListener(SymbolConfig.SymbolEntry entry);

	void hide();
	public void bindEmoticon(SymbolConfig symbolConfig, SymbolConfig.SymbolEntry initTab);
	public void setLoading(boolean showLoading);

	public void selectTab(int index);
	public void show();
	public void reset();

}
