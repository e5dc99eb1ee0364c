/*
 * Maps an integer task type to a newly built loader. Each loader gets its DAOs from the IME cache
 * database, except type 10, which uses the user phrase database. Types 6 and 17 take no DAO. Type
 * 11, and any type not listed, such as 4, 7 or 8, returns null, so callers must check the result.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;

import com.valsaro.inputmethod.service.candidate.SkinDataImpl;
import com.valsaro.inputmethod.service.core.AssistProvider;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.CreateTimeDao;
import com.valsaro.inputmethod.service.dao.ColumnRecordDao;
import com.valsaro.inputmethod.service.dao.DefaultDao;
import com.valsaro.inputmethod.service.dao.EmojiDao;
import com.valsaro.inputmethod.service.dao.EmojiPackDao;
import com.valsaro.inputmethod.service.dao.FontEntryDao;
import com.valsaro.inputmethod.service.dao.ImeCacheDatabase;
import com.valsaro.inputmethod.service.dao.LatestRecordDao;
import com.valsaro.inputmethod.service.dao.PhraseEntryDao;
import com.valsaro.inputmethod.service.dao.RecentWordDao;
import com.valsaro.inputmethod.service.dao.RecordDao;
import com.valsaro.inputmethod.service.dao.SkinDao;
import com.valsaro.inputmethod.service.dao.UserPhraseDao;
import com.valsaro.inputmethod.service.dao.UserPhraseGroupDao;
import com.valsaro.inputmethod.service.dao.UserPhraseDatabase;
import com.valsaro.inputmethod.service.dao.WordHistoryDao;
import com.valsaro.inputmethod.service.emoji.EmojiManager;
import com.valsaro.inputmethod.service.emoji.EmojiPresenter;

public final class TaskFactory {
    /**
     * coreListener reaches only the skin loader of type 1. A new loader is created on every call,
     * since nothing is kept between calls.
     */
    public static AsyncLoader<?, ?, ?> create(Context context, int taskType, ServiceContext serviceContext,
                                              AssistProvider coreListener, ImeCacheDatabase imeCache, UserPhraseDatabase userPhraseDatabase) {
        switch (taskType) {
            case 1:
                SkinDao skinDao = imeCache.getDao(SkinDao.class);
                return new SkinDataImpl(context, serviceContext, coreListener, skinDao);
            case 2:
                PhraseEntryDao phraseEntryDao = imeCache.getDao(PhraseEntryDao.class);
                return new UserPhraseCache(context, serviceContext, phraseEntryDao);
            case 3:
                EmojiPackDao emojiPackDao = imeCache.getDao(EmojiPackDao.class);
                EmojiDao emojiDao = imeCache.getDao(EmojiDao.class);
                return new EmojiManager(context, serviceContext, emojiPackDao, emojiDao);
            // Type 5 builds EmoticonListLoader with a FontEntryDao for its merged mode-0 group and
            // a RecordDao for user-defined emoticons.
            case 5:
                FontEntryDao repository = imeCache.getDao(FontEntryDao.class);
                RecordDao store = imeCache.getDao(RecordDao.class);
                return new EmoticonListLoader(context, serviceContext, repository, store);
            case 6:
                return new MenuDataImpl(context, serviceContext);
            case 9:
                WordHistoryDao wordRepository = imeCache.getDao(WordHistoryDao.class);
                return new EmailLoader(context, serviceContext, wordRepository);
            case 10:
                UserPhraseDao phraseDao = userPhraseDatabase.getDao(UserPhraseDao.class);
                UserPhraseGroupDao groupDao = userPhraseDatabase.getDao(UserPhraseGroupDao.class);
                return new UserPhraseManager(context, serviceContext, phraseDao, groupDao);
            case 11:
                return null;
            case 12:
                RecentWordDao recentWordDao = imeCache.getDao(RecentWordDao.class);
                return new EntryLoader(context, serviceContext, recentWordDao);
            case 13:
                ColumnRecordDao columnRecordDao = imeCache.getDao(ColumnRecordDao.class);
                return new InputMoneyTask(context, serviceContext, columnRecordDao);
            case 14:
                imeCache.getDao(DefaultDao.class);
                return new MenuStyleImpl(context, serviceContext);
            case 15:
                LatestRecordDao latestRecordDao = imeCache.getDao(LatestRecordDao.class);
                EmojiDao emojiDao1 = imeCache.getDao(EmojiDao.class);
                return new EmojiPresenter(context, serviceContext, latestRecordDao, emojiDao1);
            case 16:
                CreateTimeDao createTimeDao = imeCache.getDao(CreateTimeDao.class);
                return new PasteSignTask(context, serviceContext, createTimeDao);
            case 17:
                return new CallbackTask(context, serviceContext);
        }
        return null;
    }

}
