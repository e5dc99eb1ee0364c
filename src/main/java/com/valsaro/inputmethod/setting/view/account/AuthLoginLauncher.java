/*
 * Checks whether one specific partner app offers an auth-login activity and, if it does, starts
 * that activity with details about this app and the device as extras. The activity is held only
 * through a soft reference, so both public calls re-read it and return false once it has been
 * cleared.
 */
package com.valsaro.inputmethod.setting.view.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valsaro.inputmethod.analyse.device.DeviceUtils;

import java.lang.ref.SoftReference;

public final class AuthLoginLauncher {
    /**
     * A soft reference lets the activity be reclaimed; after that getContext returns null.
     */
    private SoftReference<Activity> activityRef;

    public AuthLoginLauncher(Activity activity) {
        this.activityRef = new SoftReference<Activity>(activity);
    }

    private static boolean isAuthAppInstalled(Context context) {
        Intent intent = createLoginIntent();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
        // createLoginIntent adds.
        return context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    private Context getContext() {
        return activityRef != null ? activityRef.get() : null;
    }

    private static Intent createLoginIntent() {
        // Explicit auth login intent of the partner app
        Intent intent = new Intent("com.valsaro.beidian.AUTHLOGIN");
        // Limiting the intent to one package means only activities of that package can match the
        // action.
        intent.setPackage("com.valsaro.beidian");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public final boolean isLoginAvailable() {
        return getContext() != null ? isAuthAppInstalled(getContext()) : false;
    }

    public final boolean launchLogin() {
        if (isLoginAvailable()) {
            // The soft reference can be cleared between the availability check and this point, so
            // it is read again.
            if (getContext() == null) {
                return false;
            }
            try {
                Intent intent = createLoginIntent();
                intent.putExtra("oauth_client_info", DeviceUtils.getDeviceInfoJson(getContext().getApplicationContext()));
                intent.putExtra("source_target", "com.valsaro.inputx.login");
                intent.putExtra("source_package", getContext().getPackageName());
                intent.putExtra("source_text", "Example Keyboard");

                // Resolving once more with the extras attached confirms a target still exists
                // before starting it.
                if (getContext().getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    // The context here is the Activity itself, so the intent starts in the
                    // caller's task.
                    getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
