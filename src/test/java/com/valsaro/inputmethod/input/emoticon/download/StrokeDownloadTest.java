package com.valsaro.inputmethod.input.emoticon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The stroke item without the stroke map: the download is offered; it needs a network. */
@RunWith(RobolectricTestRunner.class)
public class StrokeDownloadTest {

    private static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void strokeItemWithoutTheMapOffersTheDownloadWhichNeedsANetwork() throws Exception {
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        assertFalse(StrokeMapManager.isMapFileExists());

        ime.dispatch(-1325);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(texts(offer), texts(offer).contains(ime.ime.getString(R.string.message_need_downlaod_stroke)));

        ConnectivityManager network = (ConnectivityManager) ime.ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        // the confirm button
        TextView confirm = findText(offer.getWindow().getDecorView(), ime.ime.getString(R.string.button_text_confirm));
        confirm.performClick();
        ime.settle();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(ime.ime.getString(R.string.tip_connection_network_fail_dialog),
                Shadows.shadowOf(failed).getMessage().toString());
        assertEquals(ime.ime.getString(R.string.message_downlaod_stroke_title), Shadows.shadowOf(failed).getTitle().toString());
    }

    private static TextView findText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
