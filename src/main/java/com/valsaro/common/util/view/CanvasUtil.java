/*
 * Draws onto an Android Canvas. It can wrap text into lines no wider than a given width, shrink a
 * Paint's text size until the wrapped text fits a line limit, draw text centred in a rectangle,
 * fill rectangles, draw drawables with a given alpha and bounds, and tint drawables through a
 * colour matrix. fitTextSize drives splitText, which calls cutLine again and again to take the
 * longest prefix that fits. setTint rewrites a static ColorMatrix and value array that persist
 * between calls.
 */
package com.valsaro.common.util.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Canvas画布工具(Android封装版)
 * 
 */
public final class CanvasUtil {

	/**
	 * Created on the first non-zero tint in setTint, then reused and overwritten by every later
	 * tint.
	 */
	private static ColorMatrix colorMatrix;

	// 文字的对齐方式
	public static final class TextAlign {
        /**
         * Alignment codes compared in drawTextCentered.
         */
        public static final int CENTER = 2;
		public static final int LEFT = 1;
		public static final int RIGHT = 3;
		private static final int[] VALUES = {LEFT, CENTER, RIGHT};

		protected TextAlign() {
		}
	}

	/**
	 * A 4x5 row-major colour matrix: all RGB coefficients are zero and the alpha row passes source
	 * alpha through. setTint writes only the offset column (indices 4, 9, 14), so each pixel's RGB
	 * becomes the tint's RGB while it keeps its own alpha.
	 */
	private static float[] colorMatrixValues = new float[] { //
			0, 0, 0, 0, 0, //
			0, 0, 0, 0, 0, //
			0, 0, 0, 0, 0, //
			0, 0, 0, 1, 0 //
			};

    /**
     * 把文本切割成适合显示的文本
     * 
     * @param paint
     *            画笔
     * @param text
     *            文本
     * @param width
     *            宽度
     * @param strings
     *            字符串集合
     * @return 结果
     */
    private static int splitText(Paint paint, String text, float width,
                                 ArrayList<String> strings) {

        // Returns 0 for empty text. Since cutLine never returns an empty piece for non-empty text,
        // each pass shortens the text, so the loop ends.
        int length = text.length();
        // Clears the caller's list so that afterwards it holds only this split.
        strings.clear();
        int fontLength = 0;
        String tStr = "";
        while (length > 0) {
            tStr = cutLine(paint, text, width);
            strings.add(tStr);
            fontLength = tStr.length();
            // Drops the piece just taken; length equals the current text length. For example,
            // "abcdef" with room for four characters gives "abcd", then "ef", so 2 lines.
            text = text.substring(fontLength, length);
            length -= fontLength;
        }

        return strings.size();
    }

    /**
     * 把文本中的最适合显示的文本切割出来
     * @param paint 画笔
     * @param str 字符串
     * @param width 宽度
     * @return 结果
     */
    private static String cutLine(Paint paint, String str, float width) {
    	// Drops one trailing character per loop until the measured width is at most width + 0.5.
    	// If even a single character is too wide, that character is returned anyway so the caller
    	// still moves forward. Example: "hello" measuring 30 against width 20 tries "hell", then
    	// "hel", and so on until one fits.
    	int length = str.length();
    	String tmpStr = "";
        String resultStr = str;
        while (!(paint.measureText(resultStr) <= (width + 0.5))) {
            if (length <= 1) {
                break;
            }
            length--;
            resultStr = str.substring(0, length);
            if (!TextUtils.isEmpty(tmpStr)) {
                resultStr += tmpStr;
            }
        }

        return resultStr;
    }

