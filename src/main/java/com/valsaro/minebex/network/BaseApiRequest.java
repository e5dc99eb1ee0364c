/*
 * Builds a signed HTTP request for the API and handles its JSON reply. On its first use, build()
 * makes the URL through buildSignedUrl and then reuses it. buildSignedUrl collects the method, the
 * URL params, the session, a server timestamp and device info in a ParamBuilder, adds an _abr_
 * value from hmacSha1, and then adds a sign value from the static ApiConfig. build() then may
 * rewrite the host for beta or custom hosts, and sets headers, the tag, the cache time and, for
 * POST, PUT and DELETE, the body. deliverResponse stores any block_list header in GlobalParams and
 * lets ConditionRegistry consume the reply. It then either parses the reply and opens a
 * uni_router_action route, or sends an error code to deliverError. setConfig must be called before
 * build, because config is used without a null check.
 */
package com.valsaro.minebex.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.minebex.router.core.RouteTable;
import com.valsaro.android.net.UrlUtils;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.AppContext;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoRecordCenter;
import com.valsaro.minebex.config.ConfigStore;
import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.minebex.condition.ConditionRegistry;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.ServerTime;
import com.valsaro.inputmethod.analyse.device.DeviceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * API 请求
 *
 * @param <T> Response data model
 */
public class BaseApiRequest<T> extends BaseRequest {

    public static int requestCount = 0;
    /**
     * Shared by every request. The session, base URL, signer and app name all come from it.
     */
    private static ApiConfig config = null;

    /*
     * Global parameters
     */
    private static final HashMap<String, String> sharedParams = new HashMap<>();
    public boolean msgPackEnabled = false;

    /**
     * Set to null by finish() when clearOnFinish is true.
     */
    public ResponseCallback<T> callback;
    private boolean clearOnFinish;       // 结束时清除 callback
    /**
     * Read in deliverResponse; if it is null or cleared, the Application is used.
     */
    private WeakReference<Context> contextRef; // 引用 Context 以处理特性条件

    /**
     * Each entry is signed, goes into the URL query and adds its value to the cache key.
     */
    protected Map<String, Object> params;        // URL 参数
    /**
     * Sent as the body for POST, PUT and DELETE, and turned into a digest by signBody for the
     * _abr_ string.
     */
    protected Map<String, Object> bodyParams;      // 请求 body 参数


    /**
     * Built once. Params changed after the first resolveUrl call are not in the URL.
     */
    private String cachedUrl;        // Cache url
    private String cacheKey;         // Cache tag
    private int cacheTime;            // Cache time
    /**
     * When true, build() asks the base request to load the cache if the network fails.
     */
    private boolean cacheOnNetError = true;

    private int envType = 0;         // 环境类型

    /**
     * This host is not the one requests use: buildSignedUrl declares a local baseUrl from
     * ApiConfig.getBaseUrl() that hides this field.
     */
    protected final String baseUrl = "http://api.shop.example";
    protected final String martshowTuanUrl = baseUrl + "/martshow/tuan";
    protected final String martshowGroupUrl = baseUrl + "/martshow/group";
    protected final String martshowUrl = baseUrl + "/martshow";
    protected final String itemUrl = baseUrl + "/item";
    protected final String tuanUrl = baseUrl + "/tuan";
    protected final String martgoodsTuanUrl = baseUrl + "/martgoods/tuan";
    protected final String youpinUrl = baseUrl + "/youpin";
    protected final String overseaUrl = baseUrl + "/oversea";
    protected final String bigbrandUrl = baseUrl + "/bigbrand";
    protected final String bigbrandTomorrowUrl = bigbrandUrl + "/tomorrow";
    protected final String overseaBrandUrl = baseUrl + "/oversea/brand";
    protected final String overseaBrandItemUrl = baseUrl + "/oversea/brand/item/v2";
    protected final String overseaPromotionUrl = baseUrl + "/oversea/promotion";
    protected final String dailyTenUrl = baseUrl + "/item/dailyten";
    protected final String overseaSearchUrl = baseUrl + "/oversea/search";
    protected final String overseaAllBrandUrl = baseUrl + "/oversea/all_brand";
    private final String fedMockUrl = "http://mock.shop.example/proxy?mock=";
    protected final String martshowNewArrivalUrl = baseUrl + "/martshow/mart_new_arrival";
    protected final String tuanSearchByTagUrl = "http://api.shop.example/tuan/search_by_tag";
    protected final String hotfixUrl = "http://api.shop.example/hotfix/app_android.html?app_version=%s";
    protected final String itemDetailRecomUrl = "http://api.shop.example/item/detail_recom";
    protected final String martshowNynjUrl = "http://api.shop.example/martshow/nynj";

