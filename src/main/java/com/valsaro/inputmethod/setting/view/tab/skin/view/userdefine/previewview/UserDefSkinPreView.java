/*
 * Draws a preview of a user-defined keyboard skin from three inputs: a background bitmap, a map of
 * per-key SkinConfig entries, and a map of drawables keyed by group label. onDraw paints the
 * background first. A first pass draws each untitled entry's drawable into its rectangle at
 * skinAlpha. A second pass draws each titled entry either as a line or as centred text using one
 * of two shared Paints. Every setter except setBgDrawablesMap triggers a redraw, and the owning
 * activity clears the package-visible fields directly on destroy.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.device.FontUtil;
import com.valsaro.common.util.view.CanvasUtil;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.SkinConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 显示用户自定义Skin的View。
 * 
 * 绘制分为3部分： 
 * 1、背景图； 具体看 background 
 * 2、key上的icon；具体看 dataMap 
 * 3、ABC，其实也是个key上的icon，不过是用变量 abcPaint方式处理； 具体看 abcPaint 
 */
public class UserDefSkinPreView extends View {

	/**
	 * icon的Paint
	 */
	private Paint iconPaint = new Paint();

	/**
	 * ABC的Paint
	 */
	private Paint abcPaint = new Paint();
    
	/**
	 * 透明度。
	 */
	private int skinAlpha;
	
	
	/**
	 * 背景图
	 */
	Bitmap background;
	
	
	/**
	 * key的配置数据
	 */
	HashMap<String, SkinConfig> dataMap;
	
	/**
	 * 背景图的map
	 */
	HashMap<String, Drawable> drawableMap;

    /**
     * 构造函数
     */
	public UserDefSkinPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static void releaseDrawables(Map<String, Drawable> drawableMap) {
		if (drawableMap != null && drawableMap.size() > 0) {
			Collection<Drawable> drawables = drawableMap.values();
			Iterator<Drawable> it = drawables.iterator();
			while (it.hasNext()) {
				it.next();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without a background nothing is drawn at all, even when dataMap is set.
		if (this.background == null)
			return;

		CanvasUtil.drawBitmap(canvas, iconPaint, this.background);

		if (dataMap != null && dataMap.size() > 0) {
			Set<String> keys = dataMap.keySet();
			// draw 背景图
			for (String key : keys) {

				// Untitled entries look up their drawable by group.label, so drawableMap must be
				// set before a draw that has such entries.
				if (dataMap.get(key) == null || dataMap.get(key).title != null)
					continue;

				if (dataMap.get(key) == null)
					continue;

				// Drawables are looked up by the entry's group label rather than by its dataMap
				// key, so several keys can share one drawable.
				String abcKey = dataMap.get(key).group.label;
				
				Drawable d = this.drawableMap.get(abcKey);
				if (d != null) {
					// indices holds left, top, right and bottom in that order, so each entry needs
					// at least four values.
					int[] indices = dataMap.get(key).indices;
					Rect rect = new Rect();
					rect.left = indices[0];
					rect.top = indices[1];
					rect.right = indices[2];
					rect.bottom = indices[3];
					
					// skinAlpha stays 0 until setUserDefSkinAlpha is called.
					CanvasUtil.drawDrawableInRect(canvas, d, rect, skinAlpha);
					
				}
			}
			// draw 文字和线条
			for (String key : keys) {

				if (dataMap.get(key) == null)
					continue;
				String keyItem = dataMap.get(key).title;
				if (keyItem == null)
					continue;
				int[] indices = dataMap.get(key).indices;
				RectF rectF = new RectF();
				rectF.left = indices[0];
				rectF.top = indices[1];
				rectF.right = indices[2];
				rectF.bottom = indices[3];

				// Titled entries without an item are skipped in this pass.
				if (dataMap.get(key).item != null) {
					Paint paint = null;

					if (dataMap.get(key).item.path != null) {
						if ("LINE".equals(keyItem)) {
							// The line runs from the rectangle's top-left to its bottom-right
							// corner, so indices {0, 100, 300, 100} give a horizontal line at
							// y=100.
							canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, iconPaint);
							continue;
						} else if ("LINE_HIDE".equals(keyItem)) {
							continue;
						} else {
							// item.width is treated as a size in dp and item.name as a colour
							// string. Both shared Paints are reconfigured for every entry before
							// drawing.
							this.iconPaint.setTextSize(NumberUtils.dpToPx(getContext(), dataMap.get(key).item.width));
							this.iconPaint.setColor(ConfigValueParser.parseColor(dataMap.get(key).item.name));
							paint = iconPaint;
						}
					} else {
						this.abcPaint.setTextSize(NumberUtils.dpToPx(getContext(), dataMap.get(key).item.width));
						this.abcPaint.setColor(ConfigValueParser.parseColor(dataMap.get(key).item.name));
						paint = abcPaint;
					}
					CanvasUtil.drawTextCentered(canvas, paint, keyItem, rectF);
				}
			}
		}
	}

	/**
	 * 透明度
	 * 
	 * @param alpha
	 */
	public void setUserDefSkinAlpha(int alpha) {
		// Triggers a redraw so the new alpha applies to the key drawables.
		skinAlpha = alpha;
		invalidate();
	}

	/**
	 * 设置键盘背景图。
	 * 
	 * @param bitmap
	 *            背景Bitmap
	 */
	public void setBgBitmap(Bitmap bitmap) {
		this.background = bitmap;
		this.invalidate();
	}

	/**
	 * ABC的Paint的Typface
	 * 
	 * @param resourcePath
	 */
	public void setUserDefSkinAbcPaint(String resourcePath) {
		
		// A null path replaces abcPaint with a default Paint, which drops the typeface, dither and
		// fill style. Text size and colour are still set per entry in onDraw.
		if (resourcePath == null) {
			abcPaint = new Paint();
		} else {
			Typeface ty = FontUtil.loadFromAssets(getContext(), resourcePath);
			abcPaint.setDither(true);
			abcPaint.setStyle(android.graphics.Paint.Style.FILL);
			abcPaint.setTypeface(ty);
		}

		invalidate();
	}

	/**
	 * 设置key的Icon的Paint的Typeface
	 * 
	 * @param resourcePath
	 */
	public void setUserDefSkinIconPaintFontPath(String resourcePath) {
		Typeface ty = FontUtil.loadFromAssets(getContext(), resourcePath);
		iconPaint.setDither(true);
		iconPaint.setStyle(android.graphics.Paint.Style.FILL);
		iconPaint.setTypeface(ty);

		invalidate();
	}

	/**
	 * 设置key的配置数据。
	 * 
	 * @param map
	 */
	public void setUserDefSkinDataMap(HashMap<String, SkinConfig> map) {
		dataMap = map;
		invalidate();
	}

	/**
	 * 设置背景图的map
	 * 
	 * @param map
	 */
	public void setBgDrawablesMap(HashMap<String, Drawable> map) {
		// Does not invalidate, so the new drawables appear only on the next redraw started by
		// another setter or by the system.
		this.drawableMap = map;
	}
    
}