    /**
     * 绘制位图
     * 
     * @param canvas
     *            Canvas实例
     * @param paint
     *            画笔
     * @param bitmap
     *            位图
     */
    public static void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap) {
        // Draws at the canvas origin, with no scaling.
        canvas.drawBitmap(bitmap, 0, 0,
                paint);
    }

	/**
	 * 绘制居中文本
     *
     * @param canvas
     *            画布
     * @param paint
     *            画笔
     * @param text
     *            文本
     * @param rect
     *            区域
     */
	public static void drawTextCentered(Canvas canvas, Paint paint, String text, RectF rect) {
		// Fixed to CENTER, so only the last branch below runs.
		int alignMode = TextAlign.CENTER;
		Paint.FontMetrics fontMetrics = null;
		if (paint != null) {
			fontMetrics = paint.getFontMetrics();
		}

		// Null or empty text draws nothing.
		if ((text == null) || (text.length() == 0)) {
			return;
		}

		// 全区域宽度高度
		float height = fontMetrics.bottom - fontMetrics.top;
		float width = rect.width();
		// fontMetrics.top is negative, so the baseline is rect.top + marginTop - top. For rect
		// height 100, top -30 and bottom 10: height is 40, marginTop is 30, and the baseline is
		// rect.top + 60.
		float marginTop = (rect.height() - height) / 2;
		float left = 0;

		if (alignMode == TextAlign.LEFT) {
			left = 0;
		} else if (alignMode == TextAlign.RIGHT) {
			left = (width - paint.measureText(text));
		} else {
			left = (width - paint.measureText(text)) / 2;
		}
		canvas.drawText(text, rect.left + left, rect.top + marginTop - fontMetrics.top, paint);
	}

    /**
     * 适合文本到指定范围内
     * 
     * @param paint
     *            画笔
     * @param text
     *            文本
     * @param lines
     *            列
     * @param width
     *            宽度
     * @param maxLine
     *            最大行数
     */
    public static void fitTextSize(Paint paint, String text,
                                   ArrayList<String> lines, int width, int maxLine) {
        // Returns without touching the paint or the list for null or empty text, or a null list.
        if (text == null || lines == null || text.length() == 0) {
            return;
        }

        // Truncates the float size to an int. A size of zero or less leaves everything unchanged.
        int oldSize = (int) paint.getTextSize();
        int fontSize = oldSize;
        if (fontSize <= 0) {
            return;
        }
        paint.setTextSize(fontSize);

        int step = 1;
        // If this first split fits within maxLine, the size is kept and lines holds that split.
        int lineNum = splitText(paint, text, width, lines);

        if (lineNum > maxLine) {
            // 二分查找能放下的最大字号
            int slowestSize = step;
            int tmpSize = 0;
            int tmpSlowSize = step;
            // slowestSize is the largest size seen to fit (starting at 1), and fontSize the
            // smallest seen to overflow. The loop halves the gap until they are adjacent. Example
            // from 40: try 20 (fits), then 30 (overflows), then 25, and so on.
            while (slowestSize + step < fontSize) {
                tmpSize = (fontSize + slowestSize) / 2;
                paint.setTextSize(tmpSize);
                lineNum = splitText(paint, text, width, lines);
                if (lineNum <= maxLine) {
                    slowestSize = tmpSize;
                    tmpSlowSize = slowestSize;
                } else {
                    fontSize = tmpSize;
                }
            }

            // The paint holds the last size tried. If that size overflowed, the paint is reset to
            // the largest fitting size, which is 1 if none fit. A start size of 2 skips the loop
            // and lands here.
            if (lineNum > maxLine) {
                paint.setTextSize(tmpSlowSize);
            }
        }
    }

    /**
     * A null drawable is ignored.
     */
    public static void setTint(Drawable drawable, int tint) {
        if (drawable == null) {
            return;
        }

        // 透明色时清除滤镜
        if (tint == 0) {
            // A tint of 0 removes any filter instead of tinting.
            drawable.setColorFilter(null);
            return;
        }

        // The tint's alpha is ignored. For 0xFF3366CC the offsets become 51, 102 and 204, so every
        // pixel turns that colour.
        int red = Color.red(tint);
        int green = Color.green(tint);
        int blue = Color.blue(tint);

        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        }
        colorMatrixValues[4] = red;
        colorMatrixValues[9] = green;
        colorMatrixValues[14] = blue;
        colorMatrix.set(colorMatrixValues);

        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * 当合法时填充矩形
     * 
     * @param canvas
     *            画布
     * @param paint
     *            画笔
     * @param color
     *            颜色
     * @param left
     *            左
     * @param top
     *            顶
     * @param right
     *            右
     * @param bottom
     *            底
     * @return true时填充矩形成功，false则失败
     */
    public static boolean fillRect(Canvas canvas, Paint paint, int color,
                                   float left, float top, float right, float bottom) {
        // A colour of 0 draws nothing, leaves the paint unchanged and returns false. Otherwise the
        // caller's paint is left with FILL style and this colour.
        if (color != 0) {
            paint.setAlpha(255);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, top, right, bottom, paint);
            return true;
        }
        return false;
    }

    /**
     * 当可绘图时绘制可绘图参数
     * 
     * @param canvas
     *            画布
     * @param d
     *            可绘图
     * @param left
     *            左
     * @param top
     *            顶
     * @param width
     *            右边界
     * @param height
     *            底边界
     * @param alpha
     *            alpha值
     * @return true时绘制成功，false则失败
     */
    public static boolean drawDrawable(Canvas canvas, Drawable d, int left,
                                       int top, int width, int height, int alpha) {
        // A null drawable draws nothing and returns false.
        if (d != null) {
            // 设置Alpha
            if (alpha < 0) {
                // A negative alpha means fully opaque.
                alpha = 255;// 设置Alpha的默认值为255
            }
            d.setAlpha(alpha);

            // 设置绘制区域，并绘制drawable
            d.setBounds(left, top, width, height);

            // The width and height arguments are used as the right and bottom edges, which is why
            // drawDrawableInRect passes rect.right and rect.bottom.
            d.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * 当可绘图在合适的矩形中绘制时
     * 
     * @param canvas
     *            画布
     * @param d
     *            可绘图
     * @param rect
     *            矩形
     * @param alpha
     *            不透明度
     * @return true时绘制成功，false则失败
     */
    public static boolean drawDrawableInRect(Canvas canvas, Drawable d,
                                             Rect rect, int alpha) {
        // A null rect draws nothing and returns false.
        if (rect != null) {
            return drawDrawable(canvas, d, rect.left, rect.top, rect.right,
                    rect.bottom, alpha);
        }
        return false;
    }

}
