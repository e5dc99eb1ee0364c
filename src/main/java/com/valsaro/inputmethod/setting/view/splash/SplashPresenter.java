/*
 * Drives the splash page. It acquires registry services 48 and 16 and, whenever both report
 * connected, calls startAll on the assist download service. getView either returns the splash
 * screen when introduceVersion is already 100, or requests the privacy dialog and returns the
 * introduction pager while recording version 100. The splash screen sends handler message 1, which
 * opens the privacy dialog. Agreeing or dismissing calls onEventMainThread, which with false opens
 * the settings main page or the login page and finishes the activity. destroy drops the listeners
 * and pending messages and releases both services.
 */
package com.valsaro.inputmethod.setting.view.splash;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.base.SettingsManager;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyListener;

import java.util.List;

public final class SplashPresenter extends BaseSettingView implements ConnectionListener {

    private AssistClient connector;
    private final ServiceClient mainService;
    private SettingViewNavigator contentView;
    private SplashScreenView splashScreen;
    private Intent launchIntent; //当部分特殊入口，要跳转到设置的其他页面，需要从该intent中获取launch_view_type动态选中
    private SplashIntroduceView splashIntroduce;

    /**
     * Messages 1 and 2 both open the privacy dialog with false, which leads to navigation; message
     * 2 also records a timeout click event first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showPrivacyDialog(false);
                    break;
                case 2:
                    EventTracker.trackClick(new EventParams().setRouter("settings/splash").setEventName("闪屏界面_广告超时"));
                    showPrivacyDialog(false);
                    break;
                default:
                    break;
            }
        }
    };

    public SplashPresenter(Activity activityContext, SettingViewNavigator navigator, Intent intent) {
        super(activityContext);
        this.activity = activityContext;
        contentView = navigator;
        launchIntent = intent;
        // Both services are acquired by numeric id and are released with the same ids in destroy.
        connector = (AssistClient) AppServiceRegistry.acquireService(this.activity, 48);
        mainService = (ServiceClient) AppServiceRegistry.acquireService(this.activity, 16);
        // Listeners are added only for services that are not yet connected. The direct
        // onServicesReady call below covers the case where both are already up.
        if (!mainService.checkConnected()) {
            mainService.addListener(this);
        }

        if (!connector.checkConnected()) {
            connector.addListener(this);
        }
        onServicesReady();
    }

    /**
     * When needsLogin reports a non-anonymous session, the intro pager is replaced in its parent
     * by a full-size splash screen view. Otherwise the activity finishes and the login page opens.
     */
    private void onStartButtonClick(View view) {
        if (needsLogin()) {
            ViewGroup viewGroup = (ViewGroup) splashIntroduce.getView().getParent();
            viewGroup.removeView(splashIntroduce.getView());
            viewGroup.addView(createSplashScreen(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            goToLogin();
        }
    }

    /**
     * 判断一个Activity是否正在运行
     */
    private boolean isActivityRunning(Class<?> activityClass) {
        // If no component resolves for the class, the method returns false without checking tasks.
        Intent activityIntent = new Intent(activity, activityClass);
        ComponentName componentName = activityIntent.resolveActivity(activity.getPackageManager());

        if (componentName != null) {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 10 running tasks are checked. A match requires the class to be a
            // task's base activity, not merely somewhere in its stack.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
                if (taskInfo.baseActivity.equals(componentName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断用户是否已登录，且不是匿名登录
     */
    private boolean needsLogin() {
        // True only when a login response exists, the session string is non-empty and the login is
        // not anonymous. For example, an anonymous login with a session still gives false.
        LoginResponse loginResponse = connector.getLoginResponse();
        return loginResponse != null &&
                !TextUtils.isEmpty(connector.getLoginSession()) &&
                !loginResponse.isAnonLogin();
    }

    private void goToLogin() {
        activity.finish();
        LoginHomeActivity.startWithSource(activity, 1);
    }

    /**
     * 创建开屏广告视图。
     * 设置主页已在运行时立即结束开屏，否则延迟一秒结束。
     */
    private View createSplashScreen() {
        // If the settings main page is already a task's base, message 1 is sent at once; otherwise
        // it is sent after 1000 ms.
        int delay = 1000;
        if (isActivityRunning(SettingsMainActivity.class)) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessageDelayed(1, delay);
        }
        // The SplashScreenView is created once but re-inflated on every call, so each call returns
        // a new view. Once this field is set, onBackPressed takes the base path.
        if (splashScreen == null) {
            splashScreen = new SplashScreenView(activity);
        }
        splashScreen.inflateView();
        return splashScreen.view;
    }

    private void onServicesReady() {
        if (mainService.checkConnected() && connector.checkConnected()) {
            // Can run more than once, from the constructor and from each connection callback. The
            // null check skips startAll when no download service is returned.
            DownloadService assistService = connector.getAssistApi();
            if (assistService != null) {
                assistService.startAll();
            }
        }
    }

    @Override
    public void onConnected() {
        onServicesReady();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void initialize(Intent intent) {

    }

    /**
     * 隐私协议相关
     *
     * @param add 传给 {@link #onEventMainThread(boolean)}，为 false 时处理后跳转并关闭开屏页
     */
    final void showPrivacyDialog(final boolean add) {
        // Both callbacks run the same code, so agreeing and dismissing continue with the same add
        // flag.
        Dialog dialog = PrivacyDialogManager.getInstance().createDialog((BaseSettingActivity) activity, new PrivacyListener() {
            @Override
            public void onAgree() {
                onEventMainThread(add);
            }

            @Override
            public void onDismiss() {
                onEventMainThread(add);
            }
        });
        // A null dialog means none is needed; the listener has already been told.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void destroy() {
        if (splashIntroduce != null) {
            splashIntroduce.removeAllViews();
        }
        // Dropping pending messages keeps a delayed message 1 from opening the dialog after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        mainService.removeListener(this);
        connector.removeListener(this);
        AppServiceRegistry.releaseService(activity, 16);
        AppServiceRegistry.releaseService(activity, 48);
    }

    /**
     * Runs after the privacy dialog closes, and first starts the intro pager's auto-scroll if the
     * pager exists. With true it stays on this page. With false it cancels pending messages, opens
     * the settings main page with the original launch intent for a non-anonymous logged-in user or
     * the login page otherwise, and finishes.
     */
    public void onEventMainThread(boolean ad) {
        DebugLog.debug("SplashView", "onEventMainThread");
        if (splashIntroduce != null) {
            splashIntroduce.autoScroll();
        }
        if (!ad) {
            handler.removeCallbacksAndMessages(null);
            if (needsLogin()) {
                SettingsMainActivity.startWithIntent(activity, launchIntent);
            } else {
                goToLogin();
            }
            activity.finish();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void show(Intent intent) {

    }

    @Override
    public View getView() {
        // Version 100 is written below once the intro path has run, so later calls with it return
        // only the splash screen.
        if (SettingsManager.introduceVersion == 100) {
            return createSplashScreen();
        } else {
            // Requested with true, so closing the dialog starts the pager's auto-scroll instead of
            // leaving the page.
            showPrivacyDialog(true);
        }

        if (SettingsManager.introduceVersion != 100) {
            // Updates both the in-memory value and the stored preference key.
            SettingsManager.introduceVersion = 100;
            SettingsManager.preferences.putInt("key_introduce_version", 100);
        }

        if (splashIntroduce == null) {
            splashIntroduce = new SplashIntroduceView(activity);
        }
        // The click listener is set again on each call; the cached pager keeps returning the same
        // view.
        splashIntroduce.getStartButton().setOnClickListener(this::onStartButtonClick);
        return splashIntroduce.getView();
    }

    @Override
    public int getViewType() {
        return 768;
    }

    @Override
    public void onBackPressed() {
        // On the intro path no splash screen exists yet, so back restarts SplashActivity and
        // finishes this one. Because introduceVersion is now 100, the new instance shows the
        // splash screen. Once a splash screen exists, the base handling applies.
        if (splashScreen == null) {
            SplashActivity.start(activity);
            activity.finish();
        } else {
            super.onBackPressed();
        }
    }
}
