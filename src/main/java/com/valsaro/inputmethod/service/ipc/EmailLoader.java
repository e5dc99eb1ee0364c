/*
 * Loads email suffix strings through the WordHistoryDao and delivers them to a FinishCallback on
 * the main looper, always as message 2 handled by dispatchMessage. When the DAO returns records,
 * their dataContent values are posted. The first time it returns nothing, the suffixes from the
 * bound ValueHolder are posted instead, and an asynchronous loadIfEmpty may also write them into
 * the cache. Later empty results post null. setListener must have been called before an empty
 * load, because that path reads listener.getItem().
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.ListLoader;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.dao.WordHistoryDao;
import com.valsaro.inputmethod.service.email.EmailRecord;
import com.valsaro.inputmethod.service.email.EmailSuffixLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link com.valsaro.inputmethod.service.aidl.ListLoader}.
 * Queries the email suffix cache via DAO and returns results as a plain string list.
 */
public class EmailLoader extends AsyncLoader implements ListLoader {

    static final String TAG = "e";

    WordHistoryDao emailCache;
    ValueHolder<EmailSuffixLoader> listener;
    /**
     * Set once the built-in fallback has been posted, and nothing in this class clears it. From
     * then on, an empty DAO result posts null instead of the built-ins.
     */
    private volatile boolean loaded = false;

    public EmailLoader(Context context, ServiceContext config, WordHistoryDao dao) {
        super(context, config);
        this.emailCache = dao;
    }

    @Override
    public final Object get() {
        return this;
    }

    @Override
    protected final void dispatchMessage(int what, Message msg) {
        // Both branches call onFinish with false, the payload and null. This class itself only
        // posts message 2.
        if (what == 1) {
            CallbackResult<String> result = (CallbackResult<String>) msg.obj;
            result.callback.onFinish(false, result.result, null);
        } else if (what == 2) {
            CallbackResult<List<String>> result = (CallbackResult<List<String>>) msg.obj;
            result.callback.onFinish(false, result.result, null);
        }
    }

    @Override
    public final void loadList(FinishCallback<List<String>> callback) {
        if (callback == null) {
            return;
        }

        // The DAO may call back on any thread. postEmails always routes delivery through the
        // main-looper handler.
        emailCache.loadAll((emails, fromCache) -> onEmailsLoaded(callback, emails, fromCache));
    }

    /**
     * Called when email suffix loading completes. On the first empty result the
     * built-in suffixes are returned and inserted into the cache.
     */
    private void onEmailsLoaded(FinishCallback callback, List<EmailRecord> emails, boolean fromColdCache) {
        if (emails != null && emails.size() > 0) {
            List<String> items = new ArrayList<>();
            for (EmailRecord record : emails) {
                items.add(record.dataContent);
            }
            postEmails(items, callback);
        } else if (emails == null || emails.size() == 0) {
            if (!loaded) {
                // The insert runs asynchronously, and the built-ins are added only when loadIfEmpty
                // reports true.
                emailCache.loadIfEmpty((success, value, obj) -> {
                    // The value reported by loadIfEmpty decides whether the built-in suffixes are
                    // written into the cache.
                    boolean inserted = value;
                    if (inserted) {
                        String[] stringArray = listener.getItem().getEmailSuffixes();
                        emailCache.incrementAll(stringArray);
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(TAG, "insert inneral emails to cache");
                        }
                    }
                });

                // The flag is set before the asynchronous insert finishes. A second empty load
                // that arrives in between therefore posts null, not the built-ins.
                loaded = true;
                // toList gives null for a null or empty array, so the callback can still receive
                // null on this path.
                List<String> items = toList(listener.getItem().getEmailSuffixes());
                postEmails(items, callback);
            } else {
                postEmails(null, callback);
            }
        }
    }

    private void postEmails(List<String> emails, FinishCallback<List<String>> callback) {
        CallbackResult<List<String>> result = new CallbackResult<>();
        result.result = emails;
        result.callback = callback;
        postMessage(2, result);
    }

    @Override
    public final void setListener(ValueHolder listener) {
        this.listener = listener;
    }

    @Override
    public final void remove(String rowId) {
        if (TextUtils.isEmpty(rowId)) {
            return;
        }
        // A null or empty rowId is ignored. Any other value goes to the DAO's increment.
        emailCache.increment(rowId);
    }

    /**
     * Returns null rather than an empty list for a null or zero-length input. For example,
     * {"a","b"} becomes ["a","b"] in the same order.
     */
    private static List<String> toList(String[] strings) {
        if (strings == null || strings.length == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String s : strings) {
            list.add(s);
        }
        return list;
    }
}