    /**
     * GET matches no case of the switch in build(), so it gets no body and no Content-Type.
     */
    private HttpMethod httpMethod = HttpMethod.GET;
    /**
     * Sent as the "method" param and the X-API-Method header, and used as the start of the cache
     * key. When it is null, ParamBuilder drops the param.
     */
    protected String method;
    private int retries = 0;

    public BaseApiRequest() {
        params = new HashMap<>();
        bodyParams = new HashMap<>();
        // So by default a finished request lets go of its callback.
        clearOnFinish = true;
    }

    /**
     * build() calls this up to four times. Caching the URL keeps a single timestamp and signature
     * for one request.
     */
    private String resolveUrl() {
        if (TextUtils.isEmpty(cachedUrl) && envType != 1) {
            cachedUrl = buildSignedUrl();
        }
        return cachedUrl;
    }

    /**
     * Rewrite URL's host.
     */
    private String rewriteHost(@NonNull String url, @NonNull String newHost) {
        // Only the authority is replaced, so the path and query stay the same. The original host
        // goes into a "host" header, so the server still sees the name that was addressed.
        Uri uri = Uri.parse(url);
        addHeader("host", uri.getHost());
        return uri.buildUpon().encodedAuthority(newHost).toString();
    }

    public static void setConfig(ApiConfig newConfig) {
        config = newConfig;
    }

