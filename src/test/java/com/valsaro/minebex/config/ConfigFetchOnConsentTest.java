package com.valsaro.minebex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The keyboard fetches the remote config once the user passes the privacy consent: the server
 * stand-in's config (with its polling interval) replaces the stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFetchOnConsentTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void consentStartsTheConfigFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        AppProcess.runAssistService(app);
        AppProcess.start(app, app.getPackageName());
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        new ImeHarness();
        assertNull(ConfigStore.getInstance().findPullType("polling"));

        // As the consent dialog of the settings reports it.
        app.sendBroadcast(new Intent("privacy_dialog_pass"));
        for (int i = 0; i < 100 && ConfigStore.getInstance().findPullType("polling") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(3600, ConfigStore.getInstance().findPullType("polling").pullInterval);
    }
}
