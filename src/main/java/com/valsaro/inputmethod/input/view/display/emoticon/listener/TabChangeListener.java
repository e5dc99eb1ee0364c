package com.valsaro.inputmethod.input.view.display.emoticon.listener;

/**
 * Receives category switches from the emoticon panel.
 */
public interface TabChangeListener {
	/**
	 * 当有分类切换时调用
	 * @param index 分类角标
	 */
	void onTabChanged(int index);
}
