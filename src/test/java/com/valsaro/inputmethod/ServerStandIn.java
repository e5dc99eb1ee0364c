package com.valsaro.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.minebex.config.ConfigStore;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.stubs.server.StubServer;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app pointed at the server stand-in by its own settings, as the start points it. */
public final class ServerStandIn {

    private ServerStandIn() {
    }

    /** The device is on Wi-Fi (the requests report the network type; downloads wait for Wi-Fi). */
    public static void wifi(Application app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /**
     * On Wi-Fi, starts the stand-in and points the app at it: the remote config's input and api hosts,
     * and the assist settings' plain-HTTP switch. Gives its host.
     */
    public static String start(Application app) throws java.io.IOException {
        wifi(app);
        String host = "127.0.0.1:" + StubServer.start(0);
        ConfigStore.createInstance("{\"input_host\":\"" + host + "\",\"beidian_host\":\"" + host + "\"}");
        AssistSettings.getInstance(app);
        AssistSettings.setBoolean("key_native_http", true);
        return host;
    }

    /**
     * The request config that MineBexApp.initNetworkConfig installs in the assist process (here the
     * tests run as the main process, which sets it only once the assist service has connected).
     */
    public static void assistRequestConfig(Application app) {
        BaseApiRequest.setBaseApiConfig(new BaseApiRequest.BaseApiConfig() {
            public Context getContext() {
                return app;
            }

            public String getSession() {
                return AssistSettings.getLoginSession();
            }

            public String sign(String data) {
                return SecurityUtils.md5WithFlag(data, true);
            }

            public String getApiHost() {
                return (AssistSettings.isNativeHttp() ? "http://" : "https://") + Consts.getInputApiHost() + "/gateway/route.html";
            }

            public String getUserAgentName() {
                return "bbinput";
            }
        });
    }

    /** What asks the stand-in for an SMS code (a form's button, a request). */
    public interface CodeRequest {
        void send() throws Exception;
    }

    /** Runs the request and gives the code the stand-in logged for tel, as a user reads it off the SMS. */
    public static String smsCode(String tel, CodeRequest request) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            request.send();
        } finally {
            System.setOut(stdout);
        }
        Matcher m = Pattern.compile(tel + ": (\\d{4})").matcher(log.toString());
        if (!m.find()) {
            throw new AssertionError("no SMS code for " + tel + " in " + log);
        }
        return m.group(1);
    }
}
