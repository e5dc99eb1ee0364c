/*
 * Lays out the composing text wrapped over several lines for the editing panel, with a close icon,
 * background and cursor drawable. layout() passes the lines list and an available width to
 * CanvasUtil.fitTextSize, then reads the lines back and the text size from the paint. It builds
 * one ComposingSegment per line, recording where the composing start falls in that line and the
 * line's pixel width. The height stacks the lines plus a spacing derived from the close icon. The
 * cursor methods go straight to the decoder result, fetching it from the host if update has not
 * run.
 */
package com.valsaro.inputmethod.input.view.display.composing.layout;

import android.content.res.Resources;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;

import com.valsaro.common.util.view.CanvasUtil;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingDrawData;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputx.R;

import java.util.ArrayList;

public final class WrapComposingDisplay extends AbstractComposingDisplay
		implements ComposingDrawData {
	private Drawable closeIcon;

	private int closeHeight;
	private int closeWidth;

	private int spacing;

	private Drawable background;
	private Drawable cursorIcon;
	private int lineHeight;
	private int cursorOffset;

	private ArrayList<String> lines;

	private ArrayList<ComposingSegment> segments;

	public WrapComposingDisplay(ComposingHost host, ItemView viewer) {
		super(host, viewer);

		final Resources resources = host.getContext().getResources();

		closeIcon = resources.getDrawable(R.drawable.composing_edit_close);
		closeHeight = closeIcon.getIntrinsicHeight();
		closeWidth = closeIcon.getIntrinsicWidth();

		background = resources.getDrawable(R.drawable.composing_edit_bg);

		// Example: a 50 px close icon gives spacing 20 and, for a 50 px width, cursorOffset 20.
		spacing = (int) (closeHeight * 0.4f);

		cursorOffset = (int) (closeWidth * 0.4f);
		cursorIcon = resources
				.getDrawable(R.drawable.composing_edit_cursor_gray);

		lines = new ArrayList<String>();

		segments = new ArrayList<ComposingSegment>();
	}

	@Override
	public final void setCursorPosition(int position) {
		// Before the first update composingInfo is null, so it is fetched from the host here.
		if (composingInfo == null) {
			composingInfo = host.getComposingInfo();
		}
		composingInfo.setPinyinIndex(position);
	}

	@Override
	protected final void layout() {
		// Example: element size 40 with scale 1 gives 60; the user scale is not applied here.
		textSize = (int) (metrics.size * this.scale * 1.5f);
		paint.setTextSize(textSize);

		baseWidth = viewConfig.getBarHeight();
		maxWidth = baseWidth;

		// This local shadows the field: bar width minus 10 and 0.8 of the close width, e.g. 1000 -
		// 10 - 40 = 950 for a 50 px icon.
		int maxWidth = (int) (this.maxWidth - 10 - closeWidth * 0.8000001f);

		// Mode 3 normally, 2 when the host is mirrored; passed through to fitTextSize.
		int mode = 3;
		if (host.isMirrored()) {
			mode = 2;
		}
		CanvasUtil.fitTextSize(paint, this.composingText, lines, maxWidth, mode);
		textSize = (int) paint.getTextSize();

		int lineCount = lines.size();
		int totalLength = 0;

		String line;
		textWidth = 0;
		segments.clear();
		int width = 0;

		for (int i = 0; i < lineCount; i++) {
			line = lines.get(i);

			ComposingSegment segment = new ComposingSegment();
			int len = line.length();
			int lineEnd = totalLength + len;
			segment.text = line;
			segment.length = len;

			// Part of this line that lies before the composing start
			if (totalLength < composingStart) {

				if (composingStart <= lineEnd) {
					segment.splitIndex = composingStart - totalLength;
				} else {
					segment.splitIndex = len;
				}

				segment.left = (int) (paint.measureText(line, 0,
						segment.splitIndex));

			} else {
				segment.splitIndex = 0;
				segment.left = 0;
			}

			segment.length = len;

			width = (int) paint.measureText(line);
			segment.width = width;
			// textWidth keeps the widest line.
			if (width > textWidth) {
				textWidth = width;
			}

			segments.add(segment);

			totalLength = lineEnd;
		}

		// Widest line plus 10 and 1.2 close widths of room for the icon.
		contentWidth = (int) (textWidth + 10 + closeWidth * 1.2f);

		// Several lines take the full bar width; a single line shrinks to its content.
		this.width = lineCount > 1 ? this.baseWidth : contentWidth;

		FontMetricsInt fmi = measureFontMetrics(paint);
		lineHeight = fmi.bottom - fmi.top;
		height = 0;

		// Example: spacing 20, line height 70, 3 lines gives height 230.
		height += spacing + (fmi.bottom - fmi.top) * lines.size();

		size[0] = this.baseWidth;
		size[1] = height;
	}

	@Override
	public final ArrayList<ComposingSegment> getSegments() {
		return segments;
	}

	@Override
	public final Drawable getCloseIcon() {
		return closeIcon;
	}

	@Override
	public final Drawable getBackground() {
		return background;
	}

	@Override
	public final Drawable getCursorIcon() {
		return cursorIcon;
	}

	@Override
	public final int getCursorOffset() {
		return cursorOffset;
	}

	@Override
	public final int getCursorPosition() {
		// Fetched lazily here too, since drawing may ask before any update.
		if (composingInfo == null) {
			composingInfo = host.getComposingInfo();
		}
		return composingInfo.getPageIndex();
	}

	@Override
	public final int getLineHeight() {
		return lineHeight;
	}

	@Override
	public final void requestRefresh() {
		// With ComposingEnvironmentImpl as host this makes its Updatable listener refresh.
		host.onComposingHide();
	}

}
