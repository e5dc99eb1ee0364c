/* Stand-in for the core of the GIF drawable library whose view classes are in gif/ (no served
 * artifact has these names): an animated GIF drawable over android.graphics.Movie, which decodes
 * the frames; its playback position can be saved and restored. */
package com.valsaro.inputmethod.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class GifDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY = 16;

    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect bounds = new Rect();
    public final Playback state = new Playback();
    private boolean running;

    /** The playback position of the animation. */
    public final class Playback {
        long startTime = SystemClock.uptimeMillis();

        int position() {
            int duration = movie.duration();
            return duration <= 0 ? 0 : (int) ((SystemClock.uptimeMillis() - startTime) % duration);
        }

        public long[] saveState() {
            return new long[]{position()};
        }

        /** The saved position, for a drawable drawn in the given bounds. */
        public long restoreState(long[] saved, Rect into) {
            if (into != null) {
                bounds.set(into);
            }
            return saved != null && saved.length > 0 ? saved[0] : 0;
        }
    }

    public GifDrawable(byte[] data) {
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null) {
            throw new IllegalArgumentException("not a GIF");
        }
    }

    /** Shows the animation at the position, from where it goes on playing. */
    public void applyState(long position) {
        state.startTime = SystemClock.uptimeMillis() - position;
        invalidateSelf();
    }

    public static boolean isGif(byte[] data) {
        return data != null && data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    @Override
    protected void onBoundsChange(Rect b) {
        bounds.set(b);
    }

    @Override
    public void draw(Canvas canvas) {
        movie.setTime(state.position());
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
