/*
 * Chooses which setup screen to open from the state reported by ImeStateChecker, then always
 * finishes itself. The state becomes a style code, and the switch turns that code into a start of
 * WizardActivity or SplashActivity. Only the splash receives the copied extras of the intent that
 * launched this activity.
 */
package com.valsaro.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valsaro.common.util.device.ImeStateChecker;
import com.valsaro.inputmethod.setting.view.WizardActivity;
import com.valsaro.inputmethod.setting.view.splash.SplashActivity;

/**
 * Entry activity that forwards to the splash screen or the wizard, depending on the IME state.
 */
public class LauncherActivity extends AppCompatActivity
{
    private boolean restored = false;

    public static void start(final Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LauncherActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean oldRestored = restored;

        int state = ImeStateChecker.getState(this);
        int uiStyle;
        // State 2 selects the splash style 0x300. Any other state selects the wizard style 0x200,
        // unless the second check returns something other than 1 while oldRestored is true, which
        // yields 0x2400.
        if (state != 2) {
            if (ImeStateChecker.getState(this) != 1 && oldRestored) {
                uiStyle = 0x2400;
            } else {
                uiStyle = 0x200;
            }
        } else {
            uiStyle = 0x300;
        }

        Intent extraIntent = getIntent();
        Intent launch = new Intent();
        Bundle bundle = new Bundle();
        // Extras are copied into a fresh Bundle only when present, so a launch without extras
        // forwards an empty bundle rather than nothing.
        if (extraIntent.getExtras() != null) {
            bundle.putAll(extraIntent.getExtras());
        }
        launch.putExtras(bundle);
        switch (uiStyle) {
            case 0x200:
                WizardActivity.start(this);
                break;
            case 0x300:
                SplashActivity.start(this, launch);
                break;
            // Style 0x2400, or any other value, starts no screen, and the activity still finishes
            // below.
            default:
                break;
        }

        finish();
    }
}
