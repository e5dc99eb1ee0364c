package com.valsaro.android.update;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.valsaro.inputmethod.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The update check as the app runs it (UpdateManager -> HBUpdateAgent), against a
 * local server reached through the device's proxy setting: the version rule decides the status.
 */
@RunWith(RobolectricTestRunner.class)
public class HBUpdateAgentTest {
    private HttpServer server;
    private String answer;
    private String proxyHost;
    private String proxyPort;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        new UpdateManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private int check(String reply) throws InterruptedException {
        answer = reply;
        final int[] status = {Integer.MIN_VALUE};
        // as UpdateManager.checkUpdate asks it
        HBUpdateConfig.setIsCheck(true);
        HBUpdateAgent.getInstance().setUpdateListener((code, response) -> status[0] = code);
        HBUpdateAgent.getInstance().update();
        for (int i = 0; i < 500 && status[0] == Integer.MIN_VALUE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return status[0];
    }

    private static String reply(int update, int minVersionCode) {
        return "{\"update\":" + update + ",\"minVersionCode\":" + minVersionCode
                + ",\"version_code\":5,\"version\":\"2.0\",\"md5\":\"0123\",\"md5_4k\":\"4567\","
                + "\"path\":\"http://files.example/app.apk\"}";
    }

    @Test
    public void versionRule() throws Exception {
        // below the minimum version: must update
        assertEquals(11, check(reply(1, 1000)));
        // a newer version the user may skip
        HBUpdateConfig.setUpdateForce(false);
        assertEquals(0, check(reply(1, 0)));
        // no newer version
        assertEquals(1, check(reply(0, 0)));
        // no answer the agent can read
        assertEquals(3, check("not json"));
    }
}
