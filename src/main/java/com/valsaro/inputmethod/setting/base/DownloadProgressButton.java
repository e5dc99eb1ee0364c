package com.valsaro.inputmethod.setting.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button of the expression packs: a rounded outline with its text, and while downloading
 * the part done filled in the outline colour and the text "text + progress%".
 */
public class DownloadProgressButton extends TextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float buttonRadius;
    private float progress = -1;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setButtonRadius(float radius) {
        buttonRadius = radius;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackgroundBorderColor(int color) {
        borderPaint.setColor(color);
        fillPaint.setColor(color);
        fillPaint.setAlpha(0x40);
        invalidate();
    }

    public void setTextCoverColor(int color) {
        setTextColor(color);
    }

    /**
     * Shows text with no progress.
     */
    public void setCurrentText(CharSequence text) {
        progress = -1;
        setText(text);
    }

    /**
     * Shows text followed by the progress in percent (0 to 100).
     */
    public void setProgressText(String text, float progress) {
        this.progress = Math.max(0, Math.min(progress, 100));
        setText(text + (int) this.progress + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        if (progress > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100, getHeight());
            canvas.drawRoundRect(bounds, buttonRadius, buttonRadius, fillPaint);
            canvas.restore();
        }
        canvas.drawRoundRect(bounds, buttonRadius, buttonRadius, borderPaint);
        super.onDraw(canvas);
    }
}
