/*
 * Declares lookups for emoji packs, categories within a pack, a pack's expressions, and a
 * NewEmojiPack by type.
 */
package com.valsaro.inputmethod.service.expression;

import java.util.List;

public interface ExpressionSource {
    EmojiPack findPack(String id);
    ExpressionCategory findCategory(String packId, String id);
    List<Expression> listExpressions(String packId);
    NewEmojiPack loadResult(String type);
}
