package com.valsaro.inputmethod.setting.view.tab.skin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The skins tab of the settings: the skin list, applying a skin and its try page. */
@RunWith(RobolectricTestRunner.class)
public class SkinThemeViewTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The skin list is loaded once per process, so the downloaded skin is there before either test.
        downloadSkin("blue");
        AppProcess.startSettings(app);
        settle(200);
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The skin tab's loader runs on a worker thread; its results come back through the main looper. */
    private static void settleLoad() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            settle(200);
            Thread.sleep(50);
        }
    }

    /**
     * A skin archive (.it) as a user downloads it: the app's own default theme under another id,
     * with the keyboard layouts it carries (layout/).
     */
    private static void downloadSkin(String id) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, id + ".it")))) {
            addFolder(zip, Paths.get("src/main/assets/theme/default"), id + "/", id);
            addFolder(zip, Paths.get("src/main/assets/layout"), id + "/layout/", id);
        }
    }

    private static void addFolder(ZipOutputStream zip, Path folder, String prefix, String id) throws Exception {
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = folder.relativize(f).toString();
                byte[] data = Files.readAllBytes(f);
                if ((prefix.equals(id + "/")) && name.equals("info.ini")) {
                    data = new String(data, StandardCharsets.UTF_8).replace("ID=default", "ID=" + id)
                            .replace("Name=default", "Name=" + id).getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry(prefix + name));
                zip.write(data);
                zip.closeEntry();
            }
        }
    }

    private static GridView skinGrid(SettingsMainActivity activity) {
        GridView grid = activity.findViewById(R.id.setting_skin_theme_gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    private static int indexOf(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((SkinInfo) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsSkinsAppliesOneAndOpensItsTryPage() throws Exception {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settleLoad();
        GridView grid = skinGrid(activity);
        // The local skins: the theme manifest's default and the downloaded one.
        assertTrue(indexOf(grid, "default") >= 0);
        int blue = indexOf(grid, "blue");
        SkinThemeView view = (SkinThemeView) grid.getParent().getParent();
        assertEquals("installed", 1, view.resolve(280, "blue"));

        grid.performItemClick(grid.getChildAt(blue), blue, blue);
        settleLoad();
        // The keyboard's service applied it; it is the current skin and its try page opens.
        assertEquals(2, view.resolve(280, "blue"));
        assertNotEquals(2, view.resolve(277, "default"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinTryActivity.class.getName(), next.getComponent().getClassName());
        SkinTryActivity tryPage = Robolectric.buildActivity(SkinTryActivity.class, next).setup().get();
        settle(200);
        // The try page: a field the keyboard opens for; a tap beside it closes the page.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue("the keyboard is asked for", shadowOf(imm).isSoftInputVisible());
        tryPage.findViewById(R.id.setting_theme_try_root).performClick();
        settle(300);
        assertTrue(tryPage.isFinishing());
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void afterTwoStorageDenialsTheSkinTabSendsTheUserToSettings() throws Exception {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settleLoad();
        GridView grid = skinGrid(activity);
        int album = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SkinInfo) grid.getAdapter().getItem(i)).getPriority() == 274) {
                album = i;
            }
        }

        // The user denies storage twice when a skin asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 2; i++) {
            activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
        }
        grid.performItemClick(grid.getChildAt(album), album, album);
        settle(200);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.request_permission_button_text)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("the app's settings page opens", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }
}
