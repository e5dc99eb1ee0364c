package com.valsaro.minebex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsaro.minebex.AppContext;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.minebex.network.BaseApiRequest;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The remote config fetched from the server stand-in through the app's config request. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void fetchedConfigKeepsTheAppOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        String host = "127.0.0.1:" + StubServer.start(0);
        // The stored config points the api host at the stand-in and names a hotfix the server's has not.
        ConfigStore.createInstance("{\"beidian_host\":\"" + host + "\",\"hotfix\":\"old\"}");
        // As MineBexApp.attachBaseContext and initNetworkConfig set them (the main process sets the
        // network config only once the assist service connects).
        AppContext.context = app;
        AppContext.application = app;
        NetRequestHelper.init(app);
        NetRequestHelper.initConfig();
        NetRequestHelper.initClient();
        BaseApiRequest.setConfig(new BaseApiRequest.ApiConfig() {
            public String getBaseUrl() {
                return "http://" + Consts.getApiHost() + "/gateway/route";
            }

            public String sign(String input) {
                return SecurityUtils.md5WithFlag(input, true);
            }

            public String getSession() {
                return "";
            }

            public String getAppName() {
                return "bbinput";
            }
        });
        ConfigManager manager = ConfigManager.InstanceHolder.getInstance();
        manager.new FetchConfigTask().execute(new Object());
        for (int i = 0; i < 500 && !manager.configLoaded; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        RemoteConfig config = ConfigStore.getInstance().config;
        assertEquals(host, config.inputHost);
        assertEquals(host, config.beidianHost);
        assertNull(config.hotfix);
    }
}
