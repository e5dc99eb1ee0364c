package com.valsaro.minebex.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A scanned code with a _wx_tpl parameter opens the business college page with that template. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {

    /** The page gets the scanned template as the url of its beibeiapp_info, whatever it holds. */
    @Test
    public void templateReachesThePageAsItIs() throws Exception {
        String template = "https://m.shop.example/weex/a.js?x=1&y=\"2\"#top";
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).get();
        scan.handleDecode(new Result("https://m.shop.example/s?_wx_tpl=" + Uri.encode(template),
                null, null, BarcodeFormat.QR_CODE), null, 0);
        String url = shadowOf(scan).getNextStartedActivity().getStringExtra(WebViewInputActivity.WEBVIEW_URL);
        JSONObject info = new JSONObject(Uri.parse(url).getQueryParameter("beibeiapp_info"));
        assertEquals(template, info.getString("url"));
        assertEquals("bb/base/weex", info.getString("target"));
    }
}
