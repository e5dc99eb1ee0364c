/*
 * Builds the Intent that opens a settings screen for a view type, and starts it. createIntent
 * picks the activity from bits 8 to 15 of the type, copies the optional bundle, sets the task
 * flags and records the type as the launch_view_type extra. launch starts that Intent.
 */
package com.valsaro.inputmethod.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.common.util.device.PackageNameHelper;
import com.valsaro.inputmethod.LauncherActivity;
import com.valsaro.inputmethod.setting.container.CusPreferenceActivity;
import com.valsaro.inputmethod.setting.container.NormalSettingActivity;
import com.valsaro.inputmethod.setting.container.SysPreferenceActivity;

public final class SettingIntents {

    public static Intent createIntent(Context context, Bundle bundle, int viewType) {
        Intent intent;
        // The mask keeps bits 8 to 15: 0x0805 (2053) & 0xff00 = 2048, which opens
        // SysPreferenceActivity. Types below 256 mask to 0 and fall to the default.
        switch (viewType & 0xff00) {
            case 256:
                intent = new Intent(context, LauncherActivity.class);
                break;
            case 2048:
            case 3840:
                // 系统设置页面
                intent = new Intent(context, SysPreferenceActivity.class);
                break;
            case 1792:
                intent = new Intent(context, LauncherActivity.class);
                break;
            case 4608:
            case 4864:
                intent = new Intent(context, NormalSettingActivity.class);
                break;

            default:
                intent = new Intent(context, CusPreferenceActivity.class);
                break;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // setFlags replaces all existing flags with these three; NEW_TASK lets a non-Activity
        // context start the Intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        /*添加flag*/
        if (!"com.valsaro.inputx.settings".equals(PackageNameHelper.getCurrentProcessName(context))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Written after putExtras, so a launch_view_type key in the bundle is overwritten by
        // viewType.
        intent.putExtra("launch_view_type", viewType);

        return intent;
    }

    public static void launch(Context context, Bundle bundle, int viewType) {
        Intent intent = createIntent(context, bundle, viewType);
        intent.putExtra("launch_view_type", viewType);
        context.startActivity(intent);
    }
}
