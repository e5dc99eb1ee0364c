package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;
import android.widget.GridView;

import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.PickerListener;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinSettingView;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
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

    private static File[] packs() {
        return new File(Environment.getExternalStorageDirectory(), "MineBexIME/skin/user_define")
                .listFiles((d, n) -> n.endsWith(".it"));
    }

    /** Saving again after a failed save (the "Light" style has no resources) packs the skin. */
    @Test
    public void secondSaveAfterAFailedOnePacksTheSkin() throws Exception {
        UserDefSkinKeyColourTest.croppedPhoto();
        UserDefSkinActivity editor = Robolectric.buildActivity(UserDefSkinActivity.class).setup().get();
        UserDefSkinKeyColourTest.settleLoad();
        UserDefSkinKeyColourTest.layout(editor.findViewById(android.R.id.content));
        GridView styles = editor.findViewById(R.id.user_define_keyboard_style_gridview);
        styles.performItemClick(styles.getChildAt(2), 2, 2);
        editor.findViewById(R.id.user_define_skin_experience).performClick();
        UserDefSkinKeyColourTest.settleLoad();
        int packed = packs() == null ? 0 : packs().length;

        styles.performItemClick(styles.getChildAt(0), 0, 0);
        Thread.sleep(1100); // past the double-tap guard
        editor.findViewById(R.id.user_define_skin_experience).performClick();
        UserDefSkinKeyColourTest.settleLoad();
        assertNotNull(packs());
        assertEquals(packed + 1, packs().length);
    }

    /** A style tapped while the preview is still being built does not crash the editor. */
    @Test
    public void styleTappedWhileThePreviewBuildsIsSafe() throws Exception {
        UserDefSkinKeyColourTest.croppedPhoto();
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
        UserDefSkinKeyColourTest.settleLoad();
    }

    /** Closing the style editor ends its worker thread. */
    @Test
    public void closingTheEditorEndsItsWorkerThread() throws Exception {
        UserDefSkinKeyColourTest.croppedPhoto();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<UserDefSkinActivity> editor = Robolectric.buildActivity(UserDefSkinActivity.class).setup();
        UserDefSkinKeyColourTest.settleLoad();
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
