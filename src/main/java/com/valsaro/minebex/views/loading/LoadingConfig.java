/*
 * Holds global overrides for LoadingView as package-private fields, with -1 meaning unset; one
 * shared instance is created the first time the holder class is used.
 */
package com.valsaro.minebex.views.loading;

public final class LoadingConfig
{
  int imageResId;
  float imageSize;
  int circleColor;
  float strokeWidth;
  float diameter;

  @Deprecated
  private LoadingConfig()
  {
    this.imageResId = -1;
    this.imageSize = -1.0F;
    this.circleColor = -1;
    this.strokeWidth = -1.0F;
    this.diameter = -1.0F;
  }
  static final class LoadingConfigHolder {
    static LoadingConfig defaults = new LoadingConfig();
  }
}
