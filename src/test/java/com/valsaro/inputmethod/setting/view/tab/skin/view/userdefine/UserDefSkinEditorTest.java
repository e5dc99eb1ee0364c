package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.PickerListener;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinSettingView;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The user-defined skin's style editor over the cropped photo: its worker thread, taps while the
 * preview is built, and saving again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UserDefSkinEditorTest {

    private static void settleLoad() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Settings is running and the crop screen has saved the photo where the style editor reads it. */
    private static void croppedPhoto() throws Exception {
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

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static File[] packs() {
        return new File(Environment.getExternalStorageDirectory(), "MineBexIME/skin/user_define")
                .listFiles((d, n) -> n.endsWith(".it"));
    }

    /** Saving again after a failed save (the "Light" style has no resources) packs the skin. */
    @Test
    public void secondSaveAfterAFailedOnePacksTheSkin() throws Exception {
        croppedPhoto();
        UserDefSkinActivity editor = Robolectric.buildActivity(UserDefSkinActivity.class).setup().get();
        settleLoad();
        layout(editor.findViewById(android.R.id.content));
        GridView styles = editor.findViewById(R.id.user_define_keyboard_style_gridview);
        styles.performItemClick(styles.getChildAt(2), 2, 2);
        editor.findViewById(R.id.user_define_skin_experience).performClick();
        settleLoad();
        int packed = packs() == null ? 0 : packs().length;

        styles.performItemClick(styles.getChildAt(0), 0, 0);
        Thread.sleep(1100); // past the double-tap guard
        editor.findViewById(R.id.user_define_skin_experience).performClick();
        settleLoad();
        assertNotNull(packs());
        assertEquals(packed + 1, packs().length);
    }

    /** A style tapped while the preview is still being built does not crash the editor. */
    @Test
    public void styleTappedWhileThePreviewBuildsIsSafe() throws Exception {
        croppedPhoto();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch building = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // The worker is held when it first reads its style templates.
        ContextWrapper context = new ContextWrapper(host) {
            @Override
            public AssetManager getAssets() {
                if ("UserDefSkinThreadHandler".equals(Thread.currentThread().getName()) && building.getCount() > 0) {
                    building.countDown();
                    try {
                        go.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                return super.getAssets();
            }
        };
        UserDefSkinSettingView settings = new UserDefSkinSettingView(context, new PickerListener() {
            public void onTakePhoto() {
            }

            public void onChooseImage() {
            }
        });
        for (int i = 0; i < 50 && building.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(0, building.getCount());
        GridView styles = settings.getView().findViewById(R.id.user_define_keyboard_style_gridview);
        try {
            styles.performItemClick(null, 1, 1);
        } finally {
            go.countDown();
        }
        settleLoad();
    }

    /** Closing the style editor ends its worker thread. */
    @Test
    public void closingTheEditorEndsItsWorkerThread() throws Exception {
        croppedPhoto();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<UserDefSkinActivity> editor = Robolectric.buildActivity(UserDefSkinActivity.class).setup();
        settleLoad();
        List<Thread> workers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("UserDefSkinThreadHandler".equals(t.getName()) && !before.contains(t)) {
                workers.add(t);
            }
        }
        assertEquals(1, workers.size());
        editor.pause().stop().destroy();
        workers.get(0).join(2000);
        assertFalse(workers.get(0).isAlive());
    }
}
