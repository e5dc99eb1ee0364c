/*
 * Collects performance data per H5 page, keyed by page name, and reports one event per page.
 * pageStart records time, heap use and the app's uid traffic, and registers for frame-skip
 * callbacks. pageLoadFinish, pageError, recordCache and recordLastUrl fill in fields. pagePause
 * and pageResume bracket each visible stretch, adding up duration and traffic across stretches.
 * report converts each entry into a map, sends it as a performance or error event, and clears all
 * pages. Calls for a page not yet started are ignored, and one frame-skip counter is shared by all
 * pages.
 */
package com.valsaro.minebex.analyse.monitor;

import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * H5页面的监控工具，收集以下数据：
 * 1.页面名
 * 1.1 native启动耗时，从native启动开始计时到pageStart的时间
 * 2.页面加载速度
 * 3.页面上行流量
 * 4.页面下行流量
 * 5.页面启动时内存占用量
 * 6.页面停留时占用的内存量
 * 7.页面帧率skip情况(API > 16)
 * 8.页面错误
 */
public class H5PerformanceMonitor implements FrameSkipListener {

    private static final String H5_PERFORMANCE_EVENT = "h5_monitor";
    private static final String H5_ERROR_EVENT = "h5_error";
    private static H5PerformanceMonitor sInstance;
    private ArrayMap<String, H5PageInfo> mH5PageInfoMap;

    /**
     * Holds the skip cost summed from FrameSkipMonitor callbacks since the last start, pause,
     * resume or report; pagePause adds it to the paused page.
     */
    private Long mCurrentFrameSkipTime;

    private H5PerformanceMonitor() {
        mH5PageInfoMap = new ArrayMap<>();
    }

    public static H5PerformanceMonitor getInstance() {
        if (null == sInstance) {
            sInstance = new H5PerformanceMonitor();
        }
        return sInstance;
    }

