/*
 * Builds the settings tab host with SkinThemeView, ExpressionTabView and MoreTab once registry
 * services 16 and 48 are connected and the view is shown. show marks the view resumed and calls
 * onConnected, which sets dataLoaded and posts message 2 so that showTabs runs. initialize calls
 * showTabs directly when both services are already up, and otherwise registers as a listener.
 * showTabs builds the tabs once, runs the first-launch bookkeeping, then picks a tab from
 * launch_view_type in launchIntent. Tab changes write the chosen type back into that intent.
 */
package com.valsaro.inputmethod.setting.view.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.base.tab.SettingTab;
import com.valsaro.inputmethod.setting.base.tab.TabContainer;
import com.valsaro.inputmethod.setting.base.tab.impl.TabView;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputmethod.setting.view.tab.expression.ExpressionTabView;
import com.valsaro.inputmethod.setting.view.tab.more.MoreTab;
import com.valsaro.inputmethod.setting.view.tab.skin.view.SkinThemeView;

import java.util.ArrayList;

/**
 * 设置显示类，需要兼容从各入口进入输入法展示相关Tab。
 */
public final class SettingsTabView extends BaseSettingView implements ConnectionListener, TabView.OnTabChangeListener {

    private final AssistClient externalService;
    private ServiceClient mainService; //全局输入法状态数据

    /**
     * 当前设置处于的Tab列表.
     */
    private ArrayList<SettingTab> tabs;
    private SettingViewNavigator contentView;
    private TabContainer tabManager;
    private Intent launchIntent; //当部分特殊入口，要跳转到设置的其他页面，需要从该intent中获取launch_view_type动态选中
    private boolean dataLoaded; //标记服务是否已连接，用以加载Tab内容

    /**
     * Set by show and cleared by pause. onConnected loads only while it is true, so a connection
     * that arrives before show builds no tabs.
     */
    private boolean resumed;

    /**
     * Message 1 saves the launch time; message 2 builds the tabs if needed and applies the launch
     * intent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    saveLaunchTime();
                    break;
                case 2:
                    showTabs();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Services are acquired here, but connection listeners are only added in initialize.
     */
    public SettingsTabView(Activity activity, SettingViewNavigator navigator, Intent intent) {
        super(activity);
        launchIntent = intent;
        contentView = navigator;
        tabManager = new TabView(activity);
        ((TabView) tabManager).setOnTabChangeListener(this);

        mainService = (ServiceClient) AppServiceRegistry.acquireService(activity, 16);
        externalService = (AssistClient) AppServiceRegistry.acquireService(activity, 48);
    }

