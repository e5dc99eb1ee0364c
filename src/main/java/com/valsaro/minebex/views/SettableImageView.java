/*
 * An AppCompat image view that can hand off control of its image: after setImageResourceSetter
 * installs a non-null setter, calls to setImageResource stop loading the id themselves.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SettableImageView extends AppCompatImageView
{
  private ImageResourceSetter resourceSetter;

  public SettableImageView(Context context)
  {
    super(context);
  }

  public SettableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SettableImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Once a resource setter is installed, plain resource ids are ignored.
  @Override
  public void setImageResource(int resId)
  {
    if (this.resourceSetter == null) {
      super.setImageResource(resId);
    }
  }

  public void setImageResourceSetter(ImageResourceSetter setter) {
    // Passing null restores the normal resource loading in setImageResource.
    this.resourceSetter = setter;
  }

  public static abstract interface ImageResourceSetter
  {
  }
}