    /**
     * 记录开始时间，不记录native启动耗时
     */
    @Deprecated
    public void pageStart(String page) {
        // A page already in the map is left unchanged, so a second start before report keeps the
        // first snapshot.
        if (!mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = new H5PageInfo();
            h5PageInfo.mStartTime = SystemClock.elapsedRealtime();
            // Records heap in use (total minus free) at start; later memory figures are measured
            // relative to it.
            h5PageInfo.mAllocatedMemory =
                    Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            h5PageInfo.mStartUpTraffic =
                    TrafficStats.getUidTxBytes(android.os.Process.myUid());
            h5PageInfo.mStartDownTraffic =
                    TrafficStats.getUidRxBytes(android.os.Process.myUid());

            mH5PageInfoMap.put(page, h5PageInfo);
            mCurrentFrameSkipTime = 0l;

            // Frame skips are only listened for above API level JELLY_BEAN (16). Below that
            // nothing is collected, and report leaves out the "skip" key.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                FrameSkipMonitor.getInstance().addSkipListener(this);
            }
        }
    }

    /**
     * 记录开始时间
     * @param nativeLaunchStartTime 页面原生启动的时间
     */
    public void pageStart(String page, long nativeLaunchStartTime) {
        if (!mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = new H5PageInfo();
            h5PageInfo.mStartTime = SystemClock.elapsedRealtime();
            // The cost is measured against SystemClock.elapsedRealtime, so the caller must pass a
            // time from the same clock. For example, a start of 5000 and a native launch of 4200
            // give 800.
            h5PageInfo.mNativeLaunchCostTime = h5PageInfo.mStartTime - nativeLaunchStartTime;
            h5PageInfo.mAllocatedMemory =
                    Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            h5PageInfo.mStartUpTraffic =
                    TrafficStats.getUidTxBytes(android.os.Process.myUid());
            h5PageInfo.mStartDownTraffic =
                    TrafficStats.getUidRxBytes(android.os.Process.myUid());

            mH5PageInfoMap.put(page, h5PageInfo);
            mCurrentFrameSkipTime = 0l;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                FrameSkipMonitor.getInstance().addSkipListener(this);
            }
        }
    }

    /**
     * 记录页面错误
     */
    public void pageError(String page, int errorCode, String errorDesc) {
        if (mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = mH5PageInfoMap.get(page);
            if (null != h5PageInfo) {
                h5PageInfo.mErrorCode = errorCode;
                h5PageInfo.mErrorDesc = errorDesc;
            }
        }
    }

    /**
     * 记录页面加载完成，与pageStart成对出现
     * 多次调用时只记录第一次
     * @param page 页面
     */
    public void pageLoadFinish(String page) {
        if (mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = mH5PageInfoMap.get(page);
            // A zero load time means the page has not loaded yet, so only the first finish is
            // kept.
            if (null != h5PageInfo && h5PageInfo.mLoadedTime == 0l) {
                //这里只记录第一次的
                h5PageInfo.mLoadedTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * 获取一次页面停留完后的结果，与pageResume配对使用
     * 目前与停留相关的指标有：时长、停留时产生的流量、停留时占用的内存
     * 工具会记录页面停留时长，首次暂停时的时长 == pauseTime - pageStart.startTime
     * @param page 页面
     */
    public void pagePause(String page) {
        if (mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = mH5PageInfoMap.get(page);
            if (null != h5PageInfo) {
                // The first pause measures from page start, and later pauses add the stretch since
                // the last resume. For example, start 1000 and pause at 4000 give 3000; resume at
                // 6000 and pause at 7500 give 7500 + 3000 - 6000 = 4500.
                h5PageInfo.mPauseLastTime =
                        h5PageInfo.mPauseLastTime == 0 ? SystemClock.elapsedRealtime() - h5PageInfo.mStartTime :
                                SystemClock.elapsedRealtime() + h5PageInfo.mPauseLastTime - h5PageInfo.mResumeTime;
                // Traffic follows the same pattern using the uid transmit and receive byte
                // counters. The first pause subtracts the start counter, and later pauses add the
                // bytes since the last resume to the previous total.
                h5PageInfo.mPauseUsedUPTraffic =
                        h5PageInfo.mPauseUsedUPTraffic == 0 ? TrafficStats.getUidTxBytes(
                                android.os.Process.myUid()) - h5PageInfo.mStartUpTraffic :
                                TrafficStats.getUidTxBytes(
                                        android.os.Process.myUid()) + h5PageInfo.mPauseUsedUPTraffic
                                        - h5PageInfo.mResumeUPTraffic;
                h5PageInfo.mPauseUsedDownTraffic =
                        h5PageInfo.mPauseUsedDownTraffic == 0 ? TrafficStats.getUidRxBytes(
                                android.os.Process.myUid()) - h5PageInfo.mStartDownTraffic :
                                TrafficStats.getUidRxBytes(
                                        android.os.Process.myUid()) + h5PageInfo.mPauseUsedDownTraffic
                                        - h5PageInfo.mResumeDownTraffic;
                //多次暂停的情况下，以第一次为准
                h5PageInfo.mPauseUsedMemory = h5PageInfo.mPauseUsedMemory == 0 ? (Runtime.getRuntime()
                        .totalMemory() - Runtime.getRuntime().freeMemory()) - h5PageInfo.mAllocatedMemory
                        : h5PageInfo.mPauseUsedMemory;
                // Skips gathered in this stretch are charged to this page. The listener is removed
                // below, so nothing is counted while the page is paused.
                h5PageInfo.mFrameSkip = h5PageInfo.mFrameSkip + mCurrentFrameSkipTime;
            }
        }

        // The counter reset and listener removal run even when the page is unknown.
        mCurrentFrameSkipTime = 0l;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            FrameSkipMonitor.getInstance().removeSkipListener(this);
        }
    }

    /**
     * 通知页面重新获得焦点，与pagePause配对使用
     * @param page 页面
     */
    public void pageResume(String page) {
        if (mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = mH5PageInfoMap.get(page);
            if (null != h5PageInfo) {
                // These are the baselines for the next pause and stay fixed during the stretch.
                h5PageInfo.mResumeTime = SystemClock.elapsedRealtime();
                h5PageInfo.mResumeUPTraffic =
                        TrafficStats.getUidTxBytes(android.os.Process.myUid());
                h5PageInfo.mResumeDownTraffic =
                        TrafficStats.getUidRxBytes(android.os.Process.myUid());
            }
        }

        mCurrentFrameSkipTime = 0l;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            FrameSkipMonitor.getInstance().addSkipListener(this);
        }
    }

    /**
     * 记录一次每次加载使用缓存的情况
     */
    public void recordCache(String page, String url, boolean isUseCache) {
        if (mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = mH5PageInfoMap.get(page);
            if (null != h5PageInfo) {
                // A repeated URL overwrites its earlier flag.
                h5PageInfo.mCacheMap.put(url, isUseCache);
            }
        }
    }

    /**
     * 记录页面最后的url
     */
    public void recordLastUrl(String page, String url) {
        if (mH5PageInfoMap.containsKey(page)) {
            H5PageInfo h5PageInfo = mH5PageInfoMap.get(page);
            if (null != h5PageInfo) {
                h5PageInfo.mLastUrl = url;
            }
        }
    }

    /**
     * 上报每个页面的情况
     */
    public void report() {
        Iterator iterator = mH5PageInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> eventMap = new HashMap<>();
            Map.Entry entry = (Map.Entry) iterator.next();
            H5PageInfo h5PageInfo = (H5PageInfo) entry.getValue();

            eventMap.put("page", entry.getKey());
            eventMap.put("nativeL", h5PageInfo.mNativeLaunchCostTime);
            // Load duration is loaded time minus start time, both from elapsedRealtime.
            eventMap.put("load", h5PageInfo.mLoadedTime - h5PageInfo.mStartTime);
            // For upT, downT, usedM and last, a zero paused value means the page never paused, so
            // the value measured live at report time is used instead.
            eventMap.put("upT", h5PageInfo.mPauseUsedUPTraffic == 0 ? (
                    TrafficStats.getUidTxBytes(android.os.Process.myUid()) - h5PageInfo.mStartUpTraffic)
                    : h5PageInfo.mPauseUsedUPTraffic);
            eventMap.put("downT", h5PageInfo.mPauseUsedDownTraffic == 0 ? (
                    TrafficStats.getUidRxBytes(android.os.Process.myUid()) - h5PageInfo.mStartDownTraffic)
                    : h5PageInfo.mPauseUsedDownTraffic);
            eventMap.put("startM", h5PageInfo.mAllocatedMemory);
            eventMap.put("usedM", h5PageInfo.mPauseUsedMemory == 0 ? (Runtime.getRuntime().totalMemory()
                    - Runtime.getRuntime().freeMemory()) - h5PageInfo.mAllocatedMemory : h5PageInfo.mPauseUsedMemory);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // The accumulated skip cost is divided by 16600000 using integer division; for
                // example, 49800000 gives 3.
                eventMap.put("skip", h5PageInfo.mFrameSkip / 16600000L);
            }
            eventMap.put("errCode", h5PageInfo.mErrorCode);
            eventMap.put("errDes", h5PageInfo.mErrorDesc);
            eventMap.put("last", h5PageInfo.mPauseLastTime == 0 ? SystemClock.elapsedRealtime() - h5PageInfo.mStartTime :
                            h5PageInfo.mPauseLastTime);
            eventMap.put("cacheS", h5PageInfo.mCacheMap);
            eventMap.put("lastU", h5PageInfo.mLastUrl);
            eventMap.put("maxM",Runtime.getRuntime().maxMemory());

            // A page with a nonzero code or a non-empty description goes to the error event
            // instead of the performance event, and both events carry the same map.
            if (h5PageInfo.mErrorCode == 0 && TextUtils.isEmpty(h5PageInfo.mErrorDesc)) {
                AnalyseTracker.getListener().onEventWithLocation(H5_PERFORMANCE_EVENT, eventMap, "big_data_2");
            } else {//错误事件单独上报
                AnalyseTracker.getListener().onEventWithLocation(H5_ERROR_EVENT, eventMap, "big_data_2");
            }
        }

        // Clearing drops every page, so the next pageStart with the same name begins a fresh
        // record.
        mH5PageInfoMap.clear();
        mCurrentFrameSkipTime = 0l;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            FrameSkipMonitor.getInstance().removeSkipListener(this);
        }
    }

    @Override
    public void skipRecord(long frameSkipCost) {
        // FrameSkipMonitor calls this while this object is registered. The cost is added to the
        // shared counter, not to a specific page.
        mCurrentFrameSkipTime = mCurrentFrameSkipTime + frameSkipCost;
    }

    /**
     * A mutable record for one page. All fields start at zero or empty, and several methods treat
     * zero as "not yet set".
     */
    public class H5PageInfo {


        public long mNativeLaunchCostTime = 0;//native启动到页面开始的时长

        public long mStartTime = 0;
        public long mLoadedTime = 0;//load完成的时间
        public long mPauseLastTime = 0;//每次使用的时长，与mStartTime的不同之处在于，不包括不操作的时间
        public long mResumeTime = 0;//通知页面重新获焦时的时间，停留过程中不修改

        public long mAllocatedMemory = 0;
        public long mStartUpTraffic = 0;
        public long mStartDownTraffic = 0;
        /**
         * The sum of skip cost over all visible stretches, added at each pause.
         */
        public long mFrameSkip = 0;
        /**
         * Traffic totals over the visible stretches, set at pause; zero means the page has not
         * paused yet.
         */
        public long mPauseUsedUPTraffic = 0;
        public long mPauseUsedDownTraffic = 0;
        /**
         * Heap growth over the start value, taken at the first pause only.
         */
        public long mPauseUsedMemory = 0;

        public long mResumeUPTraffic = 0;//页面获焦时的上行流量，停留时不会修改
        public long mResumeDownTraffic = 0;

        public int mErrorCode = 0;
        public String mErrorDesc = "";
        public String mLastUrl = "";

        public ArrayMap<String, Boolean> mCacheMap = new ArrayMap<>();
    }
}
