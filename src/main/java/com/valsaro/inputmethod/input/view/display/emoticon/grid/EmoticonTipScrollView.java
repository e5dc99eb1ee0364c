/*
 * ScrollView that paints a centred hint over its content: an "add" tip when the stored index is 0
 * or less, and a "delete" tip when the grid shows no cells and settings record no delete operation
 * yet. The tip is chosen in onLayout, so both setters request a layout and draw then paints
 * whichever text was picked. No tip appears until a grid child is added and setShowTip(true) is
 * called.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputx.R;

public final class EmoticonTipScrollView extends ScrollView {
  private EmoticonGridView emoticonGroup;
  private int emoticonIndex;
  /**
   * Assigned from outside. onLayout reads it when the tip is on and the index is positive, so it
   * must be set by then.
   */
  InnerPreferences settings;
  private int tipColor;
  private boolean showTip;
  private Paint tipPaint;
  private String tipText;
  private boolean darkTheme;
  private int tipTextSize;

  public EmoticonTipScrollView(Context context) {
    super(context);
    Resources resources = getResources();
    this.tipColor = resources.getColor(R.color.emoticon_custom_tip_color);
    this.tipTextSize = resources.getDimensionPixelOffset(R.dimen.emoticon_cand_text_size);
    this.tipPaint = new Paint();
    this.tipPaint.setStyle(Paint.Style.FILL);
    this.tipPaint.setTextAlign(Paint.Align.CENTER);
    this.tipPaint.setAntiAlias(true);
    this.tipPaint.setTextSize(this.tipTextSize);
    this.tipPaint.setColor(this.tipColor);
    setShowTip(false);
  }

  @Override
  public final void addView(View view, int index, ViewGroup.LayoutParams params) {
    super.addView(view, index, params);
    // The grid child is remembered so onLayout can count its cells.
    if ((view instanceof EmoticonGridView)) this.emoticonGroup = (EmoticonGridView) view;
  }

  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);
    if ((this.showTip) && (this.tipText != null)) {
      // Half the text size is added to the midpoint to roughly centre the baseline.
      canvas.drawText(this.tipText, getWidth() / 2.0F,
          (getHeight() + this.tipTextSize) / 2.0F, this.tipPaint);
    }
  }

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
    if (this.emoticonGroup == null || !this.showTip) {
      this.tipText = null;
    } else {
      if (emoticonIndex <= 0) {//添加表情
        tipText = getContext().getString(R.string.emoticon_tip_add);
      } else {
        int index = emoticonIndex - 1;
        // The count is that of the cells the grid shows.
        int count = index >= 0 ? this.emoticonGroup.getGridCount() : -1;
        // Delete tip only while the grid is empty and no delete has been recorded.
        if (count <= 0 && !settings.emoticonHasDeleteOperation) {//删除表情
          tipText = getContext().getString(R.string.emoticon_tip_delete);
        } else {
          tipText = null;
        }
      }
    }

    // The tip is picked before the children are laid out; draw paints it later.
    super.onLayout(changed, left, top, right, bottom);
  }

  public final void setDarkTheme(boolean darkTheme) {
    if (this.darkTheme != darkTheme) {
      this.darkTheme = darkTheme;
      this.tipColor = getResources().getColor(
          this.darkTheme ? R.color.emoticon_custom_tip_black_color :
              R.color.emoticon_custom_tip_color);
      this.tipPaint.setColor(this.tipColor);
      // A colour change needs only a redraw, not a layout.
      invalidate();
    }
  }

  /**
   * The value is stored as emoticonIndex, and requestLayout makes onLayout pick the tip again.
   */
  public final void setEmoticonSize(int size) {
    this.emoticonIndex = size;
    requestLayout();
  }

  public final void setShowTip(boolean showTip) {
    this.showTip = showTip;
    requestLayout();
  }
}
