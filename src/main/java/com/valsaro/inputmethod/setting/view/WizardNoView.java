/*
 * Runs the headless input-method enabling guide by opening the system input-method settings and
 * then polling the input method's state through one Handler. show() waits for the assist service
 * to connect, then realResume() either opens settings or, once the state has moved past
 * ONLY_INSTALL, leaves for the splash screen. After settings opens, MSG_WAIT_FOR_ACTIVATE polls
 * every 300 ms; activation brings up the picker and starts MSG_WAIT_FOR_SWITCH polling, and IN_USE
 * ends the guide. Alongside this, a slower MSG_FINAL_CHECK timer posts a reminder notification if
 * the guide is still unfinished after about 100 ticks of 3 s.
 */
package com.valsaro.inputmethod.setting.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.device.ImeStateChecker;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputmethod.setting.view.splash.SplashActivity;
import com.valsaro.inputx.R;

/**
 * 无界面的输入法启用引导：打开系统输入法设置，并轮询输入法状态。
 */
public class WizardNoView extends BaseSettingView implements ConnectionListener {
    /**
     * Acquired under id 48 in the constructor and released under the same id in destroy(); show()
     * checks its connection and the notification methods get their client from it.
     */
    protected AssistClient assistService;

    /**
     * Set once settings has been launched; realResume() then returns early instead of reopening
     * settings on every resume. pause() in the subclass also reads it.
     */
    protected boolean hasEnteredSettings;
    /**
     * Second guard for the final-check timer: a MSG_FINAL_CHECK handled after stopFinalCheck()
     * does nothing.
     */
    protected boolean finalCheckRunning;
    // 是否已退出到启动页
    private boolean wizardLaunched;
    /**
     * 最终检查的计数
     */
    protected int finalCheckCount = 0;
    //进行最终检查通知的时间间隔，以毫秒为单位
    private static final int FINAL_CHECK_INTERVAL = 3000;
    //最终检查的总次数
    private static final int FINAL_CHECK_COUNT = 100;

    /**
     * Message codes handled by the handler below; posting the same code twice in a row queues two
     * checks, so each poll reschedules only itself.
     */
    protected final static int MSG_WAIT_FOR_ACTIVATE = 1;
    protected final static int MSG_WAIT_FOR_SWITCH = 2;
    protected final static int MSG_TOAST = 3;
    protected final static int MSG_CUSTOM_TOAST = 4;
    protected final static int MSG_FINAL_CHECK = 5;

    /**
     * 检查输入法状态间隔时间
     */
    private final static int WAIT_INTERVAL = 300;
    /**
     * 即刻执行最长检查个数
     */
    private final static int LIMIT = 200;
    /**
     * Shared by activation and switch polling; each phase resets it to 0 so it gets its own
     * budget.
     */
    private int activationChecks;

    protected SettingViewNavigator listener;
    /**
     * Set by show() and cleared by pause(), so a service connection that arrives after pause does
     * not resume the view.
     */
    protected boolean waitingForResume;
    /**
     * Last intent given to show(); exitToSplash() and the subclass's realResume() read its extras.
     */
    protected Intent resumeIntent;

    public WizardNoView(Activity activity, SettingViewNavigator listener) {
        super(activity);
        this.listener = listener;
        this.assistService = (AssistClient) AppServiceRegistry
                .acquireService(this.activity, 48);
    }

