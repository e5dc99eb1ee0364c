package com.valsaro.inputmethod.input.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.valsaro.common.storage.StoragePaths;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.expression.ExpressionView;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** A sticker of an image pack picked in QQ is shared to QQ as a JPEG, and only in QQ. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionShareTest {
    private static final String PACK = "5c1e0d7a-share-image-pack";

    /**
     * A pack downloaded earlier, in the pack download folder: the bundled pack with another id and
     * the image commit type (1).
     */
    private static void downloadedImagePack() throws Exception {
        File dir = new File(StoragePaths.getRootPath(), "expression_download");
        dir.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("expression/90f61d3d-a7e7-426a-b767-e5c9f5260278.exp");
             ZipInputStream zip = new ZipInputStream(in);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, PACK + ".exp")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                byte[] data = bytes.toByteArray();
                if (entry.getName().endsWith(".ini")) {
                    data = new String(data, StandardCharsets.UTF_8)
                            .replace("90f61d3d-a7e7-426a-b767-e5c9f5260278", PACK)
                            .replace("type=3", "type=1").getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static ExpressionView find(View view) {
        if (view instanceof ExpressionView) {
            return (ExpressionView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ExpressionView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the keyboard's expression panel in the given app and picks the sticker at this position of a pack. */
    public static void pick(ImeHarness ime, String app, String pack, int position) {
        ime.info.packageName = app;
        ime.dispatch(-1049, 0);
        PopupWindow window = ime.latestPopup();
        layout(window.getContentView().getRootView(), 320, window.getHeight());
        ExpressionView panel = find(window.getContentView());
        panel.findViewById(R.id.exp_package).performClick();
        ime.settle();
        ViewPager pager = ReflectionHelpers.getField(panel, "expressionPager");
        List<?> pages = ReflectionHelpers.getField(pager.getAdapter(), "pages");
        Object page = null;
        for (Object p : pages) {
            if (pack.equals(ReflectionHelpers.getField(p, "category"))) {
                page = p;
            }
        }
        assertNotNull(page);
        pager.setCurrentItem(pages.indexOf(page));
        ime.settle();
        layout((View) ReflectionHelpers.getField(page, "view"), 320, 120);
        RecyclerView list = ReflectionHelpers.getField(page, "recyclerView");
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.emoji_image).performClick();
        ime.settle();
    }

    /**
     * Picked in a notes app the sticker puts its JPEG's path in the field; picked in QQ it is shared
     * to QQ as that JPEG; picked in the notes app again it acts as the first time.
     */
    @Test
    public void imageStickerPickedInQqIsSharedToQqAsAJpeg() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        downloadedImagePack();
        ImeHarness ime = new ImeHarness();
        ime.showWindow();

        pick(ime, "com.example.notes", PACK, 1);
        String first = ime.text();
        assertTrue(first, first.endsWith("2.png.jpg"));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        pick(ime, "com.tencent.mobileqq", PACK, 1);
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(image), image.getPath().endsWith("2.png.jpg"));
        assertEquals(first, ime.text());

        pick(ime, "com.example.notes", PACK, 1);
        assertEquals(first + first, ime.text());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
