package com.valsaro.inputmethod.setting.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard's keys that open settings pages reach their containers by type. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStartsTest {

    @Test
    public void layoutAndCandidateBarKeysOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        ImeHarness ime = new ImeHarness();
        // -1302: the layout list; -54: the custom candidate bar.
        int[][] keys = {{-1302, 3840}, {-54, 4096}};
        Class<?>[] containers = {SysPreferenceActivity.class, CusPreferenceActivity.class};
        for (int i = 0; i < keys.length; i++) {
            ime.dispatch(keys[i][0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(containers[i].getName(), next.getComponent().getClassName());
            assertEquals(keys[i][1], next.getIntExtra("launch_view_type", 0));
            // Started from the keyboard's service, outside any task of the app.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
