/*
 * Reads and writes expression rows through the inherited query and save helpers, selecting by the
 * isEmoji flag or by absPath.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.expression.Expression;

import java.util.Arrays;
import java.util.List;

public class EmojiDao extends BaseDao<Expression> {

    public final List<Expression> getEmojis(boolean isEmoji) {
        Query.Builder builder = new Query.Builder();
        // The boolean becomes the stored 1 or 0 flag; rows come back newest update_exp_time first.
        builder.args = new String[]{"isEmoji = ?", isEmoji ? "1" : "0"};
        builder.orderBy = "update_exp_time Desc";
        List<Expression> list = queryList(Expression.class, builder.build());
        if (list == null || list.isEmpty()) return list;
        for (Expression e : list) {
            if (e.supportCode == null) continue;
            // supportCode is split on commas, honoring escapes, into candidates; rows without
            // supportCode keep their candidates as loaded.
            e.candidates = Arrays.asList(StringUtil.splitEscaped(e.supportCode, ','));
        }
        return list;
    }

    public final void saveEmoji(Expression expression) {
        Query.Builder builder = new Query.Builder();
        builder.args = new String[]{"absPath = ?", expression.absPath};
        Expression old = queryFirst(Expression.class, builder.build());
        old = (old == null ? null : old);
        // absPath acts as the key: an unknown path is inserted, a known one is overwritten.
        if (old == null) {
            saveEntity(expression);
        } else {
            updateEntity(expression, "absPath = ?", expression.absPath);
        }
    }

}
