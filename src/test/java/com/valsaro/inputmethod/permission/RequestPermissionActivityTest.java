package com.valsaro.inputmethod.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The keyboard's voice key without the microphone permission: its dialog asks through
 * RequestPermissionActivity; after two refusals it sends the user to the app's system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void voiceKeyAsksForTheMicrophoneUntilRefusedTwice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        InnerPreferences prefs = ((AppComponents) AppServiceRegistry.acquireService(ime.ime, 19)).preferences;

        for (int refused = 0; refused < 2; refused++) {
            ime.dispatch(-1111);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.request_record_permission_content), message(ask));
            ask.findViewById(R.id.tvPositive).performClick();
            Intent request = shadowOf(app).getNextStartedActivity();
            RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, request)
                    .setup().get();
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(activity.isFinishing());
            assertEquals(app.getString(R.string.request_record_permission_failed_toast_tip), ShadowToast.getTextOfLatestToast());
            assertEquals(refused + 1, prefs.recordPermissionDeniedTimes);
        }

        // Refused twice: the system settings of the app instead.
        ime.dispatch(-1111);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.request_record_permission_again_content), message(settings));
        settings.findViewById(R.id.tvPositive).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // A grant counts nothing and ends the request too.
        RequestPermissionActivity granted = Robolectric.buildActivity(RequestPermissionActivity.class,
                new Intent(app, RequestPermissionActivity.class).putExtra("key_permissions",
                        new String[]{Manifest.permission.RECORD_AUDIO})).setup().get();
        granted.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(2, prefs.recordPermissionDeniedTimes);
    }
}
