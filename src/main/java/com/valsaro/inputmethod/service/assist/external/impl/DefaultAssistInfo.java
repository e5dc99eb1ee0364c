package com.valsaro.inputmethod.service.assist.external.impl;

import android.content.Context;

import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.service.assist.device.DeviceInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;

import java.util.Locale;

/**
 * The assist process's device info, with the account values read from its settings: the login
 * session and the login response stored by the anonymous or phone login.
 */
final class DefaultAssistInfo extends DeviceInfo {

    DefaultAssistInfo(Context context) {
        super(context);
    }

    private static UserInfo userInfo() {
        String json = AssistSettings.getString("key_login_info");
        LoginResponse login = json == null ? null : GsonUtil.fromJson(json, LoginResponse.class);
        if (login == null || login.getUserMember() == null) {
            return null;
        }
        return login.getUserMember().getUserInfo();
    }

    @Override
    public String getToken() {
        return AssistSettings.getLoginSession();
    }

    @Override
    public int getLaunchCount() {
        return AssistSettings.getInt("launch_count");
    }

    @Override
    public String getSessionId() {
        return AssistSettings.getLoginSession();
    }

    @Override
    public String getChannel() {
        return AssistSettings.getString("channel");
    }

    @Override
    public String getDeviceId() {
        return getMacAddress();
    }

    @Override
    public String getPhone() {
        UserInfo info = userInfo();
        return info == null ? null : info.getPhoneNumber();
    }

    @Override
    public String getAvatarUrl() {
        UserInfo info = userInfo();
        return info == null ? null : info.getAvatar();
    }

    @Override
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getLoginSid() {
        return AssistSettings.getString("terminal_login_sid");
    }

    @Override
    public String getEmail() {
        return AssistSettings.getString("setting_user_email");
    }

    @Override
    public String getAddress() {
        return AssistSettings.getString("setting_user_address");
    }

    @Override
    public String getSecret() {
        return AssistSettings.getString("terminal_caller_jiami");
    }

    @Override
    public String getUserAccount() {
        return AssistSettings.getString("setting_user_account");
    }

    @Override
    public String getChannelId() {
        return AssistSettings.getString("channel");
    }

    @Override
    public String getStoredUserId() {
        return AssistSettings.getTerminalUid();
    }

    @Override
    public String getUserId() {
        return AssistSettings.getString("setting_user_id");
    }

    @Override
    public String getNickname() {
        UserInfo info = userInfo();
        return info == null ? null : info.getUserName();
    }

    @Override
    public boolean isEnabled() {
        return AssistSettings.isDeviceRegistered();
    }

    @Override
    public String getPersonalSpeechId() {
        return AssistSettings.getString("personal_speech_id");
    }

    @Override
    public int getCurrentVersion() {
        return getVersionCode();
    }
}
