package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.setting.base.tab.impl.TabView;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.account.LoginInputActivity;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The web view the More tab's feedback row opens: the page is loaded once the assist service is up,
 * and the page's JS actions run through the bridge HBWebView registers: ajax asks the server
 * stand-in's gateway, inviteFriend opens the share sheet whose entry shares the server's invite,
 * checkLogin and login answer for a guest, openURL and openUserAgreement open their pages, the
 * page's title-bar button answers its tap, close closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridActionsTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** Sends a page's message and waits for the bridge's answer to it. */
    private static String send(HybridBridge bridge, WebView web, int id, String target, String data) throws Exception {
        bridge.sendMessage("{\"id\":" + id + ",\"target\":\"" + target + "\",\"data\":" + data + "}");
        String prefix = "javascript:WebViewJavascriptBridge.actionDidFinish(" + id + ",";
        for (int i = 0; i < 300; i++) {
            settle(20);
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            Thread.sleep(10);
        }
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void feedbackPageRunsItsJsActions() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        String host = ServerStandIn.start(app);
        AppProcess.startSettingsAfterAssist(app);
        settle(200);

        // More tab -> 意见反馈
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settle(500);
        TabView tabs = find(main.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        ViewGroup bar = (ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1);
        bar.getChildAt(2).performClick();
        String title = main.getString(R.string.setting_suggestion_feedback);
        View row = null;
        for (TextView t : find(tabs, TextView.class, new ArrayList<>())) {
            if (title.equals(t.getText().toString())) {
                row = (View) t.getParent();
            }
        }
        settle(1000);
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewInputActivity.class.getName(), next.getComponent().getClassName());

        // The web view runs in the hybrid process.
        AppProcess.start(app, "com.valsaro.inputx.hybrid");
        ActivityController<WebViewInputActivity> controller = Robolectric.buildActivity(WebViewInputActivity.class, next).setup();
        WebViewInputActivity page = controller.get();
        settle(500);
        WebView web = find(page.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://ime.example/service/input/feedback.html?session="));
        HybridBridge bridge = (HybridBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");

        String ajax = send(bridge, web, 1, "ajax", "{\"url\":\"<default-api-url>\",\"method\":\"post\","
                + "\"form\":{\"method\":\"bbinput.expression.querylist\",\"page\":1,\"pageSize\":10}}");
        assertTrue(ajax, ajax.startsWith("javascript:WebViewJavascriptBridge.actionDidFinish(1, null, {"));
        assertTrue(ajax, ajax.contains("\"success\":true"));
        assertTrue(ajax, ajax.contains(host));

        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(2, null, true)",
                send(bridge, web, 2, "inviteFriend", "{}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(R.id.gv_dialog_share);
        assertNotNull(grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The friend entry asks the server stand-in for the share content and shares it to WeChat.
        grid.getAdapter().getView(0, null, grid).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
        // (The WeChat stand-in is not installed.)
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // A guest (anonymous login): checkLogin says no, login opens the login page and a cancelled login fails.
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(4, null, false)",
                send(bridge, web, 4, "checkLogin", "{}"));
        bridge.sendMessage("{\"id\":5,\"target\":\"login\"}");
        settle(100);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginInputActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(5, login.getIntExtra("key_source", 0));
        shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null);
        settle(100);
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(5, {\"code\":1,\"message\":\"failed\"})",
                shadowOf(web).getLastEvaluatedJavascript());

        // openURL opens another web page and answers once this one is back; the user agreement opens in the policy page.
        bridge.sendMessage("{\"id\":8,\"target\":\"openURL\",\"data\":{\"url\":\"https://ime.example/rule.html\"}}");
        settle(100);
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewInputActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://ime.example/rule.html", other.getStringExtra(WebViewInputActivity.WEBVIEW_URL));
        controller.pause().resume();
        settle(100);
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(8, null, null)",
                shadowOf(web).getLastEvaluatedJavascript());
        send(bridge, web, 9, "openUserAgreement", "{}");
        assertEquals(PrivacyWebViewActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The page's own button in the title bar: a tap on it answers the page.
        bridge.sendMessage("{\"id\":7,\"target\":\"customNavBarRightBtn\",\"data\":{\"title\":\"活动规则\"}}");
        settle(100);
        TextView button = null;
        for (TextView t : find(page.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if ("活动规则".equals(t.getText().toString())) {
                button = t;
            }
        }
        button.performClick();
        settle(100);
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(7, null, null)",
                shadowOf(web).getLastEvaluatedJavascript());

        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(6, null, null)",
                send(bridge, web, 6, "close", "{}"));
        assertTrue(page.isFinishing());
    }
}
