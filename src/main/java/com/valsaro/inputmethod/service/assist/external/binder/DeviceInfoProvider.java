package com.valsaro.inputmethod.service.assist.external.binder;

/** Device and account values that the assist process hands out through its binder. */
public interface DeviceInfoProvider {
    int getVersionCode();

    String getNetworkName();

    String getNetworkSummary();

    String getOperator();

    int getNetworkSubtype();

    boolean hasDeviceIds();

    String getImei();

    String getMacAddress();

    String getFullInfo();

    String getScreenSize();

    String getReserved1();

    String getReserved2();

    String getReserved3();

    String getReserved4();

    String getReserved5();

    String getReserved6();

    String getReserved7();

    String getReserved8();

    String getReserved9();

    String getToken();

    int getLaunchCount();

    String getSessionId();

    String getChannel();

    String getDeviceId();

    String getPhone();

    String getAvatarUrl();

    String getCountry();

    String getLoginSid();

    String getEmail();

    String getAddress();

    String getSecret();

    String getUserAccount();

    String getChannelId();

    String getStoredUserId();

    String getUserId();

    String getNickname();

    boolean isEnabled();

    String getPersonalSpeechId();

    int getCurrentVersion();
}
