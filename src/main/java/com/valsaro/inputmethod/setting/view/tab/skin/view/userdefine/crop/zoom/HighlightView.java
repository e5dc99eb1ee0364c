package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.zoom;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The crop rectangle over the photo of a user-defined skin. cropRect is in image coordinates,
 * drawRect its place on the screen through matrix (the image view's matrix); the crop view draws
 * it with the paints, path and handles held here and moves or resizes it within maxRect.
 */
public class HighlightView {

    public enum Mode {
        NONE, MOVE, RESIZE
    }

    public final View view;
    public Mode mode = Mode.NONE;
    public boolean focused;
    public boolean hidden;
    public boolean circle;
    public boolean maintainAspectRatio;
    public float aspectRatio;

    public RectF cropRect;
    public RectF maxRect;
    public Rect drawRect;
    public final Rect drawingRect = new Rect();
    public Matrix matrix;

    public final Path path = new Path();
    public final Paint outlinePaint = new Paint();
    public final Paint shadeFocused = new Paint();
    public final Paint shadeUnfocused = new Paint();

    public Drawable sideHandle;
    public Drawable edgeHandle;
    public Drawable circleHandle;

    public HighlightView(View view) {
        this.view = view;
    }

    public void initialize(Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean circle,
                           boolean maintainAspectRatio) {
        this.matrix = new Matrix(imageMatrix);
        this.cropRect = cropRect;
        this.maxRect = new RectF(imageRect);
        this.circle = circle;
        this.maintainAspectRatio = circle || maintainAspectRatio;
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.drawRect = getDisplayRect();

        shadeFocused.setARGB(125, 50, 50, 50);
        shadeUnfocused.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        float density = view.getResources().getDisplayMetrics().density;
        sideHandle = handle((int) (12 * density), (int) (24 * density));
        edgeHandle = handle((int) (24 * density), (int) (12 * density));
        circleHandle = handle((int) (16 * density), (int) (16 * density));
        mode = Mode.NONE;
    }

    private static Drawable handle(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(2, Color.rgb(0xfa, 0x16, 0x3c));
        drawable.setSize(width, height);
        return drawable;
    }

    public void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * @return cropRect mapped to the screen through matrix, rounded to whole pixels
     */
    public Rect getDisplayRect() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public static void offsetRect(RectF rect, float dx, float dy) {
        rect.offset(dx, dy);
    }

    /**
     * Recomputes drawRect after matrix changed.
     */
    public void updateLayout() {
        drawRect = getDisplayRect();
    }
}
