/*
 * Sends a privacy policy request through the network helper, first finishing any unfinished
 * request that this same instance started. The reply reaches the callback as the response data
 * cast to PrivacyPolicy. PrivacyDialogManager creates a new fetcher for each fetch.
 */
package com.valsaro.privacy;

import android.content.Context;

import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.privacy.bean.PrivacyPolicy;
import com.valsaro.privacy.request.PrivacyRequest;

/**
 * 隐私政策拉取器
 */
public final class PrivacyPolicyFetcher {
    public boolean loading = false;

    /*已超时，超时后返回的结果不再刷新界面*/
    public boolean timedOut = false;

    /*上一次请求*/
    private PrivacyRequest request;

    public PrivacyPolicyFetcher() {
        this.loading = false;
    }

    /**
     * 从网络拉取隐私政策，会结束上一次未完成的请求
     */
    public final void fetchPolicy(Context context, final PolicyCallback callback) {
        if(request != null && !request.isFinished) {
            request.finish();
        }

        request = new PrivacyRequest(context);
        request.setRequestListener(result -> deliverPolicy(callback,result));
        NetRequestHelper.send(request);
    }

    private static void deliverPolicy(PolicyCallback callback, ApiResponse response) {
        // A null or failed response, or a null callback, produces no call at all, so callers see
        // no difference between an error and no reply.
        if(response != null && response.success && callback != null) {
            callback.onPolicyLoaded((PrivacyPolicy) response.data);
        }
    }

    /**
     * 隐私政策回调
     */
    public interface PolicyCallback {
        void onPolicyLoaded(PrivacyPolicy policy);
    }
}
