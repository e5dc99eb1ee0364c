package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.SkinThemeView;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.CropActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinActivity;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** A skin made from the user's own photo: pick, crop, style, save; then listed and current. */
@RunWith(RobolectricTestRunner.class)
public class UserDefSkinPhotoTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The phone's shared storage is mounted (the skins and the picture cache live there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppProcess.startSettings(app);
        settle(200);
        // A gallery app on the phone answers ACTION_PICK image/*.
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataType("image/*");
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, pick);
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Worker threads (loaders, crop save, skin packing) report back through the main looper. */
    private static void settleLoad() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            settle(200);
            Thread.sleep(50);
        }
    }

    /** A photo in the phone's gallery: a small PNG. */
    private static Uri photo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, "beach.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private static String read(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        assertNotNull(name, e);
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int indexOfPriority(GridView grid, int priority) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SkinInfo) grid.getAdapter().getItem(i)).getPriority() == priority) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfName(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((SkinInfo) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The activity started for a result that matches (the shared record also keeps the other starts). */
    private static Intent startedForResult(Activity activity, java.util.function.Predicate<Intent> match) {
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (match.test(r.intent)) {
                found = r.intent;
            }
        }
        return found;
    }

    private static java.util.function.Predicate<Intent> of(Class<?> c) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    @Test
    public void photoFromAlbumBecomesTheCurrentSkin() throws Exception {
        Uri photo = photo();
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settleLoad();
        GridView grid = main.findViewById(R.id.setting_skin_theme_gridview);
        layout(grid);
        // The skins tab starts with "take photo" (273) and "from album" (274).
        int album = indexOfPriority(grid, 274);
        assertTrue(album >= 0);
        grid.performItemClick(grid.getChildAt(album), album, album);
        settle(200);

        // The helper opens the gallery; the user picks the photo.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDefineHelperActivity.class.getName(), next.getComponent().getClassName());
        UserDefineHelperActivity helper = Robolectric.buildActivity(UserDefineHelperActivity.class, next)
                .setup().get();
        Intent pick = startedForResult(helper, i -> Intent.ACTION_PICK.equals(i.getAction()));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(helper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        settle(200);

        // The crop screen shows it; save writes the cropped picture and opens the style editor.
        Intent cropIntent = startedForResult(helper, of(CropActivity.class));
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        settle(1100);
        crop.findViewById(R.id.save).performClick();
        settleLoad();
        Intent editIntent = startedForResult(crop, of(UserDefSkinActivity.class));
        assertEquals(UserDefSkinActivity.class.getName(), editIntent.getComponent().getClassName());

        UserDefSkinActivity editor = Robolectric.buildActivity(UserDefSkinActivity.class, editIntent)
                .setup().get();
        settleLoad();
        View root = editor.findViewById(android.R.id.content);
        layout(root);
        ((SeekBar) editor.findViewById(R.id.color_picker_seek_bar)).setProgress(250);
        GridView fonts = editor.findViewById(R.id.user_define_key_font_gridview);
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        ((SeekBar) editor.findViewById(R.id.user_define_keyboard_transparency_seekbar)).setProgress(20);
        settle(200);

        editor.findViewById(R.id.user_define_skin_experience).performClick();
        settleLoad();
        File[] packs = new File(Environment.getExternalStorageDirectory(), "MineBexIME/skin/user_define")
                .listFiles((d, n) -> n.endsWith(".it"));
        assertNotNull(packs);
        assertEquals(1, packs.length);
        String id = packs[0].getName().replace(".it", "");
        // The package: the theme folder <id> with its info (alpha from the slider), the chosen font,
        // the photo as res/bg.png and the style sections in the chosen key colour (red).
        try (ZipFile zip = new ZipFile(packs[0])) {
            String info = read(zip, id + "/info.ini");
            assertTrue(info, info.contains("ID=" + id));
            assertTrue(info, info.contains("THEME_ALPHA=204"));
            assertNotNull(zip.getEntry(id + "/font.ttf"));
            assertNotNull(zip.getEntry(id + "/320/res/bg.png"));
            String style = read(zip, id + "/320/style.ini");
            assertTrue(style, style.contains("NM_Color=ffff0000"));
        }

        // Saved: the skin is listed, applied through the keyboard's service, and its try page opens.
        Intent tryIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SkinTryActivity.class.getName(), tryIntent.getComponent().getClassName());
        SkinThemeView view = (SkinThemeView) grid.getParent().getParent();
        layout(grid);
        assertTrue(indexOfName(grid, id) >= 0);
        assertEquals(2, view.resolve(275, id));
        assertNotEquals(2, view.resolve(277, "default"));
    }
}
