/*
 * Builds the configuration for the ime_cache.db database at schema version 22 and registers
 * thirteen DAO classes. It sets the cache time and hands the built config to init from the
 * constructor.
 */
package com.valsaro.inputmethod.service.dao;

import android.content.Context;

import com.valsaro.cache.DatabaseConfig;
import com.valsaro.cache.DatabaseManager;

public final class ImeCacheDatabase extends DatabaseManager {

    public ImeCacheDatabase(Context context) {
        DatabaseConfig.Builder config = new DatabaseConfig.Builder();
        config.name = "ime_cache.db";
        config.version = 22;
        // addDao returns a builder, and the chained result is the one configured further and
        // built. PhraseEntryDao and FontEntryDao pass -2 and 2, WordHistoryDao passes -2 and 0,
        // and the rest pass 0 and 0.
        DatabaseConfig.Builder daoConfig = config.addDao(PhraseEntryDao.class, -2, 2)
                .addDao(EmojiPackDao.class, 0, 0)
                .addDao(WordHistoryDao.class, -2, 0)
                .addDao(UserPhraseDao.class, 0, 0)
                .addDao(UserPhraseGroupDao.class, 0, 0)
                .addDao(FontEntryDao.class, -2, 2)
                .addDao(RecordDao.class, 0, 0)
                .addDao(SkinDao.class, 0, 0)
                .addDao(RecentWordDao.class, 0, 0)
                .addDao(ColumnRecordDao.class, 0, 0)
                .addDao(CreateTimeDao.class, 0, 0)
                .addDao(LatestRecordDao.class, 0, 0)
                .addDao(EmojiDao.class, 0, 0);
        daoConfig.cacheTimeMillis = 0L;
        init(context, daoConfig.build());
    }
}
