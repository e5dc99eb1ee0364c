/*
 * Builds one EmojiPack from key/value fields: prepare creates it, putField maps each known key
 * case-insensitively onto a pack field, and build returns that instance. It fills neither items
 * nor supportItems.
 */
package com.valsaro.inputmethod.service.expression;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;

public final class EmojiPackParser extends ParserBase {
	private EmojiPack emojiPack;

	@Override
	public final void prepare() {
		emojiPack = new EmojiPack();
	}

	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("name")) {
			emojiPack.name = value;
		} else if (key.equalsIgnoreCase("version")) {
			// The version text goes through NumberUtils.parseFloat into the float column.
			emojiPack.version = NumberUtils.parseFloat(value);
		} else if (key.equalsIgnoreCase("author")) {
			emojiPack.author = value;
		} else if (key.equalsIgnoreCase("preview")) {
			emojiPack.preview = value;
		} else if (key.equalsIgnoreCase("id")) {
			emojiPack.emojiId = value;
		} else if (key.equalsIgnoreCase("description")) {
			emojiPack.description = value;
		} else if (key.equalsIgnoreCase("content")) {
			// Fills contents, which has no DbColumn, so the value lives only in memory and in the
			// parcel.
			emojiPack.contents = StringUtil.splitEscaped(value, ',');
		} else if (key.equalsIgnoreCase("base")) {
			emojiPack.baseContentDir = value;
		} else {
			return false;
		}

		return true;
	}

	@Override
	public final Object build() {
		return emojiPack;
	}

}
