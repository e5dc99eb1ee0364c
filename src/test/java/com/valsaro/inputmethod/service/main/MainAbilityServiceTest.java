package com.valsaro.inputmethod.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseListener;
import com.valsaro.inputmethod.service.aidl.SettingsListener;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The main ability service as the settings app reaches it: through ServiceClient (service type 16),
 * which binds MainAbilityServiceImpl and calls its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAbilityServiceTest {
    private ServiceClient client;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        client = (ServiceClient) AppServiceRegistry.acquireService(app, 16);
        ShadowLooper.idleMainLooper();
        assertTrue(client.checkConnected());
    }

    /** Lets the main thread run until a background job has put its answer in the queue. */
    private static <T> T await(BlockingQueue<T> answers) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            T answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    /** What LayoutPreference does on a click: listen for the result, then ask for the switch. */
    @Test
    public void switchLayoutReportsTheNewStyleAndStoresIt() throws Exception {
        int current = client.getInt(4118);
        // Style 2 (the 14-key layouts); the assets hold the files of styles 0 and 2 only.
        int target = current == 2 ? 0 : 2;
        BlockingQueue<int[]> answers = new LinkedBlockingQueue<>();
        client.queryText(String.valueOf(target), new SettingsListener() {
            public void onModeChanged(boolean show) {
            }

            public void onToggled(String name, boolean checked) {
            }

            public void onSkinChanged(boolean success, int skinId) {
                answers.add(new int[]{success ? 1 : 0, skinId});
            }

            public void onItemUpdated(String key, int code, String value) {
            }
        });
        client.service.switchLayout(target);

        int[] answer = await(answers);
        assertEquals(1, answer[0]);
        assertEquals(target, answer[1]);
        assertEquals(target, client.getInt(4118));
    }

    /** What FuzzyPinyinPreference does: the engine gets the flags and they are stored under 4104. */
    @Test
    public void fuzzyPinyinFlagsAreStored() throws Exception {
        int flags = 0x2000 | 0x1000 | 0x200000 | 0x100000;
        client.service.setFuzzyFlags(flags);
        client.setInt(4104, flags);
        assertEquals(flags, client.getInt(4104));
    }

    /** The speech language picked in settings (4110) is what the settings read at the next start. */
    @Test
    public void speechLanguageIsReadAgainOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int language = client.getInt(4110) == 1 ? 2 : 1;
        client.setInt(4110, language);
        // the store writes its file on a worker shortly after the change
        for (int i = 0; i < 40 && new UserSettings(app, null).speechLanguage != language; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(language, new UserSettings(app, null).speechLanguage);
    }

    /** What UserPhraseGroupEditActivity does: load the groups, add one, save, and load again. */
    @Test
    public void addedPhraseGroupIsInTheNextQuery() throws Exception {
        RemoteUserPhrase phrases = client.getConfig();
        assertNotNull(phrases);
        BlockingQueue<RemoteUserPhraseGroupData> loads = new LinkedBlockingQueue<>();
        RemoteUserPhraseListener listener = new RemoteUserPhraseListener.Stub() {
            public void onPhraseGroupLoaded(RemoteUserPhraseGroupData groups) {
                loads.add(groups);
            }
        };
        phrases.registerListener(listener);
        RemoteUserPhraseGroupData groups = await(loads);
        int before = groups.getGroupCount();

        groups.addGroup("svcrun-group");
        phrases.addPhraseGroup(groups, null);
        ShadowLooper.idleMainLooper();
        phrases.registerListener(listener);
        RemoteUserPhraseGroupData again = await(loads);

        assertEquals(before + 1, again.getGroupCount());
        assertNotEquals(null, again.getGroupInfo(before));
    }
}
