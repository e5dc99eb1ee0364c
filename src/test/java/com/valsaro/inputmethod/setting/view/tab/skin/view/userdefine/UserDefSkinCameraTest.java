package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** A skin from a photo taken with the camera: the shot comes back through the app's FileProvider and is cropped. */
@RunWith(RobolectricTestRunner.class)
public class UserDefSkinCameraTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppProcess.startSettings(app);
        settle(200);
        // A camera app on the phone answers IMAGE_CAPTURE.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera,
                new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void settleLoad() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            settle(200);
            Thread.sleep(50);
        }
    }

    private static Intent startedForResult(Activity activity, Predicate<Intent> match) {
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (match.test(r.intent)) {
                found = r.intent;
            }
        }
        return found;
    }

    @Test
    public void photoTakenWithTheCameraIsCroppedIntoTheStyleEditor() throws Exception {
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settleLoad();
        GridView grid = main.findViewById(R.id.setting_skin_theme_gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        int take = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SkinInfo) grid.getAdapter().getItem(i)).getPriority() == 273) {
                take = i;
            }
        }
        assertTrue("the skins tab has the take-photo item", take >= 0);
        grid.performItemClick(grid.getChildAt(take), take, take);
        settle(200);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDefineHelperActivity.class.getName(), next.getComponent().getClassName());
        UserDefineHelperActivity helper = Robolectric.buildActivity(UserDefineHelperActivity.class, next)
                .setup().get();
        Intent capture = startedForResult(helper, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        assertNotNull("the camera is asked for a photo", capture);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.valsaro.inputx.fileprovider", output.getAuthority());

        // The camera writes the shot where the app asked (the uri is granted to it) and returns no data.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 80, 40));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(helper).receiveResult(capture, Activity.RESULT_OK, null);
        settle(200);

        Intent cropIntent = startedForResult(helper,
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(CropActivity.class.getName()));
        assertNotNull("the shot goes to the crop screen", cropIntent);
        assertEquals(output, cropIntent.getData());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        settle(1100);
        assertTrue("the crop screen loaded the shot", !crop.isFinishing());
        crop.findViewById(R.id.save).performClick();
        settleLoad();
        Intent editIntent = startedForResult(crop,
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(UserDefSkinActivity.class.getName()));
        assertNotNull("saving the crop opens the style editor", editIntent);

        // The crop is written to the helper's output file, in the editor's aspect (wide as the display is high).
        Uri cropped = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap written;
        try (InputStream in = app.getContentResolver().openInputStream(cropped)) {
            written = BitmapFactory.decodeStream(in);
        }
        assertNotNull(written);
        assertTrue(written.getWidth() > written.getHeight());
        UserDefSkinActivity editor = Robolectric.buildActivity(UserDefSkinActivity.class, editIntent).setup().get();
        settleLoad();
        assertTrue(!editor.isFinishing());
        assertNotNull(editor.findViewById(R.id.user_define_skin_experience));
    }

    @Test
    public void cameraThatWroteNoPhotoDoesNotOpenTheCropScreen() throws Exception {
        new File(SkinDirs.IMAGE_CACHE_DIR, "image").delete();
        UserDefineHelperActivity helper = Robolectric.buildActivity(UserDefineHelperActivity.class,
                new Intent(app, UserDefineHelperActivity.class).putExtra("user_define_action", 1)).setup().get();
        Intent capture = startedForResult(helper, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        assertNotNull("the camera is asked for a photo", capture);

        // The camera returns OK but has written nothing yet; the app asks for a media scan.
        shadowOf(helper).receiveResult(capture, Activity.RESULT_OK, null);
        settle(200);
        // The scan finishes and the photo file is still empty.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        settle(200);
        assertNull("no crop of an empty photo", startedForResult(helper,
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(CropActivity.class.getName())));
    }
}
