/*
 * Refreshes the remote configuration in the background. The single instance builds a repeat task
 * whose period comes from the "polling" pull type, or 3600 seconds when that is absent. Each run
 * starts a FetchConfigTask. The task sends the saved etag with the config request. On 304 it keeps
 * the current store. On success it replaces the ConfigStore instance, saves the config string and
 * new etag to secure preferences, and posts ConfigUpdatedEvent. TaskFinishNotifier is told once on
 * every path.
 */
package com.valsaro.minebex.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsaro.minebex.AppContext;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.minebex.network.BaseApiRequest;
import com.valsaro.minebex.utils.RepeatTaskManager;
import com.valsaro.minebex.utils.SecurePreferences;
import com.valsaro.minebex.utils.TaskFinishNotifier;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.preference.PreferenceUtils;

import okhttp3.Response;

/**
 * 配置管理工具类
 */
public final class ConfigManager {
    /**
     * Shared by all fetch tasks, so a new fetch can finish a request that is still running before
     * it replaces it.
     */
    BaseApiRequest request;

    public static final class InstanceHolder {
        /**
         * Created eagerly; building it reads ConfigStore, which on first use loads the saved
         * config string from preferences.
         */
        private static ConfigManager instance = new ConfigManager();

        public static ConfigManager getInstance() {
            return instance;
        }
    }

    boolean configLoaded = false;

    /**
     * 轮询定时任务,默认1小时刷新一次
     */
    public RepeatTaskManager.RepeatTask pollingTask = null;

    private ConfigManager() {
        // Example: a "polling" entry with pullInterval 600 gives a 600000 ms period, and without
        // one the period is 3600000 ms.
        int pollingSeconds = 3600;
        if (ConfigStore.getInstance().findPullType("polling") != null) {
            pollingSeconds = ConfigStore.getInstance().findPullType("polling").pullInterval;
        }
        pollingTask = new RepeatTaskManager.RepeatTask("ConfigManagerTask", new Runnable() {
            @Override
            public void run() {
                try {
                    DebugLog.debug("ConfigManagerTask", "restoreConfigData");
                    // Each tick starts a new AsyncTask; doInBackground ignores the argument passed
                    // here.
                    new FetchConfigTask().execute(new Object());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, pollingSeconds * 1000);
    }

    /**
     * 拉取远程配置
     */
    final class FetchConfigTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            if (null != request && !request.isFinished)
                request.finish();
            request = new ConfigRequest();

            // The etag is saved from the last successful response and sent back so the server can
            // answer 304 when nothing changed.
            String etag = SecurePreferences.getString(AppContext.getApplication(),
                    "com.valsaro.minebex.config.HBConfigManager.config", "Minebex-Etag");
            if (!TextUtils.isEmpty(etag)) {
                ((ConfigRequest) request).rewriteHost("beibeietag", etag);
            }

            Response response = NetRequestHelper.execute(request);

            try {
                if (null != response) {
                    // A 304 returns early after notifying, so the shared notifyFinished below is
                    // not reached a second time.
                    if (response.code() == 304) {
                        configLoaded = true;

                        if (response.body() != null) {
                            response.close();
                        }
                        TaskFinishNotifier.notifyFinished();
                        return null;
                    } else if (response.isSuccessful() && response.body() != null) {
                        String body = response.body().string();
                        JSONObject resultJo = JSON.parseObject(body);
                        // The payload sits under the same key that ConfigRequest sends as its
                        // "module" parameter.
                        String config = resultJo.getString(MinebexConfig.systemConfigKey);

                        //init store
                        ConfigStore.createInstance(config);
                        //保存配置
                        PreferenceUtils.saveSecureString(AppContext.getApplication(),
                                "com.valsaro.minebex.config.HBConfigManager.config", "minebex_pref_config_dynamic", config);

                        // Posted only after the store is replaced and the string is saved, so
                        // subscribers that read ConfigStore see the new values.
                        de.greenrobot.event.EventBus.getDefault().post(new ConfigUpdatedEvent());

                        // A new etag is stored only when the header is non-empty, so an absent
                        // header keeps the previous one.
                        String newEtag = response.header("Minebex-Etag", "");
                        if (!TextUtils.isEmpty(newEtag)) {
                            SecurePreferences.putString(AppContext.getApplication(),
                                    "com.valsaro.minebex.config.HBConfigManager.config", "Minebex-Etag", newEtag);
                        }
                        configLoaded = true;
                    } else {
                        // Other status codes close the body and leave configLoaded as it was.
                        if (response.body() != null) {
                            response.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in reading or parsing the body marks the config as not loaded, even if
                // an earlier fetch succeeded.
                configLoaded = false;
                if(null != response) {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }


            // Reached after success, other status codes, a null response and exceptions.
            TaskFinishNotifier.notifyFinished();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // 读取 hotfix 配置，结果未被使用
            ConfigStore store = ConfigStore.getInstance();
            TextUtils.isEmpty(store.config != null && !TextUtils.isEmpty(store.config.hotfix) ? store.config.hotfix : "");
        }
    }
}
