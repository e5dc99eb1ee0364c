/*
 * Sends requests across an IAssistBinder and delivers each parsed reply to the sender's
 * ResultListener on the main thread. Each request method makes one binder call and, while holding
 * the ResponseRouter's monitor, records the returned id against this sender in the router's
 * pending map. Replies arrive through onOperationResult, which posts them to a static main-looper
 * handler. That handler removes the id from pending, picks a response class by type number, parses
 * the body with GsonUtil and calls the listener. registerListener has to come before a request,
 * since ids are only recorded while a listener is set.
 */
package com.valsaro.inputmethod.service.assist.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.HttpResultListener;
import com.valsaro.inputmethod.service.assist.callback.OperationResultListener;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.AuthCodeResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShopNoticeResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.CoinTasksResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.OperateCoinTasksResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.HotStyleResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.inputmoney.InputMoneyResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.myinfo.AccountInfoResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetCoinDetailListResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.WalletInfoResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertInfoResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecordResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertResponseInfo;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each overridden DownloadService method forwards to the binder request in its body, for example
 * flush calls requestWalletInfo and sync calls requestConvertInfo, so read the body rather than
 * the method name.
 */
public final class RequestSender implements DownloadService {

    /**
     * Read by the main-thread handler at delivery time through the pending map; while it is null,
     * register stores nothing and replies for this sender are dropped.
     */
    ResultListener resultListener;
    /**
     * If either api or router is null, every request method does nothing and insertRecord returns
     * 0.
     */
    private IAssistBinder api;
    /**
     * Supplies both the lock and the pending map; clearAll removes only this sender's entries, so
     * other senders' entries in the same map are kept.
     */
    private ResponseRouter router;

    public RequestSender(IAssistBinder api, ResponseRouter router) {
        super();
        this.api = api;
        this.router = router;
    }

    /**
     * Receives the service's result callbacks and owns the map from request id to sender, guarded
     * by this router's own monitor.
     */
    public static final class ResponseRouter extends OperationResultListener.OperationResultListenerStub {
        /**
         * Holds a copy of one callback's arguments plus the router it came through, so the single
         * static handler can reach the right pending map.
         */
        static final class ResponseMessage {
            String body;
            int type;
            long requestId;
            ResponseRouter router;
            String className;
            String resultClassName;
        }

