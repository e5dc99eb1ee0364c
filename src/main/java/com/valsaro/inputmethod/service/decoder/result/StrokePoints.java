package com.valsaro.inputmethod.service.decoder.result;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * The points of a handwriting stroke or a swype trail, in the order they were drawn. (-1, -1)
 * marks the end of a stroke.
 */
public final class StrokePoints {
    public final ArrayList<Point> points = new ArrayList<Point>();

    public void add(int x, int y) {
        points.add(new Point(x, y));
    }

    public void clear() {
        points.clear();
    }

    public int[] getXArray() {
        int[] xs = new int[points.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = points.get(i).x;
        }
        return xs;
    }

    public int[] getYArray() {
        int[] ys = new int[points.size()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = points.get(i).y;
        }
        return ys;
    }
}