    private void selectTab(int viewType, Intent data) {
        // Masking with 0xfff0 drops the low four bits to get a tab's base type; for example, 1825
        // becomes 1824.
        int baseViewType = viewType & 0xfff0;
        int launchIndex = -1;
        // When the base type equals this host's own 1792 or no tab matches, the last index is
        // used; for example, 1792 selects index 2, the MoreTab.
        if (baseViewType != getViewType() && tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                int tabViewType = tabs.get(i).getViewType();
                if (tabViewType == baseViewType) {
                    launchIndex = i;
                    break;
                }
            }
        }
        if (launchIndex == -1) {
            launchIndex = tabs.size() - 1;
        }
        // A given intent is changed in place to carry the full, unmasked view type.
        Intent intent = data == null ? new Intent() : data;
        intent.putExtra("launch_view_type", viewType);
        tabManager.setTabState(launchIndex);
    }

    private void addTabs() {
        tabManager.reset();
        // Tabs are added in display order: index 0 is the skin tab, 1 the expression tab and 2
        // MoreTab, matching the event mapping in onTabChanged.
        tabs = new ArrayList<>();
        SettingTab skinTab = new SkinThemeView(activity, contentView, externalService, mainService);
        tabs.add(skinTab);
        SettingTab expressionTab = new ExpressionTabView(activity, mainService);
        tabs.add(expressionTab);
        SettingTab otherTab = new MoreTab(activity);
        tabs.add(otherTab);
        for (SettingTab settings : tabs) {
            tabManager.setEntry(settings);
        }
    }

    private void applyLaunchIntent() {
        if (launchIntent != null) {
            // A missing extra defaults to 1824, which selects the tab of that base type or else
            // the last tab. An explicit value selects a tab only if it has bits outside 0xff00.
            // For example, 1824 (0x720) selects a tab, while 1792 (0x700) skips selectTab.
            int launchViewType = launchIntent.getIntExtra("launch_view_type", -1);
            if (launchViewType == -1) {
                launchViewType = 1824;
                selectTab(launchViewType, launchIntent);
            } else {
                int viewDomain = launchViewType & 0xff00;
                if (viewDomain != launchViewType) {
                    selectTab(launchViewType, launchIntent);
                }
            }
        }
        // The host is shown with launchIntent even when it is null or no tab was selected.
        tabManager.show(launchIntent);
    }

    private void checkFirstLaunch() {
        // Once flag 8230 is set, every later call returns here.
        boolean isFirstLaunched = mainService.isRunning(8230);// 输入法之前是否启动过
        if (isFirstLaunched) {
            return;
        }
        boolean isFirst = mainService.isRunning(8231);
        // With flag 8231 set, the flags are swapped (8230 on, 8231 off), int 4140 is set to 1, and
        // the launch time is saved below.
        if (isFirst) {
            mainService.setBoolean(8230, true);
            mainService.setBoolean(8231, false);
            mainService.setInt(4140, 1);
        } else {
            // Otherwise the check re-reads flag 8230. It is cleared once at least 4140 days have
            // passed since the time stored under 12298; for example, a value of 1 needs 86,400,000
            // ms.
            isFirst = mainService.isRunning(8230);
            int launchInterval = mainService.getInt(4140);
            long timePassed = System.currentTimeMillis() - mainService.getLong(12298); // 输入法被打开的初始时间 系统时间
            if (isFirst && timePassed >= launchInterval * 24 * 60 * 60 * 1000) {
                isFirst = false;
            }
        }
        if (isFirst) {
            saveLaunchTime();
        }
    }

    @Override
    public void onTabChanged(int tabIndex) {
        //统计每次多哪个Tab进行的切换
        if (tabIndex == 0) {
            EventTracker.trackClick(new EventParams().setEventName("输入法_皮肤icon点击"));
        } else if (tabIndex == 1) {
            EventTracker.trackClick(new EventParams().setEventName("输入法_表情包icon点击"));
        } else {
            EventTracker.trackClick(new EventParams().setEventName("输入法_设置icon点击"));
        }

        int viewType = -1;
        if (tabs != null && tabIndex < tabs.size() && tabIndex >= 0) {
            viewType = tabs.get(tabIndex).getViewType();
        }
        if (launchIntent != null) {
            launchIntent.putExtra("launch_view_type", viewType);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        tabManager.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initialize(Intent intent) {
        // The tab host is initialized before the connection check, and launchIntent is replaced so
        // that showTabs reads the new intent.
        tabManager.initialize(intent);// 初始化tabHost
        launchIntent = intent;
        if (mainService.checkConnected() && externalService.checkConnected()) {
            showTabs();
        } else {
            if (!mainService.checkConnected()) {
                mainService.addListener(this);
            }

            if (!externalService.checkConnected()) {
                externalService.addListener(this);
            }
        }
    }

    @Override
    public void destroy() {
        // Clearing messages stops a pending message 2 from building tabs after destroy. Services
        // are released in the reverse order of acquisition.
        handler.removeCallbacksAndMessages(null);
        mainService.removeListener(this);
        externalService.removeListener(this);
        AppServiceRegistry.releaseService(activity, 48);
        AppServiceRegistry.releaseService(activity, 16);
        tabManager.destroy();
    }

    @Override
    public void handleNewIntent(Intent intent) {
        super.handleNewIntent(intent);
        // The base class handles the intent first; tabs that were never built receive nothing.
        if (tabs == null) {
            return;
        }

        for (SettingTab tab : tabs) {
            tab.handleNewIntent(intent);
        }
    }

    @Override
    public void pause() {
        resumed = false;
        tabManager.pause();
    }

    void saveLaunchTime() {
        // Stores the current wall-clock time under 12298, the start point that checkFirstLaunch
        // measures the interval from.
        mainService.setLong(12298, System.currentTimeMillis());
    }

    @Override
    public void show(Intent intent) {
        resumed = true;
        tabManager.show(intent);
        launchIntent = intent;
        // dataLoaded is read before onConnected. On the first load, the posted showTabs applies
        // the intent itself, so this call only runs when data was already loaded, as on a later
        // resume.
        boolean wasLoaded = dataLoaded;
        onConnected();
        if (wasLoaded) {
            applyLaunchIntent();
        }
    }

    void showTabs() {
        // Tabs and the first-launch bookkeeping happen once; later calls only reapply the launch
        // intent.
        if (tabs == null) {
            addTabs();
            checkFirstLaunch();
        }
        applyLaunchIntent();
    }

    @Override
    public View getView() {
        return tabManager.getTabView();
    }

    @Override
    public int getViewType() {
        return 1792;
    }

    @Override
    public void onConnected() {
        // Makes loading one-shot: once dataLoaded is true, further connection callbacks and show
        // calls post nothing.
        if (dataLoaded) {
            return;
        }
        if (resumed && mainService.checkConnected() && externalService.checkConnected()) {
            dataLoaded = true;
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onDisconnected() {

    }
}
