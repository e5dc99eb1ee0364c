package com.valsaro.zxing.camera.open;

 /**
 * Enumerates the facings of camera hardware available to the application.
 * This simply presents the {@link android.hardware.Camera.CameraInfo#facing} field in a typesafe way.
 */
public enum CameraFacing {

  /**
   * The camera faces the opposite direction from the screen.
   */
  BACK,

  /**
   * The camera faces the same direction as the screen.
   */
  FRONT
}
