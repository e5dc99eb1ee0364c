/*
 * Loads the stored PrivacyPolicy off the main thread and hands it to a subclass callback on the
 * main thread. start() runs run() on this Thread, which calls loadPolicy and then posts
 * onPolicyLoaded through a main-looper Handler. The static helpers all share one secure preference
 * entry that holds the policy JSON.
 */
package com.valsaro.privacy.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minebex.router.json.JsonUtils;
import com.valsaro.minebex.analyse.XLogReporter;
import com.valsaro.common.util.preference.PreferenceUtils;
import com.valsaro.privacy.PrivacyPolicyCache;
import com.valsaro.privacy.bean.PrivacyBean;
import com.valsaro.privacy.bean.PrivacyPolicy;

public abstract class PrivacyPolicyLoader extends Thread {
    /**
     * Bound to the main looper at construction, so the loader can be built on any thread and the
     * callback still arrives on the main thread.
     */
    private Handler mainHandler;
    private Context context;

    public PrivacyPolicyLoader(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * 工具方法，加载隐私内容缓存（调用方需在子线程中执行）
     * 缓存为空时从asset中读取并写入缓存
     *
     * @param context Context
     * @return PrivacyPolicy
     */
    public static PrivacyPolicy loadPolicy(Context context) {
        PrivacyPolicy bean = null;
        try {
            String json = PreferenceUtils.loadSecureString(context, "PRIVACY_DIALOG", "HBSDK_KEY_PRIVACY_POLICY", "");
            // The preference holds a bare PrivacyPolicy, while the asset holds the wrapping
            // PrivacyBean, so the two branches parse different types.
            if (!TextUtils.isEmpty(json)) {
                bean = JsonUtils.fromJson(json, PrivacyPolicy.class);//json解析
            } else {
                json = PrivacyPolicyCache.readAssetText(context, "privacy_version.json");
                PrivacyBean privacyBean = JsonUtils.fromJson(json, PrivacyBean.class);
                if (privacyBean != null) {
                    bean = privacyBean.getData();
                    if (bean != null) {
                        // Saving here makes the next call take the preference branch instead of
                        // reading the asset again.
                        PreferenceUtils.saveSecureString(context, "PRIVACY_DIALOG", "HBSDK_KEY_PRIVACY_POLICY", JsonUtils.toJson(bean));
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and reported, and bean keeps whatever it held before the throw,
            // often null, so callers must handle a null result.
            e.printStackTrace();
            XLogReporter.getInstance().report("TAG_LOAD_PRIVACY_CACHE", e.getMessage());
        }
        return bean;
    }

    public static String getPrivacyWordUrl(Context context) {
        String privacyUrl = "";
        // Reads only the preference, never the asset, so this returns the built-in default until
        // loadPolicy has stored a policy.
        String json = PreferenceUtils.loadSecureString(context, "PRIVACY_DIALOG", "HBSDK_KEY_PRIVACY_POLICY", "");
        try {
            if (!TextUtils.isEmpty(json)) {
                PrivacyPolicy policy = JsonUtils.fromJson(json, PrivacyPolicy.class);
                // A missing privacyWord section throws here and is caught, which leaves the empty
                // string and returns the default.
                privacyUrl = policy.getPrivacyWord().getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(privacyUrl) ? "https://privacy-api.example/privacy/content.html" : privacyUrl;
    }

    public static String getUserAgreementUrl(Context context) {
        String userAgreementUrl = "";
        String json = PreferenceUtils.loadSecureString(context, "PRIVACY_DIALOG", "HBSDK_KEY_PRIVACY_POLICY", "");
        try {
            if (!TextUtils.isEmpty(json)) {
                PrivacyPolicy policy = JsonUtils.fromJson(json, PrivacyPolicy.class);
                userAgreementUrl = policy.getUserAgreement().getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(userAgreementUrl) ? "https://privacy-api.example/privacy/content.html?type=2" : userAgreementUrl;
    }

    /**
     * 会运行在主线程中，加载完成后调用
     *
     * @param policy PrivacyPolicy
     */
    protected abstract void onPolicyLoaded(final PrivacyPolicy policy);

    /**
     * 异步加载policy实例
     */
    @Override
    public void run() {
        PrivacyPolicy policy = loadPolicy(context);
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                onPolicyLoaded(policy);
            }
        });
    }
}
