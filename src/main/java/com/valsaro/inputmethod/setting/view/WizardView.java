/*
 * Shows the two-step enabling guide as a screen, built on the polling and timers of WizardNoView.
 * Step 1 opens the system settings through the inherited openInputMethodSettings(); step 2 opens
 * the input-method picker. Each resume and each regain of window focus redraws the steps from the
 * current input-method state, and IN_USE exits to the splash screen. Activation detected by
 * polling brings WizardActivity back to the front, where the focus change redraws the steps. A
 * first back press within 3 s is held with a toast; the second goes through.
 */
package com.valsaro.inputmethod.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.device.ImeStateChecker;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputx.R;

public final class WizardView extends WizardNoView implements View.OnClickListener, View.OnKeyListener {
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;

    private TextView step1Text;
    private TextView step2Text;
    private ImageView stepIndex1Icon;
    private ImageView stepIndex2Icon;

    /**
     * Set while ONLY_INSTALL is shown, so the next redraw in a middle state can record that the
     * method has been enabled.
     */
    private boolean stepOneChecked = false;
    /**
     * True in both incomplete states; seeing IN_USE while it is set records the completion event.
     */
    private boolean stepTwoActive = false;
    /**
     * Feeds hasEnteredSettings in realResume() once the user has tapped step 1.
     */
    private boolean step1Clicked = false;
    private boolean step2Clicked = false;

    private boolean skipNextRefresh = false;

    private View rootView;
    private int wizardState = 0;

    /**
     * 用于判断用户连续点击回退键
     */
    private int backPressCount = 0;
    private long lastBackPressTime = 0;

    private Dialog dialog = null;

    public WizardView(Activity activity, SettingViewNavigator listener) {
        super(activity, listener);
        if (rootView == null) {
            // Inflated without a parent; the caller attaches the view returned by getView().
            rootView = LayoutInflater.from(this.activity).inflate(R.layout.wizard_index, null);
            step1Layout = (LinearLayout) rootView.findViewById(R.id.text_step1);
            step1Layout.setOnClickListener(this);
            step2Layout = (LinearLayout) rootView.findViewById(R.id.text_step2);
            step2Layout.setOnClickListener(this);
            stepIndex1Icon = (ImageView) rootView.findViewById(R.id.wizard_step_index_1);
            stepIndex2Icon = (ImageView) rootView.findViewById(R.id.wizard_step_index_2);
            step1Text = (TextView) rootView.findViewById(R.id.wizard_step_text_1);
            step2Text = (TextView) rootView.findViewById(R.id.wizard_step_text_2);
        }
    }

    /**
     * 根据输入法状态刷新引导按钮
     */
    private void refreshButtonStateWhenHasFocus() {
        if (this.skipNextRefresh) {
            this.skipNextRefresh = false;
            return;
        }
        // Not yet enabled: only step 1 is active and highlighted, and both step icons are hidden.
        if (ImeStateChecker.getState(activity) == ImeStateChecker.ONLY_INSTALL) {
            Log.i("WizardView", "refreshButtonStateWhenHasFocus: ONLY_INSTALL");
            stepOneChecked = true;
            stepTwoActive = true;
            step1Layout.setEnabled(true);
            step2Layout.setEnabled(false);
            step1Layout.setBackgroundResource(R.drawable.rect_red_fa163c);
            step2Layout.setBackgroundResource(R.drawable.rect_gray_cccccc);
            step1Text.setText(R.string.wizard_step_1);

            stepIndex1Icon.setVisibility(View.GONE);
            stepIndex2Icon.setVisibility(View.GONE);
        } else if (ImeStateChecker.getState(activity) == ImeStateChecker.IN_USE) {
            DebugLog.debug("WizardView", "refreshButtonStateWhenHasFocus: IN_USE");
            if (stepTwoActive) {
                DebugLog.debug("WizardView", "refreshButtonStateWhenHasFocus: 切换到了示例输入法");

                EventTracker.trackClick(new EventParams().setEventName("初始设置_完成切换"));

            }
            stepTwoActive = false;
            stepOneChecked = false;
            exitToSplash();
        } else {
            DebugLog.debug("WizardView", "refreshButtonStateWhenHasFocus: OTHER");
            // The event is sent only if an earlier redraw saw ONLY_INSTALL, so it marks the change
            // from that state.
            if (stepOneChecked) {

                EventTracker.trackClick(new EventParams().setEventName("初始设置_完成勾选"));
                DebugLog.debug("WizardView", "refreshButtonStateWhenHasFocus: 勾选了示例输入法");
            }
            // Enabled but not selected: step 1 shows as done with its icon, and step 2 becomes the
            // active button.
            stepTwoActive = true;
            stepOneChecked = false;
            step1Layout.setEnabled(false);
            step2Layout.setEnabled(true);
            step1Layout.setBackgroundResource(R.drawable.rect_gray_cccccc);
            step2Layout.setBackgroundResource(R.drawable.rect_red_fa163c);
            step1Text.setText(R.string.wizard_step_1_done);

            stepIndex1Icon.setVisibility(View.VISIBLE);
            stepIndex2Icon.setVisibility(View.GONE);
        }
    }

