package com.valsaro.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Values applied to the async preferences are written to their XML file after the debounce, and a
 * new instance on the same file reads every type back.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncSharedPreferencesTest {

    @Test
    public void appliedValuesSurviveAReload() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared_prefs/ime_settings.xml");
        file.getParentFile().mkdirs();
        AsyncSharedPreferences prefs = new AsyncSharedPreferences(file);
        prefs.editor.putString("skin", "默认 <dark> & \"quoted\"").putInt("keyHeight", 48)
                .putLong("installTime", 1_700_000_000_000L).putBoolean("vibrate", true)
                .putFloat("soundVolume", 0.5f).apply();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < 300 && !file.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(file.exists());

        AsyncSharedPreferences reloaded = new AsyncSharedPreferences(file);
        assertEquals("默认 <dark> & \"quoted\"", reloaded.getString("skin", null));
        assertEquals(48, reloaded.getInt("keyHeight", 0));
        assertEquals(1_700_000_000_000L, reloaded.getLong("installTime", 0));
        assertTrue(reloaded.getBoolean("vibrate", false));
        assertEquals(0.5f, reloaded.getFloat("soundVolume", 0), 0f);
    }
}
