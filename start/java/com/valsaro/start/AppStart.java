package com.valsaro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.minebex.config.ConfigStore;
import com.valsaro.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric is the app's Android host here. This does the framework's part and no more:
 * the application is created from the manifest, the services the manifest declares are bound for real, the launcher is started and the activities it starts are
 * followed, and the input method is created as the input method framework would. It prints what each
 * screen shows and saves a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String PKG = "com.valsaro.inputx";
    private final File shots = new File("target/start");

    @Test
    public void start() throws Exception {
        shots.mkdirs();
        // The app's frame monitor asks for every frame; frames come as the clock moves (see settle()).
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName() + " (process " + Application.getProcessName() + ")");
        pointAtServerStandIn(app);
        listServices(app);
        Class<?> launcher = find("com.valsaro.inputmethod.LauncherActivity");
        if (launcher != null) {
            follow(launcher.asSubclass(Activity.class), null, 6);
        }
        Class<?> ime = find("com.valsaro.inputmethod.MineBexIME");
        if (ime != null) {
            say("input method: " + ime.getName() + " (not started yet)");
        }
    }

    /**
     * The app's server is the local stand-in (stubs/.../server/StubServer). The app is pointed at it by
     * its own settings: the device proxy (the JVM's proxy properties) for the fixed plain-http URLs,
     * the assist settings' plain-HTTP switch, and the remote config's input and api hosts.
     */
    private void pointAtServerStandIn(Application app) throws Exception {
        // The device is on Wi-Fi (the requests report the network type; downloads wait for Wi-Fi).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        int port = StubServer.start(0);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        AssistSettings.getInstance(app);
        AssistSettings.setBoolean("key_native_http", true);
        String host = StubServer.host();
        ConfigStore.createInstance("{\"input_host\":\"" + host + "\",\"beidian_host\":\"" + host + "\"}");
        say("server stand-in: " + host);
    }

    /**
     * Each service of the manifest: Robolectric (robolectric.bindRealServices, set in pom.xml) creates the
     * real service on the app's first bindService and connects it its binder, as the framework would.
     */
    private void listServices(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_SERVICES);
        for (ServiceInfo si : info.services) {
            if (find(si.name) != null) {
                say("service: " + si.name + (si.processName != null ? " [" + si.processName + "]" : ""));
            }
        }
    }

    /** Starts an activity, prints it, and follows the activity it starts, up to depth screens. */
    private void follow(Class<? extends Activity> cls, Intent intent, int depth) {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        show(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || next.getComponent() == null || depth == 0) {
            return;
        }
        say("  -> starts " + next.getComponent().getClassName());
        Class<?> nextCls = find(next.getComponent().getClassName());
        if (nextCls != null && Activity.class.isAssignableFrom(nextCls)) {
            follow(nextCls.asSubclass(Activity.class), next, depth - 1);
        }
    }

    /** Lets 200 ms of the main thread's time pass: queued work, frames, layout and drawing. */
    private static void settle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void show(Activity activity) {
        say("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        say("  shows: " + texts);
        snapshot(root, activity.getClass().getSimpleName());
    }

    private void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.append('[').append(t).append("] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private void snapshot(View view, String name) {
        int w = view.getWidth() > 0 ? view.getWidth() : 1080;
        int h = view.getHeight() > 0 ? view.getHeight() : 1920;
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(shots, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("  saved " + file.getPath());
        } catch (Throwable t) {
            say("  no picture: " + t);
        }
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            say("not in the build yet: " + name);
            return null;
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
