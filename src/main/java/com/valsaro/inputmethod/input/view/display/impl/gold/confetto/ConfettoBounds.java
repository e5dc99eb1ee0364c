package com.valsaro.inputmethod.input.view.display.impl.gold.confetto;

/**
 * The area confetti start from: a point, or a rectangle between (minX, minY) and (maxX, maxY).
 */
public final class ConfettoBounds {
    public final float minX;
    public final float minY;
    public final float maxX;
    public final float maxY;

    public ConfettoBounds(float x, float y) {
        this(x, y, x, y);
    }

    public ConfettoBounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
