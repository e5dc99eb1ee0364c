/*
 * Keeps a map from type names to URL addresses, loaded from an encoded file named "address" on a
 * background task. The constructor queues the first load, and getAddress queues another on each
 * call until a load succeeds. Entries added through putAddress before the load are kept and win
 * over file entries with the same key. Every map access is synchronized on the instance.
 */
package com.valsaro.inputmethod.service.assist.external.impl;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.codec.DataCodec;
import com.valsaro.common.util.config.XmlUtil;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UrlAddressStore {

    public UrlAddressStore(Context context) {
        // Keeps the application context rather than the caller's, since the store outlives the
        // call that created it.
        this.context = context.getApplicationContext();
        scheduleLoad();
    }

    private Context context;

    /**
     * Stays null until either a successful load or the first putAddress.
     */
    private HashMap<String, String> addresses;
    /**
     * True only after the file parsed into a non-empty map; an empty or unreadable file leaves it
     * false so the load is retried.
     */
    volatile boolean loaded;

    /** 在后台任务中加载URL地址表. */
    private void scheduleLoad() {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                loadAddresses();
            }
        }, PanelType.eDefault);
    }

    /**
     * Returns null when the map does not exist yet or the type is unknown. For example, after
     * putAddress("a", "x") and before any load, getAddress("a") gives "x".
     */
    public synchronized String getAddress(String type) {
        if (!loaded) {
            scheduleLoad();
        }
        return addresses == null ? null : addresses.get(type);
    }

    /**
     * Returns at once after a success, so the extra load tasks that getAddress queued cost only
     * this check.
     */
    synchronized void loadAddresses() {
        if (loaded) {
            return;
        }
        byte[] contents = FileUtil.readFile(context, "address");
        String xml = DataCodec.decode(contents);
        HashMap<String, String> hashMap = XmlUtil.parseXmlToMap(xml);
        if (hashMap != null && !hashMap.isEmpty()) {
            if (addresses != null) {
                // Entries already in memory overwrite same-key entries from the file, so values
                // set at runtime survive the load.
                hashMap.putAll(addresses);
            }
            addresses = hashMap;
            loaded = true;
            if (DebugLog.isEnabled()) {
                StringBuilder stringBuilder = new StringBuilder();
                Set<Map.Entry<String, String>> entrySet = addresses.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append(":");
                    stringBuilder.append(entry.getValue());
                    stringBuilder.append("; ");
                }
                DebugLog.debug("UrlAddresses", stringBuilder.toString());
            }
        }
    }

    /**
     * Empty or null addresses are dropped and leave any earlier value for the type in place.
     */
    public synchronized void putAddress(String type, String address) {
        if (!TextUtils.isEmpty(address)) {
            if (addresses == null) {
                addresses = new HashMap<String, String>();
            }
            addresses.put(type, address);
        }
    }
}
