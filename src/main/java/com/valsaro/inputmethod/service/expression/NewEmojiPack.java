/*
 * Stores a newer pack format in new_emoji_table. Group ids and titles are saved as comma-separated
 * text columns and split into arrays in memory.
 */
package com.valsaro.inputmethod.service.expression;

import android.text.TextUtils;

import com.valsaro.common.util.config.StringUtil;
import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

@DbTable(name = "new_emoji_table")
public class NewEmojiPack extends BaseModel {
	@DbColumn(columnName = "name")
	String name;

	@DbColumn(columnName = "version")
	public float version;

	@DbColumn(columnName = "author")
	String author;

	@DbColumn(columnName = "preview")
	String preview;

	@DbColumn(columnName = "emoji_id")
	String emojiId;

	@DbColumn(columnName = "desc")
	String description;

	@DbColumn(columnName = "groups")
	String groupsText;

	@DbColumn(columnName = "group_preview")
	String groupPreview;

	public String[] groups;

	public String[] groupTitles;

	/**
	 * Call after loading from the database to fill groups and groupTitles; an empty column leaves
	 * its array as it was, for example null.
	 */
	public final void parseGroups() {
		if(!TextUtils.isEmpty(groupPreview)){
			groupTitles = StringUtil.splitEscaped(groupPreview, ',');
		}

		if(!TextUtils.isEmpty(groupsText)){
			groups = StringUtil.splitEscaped(groupsText, ',');
		}
	}
}
