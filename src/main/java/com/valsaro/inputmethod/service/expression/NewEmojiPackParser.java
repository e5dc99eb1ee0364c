/*
 * Builds one NewEmojiPack from key/value fields: prepare creates it, putField assigns known keys
 * case-insensitively, and build returns it. Unknown keys return false.
 */
package com.valsaro.inputmethod.service.expression;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;

public final class NewEmojiPackParser extends ParserBase {
	private NewEmojiPack pack;
	
	@Override
	public final void prepare() {
		pack = new NewEmojiPack();
	}

	@Override
	public final boolean putField(String key, String value) {
		if(key.equalsIgnoreCase("name")){
			pack.name = value;
		}else if(key.equalsIgnoreCase("version")){
			pack.version = NumberUtils.parseFloat(value);
		}else if(key.equalsIgnoreCase("author")){
			pack.author = value;
		}else if(key.equalsIgnoreCase("preview")){
			pack.preview = value;
		}else if(key.equalsIgnoreCase("id")){
			pack.emojiId = value;
		}else if(key.equalsIgnoreCase("description")){
			pack.description = value;
		}else if(key.equalsIgnoreCase("groups")){
			// Sets both the raw text and the split array, so the stored column and the in-memory
			// array agree without a call to parseGroups.
			pack.groupsText = value;
			pack.groups = StringUtil.splitEscaped(value, ',');
		}else if(key.equalsIgnoreCase("group_titles")){
			// group_titles feeds the groupPreview column, which is the source parseGroups uses for
			// groupTitles.
			pack.groupPreview = value;
			pack.groupTitles = StringUtil.splitEscaped(value, ',');
		}else{
			return false;
		}
		
		return true;
	}

	@Override
	public final Object build() {
		return pack;
	}

}
