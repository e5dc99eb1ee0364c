package com.valsaro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The share sheet reports the tapped platform, and ShareManager shares to it: copying puts the
 * link on the clipboard; WeChat, which is not installed here, says so. A transparent image that
 * cannot shrink under the thumbnail size gives no thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private Activity activity;

    @Before
    public void setUp() {
        ShareConfig.init(ShareConfig.newBuilder());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShareManager link() {
        ShareManager.Builder builder = new ShareManager.Builder();
        builder.title = "MineBex";
        builder.url = "http://m.shop.example/invite";
        return builder.build();
    }

    @Test
    public void sheetEntryCopiesTheLink() {
        final int[] picked = {0};
        new ShareDialog().show(activity, "weixin_copy", code -> picked[0] = code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gv_dialog_share);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(6, picked[0]);

        link().share(activity, picked[0]);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MineBex http://m.shop.example/invite",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatFriendShareWithoutWeChatTellsTheUser() {
        ShareManager.Builder builder = new ShareManager.Builder();
        builder.url = "http://m.shop.example/invite";
        builder.image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        builder.build().share(activity, 2);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aOnePixelWideTransparentImageTooLargeGivesNoThumbnail() throws Exception {
        Bitmap strip = Bitmap.createBitmap(1, 20000, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 20000; y++) {
            strip.setPixel(0, y, random.nextInt());
        }
        File file = File.createTempFile("strip", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            strip.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Run aside, so a compression that never ends fails here instead of hanging the run.
        FutureTask<byte[]> task = new FutureTask<>(() -> ImageCompressor.compressImage(file.getPath(), 0, 0));
        Thread worker = new Thread(task);
        worker.setDaemon(true);
        worker.start();
        assertNull(task.get(30, TimeUnit.SECONDS));
    }
}
