package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinActivity;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The key colour chosen in the user-defined skin's style editor reaches the keyboard's letter keys,
 * and the cropped photo is the keyboard's background.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UserDefSkinKeyColourTest {

    static void settleLoad() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Settings is running and the crop screen has saved the photo where the style editor reads it. */
    static void croppedPhoto() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppProcess.startSettings(app);
        Robolectric.buildActivity(SettingsMainActivity.class).setup();
        settleLoad();

        // The crop screen has saved the photo where the style editor reads it.
        File cropped = new File(SkinDirs.IMAGE_CACHE_DIR, "userdefined_theme_pic_id");
        cropped.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(320, 144, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
        }
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static String labelColour(ImeHarness ime, String text) {
        OverlayView key = ImeHarness.find(ime.grid(), null, text, false);
        assertNotNull(ime.keys().toString(), key);
        for (int i = 0; i < key.getItemCount(); i++) {
            if (key.getItem(i).second instanceof TextDrawable) {
                return Integer.toHexString(((TextDrawable) key.getItem(i).second).getColor());
            }
        }
        return null;
    }

    /** The colour the keyboard layer (the keys' parent) draws its background in, at its middle. */
    private static int keyboardBackground(ImeHarness ime) {
        Grid layer = (Grid) ImeHarness.find(ime.grid(), null, "ABC", false).parent;
        Drawable background = layer.getDrawable();
        assertNotNull(background);
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, layer.getWidth(), layer.getHeight());
        background.draw(new Canvas(drawn));
        return drawn.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
    }

    @Test
    public void chosenKeyColourDrawsTheLetterKeys() throws Exception {
        croppedPhoto();
        Application app = RuntimeEnvironment.getApplication();
        UserDefSkinActivity editor = Robolectric.buildActivity(UserDefSkinActivity.class).setup().get();
        settleLoad();
        layout(editor.findViewById(android.R.id.content));
        ((SeekBar) editor.findViewById(R.id.color_picker_seek_bar)).setProgress(250); // red
        editor.findViewById(R.id.user_define_skin_experience).performClick();
        settleLoad();

        // The keyboard (its own process) now on screen: pinyin 9. Its letter key ABC and its
        // function key del wear the skin's key colour (theme sections 602 and 605).
        AppProcess.start(app, app.getPackageName());
        ImeHarness ime = new ImeHarness();
        assertEquals(Integer.toHexString(Color.RED), labelColour(ime, "ABC"));
        assertEquals(Integer.toHexString(Color.RED), labelColour(ime, "del"));
        // The keyboard layer under the keys draws the photo (a JPEG: its colour within a few steps).
        int background = keyboardBackground(ime);
        assertTrue(Integer.toHexString(background), Math.abs(Color.red(background) - 30) < 8
                && Math.abs(Color.green(background) - 120) < 8 && Math.abs(Color.blue(background) - 200) < 8);
    }
}
