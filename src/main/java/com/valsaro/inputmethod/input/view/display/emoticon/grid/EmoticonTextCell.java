/*
 * Grid cell that draws one text emoticon centred in its bounds, with a filled background while
 * pressed. computeWidth picks how many cells the text spans and sets the text size and the
 * possibly ellipsized display text. layout then places the baseline for that size, and draw paints
 * with it, so computeWidth must run before the other two whenever the text changes.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.valsaro.inputx.R;

public final class EmoticonTextCell extends EmoticonCell {
  private Context context;
  private Paint paint;
  private PointF textPosition;

  /**
   * The text actually drawn; it holds text with a trailing ellipsis when the text was cut to fit.
   */
  private String displayText;
  private float ellipsisWidth;
  private String text;
  private int padding;
  private int selectedBackground;
  private float normalTextSize;
  private float minTextSize;
  private int selectedTextColor;
  private int textColor;
  private float textSize;

  public EmoticonTextCell(Context context) {
    this.context = context;
    this.textPosition = new PointF();
    Resources resources = this.context.getResources();
    normalTextSize = resources.getDimensionPixelOffset(R.dimen.emoticon_cand_text_size);
    minTextSize = resources.getDimensionPixelOffset(R.dimen.emoticon_cand_text_min_size);

    padding = resources.getDimensionPixelOffset(R.dimen.emoticon_cand_padding);

    selectedTextColor = resources.getColor(R.color.black_333333);
    selectedBackground = resources.getColor(R.color.gray_f5f5f5);
    textColor = resources.getColor(R.color.black_333333);
    paint = new Paint();
  }

  /**
   * Returns how many cells the text needs, shrinking or ellipsizing it when it
   * does not fit into {@code maxCells} cells.
   */
  @Override
  public final int computeWidth(int cellWidth, int cellGap, int maxCells) {

    Paint textPaint = paint;
    textPaint.setTextSize(minTextSize);
    ellipsisWidth = textPaint.measureText("…");

    // For example, cellWidth 100, gap 10, 3 cells and padding 8 give totalWidth 320 and
    // availableWidth 304.
    int totalWidth = cellWidth * maxCells + cellGap * (maxCells - 1);
    int availableWidth = totalWidth - padding * 2;
    textSize = normalTextSize;
    textPaint.setTextSize(textSize);
    float normalWidth = textPaint.measureText(text);
    // Adding one gap compensates for the last cell having no trailing gap. For example, text 150
    // wide with padding 8: (16 + 150 + 10) / 110 = 1.6, truncated to 1, plus 1 gives 2 cells.
    int cellCount = (int) ((padding * 2 + normalWidth + cellGap) * 1.0F / (cellWidth + cellGap)) + 1;

    // Too wide: the cell count is clamped to maxCells. If even the minimum size overflows, the
    // text is cut at that size; otherwise it is shrunk until it fits.
    if (cellCount > maxCells) {
      cellCount = maxCells;
      textPaint.setTextSize(minTextSize);
      if (textPaint.measureText(text) > availableWidth) {
        // Room is reserved for the ellipsis, measured at the minimum size.
        int fitCount = textPaint.breakText(text, true, availableWidth - ellipsisWidth, null);
        if (fitCount >= text.length())
          displayText = text;
        else
          displayText = (text.substring(0, fitCount) + "…");
        textSize = minTextSize;
      } else {
        // Starts from a proportional guess and steps down 1px per pass. For example, a guess of 30
        // measuring 310 > 304 tries 29. If 29 measures 300 it fits, leaving textSize at 28, and
        // the +1 restores 29.
        textSize = (textSize * ((totalWidth - padding * 2) / normalWidth));
        float scaledWidth;
        do {
          textPaint.setTextSize(textSize);
          scaledWidth = textPaint.measureText(text);
          textSize = (textSize - 1.0F);
        }
        while (scaledWidth > availableWidth);
        displayText = text;
        textSize = (textSize + 1.0F);
      }
    }
    return cellCount;
  }

  @Override
  public final void draw(Canvas canvas) {
    Paint textPaint = paint;
    if (pressed) {
      textPaint.setAntiAlias(false);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(this.selectedBackground);
      canvas.drawRect(left, top, right, bottom, textPaint);
    }

    textPaint.setAntiAlias(true);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(textSize);

    textPaint.setColor(this.pressed ? this.selectedTextColor : this.textColor);
    canvas.drawText(displayText, textPosition.x, textPosition.y, textPaint);
  }

  @Override
  public final void layout(int left, int top, int right, int bottom) {
    Paint textPaint = paint;
    // Reset clears the alignment and colour left by draw, then the size from computeWidth is set
    // again.
    textPaint.reset();
    textPaint.setTextSize(textSize);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    PointF position = textPosition;
    position.x = ((left + right) / 2.0F);
    // The baseline is placed so the font's top-to-bottom box is centred vertically.
    position.y =
        (top + (bottom - top + fontMetrics.bottom - fontMetrics.top) / 2.0F
            - fontMetrics.descent);
  }

  @Override
  public final void setDark(boolean dark) {
    super.setDark(dark);
    Resources resources = this.context.getResources();
    // Only the normal text colour follows the theme; the pressed colours stay the same.
    int colorId = dark ? R.color.emoticon_cand_text_normal_black_color : R.color.black_333333;

    this.textColor = resources.getColor(colorId);
  }

  public final void setText(String text) {
    this.text = text;
    this.displayText = this.text;
  }
}
