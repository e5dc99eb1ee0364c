/*
 * Describes a text label and turns it into a TextDrawable with an antialiased paint, an optional
 * typeface, alignment, a density-scaled size and a color. merge combines it with other elements:
 * text-like elements override only the fields they set, color elements may replace the text color,
 * and node or multi elements replace it outright. Sentinels (-1 for size, 4178531 for color, null
 * for text and font) mark unset fields that mergeFrom skips.
 */
package com.valsaro.inputmethod.service.element;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valsaro.common.util.device.FontUtil;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;

public class PlainTextElement extends BaseElement {
	protected String text;
	protected String fontName;
	protected int textSize = -1;
	protected int textColor = 4178531; // 4178531 means no color set
	protected int align = 0; // alignment passed to TextDrawable.setAlign

	protected static PlainTextElement mergeFrom(PlainTextElement source,
			PlainTextElement dest) {
		// Copies only the set fields of source over dest, so dest keeps its own values for the
		// rest, and align is never transferred. A set font name also brings the source's group id,
		// which createView uses to build the font path.
		if (source.text != null) {
			dest.text = source.text;
		}
		if (source.textSize != -1) {
			dest.textSize = source.textSize;
		}
		if (source.fontName != null) {
			dest.fontName = source.fontName;
			dest.setGroupId(source.getGroupId());
		}

		if (source.textColor != 4178531) {
			dest.textColor = source.textColor;
		}
		return dest;
	}

	@Override
	public TintableDrawable createView(Context context, ExtendedViewCreator creator,
			boolean verticalEven, boolean ignoreCase, float density) {
		TextDrawable t = new TextDrawable();
		Paint p = new Paint();
		p.setAntiAlias(true);
		if (fontName != null) {
			// The font path is the creator's DOUBLE phrase for this group followed by the font
			// name; an enabled group reads it from assets, otherwise from a file.
			String path = creator.formatPhrase(PhraseFormatter.Kind.DOUBLE, groupId) + fontName;
			Typeface font;
			if (creator.isEnabled(groupId)) {
				font = FontUtil.loadFromAssets(context, path);
			} else {
				font = FontUtil.loadFromFile(path);
			}
			p.setTypeface(font);
		}
		t.setPaint(p);
		String str = text;
		if (ignoreCase && text != null) {
			str = text.toLowerCase();
		}
		t.setText(str);
		t.setAlign(align);
		// Size is scaled by density, e.g. textSize 14 at density 2.0 gives 28; an unset size of -1
		// would give -2.
		t.setTextSize(density * textSize);
		t.setColor(textColor);
		return t;
	}

	@Override
	protected BaseElement copyInstance() {
		PlainTextElement copy = new PlainTextElement();
		copyTo(copy);
		return copy;
	}

	@Override
	public BaseElement merge(BaseElement e) {
		// Every merge result is a fresh copy, so this element itself is never changed.
		if (e instanceof PlainTextElement || e instanceof TextElement)
			return mergeFrom((PlainTextElement) e, (PlainTextElement) copyInstance());
		else if (e instanceof ElementNode || e instanceof MultiElement)
			return e;
		else if (!(e instanceof ColorElement))
			return this;
		ColorElement ce = (ColorElement) e;
		PlainTextElement copy = (PlainTextElement) copyInstance();
		// only a set color with gap 11 replaces the text color
		if (ce.getGap() == 11 && ce.getColor() != 4178531) {
			copy.textColor = ce.getColor();
		}
		return copy;
	}

	public final void setText(String text) {
		this.text = text;
	}

	@Override
	protected void copyTo(BaseElement element) {
		PlainTextElement e = (PlainTextElement) element;
		e.align = this.align;
		e.fontName = fontName;
		e.textSize = this.textSize;
		e.text = this.text;
		e.textColor = textColor;
		super.copyTo(e);
	}

	public final void setFontName(String fontName) {
		this.fontName = fontName;
	}

	@Override
	protected Object clone() {
		return copyInstance();
	}

	public final void setAlign(int align) {
		this.align = align;
	}

	public final void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public final String getText() {
		return text;
	}
	
	public final int getTextSize() {
		return this.textSize;
	}
	
	public final String getFontName() {
		return this.fontName;
	}
	
	public final int getTextColor() {
		return textColor;
	}

}