        // Delivers service results to the waiting sender's listener on the main thread.
        private static Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == 0) {
                    ResponseMessage message = (ResponseMessage) msg.obj;
                    ResultListener listener = null;
                    // Removing under the router's lock makes the handler wait for any sender still
                    // inside its binder call and register, so a reply that arrives before
                    // registration finishes on another thread still finds its entry. Because the
                    // entry is removed, a repeated id is delivered at most once.
                    synchronized (message.router) {
                        RequestSender sender = message.router.pending.remove(message.requestId);
                        if (sender != null) {
                            listener = sender.resultListener;
                        }
                    }
                    // Unknown or already cleared ids, and senders with no listener, stop here
                    // without any callback.
                    if (listener == null) {
                        return;
                    }
                    // type 19 carries the request and response class names itself
                    if (message.type == 19) {
                        // If the request class cannot be loaded, clazz stays null in the fallback;
                        // if only the result class fails, clazz is already set when the fallback
                        // response is built.
                        Class clazz = null;
                        Class clazzResponse;
                        ApiResponse response = null;
                        try {
                            clazz = Class.forName(message.className);
                            // A null resultClassName parses the body as a plain ApiResponse.
                            clazzResponse = message.resultClassName == null ? ApiResponse.class : Class.forName(message.resultClassName);
                            response = (ApiResponse) GsonUtil.fromJson(message.body, clazzResponse);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            // A failed class lookup still reaches the listener, as an unsuccessful
                            // response with code 801700 and a fixed message.
                            response = new ApiResponse<>();
                            response.code = 801700;
                            response.success = false;
                            response.message = "\u8bf7\u6c42\u5931\u8d25";
                        }

                        // code 1 clears the stored login state
                        if (response != null && response.code == 1) {
                            AssistSettings.setLoginInfo(null);
                            AssistSettings.setLoginSession(null);
                            AssistSettings.peekInstance();
                        }

                        ((HttpResultListener) listener).onHttpResult(response, message.type, message.requestId, clazz);
                        return;
                    }
                    Class clazzResponse = null;
                    String body = null;
                    // Each remaining type number selects a response class, and several share one:
                    // 1, 4, 9, 13 and 22 all parse as LoginResponseInfo, and 3, 5 and 21 as
                    // CommonResponseInfo.
                    if (message.type == 1 || message.type == 9 || message.type == 4) {
                        clazzResponse = LoginResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 3 || message.type == 5) {
                        clazzResponse = CommonResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 2) {
                        clazzResponse = AuthCodeResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 6) {
                        clazzResponse = ShopNoticeResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 7) {
                        clazzResponse = ShareResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 8) {
                        clazzResponse = HotStyleResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 10) {
                        clazzResponse = CoinTasksResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 11) {
                        clazzResponse = OperateCoinTasksResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 12) {
                        clazzResponse = InputMoneyResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 13) {
                        clazzResponse = LoginResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 14) {
                        clazzResponse = WalletInfoResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 16) {
                        clazzResponse = ConvertInfoResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 17) {
                        clazzResponse = ConvertRecordResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 18) {
                        clazzResponse = ConvertResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 15) {
                        clazzResponse = GetCoinDetailListResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 20) {
                        clazzResponse = ExpressionResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 21) {
                        clazzResponse = CommonResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 22) {
                        clazzResponse = LoginResponseInfo.class;
                        body = message.body;
                    } else if (message.type == 23) {
                        clazzResponse = AccountInfoResponseInfo.class;
                        body = message.body;
                    } else {
                        // Any type below 1 or above 23 reaches this line and throws on the main
                        // thread after its pending entry has already been removed.
                        throw new RuntimeException("你必须要实现这个类型");
                    }

                    ApiResponse response = (ApiResponse) GsonUtil.fromJson(body, clazzResponse);

                    // code 1 clears the stored login state
                    if (response != null && response.code == 1) {
                        AssistSettings.setLoginInfo(null);
                        AssistSettings.setLoginSession(null);
                        AssistSettings.peekInstance();
                    }

                    // A null parse result is reported as code 801700 with a null response;
                    // otherwise the response's own code is passed.
                    listener.onResult(response == null ? 801700 : response.code, response, message.type, message.requestId);
                }
            }
        };

        HashMap<Long, RequestSender> pending = new HashMap<>();

        /**
         * Drops every registration from every sender, so the handler discards any replies still on
         * their way.
         */
        public final void clearPending() {
            synchronized (this) {
                pending.clear();
            }
        }

        /**
         * Callers must already hold this router's monitor; every call in this file does so, inside
         * the same block as its binder request.
         */
        public final void register(long requestId, RequestSender sender) {
            // Ids of 0 or less and senders without a listener are not stored, so their replies
            // never reach a listener.
            if (requestId > 0L && sender.resultListener != null) {
                pending.put(requestId, sender);
            }
        }

        @Override
        public final void onOperationResult(
                String body, int type, long requestId, String className, String resultClassName) {
            // Only copies the arguments and posts them, so parsing, map access and listener calls
            // all run on the main thread.
            ResponseMessage message = new ResponseMessage();
            message.body = body;
            message.type = type;
            message.requestId = requestId;
            message.router = this;
            message.className = className;
            message.resultClassName = resultClassName;
            handler.obtainMessage(0, message).sendToTarget();
        }
    }

    @Override
    public final void clearAll() {
        // Matches entries by identity, so only this sender's requests are dropped, and the handler
        // ignores any later reply for those ids.
        ResponseRouter router = this.router;
        if (router != null) {
            synchronized (router) {
                for (Iterator<Map.Entry<Long, RequestSender>> iter =
                        router.pending.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<Long, RequestSender> entry = iter.next();
                    if (entry.getValue() == this) {
                        iter.remove();
                    }
                }
            }
        }
        // With the listener null, later requests are not registered until registerListener is
        // called again.
        resultListener = null;
    }

    /**
     * Sends the class name and the data serialized to JSON with Gson (null when data is null), and
     * returns the request id the service hands back.
     */
    @Override
    public final long insertRecord(Class type, Object data) {
        try {
            if (api != null && router != null) {
                // Holding the router's monitor across the binder call and register keeps the
                // handler from looking up this id before it is stored.
                synchronized (router) {
                    long mRequestId =
                            api.requestByClassName(type.getName(), data == null ? null : GsonUtil.getGson().toJson(data));
                    router.register(mRequestId, this);
                    return mRequestId;
                }
            }
        } catch (RemoteException e) {
        }
        // Returns 0 when api or router is null or the binder call throws RemoteException; a
        // non-positive id from the service is returned as it is but not registered.
        return 0;
    }

    @Override
    public final void flush() {
        // In every void request method, a RemoteException leaves nothing registered and is caught,
        // so the caller gets neither a reply nor an error.
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestWalletInfo();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void sync() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestConvertInfo();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void addTask(String url, String className, int taskId, String tag) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    // Passes all four arguments to the binder unchanged.
                    long mRequestId = api.requestLogin(url, className, taskId, tag);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void reset() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestPersonalInfo();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void startTask(int taskId) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    // Passes taskId with a fixed 10 as the second argument.
                    long mRequestId = api.requestAccountList(taskId, 10);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void pauseAll() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestTaskList();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void resumeTask(int taskId) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    // Second argument fixed at 20.
                    long mRequestId = api.requestCoinDetails(taskId, 20);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void setTaskStatus(int taskId, int status) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    // taskId and status go straight through as the two arguments.
                    long mRequestId = api.requestPagedList(taskId, status);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void registerListener(ResultListener listener) {
        // Replaces any earlier listener; requests already pending are delivered to whichever
        // listener is set when their reply is handled, because the handler reads this field at
        // delivery time.
        this.resultListener = listener;
    }

    @Override
    public final void deleteUrl(String name) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestUserDetail(name);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void resumeAll() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestSessionInfo();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void unregisterAll() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestHotStyles();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void startAll() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestAnonymousLogin();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void removeUrl(String url) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestDeviceCheck(url);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void cancelTask(int taskId) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    // Second argument fixed at 20, as in resumeTask.
                    long mRequestId = api.requestConvertRecords(taskId, 20);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void pauseUrl(String url) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestConvert(url);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void queryUrl(String url) {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    // Second argument fixed at 2.
                    long mRequestId = api.requestBindUser(url, 2);
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void shutdown() {
        try {
            if (api != null && router != null) {
                synchronized (router) {
                    long mRequestId = api.requestAccountInfo();
                    router.register(mRequestId, this);
                }
            }
        } catch (RemoteException e) {
            // Unlike the other request methods, this one prints the RemoteException, but it still
            // does not report the failure to the caller.
            e.printStackTrace();
        }
    }

}
