/*
 * Shared base for the composing-text displays. It reads the composing text and decoder result from
 * a ComposingHost and keeps the measured layout (text size, widths, height, paints) in protected
 * fields that the ComposingMetrics getters return. update() is the entry point: it fetches the
 * latest text and cursor and skips work when nothing changed. Otherwise it clamps the composing
 * range to the text and calls the subclass layout(), which fills width, height and size. The width
 * and height getters return zeros until a non-empty update has run.
 */
package com.valsaro.inputmethod.input.view.display.composing.layout;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingMetrics;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.drawable.ColorFillDrawable;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.element.SpacerElement;

public abstract class AbstractComposingDisplay implements ComposingMetrics {
	/**
	 * Source of the context, screen config, settings, composing text and decoder result used by
	 * every layout.
	 */
	protected ComposingHost host;

	protected Context context;

	protected ScreenInfo viewConfig;

	protected FontMetricsInt fontMetrics;

	protected Paint paint;

	protected Paint strokePaint;

	/**
	 * Two-element array: layout writes the base width to [0] and the height to [1], and
	 * getComposingOffsets hands out this same array, so callers see each later layout's values.
	 */
	protected int[] size;

	/**
	 * Taken from the viewer's display element; layouts read its size, and three getters below read
	 * its fields, falling back to 0 when it is null.
	 */
	protected SpacerElement metrics;

	protected ItemView view;

	protected float scale = 1;
	protected int textSize;
	protected int contentWidth;
	protected int maxWidth;
	protected int width;

	protected int height;

	protected int lineCount = 1;
	protected int baseWidth;
	protected int textWidth;
	/**
	 * Factor applied to the bar width by SpellComposingDisplay: 1 normally, 0.4 after
	 * setDimmed(true).
	 */
	protected float alpha = 1;

	/**
	 * After update, 0 <= composingStart <= composingEnd <= composingText length.
	 */
	protected int composingStart;
	protected int composingEnd;
	protected DecoderResult composingInfo;
	protected String composingText;

	public AbstractComposingDisplay(ComposingHost host, ItemView viewer) {
		this.host = host;

		context = host.getContext();
		viewConfig = host.getConfig();

		fontMetrics = new FontMetricsInt();
		paint = new Paint();
		paint.setAntiAlias(true);

		strokePaint = new Paint();

		size = new int[2];

		scale = 1;
		metrics = viewer.display;

		view = viewer;
	}

	/**
	 * User scale applies only while the host is enabled; ComposingEnvironmentImpl sets that in
	 * onComposingShow when the display style is non-zero, otherwise this returns 1.
	 */
	protected final float getScale() {
		if (host.isEnabled()) {
			return host.getSettings().getScale();
		}
		return 1;
	}

	@Override
	public final FontMetricsInt measureFontMetrics(Paint paint) {
		if (paint != null) {
			paint.getFontMetricsInt(fontMetrics);
			return fontMetrics;
		}
		return null;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final String getComposingText() {
		return composingText;
	}

	@Override
	public final int[] getComposingOffsets() {
		return size;
	}

	@Override
	public final int getComposingHeight() {
		return height;
	}

	@Override
	public final int getMetricsHeight() {
		return metrics != null ? metrics.gravity : 0;
	}

	@Override
	public final int getMetricsTop() {
		return metrics != null ? metrics.color : 0;
	}

	@Override
	public final Paint getBorderPaint() {
		return paint;
	}

	@Override
	public final Paint getTextPaint() {
		return strokePaint;
	}

	@Override
	public final int getTextSize() {
		return textSize;
	}

	@Override
	public final int getPaddingLeft() {
		return metrics != null ? metrics.margin : 0;
	}

	@Override
	public final Drawable getComposingDrawable() {
		if (view == null) {
			return null;
		}
		return view.getDrawable();
	}

	@Override
	public final int getContentWidth() {
		return contentWidth;
	}

	@Override
	public final int getMaxWidth() {
		return maxWidth;
	}

	@Override
	public final int getBackgroundColor() {
		if (view != null) {
			Drawable drawable = view.getDrawable();
			if (drawable instanceof ColorFillDrawable) {
				return ((ColorFillDrawable) drawable).state.color;
			}
		}
		// Anything other than a ColorFillDrawable, or no view, yields this fixed default color.
		return -1895825408;
	}

	/**
	 * Cache key for update: the last laid-out text, compared by content, and status object,
	 * compared by identity; clearCache nulls lastText.
	 */
	private String lastText;
	private com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus lastTarget;

	@Override
	public final void update(ComposingStatus s) {
		// Text and decoder result are refreshed on every call, even when layout is skipped below.
		composingInfo = host.getComposingInfo();
		composingText = host.getComposingText();

		int start = composingInfo.getCursorPosition();
		// Null or empty text returns without layout, leaving the previous measurements in place.
		if (TextUtils.isEmpty(composingText)) {
			return;
		}

		// Nothing changed since the last layout
		if (lastText != null && lastText.equals(composingText)
				&& lastTarget == s && composingStart == start) {
			return;
		}

		lastText = composingText;
		lastTarget = s;
		composingStart = start;
		composingEnd = composingInfo.getValidLength();

		int len = composingText.length();

		// Clamp the composing range to the text
		if (composingEnd < 0 || composingEnd > len) {
			composingEnd = len;
		}

		// Start is first clamped into 0..length, then pulled down to end; e.g. start 4, end 2 on
		// "abc" becomes 3, then 2.
		if (composingStart > len) {
			composingStart = len;
		} else if (composingStart < 0) {
			composingStart = 0;
		}

		if (composingStart > composingEnd) {
			composingStart = composingEnd;
		}

		layout();
	}

	/**
	 * Each subclass measures composingText here and must set width, height and size for the
	 * getters.
	 */
	protected abstract void layout();

	/**
	 * Forces the next update to lay out again even when text, status and start match.
	 */
	public final void clearCache() {
		this.lastText = null;
	}
}
