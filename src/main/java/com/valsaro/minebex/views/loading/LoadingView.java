/*
 * A centered loading indicator made of a small image stacked under a circular progress view of its
 * own. Default sizes are given in dp and converted to pixels. XML attributes then replace them,
 * and finally the non-default values in the shared LoadingConfig replace those. The public setters
 * forward straight to the two children, so they can change the look after construction.
 */
package com.valsaro.minebex.views.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valsaro.inputx.R;

public class LoadingView extends FrameLayout
{
  private ImageView imageView;
  private final CircleProgressView circleView;

  public LoadingView(Context context)
  {
    this(context, null);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; on a 2.0 density screen, for example, 22dp becomes
    // 44px and the 44dp circle becomes 88px.
    float mImgSizePX = TypedValue.applyDimension(1, 22.0F, metrics);
    float circleDiameterPX = TypedValue.applyDimension(1, 44.0F, metrics);
    float strokeWidthPX = TypedValue.applyDimension(1, 2.0F, metrics);

    // The casts to int drop the fraction, so 33.75px becomes 33.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)mImgSizePX, (int)mImgSizePX);
    // 17 is Gravity.CENTER, which is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1), so
    // both children stack at the middle.
    params.gravity = 17;
    this.imageView = new ImageView(context);
    this.imageView.setImageResource(R.drawable.ic_loading_bei);
    this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    addView(this.imageView, params);

    params = new FrameLayout.LayoutParams((int)circleDiameterPX, (int)circleDiameterPX);
    params.gravity = 17;
    this.circleView = new CircleProgressView(context);
    addView(this.circleView, params);

    // Without attrs, none of the circle's color, diameter or stroke setters are called here,
    // unless a LoadingConfig override applies below.
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
      int strokeColor = ta.getInt(R.styleable.LoadingView_loading_circle_color, -58854);
      // Missing attributes fall back to the dp-derived pixel values computed above.
      float diameter = ta.getDimension(R.styleable.LoadingView_loading_circle_diameter, circleDiameterPX);
      float stroke_width = ta.getDimension(R.styleable.LoadingView_loading_stroke_width, strokeWidthPX);
      this.circleView.setColor(strokeColor);
      this.circleView.setDiameter(diameter);
      this.circleView.setStrokeWidth(stroke_width);

      setImgSize(ta.getDimension(R.styleable.LoadingView_loading_img_size, mImgSizePX));
      setImgResource(ta.getResourceId(R.styleable.LoadingView_loading_img_src, R.drawable.ic_loading_bei));

      ta.recycle();
    }

    // Global overrides win over XML attributes; -1 means not set.
    LoadingConfig config = LoadingConfig.LoadingConfigHolder.defaults;
    // Because -1 marks unset, a config value that is exactly -1 cannot act as an override.
    if (config.imageResId != -1) {
      setImgResource(config.imageResId);
    }
    if (config.imageSize != -1.0F) {
      setImgSize(config.imageSize);
    }
    if (config.circleColor != -1) {
      this.circleView.setColor(config.circleColor);
    }
    if (config.strokeWidth != -1.0F) {
      this.circleView.setStrokeWidth(config.strokeWidth);
    }
    if (config.diameter != -1.0F)
      this.circleView.setDiameter(config.diameter);
  }

  public void setColor(int color)
  {
    this.circleView.setColor(color);
  }

  public void setDiameter(float circleDiameterResId) {
    this.circleView.setDiameter(circleDiameterResId);
  }

  public void setImgResource(int imgResId) {
    this.imageView.setImageResource(imgResId);
  }

  /**
   * The value is used as pixels and truncated, not converted from dp; both callers in the
   * constructor pass pixel values. Setting new layout params replaces the old ones, so the
   * centering gravity is applied again.
   */
  public void setImgSize(float imgSizeDp) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)imgSizeDp, (int)imgSizeDp);
    params.gravity = 17;
    this.imageView.setLayoutParams(params);
  }

  public void setStrokeWidth(float strokeWidth) {
    this.circleView.setStrokeWidth(strokeWidth);
  }
}
