/*
 * Abstract base for one cell of the emoticon grid. The grid view asks it how many columns it
 * spans. It then writes its pixel bounds into left, top, right and bottom before calling layout,
 * calls draw, and routes touches to it through contains and the two listeners.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import android.graphics.Canvas;

public abstract class EmoticonCell {
	int left,top,right,bottom;
	boolean pressed;
	Object tag;
	ClickListener clickListener;
	LongPressListener longPressListener;
	boolean dark;

	public interface ClickListener {
		public void onClick(EmoticonCell cell);
	}

	public interface LongPressListener {
		public boolean onLongPress(EmoticonCell cell);
	}

	/**
	 *
	 * @param minCellWidth 最小的单元格宽度
	 * @param margin 外边距的宽度
	 * @param columnCount 列数
	 * @return 占用的列数
	 */
	public abstract int computeWidth(int minCellWidth, int margin, int columnCount);
	public abstract void layout(int l, int t, int r, int b);
	public abstract void draw(Canvas canvas);
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
	/**
	 * Edges are inclusive, so a point on a shared border matches whichever cell the grid checks
	 * first.
	 */
	public final boolean contains(float x, float y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public void setDark(boolean dark) {
		if (this.dark != dark) {
			this.dark = dark;
		}
	}
}
