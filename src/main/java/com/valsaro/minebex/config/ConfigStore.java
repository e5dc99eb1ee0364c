/*
 * Holds the current dynamic configuration as a process-wide instance. It parses the JSON string
 * into RemoteConfig, keeps the raw text so getConfig can map it onto other classes, and stores its
 * MD5 in configHash. createInstance replaces the instance only when it gets a non-empty string
 * with a different hash, so getConfig results stay cached until the content actually changes.
 */
package com.valsaro.minebex.config;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.valsaro.minebex.AppContext;
import com.valsaro.minebex.hash.Md5Util;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.common.util.preference.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态配置数据
 */
public final class ConfigStore {

    /**
     * Keyed by the requested class; the pair's first value is the configHash that was current when
     * the object was parsed.
     */
    private HashMap<Object, Pair<String, Object>> valueCache = new HashMap<>();
    public RemoteConfig config;
    private Map<String, String> extras = new HashMap<>();
    private static ConfigStore instance;
    /**
     * Static, so it keeps its value when instances are replaced; it is set only after a
     * RemoteConfig parse completes.
     */
    private static String configHash;
    private boolean loaded = false;
    private boolean parseFailed = false;
    //用于解析不在RemoteConfig中的配置
    private String rawConfig;

    private ConfigStore(String config) {
        // An empty string leaves config null, rawConfig unset and configHash unchanged.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            this.config = GsonUtils.fromJson(config, RemoteConfig.class);
            if (!TextUtils.isEmpty(config)) {
                try {
                    this.extras = parseExtras(config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If the RemoteConfig parse throws, this line and the hash are skipped, so getConfig
            // behaves as though nothing were loaded.
            rawConfig = config;
            configHash = Md5Util.md5(config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized static ConfigStore getInstance() {
        return createInstance((String) null);
    }

    /**
     * With no instance, a null argument loads the saved string (default ""). With an instance,
     * null or "" returns it unchanged.
     */
    public synchronized static ConfigStore createInstance(String configStr) {
        if (instance == null) {
            if (configStr == null) {
                configStr = PreferenceUtils.loadSecureString(AppContext.getApplication(),
                        "com.valsaro.minebex.config.HBConfigManager.config", "minebex_pref_config_dynamic", "");
            }
            instance = new ConfigStore(configStr);
        } else {
            if (!TextUtils.isEmpty(configStr)) {
                String md5 = Md5Util.md5(configStr);
                // Example: passing the same string twice gives the same hash, so the existing
                // instance and its cached objects are kept.
                if (!TextUtils.equals(configHash, md5)) {
                    instance = new ConfigStore(configStr);
                }
            }
        }
        return instance;
    }

    private static Map<String, String> parseStringMap(JSONObject jsonObject) {
        Map<String, String> values = new HashMap<String, String>();

        Iterator<String> itr = jsonObject.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            String value = jsonObject.optString(key);

            // Keys whose string value is empty are left out of the map.
            if (!TextUtils.isEmpty(value)) {
                values.put(key, value);
            }
        }

        return values;
    }

    private static Map<String, String> parseExtras(String config) {
        if (TextUtils.isEmpty(config))
            return null;
        try {
            JSONObject jo = new JSONObject(config);
            return parseStringMap(jo);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T getConfig(Class<T> cls) {
        T result;
        // With nothing parsed, each call builds a fresh object from "{}", so fields keep their
        // initial values; these results are not cached.
        if (configHash == null) {
            return GsonUtils.fromJson("{}", cls);
        }
        // A cached object is reused only while its stored hash matches the current one.
        if (valueCache.get(cls) != null && valueCache.get(cls).first.equals(configHash)) {
            return (T) valueCache.get(cls).second;
        } else {
            try {
                result = GsonUtils.fromJson(TextUtils.isEmpty(rawConfig) ? "{}" : rawConfig, cls);
            } catch (Exception e) {
                // A parse failure still yields a default object, and that default is cached under
                // the current hash.
                result = GsonUtils.fromJson("{}", cls);
            }
            valueCache.put(cls, new Pair<String, Object>(configHash, result));
        }
        return result;
    }

    /**
     * 根据名称查找拉取类型
     *
     * @param pullType 拉取类,如果polling传入"polling"
     */
    public ConfigPullType findPullType(String pullType) {
        if (TextUtils.isEmpty(pullType)) {
            return null;
        }

        // Returns the first entry whose pullType matches, or null when there is no list or no
        // match.
        if (config != null && config.configPullTypes != null && config.configPullTypes.size() > 0) {
            for (ConfigPullType configPullType : config.configPullTypes) {
                if (pullType.equals(configPullType.pullType)) {
                    return configPullType;
                }
            }
        }
        return null;
    }
}
