/*
 * Opens the settings screen with a launch-source value in the bundle, then finishes itself without
 * showing any content.
 */
package com.valsaro.inputmethod.setting.container;

import android.app.Activity;
import android.os.Bundle;

import com.valsaro.common.util.device.ImeStateChecker;
import com.valsaro.inputmethod.setting.SettingIntents;

/**
 * Opens the settings screen and finishes right away.
 */
public class LauncherSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch mode depends on the state from ImeStateChecker: 1920 when it is 2, otherwise
        // 256.
        int mode = ImeStateChecker.getState(this) == 2 ? 1920
                : 256;

        Bundle bundle = new Bundle();
        bundle.putInt("launch_view_from_type", 11008);

        SettingIntents.launch(this, bundle, mode);
        finish();
    }
}
