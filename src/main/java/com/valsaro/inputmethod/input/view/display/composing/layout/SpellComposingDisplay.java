/*
 * Lays out the composing text on one line for inline display with spelling markers. layout()
 * measures, with one paint, the part before the composing start, the composing range and the rest,
 * and records the x where the range ends and where the decoder cursor falls. It caps the visible
 * width at the bar width times alpha. The class also supplies a DST_OUT gradient paint for fading
 * an edge, the spelling-error icon, and the decoder key codes as spell flags when correction is
 * on. setDimmed changes alpha and lays out again.
 */
package com.valsaro.inputmethod.input.view.display.composing.layout;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valsaro.common.util.config.IntArrayUtils;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingEditData;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

import java.util.ArrayList;

public final class SpellComposingDisplay extends AbstractComposingDisplay
		implements ComposingEditData {
	private Drawable icon;

	private int iconWidth;

	private int iconHeight;

	private int prefixWidth;

	private float textEndX;

	private float spellX;

	private Paint gradientPaint = new Paint();
	/**
	 * Unit-length vertical gradient; getGradientPaint stretches and rotates it per edge, and with
	 * DST_OUT it erases the destination according to the gradient's alpha.
	 */
	private LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F,
			1.0F, -16777216, 0, Shader.TileMode.CLAMP);
	private Matrix gradientMatrix = new Matrix();
	/**
	 * Decoder cursor, clamped to the text length; spellX is its x position.
	 */
	private int spellBoundary;
	private UserSettings spellState;
	/**
	 * Half of maxWidth, not of any height.
	 */
	private int halfHeight;

	public SpellComposingDisplay(ComposingHost host, ItemView viewer) {
		super(host, viewer);

		gradientPaint.setShader(gradient);
		gradientPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));

		spellState = host.getSettings().getKeyboard();

		icon = context.getResources().getDrawable(R.drawable.spell_error_ic);
		iconWidth = icon.getIntrinsicWidth();
		iconHeight = icon.getIntrinsicHeight();
	}

	@Override
	public final int getIconWidth() {
		return iconWidth;
	}

	@Override
	protected final void layout() {
		lineCount = 1;

		String text = composingText;
		int length = text.length();

		// Example: element size 40, scale 1, user scale 1.2 gives text size 48.
		textSize = (int) (metrics.size * scale * getScale());
		paint.setTextSize(textSize);

		// Clamped again locally so measureText always gets indices within the text.
		int start = Math.max(0, Math.min(composingStart, length));
		int end = Math.max(start, Math.min(composingEnd, length));
		prefixWidth = (int) paint.measureText(text, 0, start);

		int markerLeft = prefixWidth;
		// ORing the four values is negative if any one is: start or end below 0, end before start,
		// or end past the text. Such a range is reported, and measuring continues with the clamped
		// locals.
		if ((composingStart | composingEnd | composingEnd - composingStart | composingText.length()
				- composingEnd) < 0) {
			if (CrashReporter.isInitialized()) {
				CrashReporter
						.reportException(new RuntimeException(
								("composing measure occur:")
										+ composingText
										+ ","
										+ composingStart
										+ ","
										+ composingEnd));
			}
		}
		// x where the composing range ends; markerLeft then grows to the full text width.
		textEndX = markerLeft
				+ (int) paint
						.measureText(text, start, end);

		markerLeft = (int) (textEndX + paint.measureText(text, end,
				length));
		textWidth = markerLeft;

		// Ten pixels of padding on top of the measured text.
		contentWidth = 10 + textWidth;

		baseWidth = viewConfig.getBarHeight();
		// Example: bar width 1000 dimmed (alpha 0.4) gives maxWidth 400 and halfHeight 200, and
		// width is the smaller of contentWidth and 400.
		maxWidth = (int) (baseWidth * alpha);
		halfHeight = (int) (maxWidth * 0.5f);

		width = IntArrayUtils
				.min(new int[] { contentWidth, maxWidth });

		FontMetricsInt fmi = measureFontMetrics(paint);
		this.height = 0;
		// Height is one line, font top to bottom.
		this.height += (fmi.bottom - fmi.top);

		size[0] = baseWidth;
		size[1] = height;

		spellBoundary = composingInfo.getCursor();

		// A cursor at the end reuses the full width; one past the end is clamped first.
		if (spellBoundary == length) {
			spellX = textWidth;
		} else {
			if (spellBoundary > length) {
				spellBoundary = length;
			}
			spellX = paint.measureText(text, 0, spellBoundary);
		}
	}

	// Fading edge paint for the left (0) or right (2) side
	@Override
	public final Paint getGradientPaint(int flag, float offset) {
		// Flag 0 runs the gradient from offset toward larger x, flag 2 toward smaller x, each over
		// 25 px; other flags keep the previous matrix.
		switch (flag) {
		case 0:
			gradientMatrix.setScale(1.0F, 25.0F);
			gradientMatrix.postRotate(-90.0F);
			gradientMatrix.postTranslate(offset, 0.0F);
			gradient.setLocalMatrix(gradientMatrix);
			break;
		case 2:
			gradientMatrix.setScale(1.0F, 25.0F);
			gradientMatrix.postRotate(90.0F);
			gradientMatrix.postTranslate(offset, 0.0F);
			gradient.setLocalMatrix(gradientMatrix);
			break;
		}
		return gradientPaint;
	}

	@Override
	public final Drawable getIcon() {
		return icon;
	}

	@Override
	public final int getIconHeight() {
		return iconHeight;
	}

	@Override
	public final int getStart() {
		return this.composingStart;
	}

	@Override
	public final int getHalfHeight() {
		return halfHeight;
	}

	@Override
	public final float getPrefixWidth() {
		return prefixWidth;
	}

	@Override
	public final int getEnd() {
		return this.composingEnd;
	}

	@Override
	public final float getTextEndX() {
		return textEndX;
	}

	@Override
	public final float getSpellX() {
		return spellX;
	}

	@Override
	public final int getTotalWidth() {
		return textWidth;
	}

	@Override
	public final ArrayList<Byte> getSpellFlags() {
		// Key codes are returned only when both correction settings are on; otherwise null.
		if (spellState.correction && spellState.correctionFlag) {
			return this.composingInfo.getKeyCodes();
		}
		return null;
	}

	@Override
	public final int getTextWidth() {
		return textWidth;
	}

	@Override
	public final void setDimmed(boolean dim) {
		alpha = dim ? 0.4f : 1;

		// Layout reads the text length, so it is rerun only when text exists; the new maxWidth
		// shows on the next layout otherwise.
		if (!TextUtils.isEmpty(composingText)) {
			layout();
		}
	}
}
