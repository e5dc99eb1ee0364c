/*
 * Keeps a stack of settings pages for one Activity and switches among them by type code. switchTo
 * either pushes the current page before showing the target (mode 1) or destroys every page except
 * a stacked target (mode 2), and builds the target through createSettingView when it cannot reuse
 * one. goBack destroys the current page and shows the one popped from the stack. Pages are matched
 * on bits 8 to 15 of the type (type & 0xff00), and the full type reaches the page in the
 * launch_view_type extra. The listener hears each page change before show runs, and is told to
 * finish when there is nothing left to return to.
 */
package com.valsaro.inputmethod.setting.view.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.valsaro.common.util.device.ImeStateChecker;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputmethod.setting.ViewTypeChecker;
import com.valsaro.inputmethod.setting.view.WizardNoView;
import com.valsaro.inputmethod.setting.view.WizardView;
import com.valsaro.inputmethod.setting.view.help.HelpWebView;
import com.valsaro.inputmethod.setting.view.manager.api.SettingView;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewListener;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.preference.InputSettingsPreference;
import com.valsaro.inputmethod.setting.view.preference.LayoutPreference;
import com.valsaro.inputmethod.setting.view.preference.speech.TrafficStatisticsPreference;
import com.valsaro.inputmethod.setting.view.preference.speech.UserWordUploadView;
import com.valsaro.inputmethod.setting.view.preference.input.BasicSettingsPreference;
import com.valsaro.inputmethod.setting.view.preference.input.CustomSymbolGuide;
import com.valsaro.inputmethod.setting.view.preference.input.FuzzyPinyinPreference;
import com.valsaro.inputmethod.setting.view.preference.input.RecoverAllPreference;
import com.valsaro.inputmethod.setting.view.preference.handwrite.HandwritePreference;
import com.valsaro.inputmethod.setting.view.preference.keyboard.CustomCandidatePage;
import com.valsaro.inputmethod.setting.view.preference.keyboard.DisplaySettingsPage;
import com.valsaro.inputmethod.setting.view.preference.notification.NotificationPreference;
import com.valsaro.inputmethod.setting.view.splash.SplashPresenter;
import com.valsaro.inputmethod.setting.view.tab.SettingsTabView;
import com.valsaro.inputmethod.setting.view.tab.more.VersionUpdateTab;

import java.util.Stack;

/**
 * 设置界面管理器，负责管理输入法界面栈，负责不同界面的切换
 */
public final class SettingViewManager implements SettingViewNavigator {
    private static int instanceCount = 0;
    /**
     * Holds the pages beneath the current one, bottom first. It is created on the first push, so
     * it can be null, and currentView itself is not kept on it.
     */
    public Stack<SettingView> viewStack;
    public SettingView currentView;
    private Activity activity;
    private SettingViewListener listener;

    public SettingViewManager(Activity activity, SettingViewListener listener) {
        this.activity = activity;
        this.listener = listener;
        instanceCount++;
    }

