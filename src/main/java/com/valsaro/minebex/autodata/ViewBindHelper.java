/*
 * Attaches a JsonObject of tracking data to a View as a tag and turns a later click on that view
 * into an "event_click" event for MineBexAnalyzer. bindItemClick stores the data, taking it either
 * from IdAnalyse.getNeZha() or from a reflective search of the item's mNeZha field. reportClick,
 * called from the accessibility delegate, reads the tag back. If the tag is missing, it falls back
 * to NeZhaDataCache keyed by the view's Context. It flattens the data into a map, merges extra
 * parameters from another tag, and sends the result. Both entry points catch every exception,
 * report it through XLogReporter and return normally.
 */
package com.valsaro.minebex.autodata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.XLogReporter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 把哪吒数据绑定到 View 上,点击时上报
 */
public final class ViewBindHelper {

    /**
     * When true, each reportClick call first sends a marker line to XLogReporter.
     */
    public static boolean debugLog = false;

    /**
     * Global flag that reportClick resets at the start of every click. It becomes true only when
     * the view's tag 2131623995 equals "购物车".
     */
    public static boolean inCart;

    /**
     * Does nothing for a null view, a null item, or an item that is not an IdAnalyse. Data from
     * getNeZha() wins, and the reflective search is only the fallback. A search that finds nothing
     * leaves the view's tag unchanged.
     */
    public static void bindItemClick(View view, Object item) {
        try {
            if (view == null || item == null) {
                return;
            }

            if (item instanceof IdAnalyse) {
                if (((IdAnalyse) item).getNeZha() != null) {
                    bindNeZhaData(view, ((IdAnalyse) item).getNeZha());
                } else {
                    // Wall-clock milliseconds around the reflective lookup are logged, since that
                    // search can recurse through nested beans.
                    long beginT = System.currentTimeMillis();
                    JsonObject neZhaData = findNeZhaData(item, null);
                    long endT = System.currentTimeMillis();
                    Log.d(ViewBindHelper.class.getSimpleName(), "get nezha data cost:" + (endT - beginT));

                    if (neZhaData != null) {
                        bindNeZhaData(view, neZhaData);
                    }
                }
            }
        } catch (Exception e) {
            XLogReporter.getInstance().report("autodata_tag", "bindItemClick(View view, Object item) method ; e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the JsonObject in the mNeZha field inherited from MineBexBaseModel. If that field is
     * null, it searches IdAnalyse-typed fields for nested beans. Returns null when the bean has no
     * MineBexBaseModel ancestor or nothing is found. root is the bean that led here, so a child
     * pointing back at its parent is not searched again.
     */
    private static JsonObject findNeZhaData(Object bean, Object root) {
        if (bean == null) {
            return null;
        }
        JsonObject res = null;
        try {
            Class clazz = bean.getClass();
            // The loop starts at the bean's direct superclass. For example, with Foo extends Bar
            // extends MineBexBaseModel it stops after two steps. For a class with no such ancestor
            // it stops at Object.
            while (true) {
                clazz = clazz.getSuperclass();
                if (clazz.getName().equals("com.valsaro.minebex.model.MineBexBaseModel")) { //find parent bean
                    break;
                }
                if (clazz.getName().equals("java.lang.Object")) { //no parent bean
                    break;
                }
            }

            // The check is repeated because either break can end the loop, and only the
            // MineBexBaseModel case has an mNeZha field to read.
            if (clazz.getName().equals("com.valsaro.minebex.model.MineBexBaseModel")) {
                Field declaredField = clazz.getDeclaredField("mNeZha");
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                res = (JsonObject) declaredField.get(bean);

                if (res != null) {
                    return res;
                }

                // Only fields declared on the bean's own class are scanned, not fields inherited
                // from its superclasses. The first nested IdAnalyse that yields data wins.
                Field[] allFields = bean.getClass().getDeclaredFields();
                for (Field eachField : allFields) {
                    if (!eachField.isAccessible()) {
                        eachField.setAccessible(true);
                    }
                    Object fieldObj = eachField.get(bean);
                    //遍历所有field,有可能时组合bean,所以要处理
                    if (fieldObj instanceof IdAnalyse && bean != null && fieldObj != root) {
                        res = findNeZhaData(fieldObj, bean);
                        if (res != null) {
                            return res;
                        }
                    }
                }
                // Reached when mNeZha is null and no nested bean produced data, so the result is
                // null.
                return res;
            }

        } catch (Exception e) {
            XLogReporter.getInstance().report("autodata_tag", "reflectNeZhaData() method ; e:" + e.toString());
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The data goes under tag key 2131623993, the key reportClick reads first. Null arguments
     * leave the view's tags unchanged.
     */
    private static void bindNeZhaData(View view, JsonObject data) {
        if (view != null && data != null) {
            view.setTag(2131623993, data);
        }
    }

    /**
     * Makes a shallow copy in which values stay as JsonElement. A null object gives an empty
     * mutable HashMap, so callers can still putAll into it.
     */
    private static Map<String, Object> toMap(JsonObject obj) {
        Map<String, Object> map = new HashMap<>();
        if (obj != null) {
            Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * Chooses the data source (view tag or Context cache), picks the part of it to report, adds
     * the extra parameters, and sends "event_click". Nothing is sent when no data is found or when
     * the selected part is missing.
     */
    static void reportClick(View view) {
        try {
            if (ViewBindHelper.debugLog) {
                XLogReporter.getInstance().report("autodata_tag", "open auto data test log!");
            }
            ViewBindHelper.inCart = false;

            JsonObject jsonObject = (JsonObject) view.getTag(2131623993);
            boolean fromMultiNeZhaBind = false;
            // The view has no direct data, so the JsonObject registered for its Context in
            // NeZhaDataCache is used instead. fromMultiNeZhaBind then routes the data through the
            // keyed branch below.
            if (jsonObject == null) { //获取不到tags,看是否有NeZhaDataCache注册
                NeZhaDataCache neZhaDataCache = NeZhaDataCache.getInstance();
                Context context = view.getContext();
                // This exception is caught at the bottom of the method and only reported.
                if (context == null) {
                    throw new IllegalArgumentException("context can not null!");
                }
                jsonObject = neZhaDataCache.dataMap.get(context);
                fromMultiNeZhaBind = true;
            }

            // Tag 2131623995 has two roles: it marks a cart click here, and it is the sub-object
            // key in the cache branch.
            String tag = (String) view.getTag(2131623995);
            if (tag != null && "购物车".equals(tag)) { // 标记购物车的点击
                ViewBindHelper.inCart = true;
            }

            // No data from either source ends the click without an event. For a cart click, the
            // whole cache content is logged to help trace the missing binding.
            if (jsonObject == null) {
                if (ViewBindHelper.inCart) {
                    XLogReporter.getInstance().report("autodata_tag", "jsonObject == null; 购物车 not found nezha bind data;");
                    XLogReporter.getInstance().report("autodata_tag", NeZhaDataCache.getInstance().dataMap.toString());

                }
                return;
            }

            // The extra parameters from tag 2131623994 are merged last, so they overwrite
            // flattened keys with the same name.
            Map<String, Object> additionalParams = (Map<String, Object>) view.getTag(2131623994);
            Map<String, Object> data = null;

            // The cached object holds one sub-object per key. For example, with a cached
            // {"a":{...},"b":{...}} and a tag of "b", only b's fields are reported. An empty or
            // unknown key reports nothing.
            if (fromMultiNeZhaBind) {
                String dataKey = (String) view.getTag(2131623995);
                if (!TextUtils.isEmpty(dataKey)) {
                    JsonObject asJsonObject = jsonObject.getAsJsonObject(dataKey);
                    if (asJsonObject != null) {
                        data = toMap(asJsonObject);
                        if (additionalParams != null && additionalParams.size() > 0) {
                            data.putAll(additionalParams);
                        }
                        MineBexAnalyzer.getInstance().setEvent("event_click", data);
                    }
                }
            } else {
                // Both manual-bind markers lead to the same result: the whole tagged object is
                // flattened and reported as is.
                String multiNeZhaBindClick = (String) view.getTag(2131623996);
                if (TextUtils.equals(multiNeZhaBindClick, "item_view_bind_manual")) {
                    data = toMap(jsonObject);
                    if (additionalParams != null && additionalParams.size() > 0) {
                        data.putAll(additionalParams);
                    }
                    MineBexAnalyzer.getInstance().setEvent("event_click", data);
                } else if (TextUtils.equals(multiNeZhaBindClick, "normal_view_bind_manual")) {
                    data = toMap(jsonObject);
                    if (additionalParams != null && additionalParams.size() > 0) {
                        data.putAll(additionalParams);
                    }
                    MineBexAnalyzer.getInstance().setEvent("event_click", data);
                } else {
                    // Without a marker, data is reported only when the object has exactly one
                    // entry, and that entry's value must itself be an object. For example,
                    // {"goods":{"id":1}} reports id: 1, while two entries report nothing. A
                    // non-object value makes Gson's getAsJsonObject throw, which is caught below.
                    Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
                    if (entries.size() == 1) {
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            data = toMap(entry.getValue().getAsJsonObject());
                            if (additionalParams != null && additionalParams.size() > 0) {
                                data.putAll(additionalParams);
                            }
                            MineBexAnalyzer.getInstance().setEvent("event_click", data);
                        }
                    }
                }
            }

            // Each key and value is shown on its own line in a long Toast. A null or empty result
            // shows the short "无track_id数据" Toast instead.
            if (DebugSwitch.instance.debugEnabled) {
                if (data != null && !data.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        sb.append(entry.getKey());
                        sb.append(": ");
                        sb.append(entry.getValue());
                        sb.append("\n");
                    }
                    Toast.makeText(view.getContext(), sb.toString(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(view.getContext(), "无track_id数据", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any failure while reporting is logged and swallowed, so it never propagates into the
            // framework's click dispatch.
            XLogReporter.getInstance().report("autodata_tag", "click() method ; e:" + e.toString());
            e.printStackTrace();
        }
    }
}
