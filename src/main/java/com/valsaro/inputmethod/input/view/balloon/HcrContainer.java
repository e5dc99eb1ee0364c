/*
 * Owns one DisplayView and decides which drawing and touch delegate it uses for the current input
 * mode. Each updateInput call records its arguments and picks a delegate in this order: a lazily
 * built TouchLayer when swype is permitted, else the HcrManager built in the constructor when
 * handwriting is permitted, else none. It then forwards the input area to the chosen delegate.
 * attachToParent supplies the parent view that both delegates need. reapplyInput replays the last
 * recorded call with force set, and dismiss hides the active delegate.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.PointerInputSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.hcr.DisplayView;
import com.valsaro.inputmethod.input.view.display.impl.ViewInvalidator;
import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;
import com.valsaro.inputmethod.input.view.display.listener.ComplexView;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

/**
 * HCR inputMode container
 *
 */

public final class HcrContainer {
    /**
     * Swype delegate, created on first need by ensureSwypeDelegate and kept afterwards; it is
     * reset rather than dropped when swype is turned off.
     */
    public ComplexView hcrDelegate;

    /**
     * Delegate currently installed on hcrView, or null when neither swype nor handwriting applies;
     * updateInput compares it by identity to detect a switch.
     */
    public ComplexView activeDelegate;

    /**
     * When set, swype is skipped and canUseHcr accepts every input type, so the HcrManager stays
     * selected.
     */
    private boolean isLocked;

    int counter = 0;

    private Context context;

    /**
     * 弹出框状态检测器
     */
    private PopupHost stateChecker;

    /**
     * 默认 HCR 绘图代理
     */
    public ComplexView defaultDelegate;

    /**
     * 父视图
     */
    private ViewGroup parentView;

    /**
     * 触摸点接收器
     */
    private PointerInputSink touchHandler;

    /**
     * 输入法设置项
     */
    private UserSettings inputConfig;

    /**
     * 屏幕宽度和键盘高度信息
     */
    private ScreenInfo keyboardLayout;

    /**
     * 当前的输入法
     */
    private InputModeState pendingInput;

    /**
     * Last mode and type passed to updateInput, kept with pendingInput and inputRect so
     * reapplyInput can repeat the call.
     */
    private int inputX;
    private int inputY;

    /**
     * 当前输入区域
     */
    private Rect inputRect;

    /**
     * 输入事件处理器
     */
    private InputHost eventHandler;

    /**
     * HCR 界面
     */
    public DisplayView hcrView;

    /**
     * 手写界面的绘制目标
     */
    private BoundsListener viewport;

    public HcrContainer(Context context, PopupHost popupChecker, FeatureHost config, PointerInputSink touchSink,
            ScreenInfo layout, InputHost handler, StateQuery queryState) {
        this.inputConfig = config.getKeyboard();
        this.context = context;
        this.touchHandler = touchSink;
        this.keyboardLayout = layout;
        this.eventHandler = handler;
        this.stateChecker = popupChecker;
        this.hcrView = new DisplayView(context);
        this.hcrView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.hcrView.setTag("hcrswype");
        this.hcrView.setNightMode(inputConfig.nightMode);
        this.viewport = new ViewInvalidator(this.hcrView);
        this.defaultDelegate = new HcrManager(context, touchSink, layout, config, queryState, handler, this.viewport);
    }

    /**
     * Always true when locked. Otherwise it is true only while the popup host is neither showing
     * nor enabled, and then only for type 2 or 3, or for type 1 or 4 when handwriteKeyMapToInt is
     * nonzero. For example, type 4 with handwriteKeyMapToInt 0 gives false.
     */
    private boolean canUseHcr(int inputType) {
        if (isLocked) {
            return true;
        }
        if (!stateChecker.isShowing() && !stateChecker.isEnabled()) {
            if (inputType == 3 || inputType == 2) {
                return true;
            }
            if (((inputType == 1) || (inputType == 4)) && inputConfig.handwriteKeyMapToInt != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs shuangpin 0, swype on, state 8 and state 16 at zero, and state 4 equal to 0 or 1;
     * state 4 = 1 with the others at 0 gives true, state 4 = 2 gives false.
     */
    private boolean canUseSwype(InputModeState inputMode) {
        if (inputConfig.shuangpin != 0 || !inputConfig.swype) {
            return false;
        }
        if (inputMode.getState(8) != 0) {
            return false;
        }
        int tempMode = inputMode.getState(16);
        int state = inputMode.getState(4);
        if ((state == 1 || state == 0) && tempMode == 0) {
            return true;
        }
        return false;
    }

    /**
     * The TouchLayer gets whatever parentView holds at this moment, so it is null if
     * attachToParent has not run yet.
     */
    private void ensureSwypeDelegate() {
        if (hcrDelegate != null) {
            return;
        }
        hcrDelegate = new TouchLayer(context, touchHandler, keyboardLayout, eventHandler, viewport);
        hcrDelegate.setParentView(parentView);
    }

    public final void reapplyInput() {
        InputModeState inputMode = pendingInput;
        if (inputMode == null) {
            return;
        }
        updateInput(inputMode, inputX, inputY, inputRect, true);
    }

    /**
     * The view is removed from its previous parent first because an Android view can have only one
     * parent. Both delegates then receive the new parent and are reset, which for the HcrManager
     * also dismisses its popup.
     */
    public final void attachToParent(ViewGroup viewGroup) {
        if (parentView != null) {
            parentView.removeView(hcrView);
        }
        parentView = viewGroup;
        parentView.addView(hcrView);
        defaultDelegate.setParentView(parentView);

        if (hcrDelegate != null) {
            hcrDelegate.setParentView(parentView);
        }

        if (hcrDelegate != null) {
            hcrDelegate.resetState();
        }

        if (defaultDelegate != null) {
            defaultDelegate.resetState();
        }
    }

    /**
     * Swype is tested before handwriting, so when both are allowed the swype delegate wins. On a
     * change the old delegate is dismissed and eventHandler.onShow runs once. The view's delegate
     * is set on every call, including to null. The result is always false.
     */
    public final boolean updateInput(InputModeState inputMode, int mode, int type, Rect rect, boolean force) {
        pendingInput = inputMode;
        inputX = mode;
        inputY = type;
        inputRect = rect;
        // Turning swype off or enabling shuangpin resets an existing swype delegate even when it
        // is not the active one.
        if (inputConfig.shuangpin != 0 || !inputConfig.swype) {
            if (hcrDelegate != null) {
                hcrDelegate.resetState();
            }
        }
        ComplexView targetDelegate = null;
        if (!isLocked && canUseSwype(inputMode)) {
            ensureSwypeDelegate();
            targetDelegate = hcrDelegate;
        } else if (canUseHcr(type)) {
            targetDelegate = defaultDelegate;
        }
        if (targetDelegate != activeDelegate) {
            if (activeDelegate != null) {
                activeDelegate.dismiss();
            }
            activeDelegate = targetDelegate;
            eventHandler.onShow();
        }
        hcrView.setComplexViewDelegate(activeDelegate);
        if (activeDelegate != null) {
            activeDelegate.updateInputArea(mode, type, rect, force);
        }
        return false;
    }

    public final void dismiss() {
        if (activeDelegate != null) {
            activeDelegate.dismiss();
            activeDelegate = null;
        }
    }
}
