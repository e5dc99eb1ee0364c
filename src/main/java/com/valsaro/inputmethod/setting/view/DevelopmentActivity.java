/*
 * Developer settings screen with four switches (debug, apollo, native HTTP, web HTTP) and an arrow
 * item whose click goes to NetworkFeedActivity.a. onCreate builds the menu and attaches the change
 * handlers. The switch states are loaded only once the AssistClient connection is checked in
 * onConnected. The apollo, native HTTP and web HTTP switches write into the client's SettingsStore
 * under fixed keys, while the debug switch value is passed straight to the client. The service
 * acquired under key 48 in onCreate is released in onDestroy.
 */
package com.valsaro.inputmethod.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.tab.more.menu.ArrowMenuItem;
import com.valsaro.inputmethod.setting.view.tab.more.menu.BaseMenuItem;
import com.valsaro.inputmethod.setting.view.tab.more.menu.CheckBoxMenuItem;
import com.valsaro.inputmethod.setting.view.tab.more.menu.MenuListView;
import com.valsaro.inputx.R;
import com.linkaipeng.oknetworkmonitor.ui.NetworkFeedActivity;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

@PageTag(id = true, value = "DevelopmentActivity")
@AnalyseName(description = "settings/development")
public class DevelopmentActivity extends BaseInputActivity implements ConnectionListener {

    private MenuListView menuList;
    private CheckBoxMenuItem debugMenuItem;
    private CheckBoxMenuItem apolloMenuItem;
    private CheckBoxMenuItem webHttpItem;
    private CheckBoxMenuItem nativeHttpItem;
    private AssistClient service;

    /**
     * Plain launch with no intent flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DevelopmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean useToolBarHelper() {
        return true;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_development;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("开发者选项");
        // Key 48 pairs with releaseService in onDestroy; this activity registers itself as the
        // client's ConnectionListener.
        service = (AssistClient) AppServiceRegistry.acquireService(this, 48);
        service.addListener(this);
        menuList = (MenuListView) findViewById(R.id.dev_setting_list);
        debugMenuItem = new CheckBoxMenuItem();
        // Each handler is set before its item is added to the list; the checked state is only
        // filled in later by onConnected.
        debugMenuItem.checkedListener = (buttonView, isChecked) -> onDebugChanged(buttonView, isChecked);
        debugMenuItem.titleRes = R.string.development_menu;
        apolloMenuItem = new CheckBoxMenuItem();
        apolloMenuItem.checkedListener = (buttonView, isChecked) -> onApolloChanged(buttonView, isChecked);
        apolloMenuItem.titleRes = R.string.dev_apollo_analyse;
        nativeHttpItem = new CheckBoxMenuItem();
        nativeHttpItem.checkedListener = (buttonView, isChecked) -> onNativeHttpChanged(buttonView, isChecked);
        nativeHttpItem.titleRes = R.string.dev_native_http;
        webHttpItem = new CheckBoxMenuItem();
        webHttpItem.checkedListener = (buttonView, isChecked) -> onWebHttpChanged(buttonView, isChecked);
        webHttpItem.titleRes = R.string.dev_web_http;
        menuList.addItem(debugMenuItem, true);
        menuList.addItem(apolloMenuItem, true);
        menuList.addItem(nativeHttpItem, false);
        menuList.addItem(webHttpItem, true);
        BaseMenuItem feedItem = new ArrowMenuItem();
        feedItem.titleRes = R.string.dev_show_native_http;
        menuList.addItem(feedItem.setOnClickListener(this::onFeedClicked), true);
    }

    private void onFeedClicked(View view) {
        NetworkFeedActivity.a(mContext);
    }

    @Override
    public void onConnected() {
        // Without a connection, all four switches keep the state they were created with.
        if (service.checkConnected()) {
            debugMenuItem.setChecked(service.isDevelopment());
            apolloMenuItem.setChecked(service.isApolloEnabled());
            // Stays false when the store is unavailable or holds no value under key_native_http.
            boolean nativeHttp = false;
            if (service.checkConnected()) {
                SettingsStore settinsApi = service.getPreferenceApi();
                if (settinsApi != null) {
                    nativeHttp = settinsApi.getBoolean("key_native_http", false);
                }
            }
            nativeHttpItem.setChecked(nativeHttp);
            // The web HTTP state is read through isWebHttp, while onWebHttpChanged writes
            // key_web_http into the store.
            webHttpItem.setChecked(service.isWebHttp());
        }
    }

    /**
     * Nothing is reset on disconnect, so the switches keep their last values.
     */
    @Override
    public void onDisconnected() {

    }

    /**
     * The debug switch value goes to service.setConnected instead of the settings store.
     */
    private void onDebugChanged(CompoundButton buttonView, boolean isChecked) {
        service.setConnected(isChecked);
    }

    /**
     * Changes made while the client is disconnected or has no store are not written anywhere.
     */
    private void onApolloChanged(CompoundButton buttonView, boolean isChecked) {
        if (service.checkConnected()) {
            SettingsStore settinsApi = service.getPreferenceApi();
            if (settinsApi != null) {
                settinsApi.setBoolean("key_apollo", isChecked);
            }
        }
    }

    /**
     * Same guard as onApolloChanged; the value stored under key_native_http is the one onConnected
     * reads back.
     */
    private void onNativeHttpChanged(CompoundButton buttonView, boolean isChecked) {
        if (service.checkConnected()) {
            SettingsStore settinsApi = service.getPreferenceApi();
            if (settinsApi != null) {
                settinsApi.setBoolean("key_native_http", isChecked);
            }
        }
    }

    /**
     * Same guard as onApolloChanged, writing key_web_http.
     */
    private void onWebHttpChanged(CompoundButton buttonView, boolean isChecked) {
        if (service.checkConnected()) {
            SettingsStore settinsApi = service.getPreferenceApi();
            if (settinsApi != null) {
                settinsApi.setBoolean("key_web_http", isChecked);
            }
        }
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener before releasing the service acquired in onCreate.
        service.removeListener(this);
        AppServiceRegistry.releaseService(this, 48);
    }
}
