/*
 * Configures the user phrase database: it builds a config named user_phrase.db at version 7 that
 * registers three DAO classes and sets the cache fields, then passes it with the app context to
 * the inherited init.
 */
package com.valsaro.inputmethod.service.dao;

import android.content.Context;

import com.valsaro.cache.DatabaseConfig;
import com.valsaro.cache.DatabaseManager;

public final class UserPhraseDatabase extends DatabaseManager {

	public UserPhraseDatabase(final Context appContext){
		final DatabaseConfig.Builder builder = new DatabaseConfig.Builder();
		builder.name = "user_phrase.db";
		builder.version = 7;
		final DatabaseConfig.Builder daoBuilder = builder.addDao(PhraseEntryDao.class, -2, 2).addDao(UserPhraseDao.class, 0, 0).addDao(UserPhraseGroupDao.class, 0, 0);
		daoBuilder.cacheCount = 1;
		daoBuilder.cacheTimeMillis = 0L;
		init(appContext, daoBuilder.build());
	}

}
