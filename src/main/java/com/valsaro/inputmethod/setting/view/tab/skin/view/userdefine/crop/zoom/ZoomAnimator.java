/*
 * Runnable that steps a zoom animation one frame per run: it sets the view's scale from the time
 * elapsed since startTime and reposts itself on the view's handler until 300 ms have passed.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.zoom;

final class ZoomAnimator implements Runnable {
    final long startTime;
    final float startScale;
    final float scaleRate;
    final float focusX, focusY;
    final float duration;
    final ZoomImageView zoomImageView;

    ZoomAnimator(ZoomImageView zoomImageView, long startTime, float startScale, float scaleRate, float focusX, float focusY) {
        this.zoomImageView = zoomImageView;
        duration = 300;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleRate = scaleRate;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        // Capping elapsed time at the duration makes the last frame land exactly on startScale +
        // scaleRate × 300, e.g. 1 + (1/300) × 300 = 2.
        final float t = Math.min(duration, (now - startTime));
        zoomImageView.zoomAt(startScale + scaleRate * t, focusX, focusY);
        if (t < duration) {
            zoomImageView.handler.post(this);
        }
    }
}
