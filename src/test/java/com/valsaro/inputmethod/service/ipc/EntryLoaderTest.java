package com.valsaro.inputmethod.service.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.inputmethod.service.aidl.DataStore;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardEntry;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardItems;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.service.symbol.SymbolSource;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The keyboard's clipboard history, as the IME reaches it: AppComponents (service type 19), slot 12,
 * the DataStore that ImeManager fills when text is copied and ClipboardMenuView lists and deletes
 * from; and the symbol panel's groups (slot 2).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryLoaderTest {

    /** Lets the main thread run until a background job has put its answer in the queue. */
    private static <T> T await(BlockingQueue<T> answers) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T answer = answers.poll(25, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    private static ClipboardItems load(DataStore store) throws InterruptedException {
        BlockingQueue<ClipboardItems> answers = new LinkedBlockingQueue<>();
        store.loadAll(answers::add);
        return await(answers);
    }

    private static List<String> texts(ClipboardItems items) {
        List<String> texts = new ArrayList<>();
        for (ClipboardEntry entry : items.items) {
            texts.add(entry.content);
        }
        return texts;
    }

    /** Copy, copy again, the panel's long-press delete, then its delete-all. */
    @Test
    public void copiedTextsAreListedNewestFirstAndDeletedOneByOneOrAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(app, 19);
        ShadowLooper.idleMainLooper();
        // What InputPanelController.getInput hands to ClipboardMenuView and ImeManager.
        DataStore clipboard = (DataStore) components.getSupplier(12);

        // ImeManager.onClipboardTextChanged, for three copies; "one" is copied a second time.
        for (String text : new String[]{"one", "two", "one"}) {
            clipboard.remove(text);
            Thread.sleep(5);
        }
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < 40 && !listed.equals(List.of("one", "two")); i++) {
            Thread.sleep(25);
            ClipboardItems items = load(clipboard);
            listed = items.items == null ? new ArrayList<>() : texts(items);
        }
        assertEquals(List.of("one", "two"), listed);

        // Long-press on "two", confirm.
        ClipboardEntry two = load(clipboard).items.get(1);
        BlockingQueue<Boolean> deleted = new LinkedBlockingQueue<>();
        clipboard.queryWithTimeout(two.rowId, deleted::add);
        assertTrue(await(deleted));
        assertEquals(List.of("one"), texts(load(clipboard)));

        // Delete all, confirm.
        clipboard.checkEmpty(deleted::add);
        assertTrue(await(deleted));
        assertNull(load(clipboard).items);
    }

    /** The symbol panel's groups (slot 2) when the symbol file lists none: each request is answered. */
    @Test
    public void symbolGroupsThatLoadEmptyAnswerEveryRequest() throws Exception {
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(
                RuntimeEnvironment.getApplication(), 19);
        ShadowLooper.idleMainLooper();
        UserPhraseCache symbols = (UserPhraseCache) components.getCandidateListener();
        symbols.setListener(new ValueHolder<SymbolSource>() {
            public SymbolSource getItem() {
                return ArrayList::new;
            }

            public void release() {
            }
        });
        for (int i = 0; i < 2; i++) {
            BlockingQueue<ArrayList<SymbolConfig>> answers = new LinkedBlockingQueue<>();
            symbols.loadBatch(false, (success, groups, tag) -> answers.add(groups));
            assertTrue(await(answers).isEmpty());
        }
    }
}
