package com.minebex.common.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * 数据埋点接口
 */
public interface AnalyseListener {

    /**
     * 页面开始时调用
     */
    void onPageStart(Activity activity);

    /**
     * 页面结束时调用
     */
    void onPageEnd(Activity activity);

    /**
     * 自定义事件统计
     */
    void onCustomEvent(String event, Map<String, Object> kv);

    /**
     * 事件统计接口
     */
    void onEvent(String event, Map<String, Object> kv);

    /**
     * 事件统计接口(带页面信息)
     */
    void onEventWithLocation(String event, Map<String, Object> kv, String page);

}
