/*
 * Hands out shared, reference-counted service objects keyed by an int code. A code whose low four
 * bits are zero gets one RemoteService per context, which is created, bound and cached on first
 * acquire. Any other code gets one ContextService for the whole application, usable only when bits
 * 4–7 of the code match the current process type. Counts fall only through releaseService, so a
 * per-context service is unbound only after a release matches each acquire for the same context
 * and code.
 */
package com.valsaro.inputmethod.serviceconn;

import android.content.Context;
import android.util.SparseArray;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.MineBexApp;

import java.util.WeakHashMap;

/**
 * get or release a service  (the service will be released automatic when release the all context)
 *
 */
public final class AppServiceRegistry {
    /**
     * Per-context caches; the weak keys let an entry vanish once its context is garbage collected,
     * even without an explicit unregister.
     */
    private static WeakHashMap<Context, SparseArray<RemoteService>> contextServices = new WeakHashMap<>();

    /**
     * Application-wide services by code; entries are never removed, only their counts change, so
     * each instance lives for the process.
     */
    private static SparseArray<ContextService> appServices = new SparseArray<>();

    public static RefCountedService acquireService(Context context, int serviceName) {

        // Example: 16 (0x10) and 48 (0x30) take this branch, while 17 (0x11) does not.
        if (ServiceTypes.isLocal(serviceName)) {

            SparseArray<RemoteService> inited = contextServices.get(context);
            if (inited == null) {
                inited = new SparseArray<RemoteService>();
                contextServices.put(context, inited);
            }
            RemoteService service = inited.get(serviceName);
            if (service == null) {
                if (DebugLog.isEnabled())
                    DebugLog
                            .debug("AppComm", "register context: " + context + "  serviceName:: " + serviceName);
                // The factory receives the caller's own context here, and bind runs only when the
                // service is first created for that context, so later acquires only raise the
                // count.
                service = (RemoteService) ServiceFactory.create(context, serviceName);
                inited.put(serviceName, service);
                service.bind();
            }
            service.acquire();
            return service;
        } else {
            MineBexApp applicationContext = (MineBexApp) context.getApplicationContext();
            int processType = MineBexApp.getProcessType();
            // Bits 4–7 name the process the service belongs to, e.g. 17 gives 1 and 33 gives 2; a
            // mismatch throws before anything is created or counted.
            int serviceProcessType = (serviceName & 0x000000f0) >> 4;
            if (processType != serviceProcessType) {
                throw new RuntimeException("can use the service " + serviceName + " in progress" + processType);
            }
            ContextService service = appServices.get(serviceName);
            if (service == null) {
                if (DebugLog.isEnabled())
                    DebugLog
                            .debug("AppComm", "register appContext: " + applicationContext + "  serviceName:: " + serviceName);
                service = (ContextService) ServiceFactory.create(applicationContext, serviceName);
                appServices.put(serviceName, service);
            }
            service.acquire();
            // init runs after every acquire, but ContextService lets onInit happen only once, with
            // the application context.
            service.init(applicationContext);
            return service;
        }
    }

    /**
     * Forces unbinding of service 48 for this context whatever its count, because remove is true.
     */
    public static void unregisterContext(Context context) {
        unregisterService(context, 48, true);
    }

    private static void unregisterService(Context context, int serviceName, boolean remove) {
        if (ServiceTypes.isLocal(serviceName)) {
            SparseArray<RemoteService> inited = contextServices.get(context);
            if (inited == null) {
                return;
            }

            if (DebugLog.isEnabled())
                DebugLog
                        .debug("AppComm", "unregister context: " + context + "  serviceName:: " + serviceName);

            RemoteService service = inited.get(serviceName);
            // The service is unbound when this release brings its count to zero or when removal is
            // forced; otherwise it stays bound for the other holders.
            if (service != null && (service.release() || remove)) {
                service.unbind();
                inited.remove(serviceName);
            }

            // Dropping the empty map stops contextServices from holding contexts that have no
            // services.
            if (inited.size() == 0) {
                contextServices.remove(context);
            }

        } else {
            MineBexApp applicationContext = (MineBexApp) context.getApplicationContext();
            int processType = MineBexApp.getProcessType();
            int serviceProcessType = (serviceName & 0x000000f0) >> 4;
            if (processType != serviceProcessType) {
                throw new RuntimeException("can use the service " + serviceName + " in progress" + processType);
            }

            if (DebugLog.isEnabled())
                DebugLog
                        .debug("AppComm", "unregister appContext: " + applicationContext + "  serviceName:: " + serviceName);

            ContextService service = appServices.get(serviceName);
            if (service != null) {
                // Only the count drops; the app-wide instance stays cached and initialised, so a
                // later acquire reuses it without running onInit again.
                service.release();
            }

        }
    }

    public static void releaseService(Context context, int serviceName) {
        unregisterService(context, serviceName, false);
    }
}
