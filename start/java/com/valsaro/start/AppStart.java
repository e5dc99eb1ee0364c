package com.valsaro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.LauncherActivity;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputx.R;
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
        // The assist process runs with its service (it is bound from the other processes).
        AppProcess.runAssistService(app);
        settle();
        AppProcess.start(app, PKG);
        settle();
        follow(LauncherActivity.class, null, 6);
        startInputMethod(app);
        settingsRoute(app);
    }

    /**
     * The user enables the input method and makes it current (the system keeps that state); the
     * launcher then leads to the splash and settings, which run in the settings process that the
     * system starts by its name.
     */
    private void settingsRoute(Application app) throws Exception {
        InputMethodInfo info = ImeSystemState.makeCurrent(app);
        say("input method enabled and current: " + info.getId());
        // While the IME is current its process runs its main ability service (the settings bind to it there).
        AppProcess.runMainService(app);
        settle();
        AppProcess.start(app, PKG + ".settings");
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
        Activity home = splash;
        ViewPager intro = splash.findViewById(R.id.vpIntroduce);
        for (int i = 0; intro != null && i < intro.getChildCount(); i++) {
            View button = intro.getChildAt(i).findViewById(R.id.bt_start_splash);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                say("  start: " + ((TextView) button).getText());
                button.performClick();
                settle();
                home = next(splash, 0);
            }
        }

        // The privacy policy from the login page's link; then the login with phone and SMS code.
        clickLink(home, R.id.tv_user_policy, "隐私政策");
        Activity policy = enter(home);
        android.webkit.WebView web = first(policy.getWindow().getDecorView(), android.webkit.WebView.class);
        if (web != null) {
            String page = com.valsaro.privacy.PrivacyPolicyCache.readFile(
                    com.valsaro.privacy.PrivacyPolicyCache.getPrivacyPolicyPath(policy));
            say("  web page: " + shadowOf(web).getLastLoadedUrl());
            say("  its text: " + (page == null ? "" : page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
        }
        Activity main = login(home);
        dailyUpdateCheck(main);

        // The member's pages, each opened from where the program opens it.
        moreTab(main);
        expressionTab(main);

        // A later launch by the member (the session the assist service keeps) leads to settings main.
        splash = follow(LauncherActivity.class, null, 1);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        next(splash, 0);
    }

    /**
     * On the login page: tick the terms, open the phone form, ask for a code, type the code the
     * stand-in sends (it prints it), log in. Gives the screen the login leads to.
     */
    private Activity login(Activity home) throws Exception {
        click(home, R.id.cb_login_agree_policy);
        click(home, R.id.tv_login_with_phone);
        Activity form = enter(home);
        String tel = "13800138000";
        ((TextView) form.findViewById(R.id.et_login_phone)).setText(tel);
        java.io.PrintStream stdout = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true));
        try {
            click(form, R.id.bt_get_verify_code);
            settleNet();
        } finally {
            System.setOut(stdout);
            System.out.print(log);
        }
        java.util.regex.Matcher code = java.util.regex.Pattern.compile(tel + ": (\\d+)").matcher(log.toString());
        say("  phone " + tel + ", toast: " + toast());
        if (code.find()) {
            ((TextView) form.findViewById(R.id.et_login_verify_code)).setText(code.group(1));
            say("  code " + code.group(1));
        }
        click(form, R.id.bt_login);
        settleNet();
        say("  login: " + toast() + ", session "
                + AssistSettings.getLoginSession());
        return enter(form);
    }

    /**
     * The daily update check that settings main starts on its creation (SettingsMainActivity.onCreate,
     * UpdatePresenter -> UpdateManager -> HBUpdateAgent): the stand-in offers the newer APK of its data
     * folder; on Wi-Fi the app downloads it, then its update dialog offers to install it.
     */
    private void dailyUpdateCheck(Activity main) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 20 && !(dialog instanceof com.valsaro.inputmethod.update.UpdateDialog && dialog.isShowing()); i++) {
            settleNet();
            dialog = ShadowDialog.getLatestDialog();
        }
        if (!(dialog instanceof com.valsaro.inputmethod.update.UpdateDialog)) {
            say("  update check: no update dialog");
            return;
        }
        say("  update dialog: " + texts(dialog.getWindow().getDecorView()).replace("\n", " / "));
        snapshot(dialog.getWindow().getDecorView(), "UpdateDialog");
        java.io.File[] apks = com.valsaro.android.update.util.UpdateUtils.getDownloadDir(main, new boolean[1]).listFiles();
        for (java.io.File apk : apks == null ? new java.io.File[0] : apks) {
            say("  downloaded: " + apk.getName() + " (" + apk.length() + " bytes)");
        }
        dialog.findViewById(R.id.tvConfirm).performClick();
        settle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("  install: " + (install == null ? "no package installer on this host" : install.getType() + " " + install.getData())
                + (dialog.isShowing() ? "" : ", dialog closed"));
    }

    /** The More tab: the account page, the about page's update check, the wallet and coins, the inviter. */
    private void moreTab(Activity main) throws Exception {
        ViewGroup bar = tabBar(main);
        if (bar == null) {
            return;
        }
        bar.getChildAt(2).performClick();
        settleNet();
        show(main);
        open(main, rowOf(main, R.string.setting_account));

        Activity about = open(main, rowOf(main, R.string.setting_about));
        android.widget.ListView list = first(about.getWindow().getDecorView(), com.valsaro.inputmethod.setting.base.list.SettingListView.class);
        int row = 0;
        while (list != null && row < list.getChildCount()
                && !texts(list.getChildAt(row)).contains(main.getString(R.string.setting_update_summary))) {
            row++;
        }
        if (list != null && row < list.getChildCount()) {
            say("  check version: " + texts(list.getChildAt(row)));
            Dialog before = ShadowDialog.getLatestDialog();
            list.performItemClick(list.getChildAt(row), row, 0);
            settleNet();
            Dialog answer = ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
            String shown = (toast() + (answer != null && answer.isShowing() ? ", dialog " + texts(answer.getWindow().getDecorView()) : ""));
            say("  update check: " + (shown.equals("null") ? "nothing shown (the page's check branch is empty in the first commit)" : shown));
            enter(about);
        }

        // No screen of the program opens the wallet (no menu row, router link, hybrid action, setting type or keyboard
        // menu code names it in this tree): it is opened by its manifest name; its 提现 button opens the coins.
        Activity wallet = enter(new Intent(main, com.valsaro.inputmethod.setting.view.wallet.MyWalletActivity.class));
        open(wallet, wallet.findViewById(R.id.tvGetCash));

        // The inviter page as the login form opens it (LoginInputActivity.finishAfterBind) for a source-1 login that
        // gives no user id (uid <= 0); the stand-in's logins all give one, so it is opened with that same intent.
        Activity inviter = enter(new Intent(main, com.valsaro.inputmethod.setting.view.invitation.BindInviterActivity.class)
                .putExtra("key_source", 1));
        TextView codeInput = inviter.findViewById(R.id.etCode);
        if (codeInput != null) {
            codeInput.setText("000000");
            click(inviter, R.id.tvConfirm);
            Dialog confirm = ShadowDialog.getLatestDialog();
            say("  dialog: " + texts(confirm.getWindow().getDecorView()));
            confirm.findViewById(R.id.tvPositive).performClick();
            settleNet();
            say("  bind 000000: " + toast());
            show(inviter);
        }
    }

    /** The expression packs tab: the list, a pack's page and its download. */
    private void expressionTab(Activity main) throws Exception {
        ViewGroup bar = tabBar(main);
        bar.getChildAt(1).performClick();
        settleNet();
        show(main);
        android.widget.ListView list = first(bar.getRootView(), android.widget.ListView.class);
        if (list == null || list.getCount() < 2) {
            say("  no packs listed");
            return;
        }
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        Activity pack = enter(main);
        click(pack, R.id.download);
        settleNet();
        show(pack);
    }

    /** Clicks the view of that id, as a tap (rows ignore a tap within a second of the last). */
    private static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps a view and enters the screen it starts. */
    private Activity open(Activity activity, View view) throws InterruptedException {
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        view.performClick();
        settle();
        return enter(activity);
    }

    /** Enters the screen this one started (or stays), lets its requests answer, and prints it. */
    private Activity enter(Activity activity) throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        say("  -> starts " + next.getComponent().getClassName());
        return enter(next);
    }

    private Activity enter(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(find(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        settleNet();
        show(activity);
        return activity;
    }

    /** The latest toast, once. */
    private static String toast() {
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        org.robolectric.shadows.ShadowToast.reset();
        return text;
    }

    /** A tap on the link of that text in a text view (what LinkMovementMethod does on a touch). */
    private static void clickLink(Activity activity, int id, String word) {
        TextView view = activity.findViewById(id);
        android.text.Spanned text = (android.text.Spanned) view.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(word)) {
                say("  link: " + word);
                span.onClick(view);
                settle();
                return;
            }
        }
    }

    /** The menu row whose title is that string. */
    private static View rowOf(Activity activity, int title) {
        String text = activity.getString(title);
        for (TextView t : all(activity.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<>())) {
            if (text.equals(t.getText().toString()) && t.isShown()) {
                return (View) t.getParent();
            }
        }
        throw new IllegalStateException("no row " + text);
    }

    /** The tab bar of the settings main screen: the last child of its tab view. */
    private static ViewGroup tabBar(Activity main) {
        ViewGroup tabs = first(main.getWindow().getDecorView(), com.valsaro.inputmethod.setting.base.tab.impl.TabView.class);
        return tabs == null ? null : (ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1);
    }

    private static <T> T first(View root, Class<T> type) {
        java.util.List<T> found = all(root, type, new java.util.ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> java.util.List<T> all(View root, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    /** Lets the requests to the stand-in (on their own threads) answer and the main thread show them. */
    private static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle();
        }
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
     * The app's server is the local stand-in (stubs/.../server/StubServer). The app, on Wi-Fi, is
     * pointed at it by its own settings (ServerStandIn, as the tests point it: the remote config's
     * input and api hosts, the assist settings' plain-HTTP switch), and by the device proxy (the JVM's
     * proxy properties) for the fixed URLs (https through its CONNECT port).
     */
    private void pointAtServerStandIn(Application app) throws Exception {
        String host = ServerStandIn.start(app);
        // Its data: a copy of its data folder, with a newer APK of the app (version code + 1) and its release notes.
        File data = java.nio.file.Files.createTempDirectory("stand-in-data").toFile();
        copy(new File(StubServer.DATA_DIR), data);
        String newer = "apk/" + PKG + "-" + (app.getPackageManager().getPackageInfo(PKG, 0).versionCode + 1);
        new File(data, "apk").mkdirs();
        try (java.util.zip.ZipOutputStream apk = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(data, newer + ".apk")))) {
            apk.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            apk.write(new byte[8192]);
        }
        java.nio.file.Files.write(new File(data, newer + ".txt").toPath(),
                "1. 候选词更准\n2. 修复若干问题".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StubServer.start(StubServer.port(), data);
        // Its storage card is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(scheme.equals("http") ? StubServer.port() : StubServer.httpsProxyPort()));
        }
        say("server stand-in: " + host);
    }

    private static void copy(File from, File to) throws java.io.IOException {
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                new File(to, f.getName()).mkdirs();
                copy(f, new File(to, f.getName()));
            } else {
                java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath());
            }
        }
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
            say("no such class: " + name);
            return null;
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
