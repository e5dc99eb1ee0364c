package com.valsaro.inputmethod.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * The update check posts to its fixed address; the device proxy takes it to the server stand-in,
 * which offers the newest APK of its data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private File data;
    private int code;
    private UpdateResponse response;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("server-data").toFile();
        int port = StubServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        new UpdateManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void check() throws InterruptedException {
        code = -99;
        UpdateManager.checkUpdate((c, r) -> {
            code = c;
            response = r;
        });
        for (int i = 0; i < 500 && code == -99; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void updateIsOfferedOnlyForANewerApkTheServerHolds() throws Exception {
        check();
        assertEquals(1, code);

        File apk = new File(data, "apk/com.valsaro.inputx-2.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        check();
        assertEquals(0, code);
        assertEquals(2, response.version_code);
        assertTrue(response.path.endsWith("/files/apk/com.valsaro.inputx-2.apk"));
    }
}
