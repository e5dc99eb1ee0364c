/*
 * Application class that runs in every process of the app. It records which process it is in,
 * initialises shared libraries, and supplies the API configuration, a DNS resolver and an OkHttp
 * interceptor. attachBaseContext publishes the context to AppContext before onCreate runs.
 * onCreate picks a process type from the process name and does the setup for that process. The
 * assist process then configures the network APIs at once; the other processes wait for the assist
 * service to call onConnected, which does the same. In both API configs the login session comes
 * from AssistSettings in the assist process and from the AssistClient everywhere else.
 */
package com.valsaro.inputmethod;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.webkit.WebView;

import com.minebex.common.analyse.AnalyseExecutor;
import com.minebex.common.analyse.AnalyseTracker;
import com.minebex.common.analyse.Analytics;
import com.handmark.pulltorefresh.library.config.PullConfig;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.minebex.AppContext;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.common.util.device.PackageNameHelper;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.share.ShareConfig;
import com.valsaro.inputmethod.analytics.AnalyseFactoryAdapter;
import com.valsaro.inputmethod.analyse.device.DeviceUtils;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.device.ConfigStore;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.base.SettingsManager;
import com.valsaro.inputmethod.webview.BdPtrLoadingLayout;
import com.valsaro.inputx.R;
import com.valsaro.zxing.TipsConfig;
import com.iflytek.cloud.SpeechUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class MineBexApp extends Application implements ConnectionListener, Dns, Interceptor {

    /**
     * Set once in onCreate: 1 main, 2 settings, 3 assist, 4 hybrid. It stays 0 until then.
     */
    private static int processType;
    /**
     * Assigned in onCreate only outside the assist process, which is exactly when the session
     * getters read it.
     */
    private AssistClient assistService;

    public static int getProcessType() {
        return processType;
    }

    private static boolean isAssistProcess() {
        return processType == 3;
    }

    @Override
    protected final void attachBaseContext(final Context base) {
        super.attachBaseContext(base);

        // Set before MultiDex.install and onCreate, so code that runs later in startup can reach
        // the context through AppContext.
        AppContext.context = base;
        AppContext.application = this;

        MultiDex.install(this);
    }

    /**
     * Installs the configs for both request stacks. The session getters choose their source by
     * process type each time they are called, not when the config is installed.
     */
    private void initNetworkConfig() {
        BaseApiRequest.setBaseApiConfig(new BaseApiRequest.BaseApiConfig() {

            @Override
            public final String sign(final String value) {
                return SecurityUtils.md5WithFlag(value, true);
            }

            @Override
            public final String getApiHost() {
                StringBuilder sb = new StringBuilder();
                // Example: with native HTTP off and input API host H, this yields the https
                // scheme, then H, then /gateway/route.html.
                if (AssistSettings.isNativeHttp()) {
                    DebugLog.warn("MineBexApp", "debug mode 2, use http");
                    sb.append("http://");
                } else {
                    sb.append("https://");
                }
                sb.append(Consts.getInputApiHost()).append("/gateway/route.html");
                return sb.toString();
            }

            @Override
            public final String getUserAgentName() {
                return "bbinput";
            }

            @Override
            public final String getSession() {
                if (isAssistProcess()) {
                    return AssistSettings.getLoginSession();
                }
                return assistService.getLoginSession();
            }

            @Override
            public final Context getContext() {
                return MineBexApp.this;
            }
        });

        com.valsaro.minebex.network.BaseApiRequest.setConfig(new com.valsaro.minebex.network.BaseApiRequest.ApiConfig() {

            @Override
            public final String sign(final String value) {
                return SecurityUtils.md5WithFlag(value, true);
            }

            @Override
            public final String getSession() {
                if (isAssistProcess()) {
                    return AssistSettings.getLoginSession();
                }
                return assistService.getLoginSession();
            }

            @Override
            public final String getBaseUrl() {
                // Unlike getApiHost above, this uses Consts.getApiHost() and a path without the
                // .html suffix.
                StringBuilder sb = new StringBuilder();
                if (AssistSettings.isNativeHttp()) {
                    DebugLog.warn("MineBexApp", "debug mode 2, use http");
                    sb.append("http://");
                } else {
                    sb.append("https://");
                }
                sb.append(Consts.getApiHost());
                sb.append("/gateway/route");
                return sb.toString();
            }

            @Override
            public final String getAppName() {
                return "bbinput";
            }
        });
    }

    @Override
    public final void onConnected() {
        // Runs when the assist service connects, which is when assistService can supply login
        // sessions to the getters.
        initNetworkConfig();
    }

    @Override
    public final void onDisconnected() {}

    @Override
    public final void onCreate() {
        super.onCreate();

        DebugLog.enable();

        EmojiCompat.init(new BundledEmojiCompatConfig(this));

        ShareConfig.ShareConfigBuilder shareBuilder = ShareConfig.newBuilder();
        shareBuilder.wechatAppId = "YOUR_WECHAT_APP_ID";
        ShareConfig.init(shareBuilder);

        SecurityUtils.initialize(this);

        AnalyseTracker tracker = AnalyseTracker.instance();
        AnalyseFactoryAdapter factoryAdapter = new AnalyseFactoryAdapter(this);
        tracker.analytics = new Analytics(this, factoryAdapter);
        tracker.executor = AnalyseExecutor.getInstance();
        // Batch size is a static field, so it applies to every tracker in this process.
        AnalyseTracker.batchSize = 20;

        // Each process runs this onCreate. The process name selects the setup below and sets
        // processType before any isAssistProcess check.
        String procName = PackageNameHelper.getCurrentProcessName(this);
        if ("com.valsaro.inputx.settings".equals(procName)) {
            // setting
            processType = 2;
            // Guarded so that an existing instance is kept rather than replaced.
            if (SettingsManager.instance == null) {
                SettingsManager.instance = new SettingsManager(this);
            }
        } else if ("com.valsaro.inputx.assist".equals(procName)) {
            // assist
            processType = 3;
            ConfigStore.setContext(this);
            AssistSettings.getInstance(this);
        } else if ("com.valsaro.inputx.hybrid".equals(procName)) {
            // hybrid
            processType = 4;
            // Android 9 and later refuses to share one WebView data directory between processes,
            // so the hybrid process gets its own suffix, "4".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(String.valueOf(processType));
            }
            PullConfig.Builder loadingConfig = PullConfig.newBuilder();
            loadingConfig.targetClass = BdPtrLoadingLayout.class;
            PullConfig.init(loadingConfig);
        } else {
            // main
            processType = 1;
        }

        // The network helpers are initialised in every process, after the process type is known.
        CrashReporter.init(getApplicationContext());
        NetRequestHelper.init(this);
        NetRequestHelper.initConfig();
        NetRequestHelper.initClient();
        NetRequestHelper.initCookies();
        NetRequestHelper.initDns();
        NetRequestHelper.initInterceptors();

        // The assist process holds the settings itself and configures at once. Other processes
        // fetch AssistClient (service 48) from the registry and configure in onConnected.
        if (isAssistProcess()) {
            initNetworkConfig();
        } else {
            // other processes configure the network once the assist service is connected
            assistService = (AssistClient) AppServiceRegistry.acquireService(this, 48);
            assistService.addListener(this);
        }

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        // The channel is read from the META-INF/bbchannel entry, the same path the analytics
        // enricher reads.
        DeviceConfig.setChannel(DeviceUtils.getChannel(this, "META-INF/bbchannel"));
        DeviceConfig.setUdid(DeviceUtils.getUdid(this));

        TipsConfig.imageResId = R.drawable.zxing_tips_img;
        TipsConfig.textResId = R.string.zxing_tips;
    }

    @Override
    public final List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        if (Consts.getInputApiHost().equals(hostname)) {
            // the release API host resolves to a fixed address
            DebugLog.debug("MineBexApp", "lookup: HOSTNAME_RELEASE" + hostname);
            List<InetAddress> addressesList = new ArrayList<>();
            addressesList.add(
                    InetAddress.getByAddress(Consts.getInputApiHost(),
                                             new byte[]{(byte) 0xd4, (byte) 0x81, (byte) 0xd1, (byte) 0xd7}));
            return addressesList;
        } else {
            DebugLog.debug("MineBexApp", "lookup: SYSTEM" + hostname);
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    @Override
    public final Response intercept(final Interceptor.Chain chain) throws IOException {
        Request request;
        Request.Builder rb;
        if (Consts.getInputApiHost().equals(chain.request().url().host())) {
            // Because of this empty default, the Cookie header is still replaced, with an empty
            // string, when no method prefix matches.
            String header = "";
            HttpUrl url = chain.request().url();
            String method = null;
            // The first "method" query parameter found wins.
            int count = url.querySize();
            for (int i = 0; i < count; i++) {
                if ("method".equals(url.queryParameterName(i))) {
                    method = url.queryParameterValue(i);
                    break;
                }
            }
            // Example: method=bbinput.user.get gives HX-BETA=67, and method=minebex.x gives
            // HX-BETA=8;pre=gc. A method with neither prefix, or no method parameter at all,
            // leaves the header empty.
            if (method != null) {
                if (method.startsWith("bbinput")) {
                    DebugLog.info("MineBexApp", "interceptor catch bbinput*, add header");
                    header = "HX-BETA=67";
                } else if (method.startsWith("minebex")) {
                    DebugLog.info("MineBexApp", "interceptor catch minebex*, add header");
                    header = "HX-BETA=8;pre=gc";
                }
            }
            // header() replaces any Cookie value the caller set instead of appending to it.
            rb = chain.request().newBuilder().header("Cookie", header);
            request = rb.build();
        } else if ("10.2.222.89".equals(chain.request().url().host()) && 7002 == chain.request().url().port()) {
            rb = chain.request().newBuilder().header("dst_ip", "172.17.33.34:20880");
            request = rb.build();
        } else {
            request = chain.request();
        }

        return chain.proceed(request);
    }
}
