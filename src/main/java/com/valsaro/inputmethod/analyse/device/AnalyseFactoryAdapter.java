/*
 * Supplies the analytics configuration: one device-info enricher, an empty filter list, a
 * validator that drops one event type, Gson serialization with DES encryption, and the upload
 * itself. getPriority takes a data string and a URL, gzips the data and POSTs it to the address a
 * subclass builds in buildUrl. It reports the outcome as the HTTP status, 0, or Integer.MAX_VALUE.
 * Constructing any subclass sets the tracker's static event limit to 20, a value shared by every
 * instance.
 */
package com.valsaro.inputmethod.analyse.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.minebex.common.analyse.AnalyseConfig;
import com.minebex.common.analyse.AnalyseTracker;
import com.minebex.common.analyse.model.EventRecord;
import com.minebex.common.analyse.validator.EventValidator;
import com.minebex.common.analyse.plugin.Enricher;
import com.minebex.common.analyse.plugin.EventFilter;
import com.minebex.common.analyse.plugin.JsonSerializer;
import com.minebex.common.analyse.plugin.SessionInfo;
import com.google.gson.Gson;
import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.common.util.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Response;

public abstract class AnalyseFactoryAdapter implements AnalyseConfig {

    /**
     * Mutable holder of collection switches and a start/end time; every field starts at zero or
     * false, and defaultConfig is one instance shared process-wide.
     */
    public static final class CollectConfig {
        public long endTime = 0;
        public long startTime = 0;
        public boolean uploadEnabled = false;
        public boolean debugEnabled = false;
        public boolean sendEnabled = false;
    }

    public static CollectConfig defaultConfig = new CollectConfig();

    protected final Context context;

    public AnalyseFactoryAdapter(Context context) {
        this.context = context;
        // The limit is a static field on the tracker, so it applies to every tracker user and is
        // set again each time an adapter is constructed.
        AnalyseTracker.sEventLimit = 20;
    }

    /**
     * Compresses src in memory; closing the gzip stream in finally writes the gzip trailer, which
     * is why the bytes are read only after both closes. If writing throws, the partial output is
     * still returned, and a null src fails inside the try with both streams still null, so an
     * empty array comes back.
     */
    private static byte[] gzipCompress(byte[] src) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOuputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(src.length);
            gzipOuputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOuputStream.write(src);
        } catch (Exception e) {
            // on failure whatever was already written is returned
        } finally {
            try {
                if (gzipOuputStream != null) {
                    gzipOuputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return byteArrayOutputStream == null ? new byte[0] : byteArrayOutputStream.toByteArray();
    }

    @Override
    public final int getPriority(String data, String url) {
        try {
            BaseRequest request = new BaseRequest();
            request.url(buildUrl(url));
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader("Content-Encoding", "gzip");
            request.addHeader("User-Agent", "minebex-android/" + DeviceUtils.getVersionName(context));
            request.type(BaseRequest.HttpMethod.POST);
            byte[] sendData = gzipCompress(data.getBytes("UTF-8"));
            if (sendData.length >= 61440) {
                return Integer.MAX_VALUE;
            }
            // Integer division logs whole KiB, so a 1,500-byte body logs as 1.
            DebugLog.debug("AnalyseFactoryAdapter", "bodyContent size:" + sendData.length / 1024);
            request.body(sendData);
            Response response = NetRequestHelper.execute(request);
            boolean success = response != null && response.isSuccessful();
            if (success) {
                DebugLog.debug("AnalyseFactoryAdapter", "execute: success");
                // The response is closed only when it has a body; the status code is still read
                // from the response object afterwards.
                if (response.body() != null) {
                    response.close();
                }
                return response.code();
            }

            DebugLog.error("AnalyseFactoryAdapter", "execute: failed");
            if (response != null && response.body() != null) {
                response.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Subclasses turn the URL passed to getPriority into the request address.
     */
    protected abstract String buildUrl(String url);

    @Override
    public List<Enricher> getEnrichers() {
        List<Enricher> list = new ArrayList<>();
        // Adds device, network and display fields to each event context.
        list.add(new DeviceInfoCollector(context));
        return list;
    }

    @Override
    public final JsonSerializer getSerializer() {
        // A new encoder is created on each call, so each caller gets its own Gson instance.
        return new DesJsonEncoder();
    }

    @Override
    public List<EventFilter> getFilters() {
        return new ArrayList<>();
    }

    @Override
    public final List<EventValidator> getValidators() {
        List<EventValidator> list = new ArrayList<>();
        // Rejects events whose type is loc_discard and accepts all others.
        list.add(new DiscardLocFilter());
        return list;
    }

    @Override
    public final SessionInfo getSessionInfo() {
        return new NoopAnalyseSink();
    }

    static final class DesJsonEncoder implements JsonSerializer {

        private Gson gson = new Gson();

        /**
         * DESKeySpec takes the first 8 bytes of the key in the platform default charset and throws
         * if there are fewer. Any failure prints the trace and yields an empty string instead of
         * throwing. Base64.DEFAULT breaks the output into lines and ends it with a newline.
         */
        private static String desEncrypt(String message, String key) {
            try {
                SecureRandom sr = new SecureRandom();
                DESKeySpec dks = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(dks);

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

                byte[] encrypted = cipher.doFinal(message.getBytes());
                return new String(Base64.encode(encrypted, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public final String serialize(Object src) {
            return gson.toJson(src);
        }

        @Override
        public final String encrypt(String data) {
            return desEncrypt(data, Consts.nativeKeyA);
        }
    }

    static final class DiscardLocFilter implements EventValidator {

        @Override
        public final boolean accept(EventRecord event) {
            return !TextUtils.equals(event.eventType, "loc_discard");
        }
    }
}
