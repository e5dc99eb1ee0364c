package com.valsaro.inputmethod.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a settings screen by its class.
 */
public final class SettingNavigator {

    /**
     * NEW_TASK is added when the context is not an Activity.
     */
    public static Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, Class<?> activityClass) {
        context.startActivity(createIntent(context, activityClass));
    }
}