    @Override
    public void initialize(Intent intent) {
        super.initialize(intent);
    }

    /*
     * (non Javadoc)
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#destroy()
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /*
     * (non Javadoc)
     * @see com.valsaro.inputmethod.setting.view.WizardNoView#realResume()
     */
    @Override
    protected void realResume() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardView", "realResume");
        }
        // Grouped as (from-type is 9216 && intent not null) || step1Clicked: a return from the
        // headless guide or an earlier step-1 tap counts as having entered settings, which decides
        // what pause() does.
        hasEnteredSettings = (this.resumeIntent != null
                && (this.resumeIntent.getIntExtra("launch_view_from_type", -1) == 9216)
                || this.step1Clicked);
        // The root must be focusable and focused for onKey() to receive the back key.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this);
        cancelNotification();
        refreshButtonStateWhenHasFocus();
        // Unlike the parent, this view does not open settings by itself, and it stops any reminder
        // timer while the screen is visible.
        stopFinalCheck();
    }

    @Override
    public void show(Intent intent) {
        super.show(intent);
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public int getViewType() {
        // Matches the launch_view_type put into the reminder notification.
        return 512;
    }

    @Override
    protected final void onImeActivated() {
        DebugLog.debug("WizardView", "onImeActivated");

        // Activation polling stops here; the switch is later detected by the redraw on focus
        // rather than by MSG_WAIT_FOR_SWITCH.
        handler.removeMessages(MSG_WAIT_FOR_ACTIVATE);
        Intent intent = new Intent();
        intent.setClass(activity, WizardActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing WizardActivity instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_step1:
            step1Clicked = true;
            // Besides opening settings, this starts activation polling and the final-check timer.
            openInputMethodSettings();
            break;
        case R.id.text_step2:
            step2Clicked = true;
            // 展示输入法选择对话框
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // No switch polling is started; the state is re-read when window focus returns.
            imm.showInputMethodPicker();
            handler.sendMessageDelayed(
                    handler.obtainMessage(MSG_TOAST, activity.getString(R.string.wizard_toast_update)), 500);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 3秒内第一次回退只提示，再次回退则不拦截
            long cur = System.currentTimeMillis();
            // Example: presses at 0 s and 2 s count as 1 then 2, and the second passes through; a
            // press at 4 s is more than 3000 ms after 0 s, so the count resets and the toast shows
            // again.
            if (cur - lastBackPressTime > 3000) {
                backPressCount = 0;
                lastBackPressTime = cur;
            }
            backPressCount++;

            if (backPressCount == 1) {
                handler.sendMessage(handler.obtainMessage(MSG_TOAST, activity.getString(R.string.wizard_toast_reclick_back)));
            } else if (backPressCount > 1) {
                // Returning false lets the back key reach normal handling, so the activity can
                // close.
                return false;
            }
            // The first press is consumed and only shows the hint.
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DebugLog.isEnabled()) {
            DebugLog.debug("WizardView", "onWindowFocusChanged hasFocus" + hasFocus);
        }
        // Regaining focus (for example on leaving settings or the picker) redraws the steps from
        // the current state.
        if (hasFocus) {
            refreshButtonStateWhenHasFocus();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.valsaro.inputmethod.setting.view.WizardNoView#pause()
     */
    @Override
    public void pause() {
        // A connection that arrives while paused will not trigger realResume().
        waitingForResume = false;
        // Once in use, no reminder or timer is needed.
        if (ImeStateChecker.getState(activity) == ImeStateChecker.IN_USE) {
            return;
        }
        // If settings was never opened, the reminder is posted at once; otherwise the final check
        // posts it after about 303 s.
        if (!hasEnteredSettings) {
            showNotification();
        } else {
            beginFinalCheck();
        }
    }
}
