/*
 * Detects main-thread stalls with a delayed runnable on a background looper. startMonitor posts
 * the dump after sTIMEBLOCK milliseconds, and removeMonitor cancels it. If a main-thread message
 * runs past the delay, the runnable captures the main thread's current stack and the current page
 * info, then reports and logs them. MainLooperPrinterUtils drives the start and stop calls around
 * each main-looper message.
 */
package com.valsaro.minebex.analyse.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoRecordCenter;
import com.valsaro.minebex.analyse.XLogReporter;

public final class CartonMonitor {

    private static final String TAG = "CrashInfo";

    /**
     * The delay is in milliseconds. startMonitor reads sTIMEBLOCK at each call, so changing it
     * only affects later posts.
     */
    private static final long DEFAULT_TIME_BLOCK = 2 * 1000;
    public static long sTIMEBLOCK = DEFAULT_TIME_BLOCK;

    private Handler mIoHandler;

    private static CartonMonitor sInstance = new CartonMonitor();

    private CartonMonitor() {
        // IO loger线程
        HandlerThread ht = new HandlerThread("CartonLog");
        ht.start();
        // Posting to this background looper lets the dump run while the main thread is still busy.
        mIoHandler = new Handler(ht.getLooper());
    }

    public static CartonMonitor getInstance() {
        return sInstance;
    }

    /**
     * The stack is read when the runnable fires, so it shows where the main thread is at that
     * moment. Entries are joined with "|", and the current page's info map is appended as JSON
     * when one is known.
     */
    public static Runnable mLogRunnable = new Runnable() {
        @Override
        public final void run() {
            StringBuilder sb = new StringBuilder();
            sb.append("app crash Cause by Anr|");
            sb.append("Application not responding|");
            StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread()
                    .getStackTrace();
            for (final StackTraceElement stackTraceElement : stackTraceElements) {
                sb.append(stackTraceElement.toString());
                sb.append("|");
            }
            PageInfo lastPage = PageInfoRecordCenter.getInstance().getCurrentPageInfo();
            if (lastPage != null) {
                sb.append(new Gson().toJson(lastPage.getMap()));
            }
            XLogReporter.getInstance().report(TAG, sb.toString());
            Log.e(TAG, sb.toString());
        }
    };

    public final void removeMonitor() {
        // Removes every pending post of the shared static runnable, so a dispatch that finishes
        // within the delay produces no report.
        mIoHandler.removeCallbacks(mLogRunnable);
    }

    public final void startMonitor() {
        mIoHandler.postDelayed(mLogRunnable, sTIMEBLOCK);
    }

}
