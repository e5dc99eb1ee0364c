/*
 * Holds three agreement page URLs read from the stored remote config JSON under their serialized
 * keys. Each static getter asks ConfigStore for an AgreementConfig, which is parsed once for each
 * config hash, and returns the matching field. A missing store or object gives "". A missing key
 * gives null, because the field is then left unset.
 */
package com.valsaro.minebex.config;

import com.google.gson.annotations.SerializedName;

/**
 * 协议管理
 */
public class AgreementConfig {

    /**
     * 授权协议地址
     */
    @SerializedName("beidian_auth_agreement_url")
    public String authAgreementUrl;

    /**
     * 用户协议地址
     */
    @SerializedName("beidian_user_agreement_url")
    public String userAgreementUrl;

    /**
     * 隐私协议
     */
    @SerializedName("beidian_privacy_url")
    public String privacyUrl;

    /**
     * 获取授权协议地址
     */
    public static String getAuthAgreementUrl() {
        ConfigStore store = ConfigStore.getInstance();
        if (store == null)
            return "";

        // The returned object may be shared through ConfigStore's cache, so changing its fields
        // affects later callers until the config changes.
        AgreementConfig agreementConfig = store.getConfig(AgreementConfig.class);
        return agreementConfig != null ? agreementConfig.authAgreementUrl : "";
    }

    /**
     * 获取用户协议地址
     */
    public static String getUserAgreementUrl() {
        ConfigStore store = ConfigStore.getInstance();
        if (store == null)
            return "";

        AgreementConfig agreementConfig = store.getConfig(AgreementConfig.class);
        return agreementConfig != null ? agreementConfig.userAgreementUrl : "";
    }

    /**
     * 获取隐私协议
     */
    public static String getPrivacyUrl() {
        ConfigStore store = ConfigStore.getInstance();
        if (store == null)
            return "";

        AgreementConfig agreementConfig = store.getConfig(AgreementConfig.class);
        return agreementConfig != null ? agreementConfig.privacyUrl : "";
    }
}
