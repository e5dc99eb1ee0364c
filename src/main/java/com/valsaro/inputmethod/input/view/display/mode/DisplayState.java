package com.valsaro.inputmethod.input.view.display.mode;

/**
 * Display states of the input view.
 */
public enum DisplayState {

	Hcr, // 手写状态
	Pinyin, // 拼音状态
	Idle, // 闲置状态
	PrePinyin
}