    @Override
    public void initialize(Intent intent) {
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so every
     * poll and toast runs on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_WAIT_FOR_ACTIVATE) {
                checkActivated();
            } else if (msg.what == MSG_WAIT_FOR_SWITCH) {
                checkEnabled();
            } else if (msg.what == MSG_TOAST) {
                // msg.obj carries the string passed to obtainMessage with MSG_TOAST.
                ToastUtil.showToastText(activity, msg.obj.toString(), false);
            } else if (msg.what == MSG_CUSTOM_TOAST) {
                // The custom toast is built once and reused, so dismissToast() can cancel the same
                // instance later.
                if (toast == null) {
                    View customTextToast = LayoutInflater.from(activity).inflate(R.layout.wizard_custom_toast, null);
                    toast = new Toast(activity.getApplicationContext());
                    toast.setView(customTextToast);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, activity.getResources().getDimensionPixelSize(R.dimen.DIP_50));
                    toast.setDuration(Toast.LENGTH_LONG);
                }
                toast.show();
            } else if (msg.what == MSG_FINAL_CHECK) {
                finalCheck();
            }
        }
    };

    Toast toast;

    /**
     * Stops the timer and toast first, then drops every pending message so no poll runs against a
     * released service, and finally releases the service acquired in the constructor.
     */
    @Override
    public void destroy() {
        stopFinalCheck();
        dismissToast();
        handler.removeCallbacksAndMessages(null);
        AppServiceRegistry.releaseService(activity, 48);
    }

    /**
     * 恢复画面
     */
    protected void realResume() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "realResume inputmethodState : " + ImeStateChecker.getState(activity));
        }
        // Any reminder notification is withdrawn each time the view resumes.
        cancelNotification();
        // Only ONLY_INSTALL keeps the guide going; every other state exits to the splash screen.
        if (ImeStateChecker.getState(activity) == ImeStateChecker.ONLY_INSTALL) {
            // Settings was already opened; polling started at that point continues, so settings is
            // not launched a second time.
            if (hasEnteredSettings) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("WizardNoView", "realResume mHasEnterInputMethodSettings: "
                            + hasEnteredSettings);
                }
                return;
            }
            openInputMethodSettings();
        } else {
            exitToSplash();
        }
    }

    @Override
    public void show(Intent intent) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "resume");
        }
        this.resumeIntent = intent;
        waitingForResume = true;
        // 服务未连接时，等连接后再恢复
        if (!this.assistService.checkConnected()) {
            this.assistService.addListener(this);
        } else {
            realResume();
        }
    }

    /**
     * 打开输入法设置界面
     */
    protected final void openInputMethodSettings() {
        Intent settingsIntent = new Intent();
        // From Honeycomb onward the public settings action is used; older releases start the
        // settings app's language screen by explicit component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settingsIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        } else {
            settingsIntent.setAction(Intent.ACTION_MAIN);
            settingsIntent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.LanguageSettings"));
        }
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(settingsIntent);
        // Set right after launching so a later realResume() does not open settings again.
        hasEnteredSettings = true;
        // An extra short toast is shown only on the device brands that DisplayUtils reports.
        if (DisplayUtils.isXiaomi() || DisplayUtils.isHuawei()) {
            Toast.makeText(activity, activity.getString(R.string.wizard_toast_activate), Toast.LENGTH_SHORT).show();
        }
        // The custom toast is posted 500 ms after settings has been started.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CUSTOM_TOAST), 500);
        // A fresh polling run starts at 0 and stops once the count passes LIMIT: 202 handled polls
        // at 300 ms, about 60 s.
        activationChecks = 0;
        handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_ACTIVATE, WAIT_INTERVAL);
        // The final-check timer runs alongside the fast polling and ends in a notification if
        // nothing completes.
        beginFinalCheck();
    }

    /**
     * 显示通知，指引用户激活输入法
     */
    protected final void showNotification() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "showNotification");
        }
        // No reminder once this input method is already in use.
        if (ImeStateChecker.getState(activity) == ImeStateChecker.IN_USE) {
            return;
        }
        DownloadServiceClient noticeManager = assistService.getStatsApi();
        // A null client means nothing can be posted, so the reminder is skipped.
        if (noticeManager == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("WizardNoView", "showNotification noticeManager == null");
            }
            return;
        }

        Intent nbIntent = new Intent(activity, WizardActivity.class);
        nbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 512 is the value WizardView.getViewType() returns, so tapping the notification reopens
        // the visible guide.
        nbIntent.putExtra("launch_view_type", 512);

        String title = activity.getString(R.string.wizardactivity_notification_title);
        String body = activity.getString(R.string.wizardactivity_notification_summary);
        if (noticeManager.service != null) {
            // A RemoteException is swallowed; the guide carries on without the notification.
            try {
                noticeManager.service.sendIntents(2L, nbIntent, null, title, body, false);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 关闭通知
     */
    protected final void cancelNotification() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "cancelNotification");
        }
        DownloadServiceClient noticeManager = assistService.getStatsApi();
        if (noticeManager == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("WizardNoView", "cancelNotification noticeManager == null");
            }
            return;
        }
        // Closing the notification is left to release() on the client.
        noticeManager.release();
    }

    @Override
    public View getView() {
        // The view has no layout of its own; the subclass supplies one.
        return null;
    }

    @Override
    public int getViewType() {
        // WizardView.realResume() compares launch_view_from_type against this value.
        return 9216;
    }

    @Override
    public void onConnected() {
        // Resumes only if show() was called and no pause() has come since.
        if (waitingForResume) {
            realResume();
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * 检查输入法是否已启用，启用后继续引导，否则继续轮询。
     */
    protected final void checkActivated() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "checkActivated MethodState : "
                    + ImeStateChecker.getState(activity));
        }
        // Any state other than ONLY_INSTALL counts as activated and ends this polling phase.
        if (!(ImeStateChecker.getState(activity) == ImeStateChecker.ONLY_INSTALL)) {
            onImeActivated();
            return;
        }
        // Polling stops once the budget is spent; the final-check timer still runs.
        if (activationChecks > LIMIT) {
            return;
        }
        activationChecks++;
        handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_ACTIVATE, WAIT_INTERVAL);
    }

    /**
     * 移除Toast
     */
    private void dismissToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 检查输入法切换状态，如已切换到本输入法则退出引导功能。
     */
    protected final void checkEnabled() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "checkEnabled MethodState : "
                    + ImeStateChecker.getState(activity));
        }
        // IN_USE ends the guide; any other state keeps polling with the same shared counter.
        if (ImeStateChecker.getState(activity) == ImeStateChecker.IN_USE) {

            EventTracker.trackClick(new EventParams().setEventName("初始设置_完成勾选"));

            DebugLog.debug("WizardNoView", "onImeEnabled");
            exitToSplash();
            return;
        }
        if (activationChecks > LIMIT) {
            return;
        }
        activationChecks++;
        handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_SWITCH, WAIT_INTERVAL);
    }

    /**
     * 开始最终检查
     */
    protected final void beginFinalCheck() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "beginFinalCheck");
        }
        finalCheckRunning = true;
        finalCheckCount = 0;
        // Removing pending ticks first keeps repeated calls (from pause, then from opening
        // settings) from stacking timers.
        handler.removeMessages(MSG_FINAL_CHECK);
        // The first tick comes at 3 s, so with a count from 0 the notification fires on the 101st
        // tick, about 303 s after this call.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_FINAL_CHECK), FINAL_CHECK_INTERVAL);
    }

    /**
     * 停止最终检查
     */
    protected final void stopFinalCheck() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "stopFinalCheck");
        }
        finalCheckRunning = false;
        // Both the flag and the queue are cleared, so the pending tick and any late one do
        // nothing.
        handler.removeMessages(MSG_FINAL_CHECK);
    }

    /**
     * 最终检查：达到检查次数后显示通知
     */
    protected final void finalCheck() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardNoView", "finalCheck");
        }

        if (!finalCheckRunning) {
            return;
        }

        // After the notification the timer is not rescheduled, so it fires once per
        // beginFinalCheck().
        if (finalCheckCount >= FINAL_CHECK_COUNT) {
            showNotification();
            return;
        }

        finalCheckCount++;
        handler.sendEmptyMessageDelayed(MSG_FINAL_CHECK, FINAL_CHECK_INTERVAL);
    }

    /**
     * 输入法被启用后的相关处理
     */
    protected void onImeActivated() {

        EventTracker.trackClick(new EventParams().setEventName("初始设置_完成勾选"));

        DebugLog.debug("WizardNoView", "onImeActivated");
        dismissToast();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The picker lets the user switch to this input method right away.
        imm.showInputMethodPicker();
        // Starts the switch phase with a full budget; its toast and first check both come 500 ms
        // later.
        activationChecks = 0;
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TOAST, activity.getString(R.string.wizard_toast_update)),
                500);
        handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_SWITCH, 500);
    }

    /**
     * 退出引导流程
     */
    protected final void exitToSplash() {
        // The guard stops a second splash launch when checkEnabled() and realResume() both get
        // here.
        if (wizardLaunched) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("launch_view_from_type", getViewType());
        if (resumeIntent != null && resumeIntent.getExtras() != null) {
            bundle.putAll(resumeIntent.getExtras());
        }
        // The splash screen starts before this activity finishes; the flag is set last so later
        // calls return early.
        SplashActivity.start(activity);
        activity.finish();
        wizardLaunched = true;
    }

    @Override
    public void pause() {
        // Resuming after pause now waits for the next show().
        waitingForResume = false;
        // Pausing restarts the 100-tick countdown from zero.
        beginFinalCheck();
    }
}
