package com.valsaro.android.hbhybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's message to the bridge that HBWebView registers runs the JS action it names and answers
 * the page: copyText copies, an unknown parameter set gets the failure error, as does ajax outside
 * the web view page.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private Activity activity;
    private WebView webView;
    private HybridBridge bridge;

    /** A page in an HBWebView on a plain activity, and the bridge that the view registers for it. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HBWebView hbWebView = new HBWebView(activity);
        activity.setContentView(hbWebView);
        webView = hbWebView.getRefreshableView();
        bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
    }

    @Test
    public void copyTextActionCopiesAndAnswersThePage() {
        bridge.sendMessage("{\"id\":7,\"target\":\"copyText\",\"data\":{\"text\":\"invite code 42\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(7, null, true)",
                shadowOf(webView).getLastEvaluatedJavascript());

        bridge.sendMessage("{\"id\":8,\"target\":\"copyText\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(8, {\"code\":1,\"message\":\"failed\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void ajaxOutsideTheWebViewPageAnswersTheFailure() {
        bridge.sendMessage("{\"id\":3,\"target\":\"ajax\",\"data\":{\"url\":\"<default-api-url>\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(3, {\"code\":1,\"message\":\"failed\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
