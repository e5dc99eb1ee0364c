package com.valsaro.minebex.analyse.monitor;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the frames the main thread draws and tells its listeners of frames that came late (more
 * than one frame time, 16 ms, after the previous one).
 */
public final class FrameSkipMonitor implements Choreographer.FrameCallback {

    private static final long FRAME_NANOS = 16_666_667L;
    private static FrameSkipMonitor instance;
    private static long renderCount;

    private final CopyOnWriteArrayList<FrameSkipListener> listeners = new CopyOnWriteArrayList<>();
    private long lastFrameNanos;

    private FrameSkipMonitor() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(FrameSkipMonitor.this);
            }
        });
    }

    public static synchronized FrameSkipMonitor getInstance() {
        if (instance == null) {
            instance = new FrameSkipMonitor();
        }
        return instance;
    }

    /**
     * Frames drawn since the monitor started.
     */
    public static long getRenderCount() {
        getInstance();
        return renderCount;
    }

    public void addSkipListener(FrameSkipListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeSkipListener(FrameSkipListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        renderCount++;
        if (lastFrameNanos != 0) {
            long late = frameTimeNanos - lastFrameNanos - FRAME_NANOS;
            if (late > 0) {
                for (FrameSkipListener listener : listeners) {
                    listener.skipRecord(late / 1_000_000L);
                }
            }
        }
        lastFrameNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
