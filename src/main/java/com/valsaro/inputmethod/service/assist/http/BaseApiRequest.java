/*
 * Base class for gateway API calls built on BaseRequest. getUrl builds a gateway URL once per
 * request. The URL carries the method, URL params, session, timestamp, a client_info JSON, an
 * "_abr_" HMAC token and a final "sign" that covers all the other params. build() then sets
 * headers, may swap the host for a DNS-resolved address, and attaches the entity params as a form
 * body, gzipped if asked. The response text is parsed with Gson into the subclass's type argument
 * and passed to the listener, and every failure becomes an ApiResponse with code 501.
 * setBaseApiConfig must be called before any URL is built, because sConfig is dereferenced without
 * a check.
 */
package com.valsaro.inputmethod.service.assist.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.device.TelephonyUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.httpdns.lookup.DnsResolver;
import com.valsaro.httpdns.lookup.HostRecord;
import com.valsaro.inputmethod.analyse.device.DeviceUtils;
import com.valsaro.inputmethod.service.assist.http.request.ResultCallback;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class BaseApiRequest<T extends ApiResponse> extends BaseRequest {
    public static final String APP_NAME = "inputx";
    /**
     * A placeholder host: when it is given as api_url or through setHost, getHost swaps in the
     * Consts API host followed by /gateway/route.html.
     */
    public static final String AJAX_API_URL_ALIAS = "<default-api-url>";
    private static final String TAG = "BaseApiRequest";
    private static final String REQUEST_HEADER_API_METHOD = "X-API-Method";
    /**
     * Shared by all requests and null until setBaseApiConfig; it supplies the session, context,
     * signing, default host and User-Agent name.
     */
    protected static BaseApiConfig sConfig;
    private HttpMethod mRequestType = HttpMethod.GET;
    /**
     * URL params go into the query string and the cache key, while entity params become the
     * request body and the body hash inside _abr_.
     */
    protected Map<String, Object> mUrlParams;
    protected Map<String, Object> mEntityParams = new HashMap<>();
    public ResultCallback<T> mRequestListener;
    /**
     * While true, finish() drops the listener, so nothing is delivered to it after the request
     * ends.
     */
    private boolean requestSetNull = true;
    private String mApiMethod;
    private boolean mIsGzip;
    /**
     * Cached by getUrl; once built, later changes to params or host do not alter it.
     */
    private String mUrl;
    private String mCacheKey;
    public String mHost;

    public BaseApiRequest() {
        mUrlParams = new HashMap<>();
    }

    public void deliverResponse(T response) {
        if (mRequestListener != null) {
            mRequestListener.onResult(response);
        }
    }

    /**
     * Any exception becomes a plain ApiResponse with code 501 and the exception's message. It is
     * passed through a raw cast, so a listener typed for a subclass receives an object whose extra
     * fields are left at their defaults.
     */
    @Override
    public void deliverError(Exception error) {
        error.printStackTrace();
        DebugLog.error("BaseApiRequest", "deliverError= " + error);
        if (mRequestListener != null) {
            ApiResponse response = new ApiResponse();
            response.code = 501;
            response.success = false;
            response.message = error.getMessage();
            ((ResultCallback) mRequestListener).onResult(response);
        }
    }

    @Override
    public void finish() {
        if (requestSetNull) {
            mRequestListener = null;
        }
        super.finish();
    }
    @Override
    public boolean notModifiedCacheEnable() {
        return true;
    }

    /**
     * Gson parses untyped JSON numbers as Double, so whole values are turned into Long to keep
     * "5.0" out of the body and its hash. For example, {"count":3,"ratio":0.5} yields count 3L and
     * ratio 0.5.
     */
    public void putAllParams(String entityParameter) {
        if (TextUtils.isEmpty(entityParameter)) {
            return;
        }
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(entityParameter, Map.class);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Double && !((Double) value).isInfinite()
                        && ((Double) value) == Math.rint((Double) value)) {
                    entry.setValue(((Double) value).longValue());
                }
            }
            try {
                // api_url is read but stays in the map, so it is also sent as a body field; method
                // and request_type are removed and are not sent.
                String host = (String) map.get("api_url");
                if (AJAX_API_URL_ALIAS.equals(host)) {
                    setHost(AJAX_API_URL_ALIAS);
                } else if (!TextUtils.isEmpty(host)) {
                    setHost(host);
                }
                String apiMethod = (String) map.get("method");
                map.remove("method");
                if (!TextUtils.isEmpty(apiMethod)) {
                    setApiMethod(apiMethod);
                }
                String method = (String) map.get("request_type");
                map.remove("request_type");
                if (!TextUtils.isEmpty(method)) {
                    // Any request_type other than exactly "GET" selects POST.
                    setRequestType(method.equals("GET") ? HttpMethod.GET : HttpMethod.POST);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        mEntityParams.putAll(map);
    }

    /**
     * The steps run in a fixed order: every param has to be present before _abr_ is computed over
     * the sorted query, and "sign" comes last so that it covers all params, _abr_ included.
     */
    private String generateGateUrl() {
        RequestParams params = new RequestParams();
        // A null mApiMethod is skipped by addParam, so no method param is sent.
        params.addParam("method", mApiMethod);
        if (!TextUtils.isEmpty(mApiMethod)) {
            addHeader(REQUEST_HEADER_API_METHOD, mApiMethod);
        }
        if (mUrlParams != null && !mUrlParams.isEmpty()) {
            Set<Map.Entry<String, Object>> entrySet = mUrlParams.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                params.addParam(String.valueOf(key), String.valueOf(value));
            }
        }
        String session = sConfig.getSession();
        // A null session passes this check, but addParam then drops the null value.
        if (!TextUtils.equals(session, "")) {
            params.addParam("session", session);
        }
        // The timestamp is in seconds, and the same value is folded into _abr_.
        long time = System.currentTimeMillis() / 1000;
        params.addParam("timestamp", String.valueOf(time));
        Context context = sConfig.getContext();
        String clientInfo = getClientInfo(context);
        params.addParam("client_info", clientInfo);
        // _abr_ is only computed when it is not already present, which can happen if a caller put
        // it in the URL params.
        String _abr_ = (String) params.params.get("_abr_");
        if (TextUtils.isEmpty(_abr_)) {
            Uri uri = null;
            try {
                uri = Uri.parse(getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null) {
                StringBuilder path = new StringBuilder();
                List<String> segments = uri.getPathSegments();
                for (int i = 0; i < segments.size(); i++) {
                    path.append("/").append(segments.get(i));
                }
                String query = params.buildSortedQuery();
                path.append(query);
                final String VERSION = "01";
                // Five newline-separated fields: version, HTTP method name, MD5 of the body
                // params, path with query, and timestamp. For a POST this reads
                // "01\nPOST\n<md5>\n<path>\n<time>".
                String str = VERSION + '\n' + mRequestType.name() + '\n' + buildSignPostBody() + '\n' + path + '\n' + time;
                try {
                    String sign = SecurityUtils.hmacSha1(str, Consts.SIGN_KEY);
                    // The token is "01" plus the hex HMAC plus the timestamp in hex, all
                    // lowercased; a time of 1700000000 ends the token with "6553f100".
                    _abr_ = (VERSION + sign + Long.toHexString(time)).toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the HMAC throws, _abr_ stays null and the param is left out.
                if (!TextUtils.isEmpty(_abr_)) {
                    params.addParam("_abr_", _abr_);
                }
            }
        }
        // The signing input is sorted keys, each followed directly by its value with no
        // separators, so {b:2, a:1} becomes "a1b2".
        String queryString = params.buildQueryString(true);
        try {
            String signature = sConfig.sign(queryString);
            // The signature is uppercased; a null or throwing sign() is caught, and the URL is
            // then built without "sign".
            params.addParam("sign", signature.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The query in the final URL is URL-encoded in map iteration order, not sorted.
        return urlWithQueryString(getHost(), params);
    }

    /**
     * Returns the config's default host when none is set, the gateway route for the placeholder
     * alias, and otherwise the host as given.
     */
    protected String getHost() {
        if (TextUtils.isEmpty(mHost)) {
            return sConfig.getApiHost();
        } else if (AJAX_API_URL_ALIAS.equals(mHost)) {
            // The scheme depends on AssistSettings.isNativeHttp: plain http when it is true, https
            // otherwise.
            return (AssistSettings.isNativeHttp() ? "http://" : "https://") + Consts.getApiHost() + "/gateway/route.html";
        } else {
            return mHost;
        }
    }

    /**
     * Only plain http URLs go through DnsResolver in build(), so https requests keep their host
     * name.
     */
    private boolean isHttpURL(String host) {
        return (!TextUtils.isEmpty(host) && host.startsWith("http://"));
    }

    private String getClientInfo(Context context) {
        return getClientInfo(context, false);
    }

    /**
     * Collects device and app details into a JSON object. "dn" falls back to "Android" when the
     * model is empty, and "imei" is only included when the telephony lookup returns one.
     */
    private String getClientInfo(Context context,boolean showNetworkType) {
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("os", Build.VERSION.RELEASE);
        paramsMap.put("model", Build.MODEL);
        paramsMap.put("screen",
                String.format("%dx%d", DisplayUtils.getDisplayMetrics(context).widthPixels,
                        DisplayUtils.getDisplayMetrics(context).heightPixels));
        String dn = Build.MODEL;
        if (!TextUtils.isEmpty(dn)) {
            paramsMap.put("dn", dn);
        } else {
            paramsMap.put("dn", "Android");
        }
        paramsMap.put("package", sConfig.getContext().getPackageName());
        paramsMap.put("app_name", APP_NAME);
        paramsMap.put("version", AppInfoUtils.getVersionName(context));
        paramsMap.put("platform", "Android");
        paramsMap.put("udid", DeviceUtils.getUdid(sConfig.getContext()));

        String imei = TelephonyUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(imei)) {
            paramsMap.put("imei", imei);
        }

        // "No Connection" is reported instead of a network type when the device is offline.
        String type = NetworkUtil.isNetworkConnected(context) ? NetworkUtil.getNetworkType(context) : "No Connection";
        paramsMap.put("network", type);

        paramsMap.put("bd", DeviceUtils.getChannel(context, "META-INF/bbchannel"));

        return GsonUtil.getGson().toJson(paramsMap);
    }

    /**
     * Uses "&" when the URL already has a query string and "?" otherwise.
     */
    private String urlWithQueryString(String url, RequestParams params) {
        if (params != null) {
            String paramString = params.buildQueryString(false);
            if (!url.contains("?")) {
                url += "?" + paramString;
            } else {
                url += "&" + paramString;
            }
        }

        return url;
    }

    /**
     * Joins key=value pairs with "&" in the map's iteration order, hashes the result with MD5 and
     * lowercases the hex. {a:1} hashes "a=1"; an empty or null map gives "" instead of a hash.
     */
    private String buildSignPostBody() {
        if (mEntityParams == null || mEntityParams.isEmpty()) {
            return "";
        }
        StringBuilder sign = new StringBuilder();
        Object[] keyset = mEntityParams.keySet().toArray();
        try {
            for (int i = 0; i < keyset.length; i++) {
                String key = (String) keyset[i];
                sign.append(key).append('=').append(mEntityParams.get(key));
                if (i != (keyset.length - 1)) {
                    sign.append('&');
                }
            }
            DebugLog.info(TAG, "buildSignPostBody " + this.getClass().getSimpleName()
                    + " mApiMethod " + mApiMethod + " body " + sign.toString());
            String unhexstr = SecurityUtils.md5Hex(sign.toString().getBytes());
            return unhexstr.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The User-Agent becomes "<name>/<versionName> (Android)". getUrl() here may be the first
     * call, which builds and caches the signed URL.
     */
    @Override
    public Request build() {
        addHeader("User-Agent", String.format(sConfig.getUserAgentName() + "/%s (Android)",
                (Object[]) new String[] { AppInfoUtils.getVersionName(sConfig.getContext()) }));
        HostRecord hostInfo = null;
        if (isHttpURL(getUrl())) {
            HostRecord[] hostInfos = DnsResolver.getInstance().resolve(getUrl());
            if (hostInfos != null && hostInfos.length > 0) {
                hostInfo = hostInfos[0];
            }
        }
        // Switches to the resolved address only if the record's host contains "com" and the
        // address parses as an HttpUrl; the original name is then sent in the "host" header.
        if (hostInfo != null && !TextUtils.isEmpty(hostInfo.host) && hostInfo.host.contains("com")
                && !TextUtils.isEmpty(hostInfo.address) && HttpUrl.parse(hostInfo.address) != null) {
            url(hostInfo.address);
            addHeader("host", hostInfo.host);
        } else {
            url(getUrl());
        }
        // The cache key doubles as the request tag.
        tag(getCacheKey());
        // GET sets no method, content type or body. POST, PUT and DELETE all send the entity
        // params as a form-encoded body.
        switch (mRequestType) {
            case GET:
                break;
            case POST:
                type(HttpMethod.POST);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                buildPostBody();
                break;
            case PUT:
                type(HttpMethod.PUT);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                buildPostBody();
                break;
            case DELETE:
                type(HttpMethod.DELETE);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                buildPostBody();
                break;
        }
        if (mIsGzip) {
            addHeader("Content-Encoding", "gzip");
        }
        // Sends the app's own version code in a "version" header on every request.
        addHeader("version", String.valueOf(AppInfoUtils.getOwnVersionCode(sConfig.getContext())));
        return super.build();
    }

    /**
     * The params map is set as the body first and then replaced by gzipped, form-encoded bytes
     * when gzip is on.
     */
    protected void buildPostBody() {
        body(mEntityParams);
        if (mIsGzip) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : mEntityParams.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            Buffer buffer = new Buffer();
            try {
                form.build().writeTo(buffer);
            } catch (IOException e) {
            }
            body(gzip(buffer.readByteArray()));
        }
    }

    /**
     * The GZIP stream is closed before toByteArray, which writes out the gzip trailer. An empty
     * array is returned only if the output stream could not be created.
     */
    private byte[] gzip(byte[] data) {
        ByteArrayOutputStream os = null;
        GZIPOutputStream gos = null;
        byte[] bytes = null;
        try {
            os = new ByteArrayOutputStream(data.length);
            gos = new GZIPOutputStream(os);
            gos.write(data);
        } catch (Exception e) {
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        if (os == null) {
            bytes = new byte[] {};
        } else {
            bytes = os.toByteArray();
        }
        return bytes;
    }

    /**
     * Supplies the app context, session token, signing function, default API host and User-Agent
     * name for every request.
     */
    public interface BaseApiConfig {

        Context getContext();

        String getSession();

        String sign(String data);

        String getApiHost();

        String getUserAgentName();
    }

    /**
     * Empty text becomes ApiException "数据为空" (empty data, code -1), and a parse failure becomes
     * "数据解析失败" (data parse failed, code 801703). Both reach deliverError, so the listener sees
     * code 501 with that message.
     */
    @Override
    public void deliverResponse(Response okResponse, String response) {
        DebugLog.debug(TAG, "deliverResponse " + this.getClass().getSimpleName() + " ,api method "
                + mApiMethod + " response = " + response);
        if (!TextUtils.isEmpty(response)) {
            Type type = getType();
            try {
                T ajaxResponse = (T) GsonUtil.getGson()
                        .fromJson(response, type);
                deliverResponse(ajaxResponse);
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                deliverError(new ApiException("数据解析失败", 801703));
                return;
            }
        } else {
            DebugLog.error(TAG, "deliverResponse: response is null");
            deliverError(new ApiException("数据为空"));
        }
    }

    public BaseApiRequest setApiMethod(String apiMethod) {
        mApiMethod = apiMethod;
        return this;
    }

    public BaseApiRequest setRequestListener(ResultCallback listener) {
        mRequestListener = listener;
        return this;
    }

    public final void setRequestType(HttpMethod requestType) {
        mRequestType = requestType;
    }

    public void setIsGip(boolean isGzip) {
        mIsGzip = isGzip;
    }

    public static BaseApiConfig getConfig() {
        return sConfig;
    }

    public static void setBaseApiConfig(BaseApiConfig config) {
        sConfig = config;
    }

    public void setHost(String host) {
        mHost = host;
    }

    /**
     * Builds the URL on the first call and reuses it afterwards, so params and host must be set
     * before this is first called.
     */
    protected String getUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = generateGateUrl();
        }
        return mUrl;
    }

    public String getTag() {
        return getCacheKey();
    }

    /**
     * Made of the method name followed by "_" and each URL param value in map order, so method
     * "a.b" with {id:7} gives "a.b_7". It is cached on first use.
     */
    public String getCacheKey() {
        if (TextUtils.isEmpty(mCacheKey)) {
            StringBuilder builder = new StringBuilder(mApiMethod == null ? "" : mApiMethod);
            if (mUrlParams != null) {
                for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
                    builder.append("_").append(entry.getValue());
                }
            }
            mCacheKey = builder.toString();
        }
        return mCacheKey;
    }

    /**
     * Reads the type argument from the direct superclass, so FooRequest extends
     * BaseApiRequest<FooResponse> yields FooResponse. A class whose superclass is not
     * parameterized throws here.
     */
    public Type getType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return ((ParameterizedType) superType).getActualTypeArguments()[0];
    }

    /**
     * Throws ClassCastException when T is itself a parameterized type, because that Type is not a
     * Class.
     */
    public Class<T> getTypeClass() {
        Type type = getType();
        return (Class<T>) type;
    }
}
