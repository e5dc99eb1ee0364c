/*
 * Reads and writes EmojiPack rows identified by emoji_id, calling parseItems on each pack it
 * returns. save writes only packs that are new or carry a higher version. saveAll rewrites rows by
 * id after rebuilding supportItems from each pack's items.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackDao extends BaseDao<EmojiPack> {

    public final EmojiPack findById(String id) {
        Query.Builder query = new Query.Builder();
        query.args = new String[]{"emoji_id = ?", id};
        EmojiPack pack = queryFirst(EmojiPack.class, query.build());
        if (pack == null) {
            return null;
        }
        pack.parseItems();
        return pack;
    }

    /**
     * Returns packs with the newest update_time first, or null rather than an empty list when none
     * are stored.
     */
    public final List<EmojiPack> findAllRecent() {
        Query.Builder query = new Query.Builder();
        query.orderBy = "update_time Desc";
        List<EmojiPack> items = queryList(EmojiPack.class, query.build());
        if (items != null && !items.isEmpty()) {
            for (EmojiPack pack : items) {
                if (pack != null) {
                    pack.parseItems();
                }
            }
            return items;
        }
        return null;
    }

    /**
     * 存入单个表情包
     */
    public final void save(EmojiPack emojiPackItem) {
        // Uses findById, so the stored pack is parsed as well. Only a missing pack or a strictly
        // higher version is written: with stored version 3, an incoming version 3 leaves the row
        // alone, while an incoming 4 is saved.
        EmojiPack dbItem = findById(emojiPackItem.emojiId);
        if (dbItem == null) { // 没有旧版本, 直接存入
            saveEntity(emojiPackItem);
        } else if (emojiPackItem.version > dbItem.version) { // 比旧版本新, 覆盖存入
            saveEntity(emojiPackItem);
        }
    }

    /**
     * 批量更新表情包
     */
    public final synchronized void saveAll(ArrayList<EmojiPack> emoticons) {
        for (EmojiPack item : emoticons) {
            String itemId = item.emojiId;
            // supportItems is rebuilt only from a non-empty items list; otherwise the pack's
            // current supportItems value is written as it is.
            if (item.items != null && !item.items.isEmpty()) {
                item.supportItems = EmojiPack.joinItems(item.items);
            }
            updateEntity(item, "emoji_id = ?", itemId);
        }
    }

    public final void delete(String emojiId) {
        deleteAll(EmojiPack.class, "emoji_id = ?", emojiId);
    }

    public final boolean exists(String emojiId) {
        Query.Builder query = new Query.Builder();
        query.args = new String[]{"emoji_id = ?", emojiId};
        return queryFirst(EmojiPack.class, query.build()) != null;
    }
}
