package com.valsaro.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import com.valsaro.inputmethod.service.assist.external.impl.AssistService;
import com.valsaro.inputmethod.service.main.MainAbilityServiceImpl;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The app's activities and services declare their own processes (android:process); here all of them
 * run in one. This starts the application again as the named process, as the system does when it
 * starts that process: the process is listed under its name and the application's onCreate runs.
 */
public final class AppProcess {

    private AppProcess() {
    }

    /**
     * The keyboard's (main) process with its service running, as it is while the IME is current: a
     * client there binds MainAbilityServiceImpl, which the framework creates in that process.
     */
    public static void runMainService(Application app) {
        app.bindService(new Intent(app, MainAbilityServiceImpl.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
    }

    /** The main service's connection drops and comes back for this context, as when the service's process restarts. */
    public static void reconnectMainService(Context context) {
        ServiceClient client = (ServiceClient) AppServiceRegistry.acquireService(context, 16);
        ServiceConnection connection = ReflectionHelpers.getField(client, "connection");
        ComponentName name = new ComponentName(context, MainAbilityServiceImpl.class);
        IBinder binder = client.service.asBinder();
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, binder);
        AppServiceRegistry.releaseService(context, 16);
    }

    /**
     * The assist process with its service running: the application starts as that process (which
     * sets up its network config at once) and a client binds AssistService, created there.
     */
    public static void runAssistService(Application app) {
        start(app, "com.valsaro.inputx.assist");
        app.bindService(new Intent(app, AssistService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
    }

    public static void start(Application app, String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                processName, Process.myPid(), new String[]{app.getPackageName()});
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
        app.onCreate();
    }

    /** The settings process as the system starts it once the IME is current: the keyboard's main service, then the settings role. */
    public static void startSettings(Application app) throws Exception {
        ImeSystemState.makeCurrent(app);
        runMainService(app);
        start(app, "com.valsaro.inputx.settings");
    }

    /** The same after the assist process: its service, then its role. */
    public static void startSettingsAfterAssist(Application app) throws Exception {
        runAssistService(app);
        start(app, app.getPackageName());
        startSettings(app);
    }
}
