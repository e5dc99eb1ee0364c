/*
 * Implements ComposingHost by forwarding to a FeatureHost for settings, composing text and decoder
 * result, and to ScreenInfo for bar and key metrics. It reads the screen size once at
 * construction, shorter side first, and the mirrored flag set by setComposingVisible chooses which
 * side getLeftEdge and getRightEdge return. isEnabled reflects the keyboard display style as of
 * the last onComposingShow, and onComposingHide asks the Updatable listener to refresh. The
 * decoder result is fetched on first use and reused afterwards.
 */
package com.valsaro.inputmethod.input.view.display.composing.layout;

import android.content.Context;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.Updatable;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.engine.config.InputFlags;

public final class ComposingEnvironmentImpl implements ComposingHost {

	private FeatureHost settings;

	private ScreenInfo config;

	private int[] dimensions;

	private Context context;
	private boolean mirrored;
	/**
	 * Result of the first getInputService call, kept for the life of this object.
	 */
	private DecoderResult cachedInfo;
	private boolean enabled;

	private Updatable listener;

	public ComposingEnvironmentImpl(Context context, FeatureHost inputSettings,
			ScreenInfo keyboard, Updatable listener) {
		this.context = context;
		this.settings = inputSettings;
		this.config = keyboard;

		dimensions = new int[2];
		DisplayUtils.getScreenSize(this.context, dimensions);
		// Keep the shorter screen side first
		if (dimensions[0] > dimensions[1]) {
			int t = dimensions[0];
			dimensions[0] = dimensions[1];
			dimensions[1] = t;
		}

		this.listener = listener;
	}

	@Override
	public final void setComposingVisible(boolean visible) {
		this.mirrored = visible;
	}

	@Override
	public final ScreenInfo getConfig() {
		return config;
	}

	@Override
	public final boolean isFlagged() {
		return this.settings.getComposer().isEnabled();
	}

	@Override
	public final Context getContext() {
		return this.context;
	}

	@Override
	public final boolean isMirrored() {
		return this.mirrored;
	}

	@Override
	public final DecoderResult getComposingInfo() {
		if (cachedInfo == null) {
			cachedInfo = settings.getInputService();
		}
		return cachedInfo;
	}

	@Override
	public final FeatureHost getSettings() {
		return this.settings;
	}

	@Override
	public final int getConfigWidth() {
		return config.getCandidateHeight();
	}

	/**
	 * Mode constants accepted by getTextWidth.
	 */
	public static final class ComposingMode {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		private static final int[] VALUES = {FIRST, SECOND};

		protected ComposingMode() {
		}
	}

	@Override
	public final float getTextWidth(int mode) {
		if (mode == ComposingMode.SECOND) {
			return 0.5f;
		} else if (mode == ComposingMode.FIRST) {
			return 0.25f;
		}
		return 0;
	}

	@Override
	public final int getConfigHeight() {
		return config.getRowCount();
	}

	@Override
	public final int getOffsetY() {
		return -config.getKeyGap();
	}

	@Override
	public final void onComposingShow() {
		// Any non-zero inputDisplayStyle enables the user text scale in
		// AbstractComposingDisplay.getScale.
		this.enabled = settings.getKeyboard().inputDisplayStyle != 0;
	}

	@Override
	public final void onComposingHide() {
		listener.refresh();
	}

	@Override
	public final boolean isEnabledByInput() {
		return settings.getKeyboard().landKeyboardFull;
	}

	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public final String getComposingText() {
		return settings.getComposer().getName();
	}

	@Override
	public final int getLeftEdge() {
		return this.mirrored ? dimensions[0] : dimensions[1];
	}

	@Override
	public final int getRightEdge() {
		return this.mirrored ? dimensions[1] : dimensions[0];
	}

	@Override
	public final boolean isRtl() {
		// RTL is read from the second bit of the decoder result's options.
		getComposingInfo();
		return InputFlags.isSecondBitSet(getComposingInfo().getOptions());
	}
}
