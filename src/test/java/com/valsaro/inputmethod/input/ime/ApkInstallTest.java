package com.valsaro.inputmethod.input.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * An APK the assist service downloaded is handed to the system's package installer (ImeManager.dispatch,
 * as the assist process's callback calls it) through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {

    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void aDownloadedApkGoesToThePackageInstaller() throws Exception {
        ImeHarness ime = new ImeHarness();
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "download/update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        final int[] result = {-1, -1};
        // no installer on the device: nothing starts, the assist side still hears the hand-over
        ime.manager().dispatch("update", 8, apk.getPath(), null, (type, key, path, code) -> {
            result[0] = type;
            result[1] = code;
        });
        assertNull(shadowOf(app).getNextStartedActivity());

        ImeSystemState.addPackageInstaller(app);
        ime.manager().dispatch("update", 8, apk.getPath(), null, (type, key, path, code) -> {
            result[0] = type;
            result[1] = code;
        });
        assertEquals(8, result[0]);
        assertEquals(0, result[1]);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(APK, started.getType());
        assertEquals("com.valsaro.inputx.fileprovider", started.getData().getAuthority());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // the installer reads the file through the provider
        try (java.io.InputStream in = app.getContentResolver().openInputStream(started.getData())) {
            assertEquals(-1, in.read());
        }
    }
}
