package com.minebex.common.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;
import com.valsaro.minebex.config.ConfigRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A server answer's uni_router_action opens the page whose @Router declares the route (an
 * undeclared route opens nothing), and the page's events carry that route as their router.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterActionTest {

    /** The answer handed to a gateway request as the network library hands it; gives what it started. */
    private static Intent answer(Application app, String action) {
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        new ConfigRequest().deliverResponse(response, "{\"uni_router_action\":\"" + action + "\"}");
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void routerActionOpensTheDeclaredPageAndItsEventsCarryTheRoute() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.startSettings(app);
        EventStore store = new EventStore(app);

        assertNull(answer(app, "settings/none"));
        Intent next = answer(app, "settings/skintry");
        assertEquals(SkinTryActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SkinTryActivity.class, next).setup();
        AppAnalyticsTest.await(() -> AppAnalyticsTest.stored(store, "page_start", "\"router\":\"settings/skintry\""));
    }
}
