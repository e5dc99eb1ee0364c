package com.valsaro.minebex.netlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * A request runs on the app's client: the form body and headers reach the server, the caller gets
 * the response and the request gets it delivered on the main thread, then finishes; a failed
 * request gets its error instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestHelperTest {

    private HttpServer server;
    private String delivered;
    private Exception failure;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-API-Method")
                    + " " + form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        NetRequestHelper.init(RuntimeEnvironment.getApplication());
        NetRequestHelper.initConfig();
        NetRequestHelper.initClient();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private BaseRequest request(String url) {
        BaseRequest request = new BaseRequest() {
            @Override
            public void deliverResponse(Response response, String body) {
                delivered = body;
            }

            @Override
            public void deliverError(Exception error) {
                failure = error;
            }
        };
        return request.url(url);
    }

    @Test
    public void postReachesTheServerAndIsDelivered() throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("module", "system");
        BaseRequest request = request("http://127.0.0.1:" + server.getAddress().getPort() + "/echo")
                .type(BaseRequest.HttpMethod.POST).addHeader("X-API-Method", "config.get").body(form);

        Response response = NetRequestHelper.execute(request);
        assertEquals(200, response.code());
        assertEquals("POST config.get module=system", response.body().string());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("POST config.get module=system", delivered);
        assertTrue(request.isFinish());
    }

    @Test
    public void unreachableServerDeliversTheError() {
        int port = server.getAddress().getPort();
        server.stop(0);
        BaseRequest request = request("http://127.0.0.1:" + port + "/echo");
        assertNull(NetRequestHelper.execute(request));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failure instanceof java.io.IOException);
        assertNull(delivered);
    }
}
