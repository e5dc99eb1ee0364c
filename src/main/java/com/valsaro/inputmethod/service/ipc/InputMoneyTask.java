/*
 * Tracks a user's gold counts. fetch must run on the main thread; with no known user id it answers
 * from the cached pageState. Otherwise it queries the ColumnRecordDao by uid, and resolveFirst
 * posts the first record's counts as message 1. onResult handles type 12 responses by notifying
 * the service and the info callback and, on success, lowering the uncollected count by one and
 * storing the new counts. dispatchMessage hands each posted SingleResult to its callback.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.valsaro.inputmethod.service.core.data.gold.GoldRecord;
import com.valsaro.inputmethod.service.core.data.gold.GoldCounts;
import com.valsaro.inputmethod.service.aidl.Fetcher;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.inputmoney.InputMoneyResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.inputmoney.InputMoneyResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.ColumnRecordDao;

import java.util.List;

public final class InputMoneyTask extends AsyncLoader implements Fetcher, ResultListener {
    /**
     * x holds uncollected gold and y holds progress gold, matching how resolveFirst fills a
     * GoldCounts.
     */
    private GoldCounts pageState;
    private InnerPreferences settings;
    private ColumnRecordDao fetcher;
    private SingleCallback<InputMoneyResponseInfo> infoCallback;

    public InputMoneyTask(Context context, ServiceContext serviceContext, ColumnRecordDao fetcher) {
        super(context, serviceContext);
        this.settings = serviceContext.getPreferences();
        this.fetcher = fetcher;
        this.pageState = new GoldCounts();
    }

    /**
     * Only the first record is used. An empty or null list, or a null first record, posts a null
     * result rather than the cached counts, so callbacks must accept null.
     */
    private void resolveFirst(SingleCallback callback, List list, boolean flag) {
        if( list != null && !list.isEmpty() ){
            GoldRecord record = (GoldRecord) list.get(0);
            if( record == null ){
                deliverResult(null, callback);
                return;
            }
            // The caller gets a new GoldCounts and pageState is updated separately, so later edits
            // to pageState do not reach an object already delivered.
            GoldCounts point = new GoldCounts();
            point.x = record.uncollectGold;
            point.y = record.progressGold;
            this.pageState.x = record.uncollectGold;
            this.pageState.y = record.progressGold;
            deliverResult(point, callback);
        }else{
            deliverResult(null, callback);
        }
    }

    private void deliverResult(GoldCounts point, SingleCallback<GoldCounts> callback) {
        SingleResult singleResult = new SingleResult<GoldCounts>();
        singleResult.result = point;
        singleResult.callback = callback;
        this.postMessage(1, singleResult);
    }

    public final Object get() {
        return this;
    }

    /**
     * Code 1 carries GoldCounts from resolveFirst. Code 2 carries response info and raises the
     * service event with a null payload before its callback runs. Other codes are ignored.
     */
    protected final void dispatchMessage(int what, Message message) {
        if (what != 1) {
            if (what == 2) {
                SingleResult<InputMoneyResponseInfo> result = (SingleResult) message.obj;
                this.config.onEvent(33554432, null);
                result.callback.onFinish(result.result);
            }
        } else {
            SingleResult<GoldCounts> result = (SingleResult) message.obj;
            result.callback.onFinish(result.result);
        }

    }

    public final void setListener(ValueHolder callback) {
    }

    public final void fetch(SingleCallback<GoldCounts> callback) {
        // Comparing loopers rejects calls from any thread other than the main one.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("you must do this in main thread");
        }
        LoginResponse userMember = this.config.getLoginResponse();
        // Without a login, user info or a nonzero uid, the callback runs synchronously with the
        // cached pageState.
        if (userMember == null) {
            callback.onFinish(this.pageState);
        } else {
            UserInfo userInfo = (userMember.getUserMember() == null) ? null : userMember.getUserMember().getUserInfo();
            if (userInfo != null && userInfo.getUid() != 0L) {
                ColumnRecordDao fetcher = this.fetcher;
                fetcher.queryByUid(userInfo.getUid(), (list, flag) -> {
                    resolveFirst(callback, list, flag);
                });
            } else {
                callback.onFinish(this.pageState);
            }
        }
    }

    /**
     * Only type 12 is handled; the service event and the info callback fire for every such
     * response, including a null or failed one.
     */
    public final void onResult(int requestId, ApiResponse response, int type, long timestamp) {
        switch (type) {
            case 12:
                InputMoneyResponseInfo responseInfo = (InputMoneyResponseInfo) response;
                config.onEvent(33554432, responseInfo);
                SingleCallback<InputMoneyResponseInfo> callback = this.infoCallback;
                if (callback != null) {
                    callback.onFinish(responseInfo);
                }

                // On a successful response with data, x drops by one but never below zero (3
                // becomes 2, 0 stays 0), while y is kept.
                if (responseInfo != null && responseInfo.success && responseInfo.code == 200 && (InputMoneyResponse) responseInfo.data != null) {
                    int inputMoneyDay = this.pageState.y;
                    LoginResponse userMember = this.config.getLoginResponse();
                    int i = this.pageState.x - 1;
                    if (i < 0) {
                        i = 0;
                    }

                    // The new counts are stored for the user only when a nonzero uid is known;
                    // pageState is updated either way below.
                    if (userMember != null) {
                        UserInfo userInfo = (userMember.getUserMember() == null)
                                ? null
                                : userMember.getUserMember().getUserInfo();
                        if (userInfo != null && userInfo.getUid() != 0L) {
                            this.pageState.x = i;
                            this.pageState.y = inputMoneyDay;
                            this.fetcher.insert(userInfo.getUid(), inputMoneyDay, i);
                        }
                    }
                    this.pageState.x = i;
                    this.pageState.y = inputMoneyDay;

                }
                break;
            default:
        }
    }
}
