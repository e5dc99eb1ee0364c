/*
 * Opens the download-task database by building a config with a file name, schema version 1, a
 * single registered DAO and a cache count of 1, then passing it to the base manager's init.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.content.Context;

import com.valsaro.cache.DatabaseConfig;
import com.valsaro.cache.DatabaseManager;

/**
 * DownloadTask的数据库管理器类
 */
public final class DownloadDatabase extends DatabaseManager {

    public DownloadDatabase(Context context) {
        final int cacheCount = 1;
        DatabaseConfig.Builder builder = new DatabaseConfig.Builder();
        builder.name = "donwload_task.db";
        builder.version = 1;
        builder = builder.addDao(DownloadTaskDao.class, 0, 0);
        builder.cacheCount = cacheCount;
        init(context, builder.build());
    }
}
