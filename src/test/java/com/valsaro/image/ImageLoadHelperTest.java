package com.valsaro.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.valsaro.image.request.ImageRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Images load through Glide, set up by the app's module: a picture file comes back to the callback as a bitmap, and a missing
 * one as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadHelperTest {

    private final Bitmap[] loaded = new Bitmap[1];
    private final String[] failed = new String[1];

    private final ImageLoadCallback callback = new ImageLoadCallback() {
        @Override
        public void onLoadSuccessed(String url, Bitmap bitmap) {
            loaded[0] = bitmap;
        }

        @Override
        public void onLoadFailed(String url, String reason) {
            failed[0] = reason;
        }
    };

    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && loaded[0] == null && failed[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsAPictureFileAsBitmapAndReportsAMissingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageLoadHelper.loadBitmapWithCallback(context, picture.getAbsolutePath(), callback);
        await();
        assertTrue("loaded", loaded[0] != null);
        assertEquals(30, loaded[0].getWidth());
        assertTrue("the app's module makes the requests", Glide.with(context) instanceof ImageRequestManager);

        loaded[0] = null;
        ImageLoadHelper.loadBitmapWithCallback(context, new File(context.getCacheDir(), "none.png").getAbsolutePath(), callback);
        await();
        assertEquals("invalid", failed[0]);
    }
}
