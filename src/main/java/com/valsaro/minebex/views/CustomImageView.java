/*
 * An image view that swaps out a recycled bitmap before drawing, so the draw does not fail, and
 * can paint a light gray border around its clip area. Default images are decoded from resources
 * once and then reused from a soft-reference cache until the system clears them or the bitmap is
 * recycled. The border and stroke width come only from XML attributes, so a view built in code
 * draws no border.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.valsaro.inputx.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class CustomImageView extends SettableImageView
{
  private final int defaultResId;
  private Context appContext;
  /**
   * One cache per view instance; entries are never removed, only replaced when their bitmap is
   * gone.
   */
  private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap();
  private boolean needBorder;
  private float strokeWidth = 0.0F;

  public CustomImageView(Context context)
  {
    super(context);
    this.defaultResId = 0;
    initContext(context);
  }

  public CustomImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.defaultResId = 0;
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
    this.needBorder = a.getBoolean(R.styleable.CustomImageView_need_border, false);
    // Falls back to a 1.0 stroke when the XML omits it, while the code-only constructor leaves the
    // width at 0.
    this.strokeWidth = a.getDimension(R.styleable.CustomImageView_stroke_width, 1.0F);
    a.recycle();
    initContext(context);
  }

  private void initContext(Context context) {
    // Decoding uses the application context's resources rather than the context passed in.
    this.appContext = context.getApplicationContext();
  }

  // Decoded bitmaps are cached softly, keyed by the resource id as a string.
  private void setDefaultImage(int resId)
  {
    // A resId of 0 is ignored, which leaves the current image in place.
    if (resId != 0) {
      Context context = this.appContext;
      SoftReference sr = (SoftReference)this.bitmapCache.get(String.valueOf(resId));
      // The cached entry is decoded again when it is missing, was cleared by the garbage
      // collector, or holds a recycled bitmap.
      if ((sr == null) || (sr.get() == null) || (((Bitmap)sr.get()).isRecycled())) {
        sr = new SoftReference(BitmapFactory.decodeResource(context.getResources(), resId));
        this.bitmapCache.put(String.valueOf(resId), sr);
      }
      setImageBitmap((Bitmap)sr.get());
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    Drawable drawable = getDrawable();
    if ((drawable != null) && ((drawable instanceof BitmapDrawable))) {
      BitmapDrawable b = (BitmapDrawable)drawable;
      if ((b.getBitmap() == null) || (b.getBitmap().isRecycled()))
      {
        // Drawing a recycled bitmap would throw, so drop it.
        setImageDrawable(null);
      }
    }
    // Any runtime error from the parent draw is swallowed, so the border below is still drawn and
    // the frame goes on.
    try
    {
      super.onDraw(canvas);
    }
    catch (RuntimeException localRuntimeException)
    {
    }
    if (this.needBorder) {
      // The border follows the canvas clip bounds, so it outlines the area being drawn, not the
      // bitmap's own bounds.
      Rect rect = canvas.getClipBounds();
      Paint paint = new Paint();
      paint.setColor(Color.parseColor("#F0F0F0"));
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(this.strokeWidth);
      canvas.drawRect(rect, paint);
    }
  }
}
