package com.valsaro.minebex.netlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient of the app and runs BaseRequests on it. The app calls init with its
 * Application, then the init steps; an Application that is an okhttp Dns or Interceptor is used as
 * one. Results go back through ResponseDelivery on the main thread.
 */
public final class NetRequestHelper {

    private static Context context;
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private static OkHttpClient client;
    private static ResponseDelivery delivery;

    private NetRequestHelper() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized void initConfig() {
        delivery = new ResponseDelivery(new Handler(Looper.getMainLooper()));
    }

    public static synchronized void initClient() {
        builder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS);
        if (context != null) {
            builder.cache(new Cache(new File(context.getCacheDir(), "http_cache"), 10 * 1024 * 1024));
        }
        client = null;
    }

    /**
     * Cookies the server sets are kept in memory per host for this process.
     */
    public static synchronized void initCookies() {
        builder.cookieJar(new CookieJar() {
            private final Map<String, List<Cookie>> store = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                List<Cookie> kept = new ArrayList<>();
                List<Cookie> old = store.get(url.host());
                if (old != null) {
                    for (Cookie cookie : old) {
                        boolean replaced = false;
                        for (Cookie c : cookies) {
                            replaced |= c.name().equals(cookie.name());
                        }
                        if (!replaced) {
                            kept.add(cookie);
                        }
                    }
                }
                kept.addAll(cookies);
                store.put(url.host(), kept);
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                List<Cookie> saved = store.get(url.host());
                if (saved != null) {
                    for (Cookie cookie : saved) {
                        if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        });
        client = null;
    }

    public static synchronized void initDns() {
        if (context instanceof Dns) {
            builder.dns((Dns) context);
            client = null;
        }
    }

    public static synchronized void initInterceptors() {
        if (context instanceof Interceptor) {
            builder.addInterceptor((Interceptor) context);
            client = null;
        }
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    private static synchronized ResponseDelivery getDelivery() {
        if (delivery == null) {
            initConfig();
        }
        return delivery;
    }

    /**
     * Runs the request on this thread and returns its response, or null when it failed; the
     * request also gets its result through deliverResponse or deliverError.
     */
    public static Response execute(BaseRequest request) {
        try {
            Response response = executeSync(request);
            getDelivery().postResponse(request, response.newBuilder()
                    .body(response.peekBody(Long.MAX_VALUE)).build());
            return response;
        } catch (Exception e) {
            getDelivery().postError(request, e);
            return null;
        }
    }

    /**
     * Runs the request on this thread and returns the response, with nothing delivered.
     */
    public static Response executeSync(BaseRequest request) throws IOException {
        Request okRequest = request.build();
        Response response;
        try {
            response = getClient().newCall(okRequest).execute();
        } catch (IOException e) {
            if (!request.cacheOnNetError) {
                throw e;
            }
            response = fromCache(okRequest);
            if (response == null) {
                throw e;
            }
        }
        if (response.code() == 304 && request.notModifiedCacheEnable()) {
            Response cached = fromCache(okRequest);
            if (cached != null) {
                response.close();
                response = cached;
            }
        }
        return response;
    }

    private static Response fromCache(Request okRequest) throws IOException {
        Response cached = getClient().newCall(okRequest.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE).build()).execute();
        if (cached.isSuccessful()) {
            return cached;
        }
        cached.close();
        return null;
    }

    /**
     * Sends the request in the background; its result is delivered on the main thread.
     */
    public static Call send(final BaseRequest request) {
        Call call;
        try {
            call = getClient().newCall(request.build());
        } catch (Exception e) {
            getDelivery().postError(request, e);
            return null;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getDelivery().postError(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                getDelivery().postResponse(request, response);
            }
        });
        return call;
    }
}