    /**
     * Returns the position of the first stacked page whose type equals the masked target type, or
     * -2 when none matches; callers only test index >= 0. For example, type 2305 masks to 2304 and
     * matches a stacked page whose type is 2304.
     */
    private int findViewIndex(int type) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SettingViewManager", "isSettingExist type: " + type);
        }
        int mainType = type & 0xff00;
        int findIndex = -2;
        if (viewStack == null || viewStack.isEmpty()) {
            return findIndex;
        }

        int size = viewStack.size();
        for (int i = 0; i < size; i++) {
            if (viewStack.get(i).getViewType() == mainType) {
                findIndex = i;
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("SettingViewManager", "isSettingExist type: " + type + "just in stack index of " + i);
                }
                break;
            }
        }
        return findIndex;
    }

    /**
     * 根据type创建相应的input setting view
     *
     * @param type 类型
     * @return SettingView
     */
    private SettingView createSettingView(int type, Intent intent) {
        // Only the masked part of the type picks the class. An unknown code is logged and returns
        // null, and callers check for null before calling initialize. Pages come back
        // uninitialized, and only 768 and 1792 receive the intent in their constructor.
        if (DebugLog.isEnabled()) DebugLog.debug("SettingViewManager", "getSettingView type: " + type);
        SettingView settingView = null;
        switch (type & 0xff00) {
            case 2304:
                settingView = new BasicSettingsPreference(activity, this);
                break;
            case 2560:
                settingView = new DisplaySettingsPage(activity, this);
                break;
            case 3840:
                settingView = new LayoutPreference(activity);
                break;
            case 9984:
                settingView = new CustomSymbolGuide(activity, this);
                break;
            case 4096:
                settingView = new CustomCandidatePage(activity, this);
                break;
            case 3072:
                settingView = new HandwritePreference(activity);
                break;
            case 3584:
                settingView = new FuzzyPinyinPreference(activity);
                break;
            case 4352:
                settingView = new TrafficStatisticsPreference(activity);
                break;
            case 9728:
                settingView = new RecoverAllPreference(activity);
                break;
            case 3328:
                settingView = new NotificationPreference(activity);
                break;
            case 4608:
                settingView = new UserWordUploadView(activity);
                break;
            case 4864:
                settingView = new HelpWebView(activity);
                break;
            case 6400:
                settingView = new VersionUpdateTab(activity);
                break;
            case 768:
                settingView = new SplashPresenter(activity, this, intent);
                break;
            case 512:
                settingView = new WizardView(activity, this);
                break;
            case 9216:
                settingView = new WizardNoView(activity, this);
                break;
            case 2048:
                settingView = new InputSettingsPreference(activity, this);
                break;
            case 1792:
                settingView = new SettingsTabView(activity, this, intent);
                break;
            default:
                if (DebugLog.isEnabled()) DebugLog.debug("SettingViewManager", "getSettingView type: " + type + "illegal");
                break;
        }
        return settingView;
    }

    /**
     * The context must be an Activity, because it is cast to one to reach the window token.
     */
    private static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns the current page's own type, or -1 when no page is current.
     */
    public final int getCurrentViewType() {
        // 获取当前view类型
        if (currentView != null) {
            return currentView.getViewType();
        } else {
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            return -1;
        }
    }

    @Override
    public final void switchTo(int type, int mode, Intent intent) {
        if (DebugLog.isEnabled()) DebugLog.debug("SettingViewManager", "switchTo settingview: " + type);
        getCurrentViewType();
        if (intent != null) {
            intent.getBooleanExtra("launch_outof_ime", true);
        }
        int index = findViewIndex(type);
        SettingView settingView = null;
        switch (mode) {
            case 1:
                // A target found on the stack is pulled out: pages above it are destroyed from the
                // top down, the target is removed, and then the old current page is paused and
                // pushed. For example, with stack [A,B,C], current D and target B, C is destroyed,
                // B is removed, the stack becomes [A,D] and B is shown.
                if (index >= 0) {
                    // 销毁目标界面之上的所有界面
                    while (viewStack.size() > index + 1) {
                        viewStack.get(viewStack.size() - 1).destroy();
                        viewStack.remove(viewStack.size() - 1);
                    }
                    settingView = viewStack.get(index);
                    viewStack.remove(index);
                }
                if (currentView != null) {
                    currentView.pause();
                    if (viewStack == null) {
                        viewStack = new Stack<>();
                    }
                    viewStack.push(currentView);
                }
                break;
            case 2:
                // Mode 2 keeps only a stacked target alive. The current page and all other stacked
                // pages are destroyed, and the stack is emptied.
                if (index >= 0) {
                    settingView = viewStack.get(index);
                }

                // 销毁当前界面及栈中其余界面
                if (currentView != null) {
                    currentView.pause();
                    currentView.destroy();
                    currentView = null;
                }
                if (viewStack != null && !viewStack.isEmpty()) {
                    for (SettingView v : viewStack) {
                        if (index < 0 || v != settingView) {
                            v.destroy();
                        }
                    }
                    viewStack.removeAllElements();
                }
                break;
            default:
                break;
        }

        // Unless the target type is 768, a back_view extra of 12288 places a page of that type
        // beneath the target, so goBack lands on it. Nothing is pushed if createSettingView
        // returns null.
        if (intent != null && 768 != type && intent.getIntExtra("back_view", -1) == 12288) {
            if (viewStack == null) {
                viewStack = new Stack<>();
            }

            SettingView backView = createSettingView(12288, intent);
            if (backView != null) {
                backView.initialize(intent);
                viewStack.push(backView);
            }
        }

        // A page reused from the stack skips initialize; only a newly built page gets initialize
        // with the incoming intent.
        if (settingView == null) {
            settingView = createSettingView(type, intent);
            if (settingView != null) {
                settingView.initialize(intent);
            }
        }

        // If no page was found or built, currentView is left as it was before this point.
        if (settingView != null) {
            currentView = settingView;
        }

        // 类型带有子类型时，通过intent传递完整类型
        if ((type & 0xff00) != type) {
            // For example, 2305 & 0xff00 gives 2304, so 2305 is sent in launch_view_type; a plain
            // 2304 adds no extra. A new Intent is created when none was passed, so show still
            // receives the value.
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("launch_view_type", type);
        }

        // The listener sees the new view before its show runs.
        listener.onViewChanged(currentView);
        currentView.show(intent);
    }

    /**
     * Does nothing when no page is current. For a special type, or when ImeStateChecker reports
     * state 2, the current page gets the intent in show. Otherwise the extras are copied into a
     * new Bundle and passed to SettingIntents.launch with code 256.
     */
    public final void dispatchIntent(Intent intent) {
        if (currentView == null) {
            return;
        }

        if (ViewTypeChecker.isSpecialType(getCurrentViewType())
                || ImeStateChecker.getState(activity) == 2) {
            currentView.show(intent);
        } else {
            Bundle bundle = null;
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    bundle = new Bundle(extras);
                }
            }
            SettingIntents.launch(activity, bundle, 256);
        }
    }


    @Override
    public final boolean goBack() {
        hideKeyboard(activity);

        if (viewStack != null && !viewStack.isEmpty()) {
            if (viewStack.size() == 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return false;
            }

            // stack栈顶设置为当前view，并显示
            if (currentView == null) {
                if (listener != null) {
                    listener.onFinish();
                }
                return false;
            }

            if (currentView != null) {
                currentView.pause();
                currentView.destroy();
            }

            currentView = viewStack.pop();
            if (currentView.getView() == null && currentView.getViewType() == 12288) {
                if (listener != null) {
                    listener.onFinish();
                }
                return false;
            }

            listener.onViewChanged(currentView);
            currentView.show(null);
            return true;
        } else {
            if (listener != null) {
                listener.onFinish();
            }
            return false;
        }
    }

}
