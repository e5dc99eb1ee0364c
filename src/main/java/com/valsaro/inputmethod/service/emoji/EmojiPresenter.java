/*
 * Backs the emoji panel by loading the emoji config, loading a group's emoji list and recording a
 * used emoji. Each of these requests runs as a TaskRunner task with emoji panel priority. Results
 * travel through postMessage to dispatchMessage, which calls the requester's callback. The config
 * and each asset group are cached in fields after their first load, and the "common" group is the
 * recent-emoji list held in memory and in EmojiDao. setListener must supply the asset loader
 * before the config or any other group is read from assets.
 */
package com.valsaro.inputmethod.service.emoji;

import android.content.Context;
import android.os.Message;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.aidl.ResultCallback;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.EmojiDao;
import com.valsaro.inputmethod.service.dao.LatestRecordDao;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionGroup;
import com.valsaro.inputmethod.service.expression.ExpressionSource;
import com.valsaro.inputmethod.service.expression.NewEmojiPack;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class  EmojiPresenter extends AsyncLoader implements ResultCallback {

	private static final String TAG;
	private final LatestRecordDao configDao;
	private final EmojiDao emojiInfoDao;
	private NewEmojiPack emojiConfig;
	/**
	 * Holds lists read from asset files, keyed by group name. Nothing removes entries, so a
	 * group's file is read again only while its cached list is null or empty.
	 */
	private HashMap<String, List<Expression>> groupCache;

	/**
	 * Holds recent emojis, newest first, and stays null until first read from EmojiDao.
	 */
	private List<Expression> emojiList;
	/**
	 * Set only by setListener, and dereferenced without a null check whenever assets must be read.
	 */
	private ValueHolder<ExpressionSource> assetLoader;
	private InnerPreferences settings;

	static {
		TAG = "a";
	}

	public EmojiPresenter(Context context, ServiceContext serviceContext, LatestRecordDao configDao, EmojiDao emojiInfoDao){
		super(context, serviceContext);

		this.configDao = configDao;
		this.settings = serviceContext.getPreferences();
		this.emojiInfoDao = emojiInfoDao;
		this.groupCache = new HashMap<String, List<Expression>>();
	}

	private void sendEmojiInfo(NewEmojiPack config, SingleCallback<NewEmojiPack> callback){
		final AsyncLoader.SingleResult<NewEmojiPack> holder = new AsyncLoader.SingleResult<>();
		holder.result = config;
		holder.callback = callback;
		// Message code 1 marks a config result.
		postMessage(1, holder);
	}

	// Moves the emoji to the front of the recent list and persists it.
	private void saveRecentEmoji(Expression emoji, String groupName){
		// Once this list is non-empty, loadEmojiGroup serves "common" from memory and no longer
		// reads the database, so the stored recent emojis are read in first.
		if(this.emojiList == null){
			this.emojiList = this.emojiInfoDao.getEmojis(true);
		}
		if(this.emojiList == null){
			this.emojiList = new ArrayList<Expression>();
		}
		// A new list, so the one already handed out as the "common" group is not changed while
		// the UI reads it.
		this.emojiList = new ArrayList<Expression>(this.emojiList);
		// indexOf relies on Expression.equals. Removing an existing entry keeps each emoji at most
		// once, newest first.
		final int i = this.emojiList.indexOf(emoji);
		if(i != -1){
			this.emojiList.remove(i);
		}
		this.emojiList.add(0, emoji);
		// The time is set before saving so the stored row records this use.
		emoji.updateExpTime = System.currentTimeMillis();
		this.emojiInfoDao.saveEmoji(emoji);
		this.settings.setCurrentEmojiGroup(groupName);
	}

	private void sendEmojiGroup(String groupName, List<Expression> expressions, SingleCallback<ExpressionGroup> callback){
		final ExpressionGroup group = new ExpressionGroup();
		group.title = groupName;
		group.expressions = expressions;

		final AsyncLoader.SingleResult<ExpressionGroup> holder = new AsyncLoader.SingleResult<>();
		holder.result = group;
		holder.callback = callback;
		// Message code 2 marks a group result, which dispatchMessage handles the same way as code
		// 1.
		postMessage(2, holder);
	}

// Looks for the emoji config in memory, then in the database, then in the asset file.
private void loadEmojiInfo(SingleCallback<NewEmojiPack> callback) {
    if (this.emojiConfig != null) {
        DebugLog.debug(TAG, "load assert emoji config from memory");
    } else {
        this.emojiConfig = this.configDao.getLatest();
        if (this.emojiConfig == null) {
            DebugLog.debug(TAG, "load assert emoji config from file");
            this.emojiConfig = this.assetLoader.getItem().loadResult("emoji/info.ini");
            // An asset config is written back to the database, so later runs with an empty memory
            // cache find it there.
            this.configDao.saveIfNewer(this.emojiConfig);
        } else {
            DebugLog.debug(TAG, "load assert emoji config from db");
        }
    }
    this.sendEmojiInfo(this.emojiConfig, callback);
}

// The "common" group holds the recently used emojis; other groups are read from asset files and cached.
private void loadEmojiGroup(String groupName, SingleCallback<ExpressionGroup> callback) {
    if (groupName.equals("common")) {
        if (this.emojiList != null && !this.emojiList.isEmpty()) {
            DebugLog.debug(TAG, "load common emoji assert content from memory " + groupName);
            this.sendEmojiGroup(groupName, this.emojiList, callback);
        } else {
            // If the database returns an empty list, the next "common" request reads the database
            // again, because only a non-empty list is served from memory.
            this.emojiList = this.emojiInfoDao.getEmojis(true);
            this.sendEmojiGroup(groupName, this.emojiList, callback);
        }
    } else {
        // For example, groupName "people" reads emoji/people.ini.
        String path = "emoji/" + groupName + ".ini";
        List<Expression> list = this.groupCache.get(groupName);
        if (list != null && !list.isEmpty()) {
            DebugLog.debug(TAG, "load emoji assert content from memory" + groupName);
            this.sendEmojiGroup(groupName, list, callback);
        } else {
            DebugLog.debug(TAG, "load emoji assert content from file" + groupName);
            list = this.assetLoader.getItem().listExpressions(path);
            // An empty or null result is still cached and sent, but the check above will not reuse
            // it.
            this.groupCache.put(groupName, list);
            this.sendEmojiGroup(groupName, list, callback);
        }
    }
}

	@Override
	public final Object get(){
		return this;
	}

	@Override
	public final void dispatchMessage(int what, Message message){
		final AsyncLoader.SingleResult holder;
		// Codes other than 1 and 2 are ignored.
		switch(what){
			case 1:
			case 2:
				holder = (AsyncLoader.SingleResult)message.obj;
				holder.callback.onFinish(holder.result);
			break;
		}
	}

	@Override
	public final void onDataReady(SingleCallback<NewEmojiPack> callback){
		// The config reaches the callback through message code 1 rather than as a return value.
		TaskRunner.executeWithPriority(() -> loadEmojiInfo(callback), PanelType.eEmoji);
	}

	@Override
	public final void setListener(ValueHolder assetLoader){
		this.assetLoader = assetLoader;
	}

	@Override
	public final void onItemsReady(String groupName, SingleCallback<ExpressionGroup> callback){
		DebugLog.debug(TAG, "load emoji assert content: " + groupName);
		TaskRunner.executeWithPriority(() -> loadEmojiGroup(groupName, callback), PanelType.eEmoji);
	}

	@Override
	public final void onItemUpdated(String groupName, Expression emoji){
		// Besides moving the emoji to the front of the recent list, this passes groupName to
		// setCurrentEmojiGroup in preferences.
		TaskRunner.executeWithPriority(() -> saveRecentEmoji(emoji, groupName), PanelType.eEmoji);
	}

	@Override
	public final String getKey(){
		// Reads currentEmojiGroup directly from the preferences object. Within this class, only
		// saveRecentEmoji writes the current group, through setCurrentEmojiGroup.
		return this.settings.currentEmojiGroup;
	}

}