    /**
     * Build URL with signature
     *
     * @return URL
     */
    private String buildSignedUrl() {
        // The order matters. Everything put before _abr_ is part of its query, and everything
        // before sign, _abr_ included, is part of the signed string.
        ParamBuilder builder = new ParamBuilder();

        // add method
        builder.put("method", method);
        if (!TextUtils.isEmpty(method)) {
            addHeader("X-API-Method", method);
        }

        // add url parameters
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                Object k = p.getKey();
                Object v = p.getValue();
                builder.put(String.valueOf(k), String.valueOf(v));
            }
        }

        // add other parameters
        String session = config.getSession();
        // A null session passes this check, but put() drops null values.
        if (!TextUtils.equals(session, "")) {
            builder.put("session", session);
        }
        // The timestamp is in seconds. The same value is used in the timestamp param, in the last
        // line of the _abr_ input and as its hex suffix.
        long timestamp = ServerTime.currentServerTime() / 1000;
        builder.put("timestamp", String.valueOf(timestamp));
        // add device info
        Application app = AppContext.getApplication();
        if (app != null) {
            builder.put("client_info", DeviceUtils.getDeviceInfoJson(app));
        }

        // add abr
        if (TextUtils.isEmpty(builder.params.get("_abr_"))) {
            Uri uri = null;
            try {
                uri = Uri.parse(getConfigUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the config URL cannot be parsed, _abr_ is left out.
            if (uri != null) {

                // Rebuilds the path from its segments and adds the sorted, unencoded query. For
                // example, a base URL with path /a/b and params {t=5, m=x} gives "/a/b?m=x&t=5".
                StringBuilder abrBuilder = new StringBuilder();
                List<String> pathSegments = uri.getPathSegments();
                for (int i = 0; i < pathSegments.size(); i++) {
                    abrBuilder.append("/");
                    abrBuilder.append(pathSegments.get(i));
                }
                abrBuilder.append(builder.toQueryString());

                // Five lines joined by newlines: the literal "01", the HTTP method name, the body
                // digest (empty with no body), the path plus query, and the timestamp.
                StringBuilder signBuilder = new StringBuilder();
                signBuilder.append("01").append("\n");
                signBuilder.append(httpMethod.name()).append("\n");
                signBuilder.append(signBody()).append("\n");
                signBuilder.append(abrBuilder.toString()).append("\n");
                signBuilder.append(timestamp);

                String signString = signBuilder.toString();
                if (LogUtils.debugEnabled) {
                    LogUtils.debug("BaseApiRequest", signString);
                }

                // The value is "01", then the hex HMAC, then the timestamp in hex, all lower case;
                // for example, timestamp 255 ends in "ff". If the HMAC throws, the value stays
                // empty and no _abr_ is added.
                String abrValue = "";
                try {
                    String hmacsha1 = SecurityUtils.hmacSha1(signString, Consts.nativeKeyB);
                    abrValue = "01" + hmacsha1 + Long.toHexString(timestamp);
                    abrValue = abrValue.toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(abrValue)) {
                    builder.put("_abr_", abrValue);
                }
            }
        }

        // add sign
        String signString = builder.toSignString(true);
        try {
            String sign = config.sign(signString);
            builder.put("sign", sign.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // build URL
        String baseUrl = getConfigUrl();
        String query = builder.toSignString(false);
        if (!baseUrl.contains("?")) {
            baseUrl += "?";
        } else {
            baseUrl += "&";
        }
        return baseUrl + query;
    }

    private static String getConfigUrl() {
        return config.getBaseUrl();
    }

    /**
     * Sign body parameters
     */
    private String signBody() {
        // With no body, this returns "", which still fills its own line in the _abr_ input.
        if (bodyParams == null || bodyParams.isEmpty()) {
            return "";
        }

        // Joins key=value pairs with "&" in the map's iteration order, then returns the lower-case
        // MD5 hex. Any exception gives "".
        StringBuilder builder = new StringBuilder();
        Object[] keys = bodyParams.keySet().toArray();
        try {
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];

                builder.append(key);
                builder.append('=');
                builder.append(bodyParams.get(key));
                if (i != keys.length - 1) {
                    builder.append('&');
                }
            }
            if (LogUtils.debugEnabled) {
                LogUtils.debug("BaseApiRequest", builder.toString());
            }
            return SecurityUtils.md5Hex(builder.toString().getBytes()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String buildTag() {
        // Made once and reused. It is the method, then "_" and each param value in map order,
        // without the keys; for example, method m with params {id=5} gives "m_5".
        if (TextUtils.isEmpty(cacheKey)) {
            StringBuilder builder = new StringBuilder(envType == 1 ? String.valueOf(baseUrl.hashCode())
                    : method);
            if (params != null) {
                for (Map.Entry<String, Object> p : params.entrySet()) {
                    builder.append("_");
                    builder.append(p.getValue());
                }
            }
            cacheKey = builder.toString();
        }
        return cacheKey;
    }

    /**
     * Returns "" when there is no current page or when any Throwable is thrown.
     */
    private static String currentRouter() {
        String routerName = "";
        try {
            PageInfoRecordCenter pageInfoRecordCenter = PageInfoRecordCenter.getInstance();
            PageInfo currentPageInfo = pageInfoRecordCenter.getCurrentPageInfo();
            if (currentPageInfo != null) {
                routerName = currentPageInfo.router;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {

        }
        return routerName;
    }

    private void applyBody() {
        body(bodyParams);
    }

    /**
     * Reads T from the generic superclass, so it works only for a subclass declared like "extends
     * BaseApiRequest<Foo>". If the superclass is a plain Class, it throws.
     */
    private Type getResponseType() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType paramType = (ParameterizedType) superClass;
        return paramType.getActualTypeArguments()[0];
    }


    @Override
    public Request build() {
        ConfigStore configStore = ConfigStore.getInstance();
        if (configStore.config != null){
            LogUtils.debug("enableMsgPack", "enableMsgPack" + configStore.config.enableMsgpack);
        }

        // msgPack 配置开启且 envType 为 0 时才使用 msgPack，其它情况仍然用 JSON
        if ((configStore.config != null && configStore.config.enableMsgpack) && envType == 0) {
                this.useMsgPack = true;
                this.params.put("format", "msgpack");
        }


        // The app name from ApiConfig, then "/" and the version name, then " (Android)".
        addHeader(
                "User-Agent",
                String.format(
                        config.getAppName() + "/%s (Android)",
                        DeviceUtils.getVersionName(AppContext.getApplication())));

        // An HTTPS URL with a beta environment gets only the cookie. Its URL is set in the final
        // else below.
        if (UrlUtils.isHttpsUrl(resolveUrl()) && !TextUtils.isEmpty(LogUtils.betaEnv)) {
            addHeader("Cookie", "HX-BETA=" + LogUtils.betaEnv);
        }
        // For HTTP: with no beta environment, a custom host replaces the real one unless
        // useOriginalHost is set. With a beta environment, betaEnv "2" picks one fixed address and
        // any other number picks the other. betaEnv must be numeric for parseInt.
        if (UrlUtils.isHttpUrl(resolveUrl())) {
            if (TextUtils.isEmpty(LogUtils.betaEnv)) {
                if (!TextUtils.isEmpty(LogUtils.customHost) && !LogUtils.useOriginalHost) {
                    String afterReWriteUrl = rewriteHost(resolveUrl(), LogUtils.customHost);
                    url(afterReWriteUrl);
                } else {
                    url(resolveUrl());
                }
            } else {
                if (LogUtils.useOriginalHost) {
                    url(resolveUrl());
                } else {
                    if (Integer.parseInt(LogUtils.betaEnv) == 2) {
                        String afterReWriteUrl = rewriteHost(resolveUrl(), "203.0.113.10");
                        url(afterReWriteUrl);
                    } else {
                        String afterReWriteUrl = rewriteHost(resolveUrl(), "203.0.113.20");
                        url(afterReWriteUrl);
                    }
                }

                addHeader("Cookie", "HX-BETA=" + LogUtils.betaEnv);
            }
        } else {
            url(resolveUrl());
        }

        // The tag comes from buildTag, so the same method and param values share a tag.
        tag(buildTag());
        cacheTime(cacheTime);

        // All three methods send bodyParams as a form-encoded body.
        switch (httpMethod) {
            case POST:
                type(HttpMethod.POST);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                applyBody();
                break;
            case PUT:
                type(HttpMethod.PUT);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                applyBody();
                break;
            case DELETE:
                type(HttpMethod.DELETE);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                applyBody();
                break;
        }

        // The header is added only when a current page router is known.
        String router = currentRouter();
        if (!TextUtils.isEmpty(router)) {
            addHeader("X-Client-Target", router);
        }

        if (this.cacheOnNetError) {
            this.loadCacheIfNetError();
        }

        return super.build();
    }


    /**
     * Left empty. JSON parse errors and API error codes sent here are dropped unless a subclass
     * overrides this method.
     */
    @Override
    public void deliverError(Exception e) {
    }

    @Override
    public void deliverResponse(Response response,
                                String responseJson) {

        // When present, the header is parsed as a JSON map and replaces GlobalParams.globalParams.
        // If it is absent, the earlier value stays.
        String shopBlocks = response.header("block_list", null);

        if (!TextUtils.isEmpty(shopBlocks)) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            GlobalParams.globalParams = GsonUtils.fromJson(shopBlocks, type);
        }

        if (!TextUtils.isEmpty(responseJson)) {
            LogUtils.debug("response", responseJson);

            ApiException apiException;
            try {
                // Every reply is read as an ApiException first. errCode is null when the field is
                // missing, and a null result ends handling with no error.
                apiException = GsonUtils.fromJson(responseJson, ApiException.class);
            } catch (JsonParseException e) {
                deliverError(e);
                return;
            }
            if (apiException == null) {
                return;
            }

            Context context;
            // 处理特性条件
            if (contextRef != null && contextRef.get() != null) {
                context = contextRef.get();
            } else {
                context = AppContext.getApplication();
            }

            boolean hasSubmit = false;
            if (context != null) {
                boolean hasFallBack;
                // A condition registered under the reply's errCode is checked only when the
                // registry is not empty and the reply parses as a BaseResponse. If that check
                // returns true, the reply is consumed.
                if (ConditionRegistry.conditions == null || ConditionRegistry.conditions.isEmpty() || context == null
                        || apiException == null || TextUtils.isEmpty(responseJson)) {
                    hasSubmit = false;
                } else {
                    BaseResponse baseModel = GsonUtils.fromJson(responseJson, BaseResponse.class);
                    if (baseModel == null) {
                        hasSubmit = false;
                    } else {
                        if (ConditionRegistry.conditions.containsKey(apiException.errCode)) {
                            hasSubmit = ConditionRegistry.conditions.get(apiException.errCode).check();
                        } else {
                            hasSubmit = false;
                        }
                    }
                }
                if (hasSubmit) {
                    return;
                }

                // Checked whenever a context exists and no keyed condition consumed the reply,
                // successful replies included. True stops all further handling.
                hasFallBack = ConditionRegistry.fallback != null ? ConditionRegistry.fallback.check() : false;
                if (hasFallBack) {
                    return;
                }
            }


            // An empty errCode means success. Any other code goes to deliverError as the
            // ApiException itself.
            if (TextUtils.isEmpty(apiException.errCode)) {
                try {
                    JsonElement element = null;
                    try {
                        JsonParser parser = new JsonParser();
                        element = parser.parse(responseJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If JsonParser failed, the raw text is parsed instead. String-typed requests
                    // skip parsing, and a JsonParseException from either path goes to
                    // deliverError.
                    if (element == null) {
                        if (getResponseType() != String.class) {
                            GsonUtils.fromJson(responseJson, getResponseType());
                        }
                    } else {
                        if (getResponseType() != String.class) {
                            Type type = getResponseType();
                            Gson gson = GsonUtils.getGson();
                            gson.fromJson(element, type);
                        }
                    }
                    // The substring check skips the second parse for most replies.
                    if (responseJson.contains("uni_router_action") && context != null && !TextUtils.isEmpty(responseJson)) {
                        String routerActionJson = RouterParser.parseRouterAction(responseJson);
                        if (!TextUtils.isEmpty(routerActionJson)) {
                            // Actions with the fixed action scheme go straight to RouteTable.
                            if (routerActionJson.startsWith("beibeiaction://")) {
                                RouteTable.open(context, routerActionJson);
                            } else {
                                boolean hasRouter = false;
                                for (int i = 0; i < MinebexConfig.urlSchemes.length; i++) {
                                    if (routerActionJson.startsWith(MinebexConfig.urlSchemes[i])) {
                                        hasRouter = true;
                                        break;
                                    }
                                }
                                if (!hasRouter) {
                                    routerActionJson = (RouteTable.scheme + "://").concat(routerActionJson);
                                }
                                // HTTP links open in the web view activity. FLAG_ACTIVITY_NEW_TASK
                                // is needed because the context may be the Application rather than
                                // an Activity.
                                if (routerActionJson.startsWith("http")) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, RouteTable.getActivityClass(RouteTable.scheme + "://bb/base/webview"));
                                    intent.putExtra("url", routerActionJson);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    RouteTable.open(context, routerActionJson);
                                }
                            }
                        }
                    }
                } catch (JsonParseException e) {
                    deliverError(e);
                }
            } else {
                deliverError(apiException);
            }
        }
    }

    @Override
    public void finish() {
        // Drops the callback before the base class finishes, so the finished request no longer
        // holds a reference to it.
        if (clearOnFinish) {
            callback = null;
        }
        super.finish();
    }

    @Override
    public boolean notModifiedCacheEnable() {
        ConfigStore config = ConfigStore.getInstance();
        // notModifySwitchOn must be above zero. With no config loaded it counts as 1, so the
        // feature stays on.
        int qclmCount = config.config != null ? config.config.notModifySwitchOn : 1;
        return qclmCount > 0;
    }

    /**
     * API Configuration
     */
    public interface ApiConfig {

        /**
         * API base URL
         */
        String getBaseUrl();

        /**
         * Sign a string
         *
         * @param input 输入的字符串
         * @return 签名后的字符串
         */
        public String sign(String input);

        /**
         * Added as the "session" param unless it is empty.
         */
        public String getSession();

        /**
         * Used at the start of the User-Agent header.
         */
        public String getAppName();
    }
}
