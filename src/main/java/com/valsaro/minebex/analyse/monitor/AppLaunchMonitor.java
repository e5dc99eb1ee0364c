/*
 * Measures app launch phases, storing wall-clock timestamps keyed by the milestone constants
 * through recordTime. report needs milestones 1 to 6 and turns them into phase durations. It drops
 * the launch when the app-to-splash gap is too large. It sends all durations, plus any module
 * timings, as a tracker event, and a smaller JSON summary goes to XLogReporter. After skipRecord
 * is called, report does nothing for the rest of the process.
 */
package com.valsaro.minebex.analyse.monitor;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseTracker;
import com.google.gson.Gson;
import com.valsaro.minebex.analyse.XLogReporter;

import java.util.HashMap;
import java.util.Map;

public class AppLaunchMonitor {

    public static final int APP_ONCREATE_START_TIME = 1;
    public static final int APP_ONCREATE_END_TIME = 2;
    public static final int HOME_ONCREATE_START_TIME = 3;
    public static final int HOME_ONCREATE_END_TIME = 4;
    public static final int HOME_WINDOW_SHOW_TIME = 5;
    public static final int SPLAHFRAGMENT_CREATE_TIME = 6;
    public static final int SPLASH_CREATE_START_TIME = 7;



    private static final String LAUNCH_EVENT_NAME = "launch_time";

    private static AppLaunchMonitor sInstance;

    /**
     * This is a limit in milliseconds on the gap between the end of app onCreate and splash
     * fragment creation. For example, 1400 to 2600 is 1200, so that launch is discarded.
     */
    public static final long MAX_GAP_INTERVAL = 1000;

    private ArrayMap<Integer, Long> mLaunchTimeRecordMap;
    private Map mEventMap;
    private boolean isSkipRecord = false;

    private AppLaunchMonitor() {
        mLaunchTimeRecordMap = new ArrayMap<>();
        mEventMap = new HashMap();
    }

    public static AppLaunchMonitor getInstance() {
        if (null == sInstance) {
            sInstance = new AppLaunchMonitor();
        }
        return sInstance;
    }

    /**
     * Returns true only when milestones 1 through 6 are all recorded. The splash start (7) is
     * optional and is checked separately in report.
     */
    private boolean isValueExist(){
        for (int index = APP_ONCREATE_START_TIME; index <= SPLAHFRAGMENT_CREATE_TIME; index++){
            if (!mLaunchTimeRecordMap.containsKey(index)){
                return false;
            }
        }
        return true;
    }

    /**
     * Module timings share the event map with the computed durations, so they travel with the
     * tracker event. The first time per name is kept, and an empty name or a repeated name is
     * ignored.
     */
    public void addLaunchModuleRecord(String module, long time){
        if (!TextUtils.isEmpty(module) && !mEventMap.containsKey(module)){
            mEventMap.put(module, time);
        }
    }

    public void printLaunchTime(){
        for(Object obj : mEventMap.entrySet()){

        }
    }

    /**
     * Overwrites any earlier time for the same milestone, so the last call wins.
     */
    public void recordTime(int startNode){
        mLaunchTimeRecordMap.put(startNode, System.currentTimeMillis());
    }

    public void report(){
        if (isSkipRecord){
            return;
        }
        if (!isValueExist()){
            return;
        }

        // Worked example: app start 1000, app end 1400, splash fragment 1600, home start 1500,
        // home end 1800, window shown 2100. The gap is 200, which passes. The results are total
        // 1100, app_create 400, home_create 300 and home_show 300.
        if ((mLaunchTimeRecordMap.get(SPLAHFRAGMENT_CREATE_TIME) - mLaunchTimeRecordMap.get(APP_ONCREATE_END_TIME)) >= MAX_GAP_INTERVAL){
            return;
        }
        mEventMap.put("total", mLaunchTimeRecordMap.get(HOME_WINDOW_SHOW_TIME) - mLaunchTimeRecordMap.get(APP_ONCREATE_START_TIME));
        mEventMap.put("app_create", mLaunchTimeRecordMap.get(APP_ONCREATE_END_TIME) - mLaunchTimeRecordMap.get(APP_ONCREATE_START_TIME));
        mEventMap.put("home_create", mLaunchTimeRecordMap.get(HOME_ONCREATE_END_TIME) - mLaunchTimeRecordMap.get(HOME_ONCREATE_START_TIME));
        mEventMap.put("home_show", mLaunchTimeRecordMap.get(HOME_WINDOW_SHOW_TIME) - mLaunchTimeRecordMap.get(HOME_ONCREATE_END_TIME));
        if (mLaunchTimeRecordMap.containsKey(SPLASH_CREATE_START_TIME)){
            mEventMap.put("splash_execute", mLaunchTimeRecordMap.get(HOME_ONCREATE_START_TIME) - mLaunchTimeRecordMap.get(SPLASH_CREATE_START_TIME));
        }
        // Timestamps are cleared only on this path, so the early returns above keep them. The
        // event map is never cleared, so module records and earlier durations remain for later
        // calls.
        mLaunchTimeRecordMap.clear();
        AnalyseTracker.getListener().onEvent(LAUNCH_EVENT_NAME, mEventMap);

        //xlog
        Map<Object, Object> map = new HashMap<>();
        // The XLog summary carries only these four durations, not splash_execute or module
        // timings.
        map.put("total", mEventMap.get("total"));
        map.put("app_create", mEventMap.get("app_create"));
        map.put("home_create", mEventMap.get("home_create"));
        map.put("home_show", mEventMap.get("home_show"));

        XLogReporter.getInstance().report(LAUNCH_EVENT_NAME, new Gson().toJson(map));
    }

    public void skipRecord(){
        isSkipRecord = true;
    }
}
