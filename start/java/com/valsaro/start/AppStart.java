package com.valsaro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valsaro.inputmethod.LauncherActivity;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.main.MainAbilityServiceImpl;
import com.valsaro.inputx.R;
import com.valsaro.minebex.config.ConfigStore;
import com.valsaro.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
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
            startInputMethod(app);
        }
        settingsRoute(app);
    }

    /**
     * The user enables the input method and makes it current (the system keeps that state); the
     * launcher then leads to the splash and settings, which run in the settings process that the
     * system starts by its name.
     */
    private void settingsRoute(Application app) throws Exception {
        ResolveInfo service = app.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod").setPackage(PKG), PackageManager.GET_META_DATA).get(0);
        InputMethodInfo info = new InputMethodInfo(app, service);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, info.getId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        say("input method enabled and current: " + info.getId());
        // While the IME is current its process runs its main ability service (the settings bind to it there).
        app.bindService(new Intent(app, MainAbilityServiceImpl.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        settle();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(PKG + ".settings", Process.myPid(), new String[]{PKG})));
        app.onCreate();
        settle();
        say("process: " + PKG + ".settings");

        // First launch: the splash asks for consent; the user agrees and starts from the intro's last page.
        Activity splash = follow(LauncherActivity.class, null, 1);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            say("dialog: " + texts(consent.getWindow().getDecorView()));
            snapshot(consent.getWindow().getDecorView(), "PrivacyConsent");
            consent.findViewById(R.id.tv_agree).performClick();
            say("  agree");
        }
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        ViewPager intro = splash.findViewById(R.id.vpIntroduce);
        for (int i = 0; intro != null && i < intro.getChildCount(); i++) {
            View button = intro.getChildAt(i).findViewById(R.id.bt_start_splash);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                say("  start: " + ((TextView) button).getText());
                button.performClick();
                settle();
                next(splash, 0);
            }
        }

        // A later launch by a member (the session the assist service keeps after a login) leads to settings main.
        AssistSettings.setLoginSession("start-session");
        AssistSettings.setLoginInfo("{\"session\":\"start-session\",\"loginWay\":1}");
        splash = follow(LauncherActivity.class, null, 1);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        next(splash, 0);
    }

    /**
     * The input method as the framework runs it on a text field: the service is created, the field's
     * connection is bound and started through the IME's own InputMethod interface, its input view
     * is created and started. Prints the keys the keyboard draws and, after a short pinyin typed on
     * the keys, the candidates; saves a picture of the input view.
     */
    private void startInputMethod(Application app) {
        android.widget.EditText field = new android.widget.EditText(app);
        android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
        android.view.inputmethod.InputConnection connection = field.onCreateInputConnection(info);
        com.valsaro.inputmethod.MineBexIME ime = Robolectric.buildService(com.valsaro.inputmethod.MineBexIME.class).create().get();
        android.view.inputmethod.InputMethod method = (android.view.inputmethod.InputMethod) ime.onCreateInputMethodInterface();
        method.bindInput(new android.view.inputmethod.InputBinding(connection, null, android.os.Process.myUid(), android.os.Process.myPid()));
        method.startInput(connection, info);
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        ime.onStartInputView(info, false);
        settleInput(input);
        say("input method: " + ime.getClass().getName() + ", input view " + input.getWidth() + "x" + input.getHeight());
        Grid keyboard = keyboardOf(input).getContentGrid();
        StringBuilder keys = new StringBuilder();
        StringBuilder candidates = new StringBuilder();
        labels(keyboard, keys, candidates);
        say("  keys: " + keys);
        for (char key : "64".toCharArray()) { // "ni" on the 9-key pad
            tap(keyboardOf(input), keyboard, key);
            settleInput(input);
        }
        keys.setLength(0);
        labels(keyboard, keys, candidates);
        say("  typed 6 4 (ni), candidates: " + candidates);
        snapshot(input, "MineBexIME");
    }

    /** The engine decodes on its own thread; the main thread shows its answer; a frame draws. */
    private static void settleInput(View input) {
        android.os.Looper engine = com.valsaro.common.async.task.ThreadPools.getHandlerThread(
                com.valsaro.common.thread.util.ThreadId.LOCAL_ENGINE_THREAD.id,
                com.valsaro.common.thread.util.ThreadId.LOCAL_ENGINE_THREAD.name, 0).getLooper();
        shadowOf(engine).idle();
        settle();
        input.measure(View.MeasureSpec.makeMeasureSpec(input.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
        input.draw(new Canvas(Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static BalloonContentView keyboardOf(View view) {
        if (view instanceof BalloonContentView) {
            return (BalloonContentView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BalloonContentView found = keyboardOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The key labels and, apart, the candidates (grids tagged 12) that the keyboard draws. */
    private static void labels(Grid grid, StringBuilder keys, StringBuilder candidates) {
        if (!grid.isVisible()) {
            return;
        }
        if (grid instanceof OverlayView) {
            OverlayView key = (OverlayView) grid;
            for (int i = 0; i < key.getItemCount(); i++) {
                if (key.getItem(i).second instanceof TextDrawable) {
                    (grid.getTag() == 12 ? candidates : keys).append('[').append(((TextDrawable) key.getItem(i).second).getText()).append("] ");
                }
            }
        }
        for (int i = 0; grid instanceof ViewContainer && i < ((ViewContainer) grid).childCount; i++) {
            labels(((ViewContainer) grid).getChildAt(i), keys, candidates);
        }
    }

    /** A touch on the key of that code, as a finger gives it to the keyboard view. */
    private static void tap(BalloonContentView view, Grid grid, int code) {
        OverlayView key = findKey(grid, code);
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static OverlayView findKey(Grid grid, int code) {
        if (grid instanceof OverlayView && ((OverlayView) grid).getDefaultAction() != null
                && ((OverlayView) grid).getDefaultAction().keyCode == code) {
            return (OverlayView) grid;
        }
        for (int i = 0; grid instanceof ViewContainer && i < ((ViewContainer) grid).childCount; i++) {
            OverlayView found = findKey(((ViewContainer) grid).getChildAt(i), code);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /**
     * Starts an activity, prints it, and follows the activity it starts, up to depth screens; gives
     * the last screen started.
     */
    private Activity follow(Class<? extends Activity> cls, Intent intent, int depth) {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        show(activity);
        return depth == 0 ? activity : next(activity, depth - 1);
    }

    /** Follows the activity that this one started, if any. */
    private Activity next(Activity activity, int depth) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        say("  -> starts " + next.getComponent().getClassName());
        Class<?> nextCls = find(next.getComponent().getClassName());
        if (nextCls != null && Activity.class.isAssignableFrom(nextCls)) {
            return follow(nextCls.asSubclass(Activity.class), next, depth);
        }
        return activity;
    }

    /** Lets 200 ms of the main thread's time pass: queued work, frames, layout and drawing. */
    private static void settle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void show(Activity activity) {
        say("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        say("  shows: " + texts(root));
        snapshot(root, activity.getClass().getSimpleName());
    }

    private String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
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
