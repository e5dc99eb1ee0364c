/*
 * Runs delayed work on one background HandlerThread created with the class, wrapping each task so
 * an exception it throws is printed instead of ending that thread.
 */
package com.valsaro.minebex.reporting;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class DelayedRunner {

  private final static DelayedRunner instance = new DelayedRunner();
  private final Handler handler;

  private DelayedRunner() {
    // The thread must be started before getLooper can hand the Handler a running looper.
    HandlerThread ht = new HandlerThread("RtLogThread", Process.THREAD_PRIORITY_BACKGROUND);
    ht.start();
    handler = new Handler(ht.getLooper());
  }

  static DelayedRunner getInstance() {
    return instance;
  }

  public synchronized void postDelayed(Runnable delegate, long delayMillis) {
    handler.postDelayed(new SafeRunnable(delegate), delayMillis);
  }

  static final class SafeRunnable implements Runnable {
    private final Runnable delegate;

    SafeRunnable(Runnable delegate) {
      this.delegate = delegate;
    }

    @Override public final void run() {
      try {
        delegate.run();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
}
