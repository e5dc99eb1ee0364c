/*
 * Stores strings in named SharedPreferences files, DES-encrypted and Base64-encoded through
 * SecurityUtils under keys prefixed "fix:". Reads prefer the encrypted entry. An older plaintext
 * entry under the bare key is returned as it is and re-saved encrypted on a single background
 * thread. Opened preference files are cached by name, and the class lock guards both the cache and
 * each write that removes a plaintext entry.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SecurePreferences {
    private static Map<String, SharedPreferences> cache = new HashMap<String, SharedPreferences>();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized SharedPreferences getPreferences(
            Context context, String prefsName) {
        if (context == null || prefsName == null) {
            throw new IllegalArgumentException("params can not null!");
        }

        // The cached instance comes from the first Context given for this name.
        if (cache.get(prefsName) != null) {
            return cache.get(prefsName);
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        cache.put(prefsName, prefs);
        return prefs;
    }

    public static String getString(Context context, String prefsName, String key) {
        SharedPreferences sp = getPreferences(context, prefsName);
        String value = sp.getString(fixKey(key), null);
        if (value == null) {
            value = sp.getString(key, null);
            // Returns the plaintext now. The write task converts the entry later and rechecks that
            // it is unchanged.
            if(value != null) { //使用异步task进行加密存储
                executor.submit(new EncryptedWriteTask(context, prefsName, key, value));
            }
        } else {
            // Decryption can return null, so this branch may return null while a missing key
            // returns "".
            return SecurityUtils.decryptDes(value);
        }
        if(value == null) {
            value = "";
        }
        return value;
    }

    public static synchronized void putString(Context context, String prefsName, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context, prefsName).edit();
        // An empty value encrypts to null, and putting null removes the key, so a later read
        // returns "".
        editor.putString(fixKey(key), SecurityUtils.encryptDes(value));
        // Removing the bare key in the same edit keeps the value stored in only one form.
        editor.remove(key);
        editor.apply();
    }

    private static String fixKey(String s) {
        return "fix:" + s;
    }

    static final class EncryptedWriteTask implements Runnable {
        /**
         * A weak reference lets the queued task skip its work, rather than keep the Context alive,
         * if the Context is collected first.
         */
        private WeakReference<Context> contextRef;
        private String preferencesName;
        private String key;
        private String value;

        EncryptedWriteTask(Context context, String preferencesName, String key, String value) {
            this.preferencesName = preferencesName;
            this.key = key;
            this.value = value;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public final void run() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            // Shares the lock with putString, so the plaintext check and the write cannot
            // interleave with a newer put.
            synchronized (SecurePreferences.class) {
                SharedPreferences prefs = getPreferences(context, preferencesName);
                // If the plaintext entry was changed or removed since the read, for example by
                // putString, the task stops so it cannot overwrite the newer value.
                if (!value.equals(prefs.getString(key, null))) {
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(fixKey(key), SecurityUtils.encryptDes(value));
                editor.remove(key);
                editor.apply();
            }
        }
    }
}
