/*
 * Lays out emoticon cells in a four-column grid, draws separator lines between them and turns
 * touches into click and long-press callbacks on the cells. setGrids and setTailAlign mark the
 * layout dirty. onMeasure then asks each cell for its span, packs the cells into rows through
 * columns() and derives the height, and onLayout turns each row, column and span into pixel bounds
 * written into the cell. onTouchEvent tracks one pressed cell by index and shares that index and
 * the long-press flag with LongPressRunnable.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

public final class EmoticonGridView extends View {

	private Paint separatorPaint = new Paint();
	private int separatorColor;
	private int rowCount;
	private int measuredHeight;
	private PointF downPoint;
	private LongPressRunnable longPressRunnable;
	/**
	 * Index into grids of the cell under the current touch, or -1 when none; LongPressRunnable and
	 * ACTION_UP both read it.
	 */
	private int pressedIndex;
	/**
	 * Set only when a long-press listener returned true, which suppresses the click on the
	 * following ACTION_UP.
	 */
	private boolean longPressFired;
	private int measuredWidth;
	private int columns;
	private int margin;
	private boolean tailAlign;
	private int cellWidth;
	/**
	 * Pixels left after dividing the free width by columns; onLayout adds them to cells that end
	 * in the last column.
	 */
	private int remainder;
	private int cellHeight;

	public static final class GridItem<T> {
		int row;
		int column;
		int span;
		T item;
	}

	/**
	 * Cells in display order; each wrapper's row, column and span are filled by onMeasure and read
	 * by onLayout.
	 */
	List<GridItem<EmoticonCell>> grids = new ArrayList<EmoticonGridView.GridItem<EmoticonCell>>();

	public EmoticonGridView(final Context context) {
		super(context);

		separatorPaint.setStrokeWidth(1.0f);
		separatorPaint.setStyle(Paint.Style.FILL);
		separatorPaint.setTextAlign(Paint.Align.CENTER);
		separatorPaint.setAntiAlias(false);

		downPoint = new PointF();

		longPressRunnable = new LongPressRunnable();

		Resources resource = getResources();
		columns = 4;
		cellHeight = resource.getDimensionPixelOffset(R.dimen.emoticon_cand_height);
		margin = resource.getDimensionPixelOffset(R.dimen.emoticon_cand_margin);

		separatorColor = resource.getColor(R.color.emoticon_sperator_color);
		separatorPaint.setColor(separatorColor);
	}

	public int getGridCount() {
		return grids.size();
	}

	public int getRow() {
		return rowCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (grids.size() <= 0) {
			return;
		}

		// Top and left borders; each cell then gets its own right and bottom separator, so
		// together they close the grid.
		canvas.drawLine(0, 0, measuredWidth, 0, separatorPaint);
		canvas.drawLine(0, 0, 0, measuredHeight, separatorPaint);
		int size = grids.size();
		for (int i = 0; i < size; i++) {
			EmoticonCell cell = grids.get(i).item;
			// The vertical line runs a margin past the cell bottom to bridge the gap to the row
			// below.
			canvas.drawLine(cell.right, cell.top, cell.right, cell.bottom + margin, separatorPaint);
			canvas.drawLine(cell.left, cell.bottom, cell.right, cell.bottom, separatorPaint);
		}

		for (GridItem<EmoticonCell> g : grids) {
			g.item.draw(canvas);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int size = grids.size();
		for (int i = 0; i < size; i ++) {
			GridItem<EmoticonCell> item = grids.get(i);

			// With width 1000, margin 10 and 4 columns, cellWidth is 237 and remainder 2, so
			// column 3 starts at 3*237+4*10 = 751 and ends at 988, widened to 990 by the
			// remainder, leaving the final margin of 10.
			int itemLeft = item.column * cellWidth + (item.column + 1) * margin;
			int itemTop = item.row * cellHeight + (item.row + 1) * margin;
			int itemRight = itemLeft + item.span * cellWidth + (item.span - 1) * margin;
			int itemBottom = itemTop + cellHeight;
			if (item.column + item.span == columns) {
				itemRight += remainder;
			}
			EmoticonCell cell = item.item;
			cell.left = itemLeft;
			cell.top = itemTop;
			cell.right = itemRight;
			cell.bottom = itemBottom;
			cell.layout(itemLeft, itemTop, itemRight, itemBottom);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Forces onMeasure to recompute spans and rows even when the width is unchanged; set by
	 * setGrids and setTailAlign.
	 */
	private boolean dirty;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Otherwise the previous measuredHeight is reused without asking the cells again.
		if (width != measuredWidth || dirty) {
			int availableWidth = width - (columns + 1) * margin;
			// 每列的宽度
			cellWidth = availableWidth / columns;
			// 剩余的空间宽度
			remainder = availableWidth % columns;

			for (GridItem<EmoticonCell> item : grids) {
				int span = item.item.computeWidth(cellWidth, margin, columns);
				// Clamps the cell's reported span into 1..columns before columns() normalises it
				// further.
				if (span <= 0) {
					span = 1;
				} else if (span > columns) {
					span = columns;
				}
				item.span = span;
			}
			rowCount = columns(grids, columns, tailAlign);
			measuredHeight = cellHeight * rowCount + (rowCount + 1) * margin;
		}
		dirty = false;
		measuredWidth = width;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * 计算表情的分布
	 * @param grids 存储多个cell并已经分别计算跨度的集合
	 * @param columns 列数
	 * @param tailAlign 尾部是否对齐
	 * @return 总共的行数
	 */
	private int columns(List<GridItem<EmoticonCell>> grids, int columns, boolean tailAlign) {
		int rowCount = 0;
		if (grids == null || grids.size() <= 0) {
			return rowCount;
		}

		// The temporary full-width item forces the unfinished last row to close by widening its
		// cells; it is removed again below.
		if (tailAlign) {
			GridItem<EmoticonCell> compensation = new GridItem<EmoticonCell>();
			compensation.span = columns;
			grids.add(compensation);
		}
		int row = 0;
		int sum = 0;
		int rowBase = 0;
		for (int i = 0 ; i < grids.size(); i++) {
			GridItem<EmoticonCell> item = grids.get(i);
			// Rounds a span up to a width that divides columns evenly: with 4 columns a span of 3
			// gives base 1 and becomes 4, while 1 and 2 stay.
			int base = columns / item.span;
			// 使用有效的展示size
			if (columns % item.span != 0) {
				item.span = columns / base;
			}
			if (sum + item.span < columns) {
				item.column = sum;
				sum += item.span;
				item.row = row;
			} else {
				// A row is accepted only when it fills exactly, its item count divides columns and
				// all its spans are equal, so every finished row has equal-width cells.
				if (sum + item.span == columns && columns % (i - rowBase + 1) == 0) {
					boolean flag = true;
					for (int j = rowBase + 1; j <= i; j ++) {
						if (grids.get(j).span != grids.get(j -1).span) {
							flag = false;
							break;
						}
					}
					if (flag) {
						item.column = sum;
						item.row = row;
						row++;
						rowBase = i + 1;
						sum = 0;
						continue;
					}
				}
				// 将rowBase到i之间跨度最小的item的跨度加一
				int span = grids.get(rowBase).span;
				int maxIndex = rowBase;
				for (int j = rowBase; j <= i; j ++) {
					if (grids.get(j).span < span) {
						span = grids.get(j).span;
						maxIndex = j;
					}
				}
				// With 4 columns and spans 1,1,2 the third item fills the row but three items do
				// not divide 4, so the first becomes 2. The retry 2,1,2 overflows, so the middle
				// becomes 2. Then 2,2 closes row 0 and the last 2 starts row 1, giving 2 rows.
				grids.get(maxIndex).span += 1;
				// 从rowBase重新遍历
				sum = 0;
				i = rowBase - 1;
			}
		}
		if (tailAlign) {
			grids.remove(grids.size() - 1);
			// The row closed by the compensation item is not counted.
			rowCount = row - 1;
		} else {
			GridItem<EmoticonCell> last = grids.get(grids.size() - 1);
			// A partly filled last row still counts; a row that ended exactly was already counted
			// by row++.
			if (last.column + last.span != columns) {
				row += 1;
			}
			rowCount = row;
		}
		return rowCount;
	}

	/**
	 * 保证在长按时，不响应单击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX(), y = event.getY();
		// super.onTouchEvent runs for every event, and its result is returned for all actions
		// except ACTION_DOWN.
		boolean handle = super.onTouchEvent(event);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				longPressFired = false;
				downPoint.set(x, y);
				pressedIndex = -1;
				if (grids != null && grids.size() > 0) {
					for (int i = 0; i < grids.size(); i++) {
						GridItem<EmoticonCell> item = grids.get(i);
						EmoticonCell cell = item.item;
						if (cell.contains(x, y)) {
							pressedIndex = i;
							break;
						}
					}
				}
				if (pressedIndex != -1) {
					postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());

					EmoticonCell cell = grids.get(pressedIndex).item;
					cell.setPressed(true);
					invalidate(cell.left, cell.top, cell.right, cell.bottom);
				}
				// Returning true even when no cell was hit keeps the rest of the gesture coming to
				// this view.
				return true;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPressRunnable);
				if (pressedIndex != -1) {
					EmoticonCell cell = grids.get(pressedIndex).item;
					cell.setPressed(false);
					int l = cell.left, t = cell.top, r = cell.right, b = cell.bottom;
					if (!longPressFired && cell.clickListener != null) {
						cell.clickListener.onClick(cell);
					}

					pressedIndex = -1;
					invalidate(l, t, r, b);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedIndex != -1) {
					EmoticonCell cell = grids.get(pressedIndex).item;
					// Sliding off the pressed cell drops the press for the rest of the gesture, so
					// lifting elsewhere never clicks, and the pending long press then finds
					// pressedIndex -1 and does nothing.
					if (!cell.contains(x, y)) {
						cell.setPressed(false);
						pressedIndex = -1;
						invalidate(cell.left, cell.top, cell.right, cell.bottom);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressRunnable);
				if (pressedIndex != -1) {
					EmoticonCell cell = grids.get(pressedIndex).item;
					cell.setPressed(false);
					pressedIndex = -1;
					invalidate(cell.left, cell.top, cell.right, cell.bottom);
				}
				break;
			default:
				break;
		}
		return handle;
	}

	/**
	 * Posted on ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL; it acts only while the view
	 * has a parent and a cell is still pressed.
	 */
	final class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			if (getParent() != null && pressedIndex != -1) {
				boolean receive = false;
				EmoticonCell cell = grids.get(pressedIndex).item;
				if (cell.longPressListener != null) {
					receive = cell.longPressListener.onLongPress(cell);
				}
				// A listener returning false leaves the click on release active.
				if (receive) {
					longPressFired = true;
				}
			}
		}
	}

	private boolean darkTheme;

	public void setDarkTheme(boolean darkTheme) {
		if (this.darkTheme != darkTheme) {
			this.darkTheme = darkTheme;
			// The dark flag is pushed into every current cell; setGrids applies it to cells added
			// later.
			separatorColor = getResources().getColor(this.darkTheme ? R.color.emoticon_sperator_black_color : R.color.emoticon_sperator_color);
			separatorPaint.setColor(separatorColor);
			for (GridItem<EmoticonCell> grid : grids) {
				grid.item.setDark(this.darkTheme);
			}
			invalidate();
		}
	}

	/**
	 * Spans and positions of the new cells are computed only on the next measure and layout, which
	 * requestLayout schedules.
	 */
	public void setGrids(List<EmoticonCell> grids) {
		dirty = true;
		this.grids.clear();
		if (grids != null) {
			for (EmoticonCell cell : grids) {
				cell.setDark(darkTheme);
				GridItem<EmoticonCell> item = new GridItem<EmoticonCell>();
				item.item = cell;
				this.grids.add(item);
			}
		}
		requestLayout();
		invalidate();
	}

	public void setTailAlign(boolean tailAlign) {
		if (this.tailAlign != tailAlign) {
			this.tailAlign = tailAlign;
			dirty = true;
			requestLayout();
			invalidate();
		}
	}
}
