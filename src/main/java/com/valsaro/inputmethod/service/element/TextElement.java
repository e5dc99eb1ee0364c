/*
 * Draws a key's text label with a font, a size and per-state colors, building on the text fields
 * of PlainTextElement. merge copies this element and lays the set values of another text element
 * over the copy, returning a new object.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Paint;

import com.valsaro.common.util.device.FontUtil;
import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;

public final class TextElement extends PlainTextElement {

	public int strokeColor = 4178531;
	public int shadowColor = 4178531;
	public int highlightColor = 4178531;
	public int backgroundColor = 4178531;

	@Override
	public TintableDrawable createView(final Context context, final ExtendedViewCreator creator, final boolean background, final boolean recreate, final float scale) {
		final KeyForegroundDrawable d = new KeyForegroundDrawable();
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (fontName != null) {
			// creator must be non-null whenever fontName is set. The font path is the phrase
			// formatted for the group id followed by fontName, read from assets when the group is
			// enabled and from a file otherwise.
			if (creator.isEnabled(groupId)) {
				paint.setTypeface(FontUtil.loadFromAssets(context, creator.formatPhrase(PhraseFormatter.Kind.DOUBLE, groupId) + fontName));
			} else {
				paint.setTypeface(FontUtil.loadFromFile(creator.formatPhrase(PhraseFormatter.Kind.DOUBLE, groupId) + fontName));
			}
		}
		d.setPaint(paint);

		/* 按需将标签转小写 */
		if (recreate && text != null) {
			d.setText(text.toLowerCase());
		} else {
			d.setText(text);
		}

		d.setAlign(align);
		// Example: textSize 20 with scale 1.5 gives a drawn size of 30.
		d.setTextSize(textSize * scale);

		// Pressed gets textColor; label, icon tint, text color and disabled get the stroke,
		// highlight, shadow and background colors.
		d.setColorForState(DrawableStates.STATE_PRESSED, textColor);
		d.setColorForState(DrawableStates.STATE_LABEL, strokeColor);
		d.setColorForState(DrawableStates.STATE_ICONTINT, highlightColor);
		d.setColorForState(DrawableStates.STATE_TEXTCOLOR, shadowColor);
		d.setColorForState(DrawableStates.STATE_DISABLED, backgroundColor);
		return d;
	}

	@Override
	protected BaseElement copyInstance() {
		final TextElement element = new TextElement();
		copyTo(element);
		return element;
	}

	@Override
	public BaseElement merge(final BaseElement a) {
		if (a instanceof TextElement) {
			final TextElement clone = (TextElement) copyInstance();
			// The base fields are merged first; then each of the four colors from a is taken only
			// when it differs from 4178531.
			mergeFrom((TextElement) a, clone);
			if (((TextElement) a).strokeColor != 4178531) clone.strokeColor = ((TextElement) a).strokeColor;
			if (((TextElement) a).highlightColor != 4178531) clone.highlightColor = ((TextElement) a).highlightColor;
			if (((TextElement) a).backgroundColor != 4178531) clone.backgroundColor = ((TextElement) a).backgroundColor;
			if (((TextElement) a).shadowColor != 4178531) clone.shadowColor = ((TextElement) a).shadowColor;
			return clone;
		} else if (a instanceof MultiElement) {
			return a;
		}
		return this;
	}

	@Override
	protected void copyTo(final BaseElement a) {
		final TextElement element = (TextElement) a;
		element.backgroundColor = backgroundColor;
		element.strokeColor = strokeColor;
		element.highlightColor = highlightColor;
		element.shadowColor = shadowColor;
		super.copyTo(element);
	}

	@Override
	protected Object clone() {
		return copyInstance();
	}
}
