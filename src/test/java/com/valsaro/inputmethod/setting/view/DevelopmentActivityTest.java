package com.valsaro.inputmethod.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Developer options: the switches show and set the assist process's settings. */
@RunWith(RobolectricTestRunner.class)
public class DevelopmentActivityTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static List<CheckBox> boxes(View root, List<CheckBox> out) {
        if (root instanceof CheckBox) {
            out.add((CheckBox) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                boxes(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void switchesShowAndSetTheAssistSettings() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runAssistService(app);
        AssistSettings.setBoolean("key_web_http", true);
        AppProcess.start(app, "com.valsaro.inputx.settings");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DevelopmentActivity.start(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(DevelopmentActivity.class, next).setup().get();
        settle();
        // debug, apollo analytics, native http, web http; then the request feed row.
        List<CheckBox> boxes = boxes(page.findViewById(R.id.dev_setting_list), new ArrayList<>());
        assertEquals(4, boxes.size());
        assertFalse(boxes.get(2).isChecked());
        assertTrue(boxes.get(3).isChecked());

        // Native http: the app's requests go to http:// hosts.
        assertFalse(AssistSettings.isNativeHttp());
        boxes.get(2).performClick();
        assertTrue(AssistSettings.isNativeHttp());
        boxes.get(0).performClick();
        assertTrue(AssistSettings.getBoolean("key_development", false));
        boxes.get(3).performClick();
        assertFalse(AssistSettings.getBoolean("key_web_http", true));
    }
}
