package com.valsaro.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.valsaro.cache.task.UpdateTask;
import com.valsaro.inputmethod.service.dao.EmojiDao;
import com.valsaro.inputmethod.service.expression.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's emoji DAO on a database registered the way ImeCacheDatabase registers it: writes go
 * through the write queue, and a database file of an older schema is migrated on open.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelCacheTest {

    private static final class TestDatabase extends DatabaseManager {
        TestDatabase(Context context, int version) {
            DatabaseConfig.Builder config = new DatabaseConfig.Builder();
            config.name = "model_cache_test.db";
            config.version = version;
            config.cacheTimeMillis = 0L;
            init(context, config.addDao(EmojiDao.class, 0, 0).build());
        }
    }

    /** DAOs refuse the main thread, as in the app; the calls run on a worker. */
    private static <V> V off(Callable<V> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }

    private static Expression emoji(String path, String text) {
        Expression e = new Expression();
        e.absPath = path;
        e.text = text;
        e.emoji = true;
        e.supportCode = "a,b";
        return e;
    }

    @Test
    public void savesQueriesUpdatesAndDeletesAfterMigratingAnOldFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An older file: version 1, the table without most of its columns.
        SQLiteDatabase old = context.openOrCreateDatabase("model_cache_test.db", 0, null);
        old.execSQL("CREATE TABLE common_expression (_id INTEGER PRIMARY KEY AUTOINCREMENT, absPath TEXT)");
        old.setVersion(1);
        old.close();

        final EmojiDao dao = new TestDatabase(context, 2).getDao(EmojiDao.class);

        off(() -> { dao.saveEmoji(emoji("/e/1.gif", "one")); return null; });
        List<Expression> saved = off(() -> dao.getEmojis(true));
        assertEquals(1, saved.size());
        assertEquals("one", saved.get(0).text);
        assertEquals(2, saved.get(0).candidates.size());

        off(() -> { dao.saveEmoji(emoji("/e/1.gif", "uno")); return null; });
        List<Expression> updated = off(() -> dao.getEmojis(true));
        assertEquals(1, updated.size());
        assertEquals("uno", updated.get(0).text);

        off(() -> dao.deleteAll(Expression.class, "absPath = ?", "/e/1.gif"));
        List<Expression> left = off(() -> dao.getEmojis(true));
        assertTrue(left == null || left.isEmpty());

        SQLiteDatabase db = context.openOrCreateDatabase("model_cache_test.db", 0, null);
        Cursor columns = db.rawQuery("PRAGMA table_info(common_expression)", null);
        assertTrue("migration added the model's columns", columns.getCount() > 2);
        columns.close();
        db.close();
    }

    @Test
    public void updateTaskWritesTheGivenColumnsWhereTheArgumentsMatch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final EmojiDao dao = new TestDatabase(context, 2).getDao(EmojiDao.class);
        off(() -> { dao.saveEmoji(emoji("/e/2.gif", "two")); return null; });

        UpdateTask<Expression> task = new UpdateTask<>(dao.db, dao.cacheConfig);
        task.entityClass = Expression.class;
        task.values = new ContentValues();
        task.values.put("text", "dos");
        task.whereArgs = new String[]{"absPath = ?", "/e/2.gif"};
        off(() -> dao.execute(task));

        List<Expression> updated = off(() -> dao.getEmojis(true));
        assertEquals(1, updated.size());
        assertEquals("dos", updated.get(0).text);
        assertEquals("/e/2.gif", updated.get(0).absPath);
    }

    @Test
    public void columnDroppedFromTheModelRebuildsTheTableKeepingTheRest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("model_cache_test.db", 0, null);
        old.execSQL("CREATE TABLE common_expression (_id INTEGER PRIMARY KEY AUTOINCREMENT, absPath TEXT,"
                + " isEmoji INTEGER, obsolete TEXT)");
        old.execSQL("INSERT INTO common_expression (absPath, isEmoji, obsolete) VALUES ('/e/kept.gif', 1, 'x')");
        old.setVersion(1);
        old.close();

        final EmojiDao dao = new TestDatabase(context, 2).getDao(EmojiDao.class);
        List<Expression> kept = off(() -> dao.getEmojis(true));
        assertEquals(1, kept.size());
        assertEquals("/e/kept.gif", kept.get(0).absPath);

        SQLiteDatabase db = context.openOrCreateDatabase("model_cache_test.db", 0, null);
        Cursor obsolete = db.rawQuery("SELECT * FROM sqlite_master WHERE sql LIKE '%obsolete%'", null);
        assertEquals(0, obsolete.getCount());
        obsolete.close();
        db.close();
    }
}
