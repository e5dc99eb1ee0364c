package com.valsaro.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;

/**
 * The system's part of the input method state, as the input method framework keeps it: the
 * installed input methods (from the manifest's android.view.InputMethod service), the enabled ones
 * (Settings.Secure enabled_input_methods) and the current one (Settings.Secure default_input_method);
 * and the package installer that takes the APKs the app offers.
 */
public final class ImeSystemState {

    private ImeSystemState() {
    }

    /** The app's input method as the framework lists it (id com.valsaro.inputx/com.valsaro.inputmethod.MineBexIME). */
    public static InputMethodInfo install(Context context) throws Exception {
        ResolveInfo service = context.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod").setPackage(context.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        InputMethodInfo info = new InputMethodInfo(context, service);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        return info;
    }

    /** Enabled by the user in the system's input method settings. */
    public static InputMethodInfo enable(Context context) throws Exception {
        InputMethodInfo info = install(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, info.getId());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        return info;
    }

    /** Enabled and chosen as the current input method. */
    public static InputMethodInfo makeCurrent(Context context) throws Exception {
        InputMethodInfo info = enable(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        return info;
    }

    /** The system's package installer: it takes an APK to install (ACTION_VIEW of the APK type). */
    public static void addPackageInstaller(Context context) throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }
}
