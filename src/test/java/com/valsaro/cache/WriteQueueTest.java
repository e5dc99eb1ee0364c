package com.valsaro.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsaro.inputmethod.service.dao.EmojiDao;
import com.valsaro.inputmethod.service.expression.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The write queue of a model database: the first write goes to the file at once, later ones wait
 * for the time or the count the config names, and a read commits what waits before it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteQueueTest {

    private static final String NAME = "write_queue_test.db";

    private static final class QueuedDatabase extends DatabaseManager {
        QueuedDatabase(Context context) {
            DatabaseConfig.Builder config = new DatabaseConfig.Builder();
            config.name = NAME;
            config.version = 1;
            config.cacheTimeMillis = 3_600_000L;
            config.cacheCount = 3;
            init(context, config.addDao(EmojiDao.class, 0, 0).build());
        }
    }

    private static <V> V off(Callable<V> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }

    private static Expression emoji(int n) {
        Expression e = new Expression();
        e.absPath = "/e/" + n + ".gif";
        e.emoji = true;
        return e;
    }

    /** Rows committed to the file, as another connection sees them. */
    private static int rowsInFile(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(NAME, 0, null);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM common_expression", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void writesWaitForTimeOrCountAndAReadCommitsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final EmojiDao dao = new QueuedDatabase(context).getDao(EmojiDao.class);

        off(() -> dao.saveEntity(emoji(1)));
        assertEquals("the first write is committed at once", 1, rowsInFile(context));
        off(() -> dao.saveEntity(emoji(2)));
        assertEquals("the second waits", 1, rowsInFile(context));

        assertEquals(2, off(() -> dao.getEmojis(true)).size());
        assertEquals("the read committed it", 2, rowsInFile(context));

        off(() -> dao.saveEntity(emoji(3)));
        off(() -> dao.saveEntity(emoji(4)));
        assertEquals(2, rowsInFile(context));
        off(() -> dao.saveEntity(emoji(5)));
        assertEquals("the third waiting write commits the batch", 5, rowsInFile(context));
    }
}
