/*
 * Holds the splash screen layout. inflateView inflates a fresh copy with no parent into the
 * package-visible view field, which callers read right after calling it.
 */
package com.valsaro.inputmethod.setting.view.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valsaro.inputx.R;

/**
 * 开屏广告界面
 */
public final class SplashScreenView{
	/** 开屏广告View*/
	View view;
	private Context context;

	public SplashScreenView(Context context) {
		this.context = context;
	}

	/**
	 * 进行页面的渲染
	 */
	public final void inflateView() {
		view = LayoutInflater.from(context).inflate(R.layout.splash_screen, null);
	}
}
