package com.valsaro.inputmethod.setting.view.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valsaro.common.util.device.DisplayUtils;

/**
 * Provides screen sizing utilities.
 */
public final class ScreenUtils {
    /**
     * @brief Calculates a scale representing an input screen dimension.
     *
     * @param screenWidth Screen width
     * @param screenHeight Screen height
     * @return The return scale value, obtained as a ratio of the screen's current dimension to an ideal one (480x800), whichever requires smallest resizing
     */
    private static float scaleFactor(final float screenWidth, final float screenHeight) {
        // Example: 720 by 1280 gives 1.5 and 1.6, so the smaller factor 1.5 is returned.
        final float idealScreenWidth = 480;
        final float idealScreenHeight = 800;

        float widthScale = Float.floatToRawIntBits(idealScreenWidth) != 0 ? (screenWidth / idealScreenWidth) : 1;
        float heightScale = Float.floatToRawIntBits(idealScreenHeight) != 0 ? (screenHeight / idealScreenHeight) : 1;

        // Choose the surface that requires smallest resizing
        return Math.min(widthScale, heightScale);
    }

    /**
     * @param context The context
     * @return heightPixels in landscape, widthPixels otherwise
     */
    public static int getDisplayHeight(final Context context) {
        final DisplayMetrics metrics;

        if (DisplayUtils.isLandscape(context)) {
            metrics = DisplayUtils.getDisplayMetrics(context);
            return metrics.heightPixels;
        } else {
            metrics = DisplayUtils.getDisplayMetrics(context);
            return metrics.widthPixels;
        }
    }

    /**
     * @param context The context
     * @return widthPixels in landscape, heightPixels otherwise
     */
    public static int getDisplayWidth(final Context context) {
        final DisplayMetrics metrics;

        if (DisplayUtils.isLandscape(context)) {
            metrics = DisplayUtils.getDisplayMetrics(context);
            return metrics.widthPixels;
        } else {
            metrics = DisplayUtils.getDisplayMetrics(context);
            return metrics.heightPixels;
        }
    }

    /**
     * @brief Calculate the keyboard scale for the inputx keyboard
     *
     * @param context The context
     * @return The return float, representing the inputx's keyboardscale that best fits the current device parameters
     */
    public static float getKeyboardScale(final Context context) {
        // get the screen diagonal
        final double diagonal = DisplayUtils.getScreenInfo(context)[0];
        // Diagonals below 4.3 are raised to 4.3, so a small screen never makes the diagonal term
        // increase the scale.
        final double screenDiagonal = diagonal < 4.3f ? 4.3f : diagonal;

        final DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
        final int devWidth =  metrics.widthPixels;

        final float baseScale = 0.85f;
        final float scaleStepFactorOnScreenWidth = -0.120000005f;
        // Zero at 480 pixels wide, positive above that, so wider screens lower the scale.
        final float screenWidthWeight = (devWidth / 480f) - 1f;

        final float baseScreenDiagonal = 4.3f;
        final float scaleStepFactorOnDiagonal = -0.041176476f;
        final float screenDiagnoalWeight = (float) (screenDiagonal - baseScreenDiagonal);

        // When both change, we need to weight them accordingly
        float keyboardScale = (scaleStepFactorOnScreenWidth * screenWidthWeight) + baseScale + (scaleStepFactorOnDiagonal * screenDiagnoalWeight);

        // Example: width 720 on a 4.3 screen gives 0.85 - 0.12 * 0.5 = 0.79. Width 1080 at 5.5
        // gives about 0.65, which is raised to 0.72.
        final float minKeyboardScale = 0.72f;
        final float maxKeyboardScale = 0.85f;

        if (keyboardScale > maxKeyboardScale) {
            keyboardScale = maxKeyboardScale;
        } else if (keyboardScale < minKeyboardScale) {
            keyboardScale = minKeyboardScale;
        }

        return keyboardScale;
    }

    /**
     * Determine if the device has a wide screen
     *
     * @param context The context
     * @return <code>true</code> if it has, <code>false</code> otherwise.
     */
    public static boolean isWideScreen(final Context context) {
        int BREAKING_POINT_TABLET_WIDTH = 480;

        // Compares against the shortest side as DisplayUtils reports it; exactly 480 counts as
        // wide.
        return (DisplayUtils.getShortestSide(context) >= BREAKING_POINT_TABLET_WIDTH);
    }

    /**
     * @brief Obtain a float representing the suitable text size
     *
     * @param context The context
     * @return The return float, representing the suitable text size on skin
     */
    public static float getTextSize(final Context context) {
        final float trayItemTextSizeIdeal = 34f;
        final float trayItemTextSizeIdealForLowResolution = 18f;
        final int lowResolutionHeight = 240;

        // A display height of 240 or less gets the fixed small size and skips scaling.
        if (ScreenUtils.getDisplayHeight(context) <= lowResolutionHeight) {
            return trayItemTextSizeIdealForLowResolution;
        }

        // Example: 720 and 1280 give scaleFactor 1.5, so 34 * 1.5 = 51.
        return trayItemTextSizeIdeal * ScreenUtils.scaleFactor(ScreenUtils.getDisplayHeight(context), ScreenUtils.getDisplayWidth(context));
    }

    /**
     * @brief Get the optimized height scale for the current screen dimension
     *
     * @param context The context
     * @return The return float, representing the current height scale value, 1.0 being the base
     */
    public static float getHeightScale(final Context context) {
        float heightScale = 1.0f;

        final int height = getDisplayHeight(context);

        final int HEIGHT_IDEAL = 480;

        // The pieces meet at their limits: 720 gives 0.9 in both branches and 1080 gives 0.86.
        // Example: 600 gives 0.95 and 900 gives 0.88.
        if (height <= HEIGHT_IDEAL) {
            heightScale = 1.0f;
        } else if (height <= 720) {
            heightScale = 1.0f - (0.1f * ((height - HEIGHT_IDEAL) / 240.0f));
        } else if (height <= 1080) {
            heightScale = 0.9f - (0.04f * ((height - 720) / 360.0f));
        } else {
            heightScale = 0.86f;
        }

        return heightScale;
    }
}
