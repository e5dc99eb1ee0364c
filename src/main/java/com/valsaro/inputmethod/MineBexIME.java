/*
 * Input method service that forwards its lifecycle and editor events to an ImeManager, held
 * through the ConfigurationListener interface. The controller is built in onCreate, and the later
 * callbacks assume it exists; only onEvaluateFullscreenMode checks for null. The service hands the
 * controller's views to the framework, adjusts insets in windowed mode and hides itself on unbind.
 */
package com.valsaro.inputmethod;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.input.ime.ConfigurationListener;
import com.valsaro.inputmethod.input.ime.ImeManager;

/**
 * 输入法类
 * 负责创建输入法键盘控制器ImeManager
 */
public class MineBexIME extends InputMethodService
{
    private ConfigurationListener inputController;

    @Override
    public void onCreate() {
        super.onCreate();
        inputController = new ImeManager();
        inputController.initialize(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        inputController.hideInputView();
    }

    @Override
    public View onCreateInputView() {
        return inputController.getCandidateView();
    }

    @Override
    public View onCreateCandidatesView() {
        return inputController.getKeyboardView();
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // The framework's answer is computed but ignored, so the input view is requested on every
        // evaluation.
        super.onEvaluateInputViewShown();
        return true;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        boolean isFullscreenMode = super.onEvaluateFullscreenMode();

        // The controller is null until onCreate assigns it. In that case the framework's own
        // decision is returned unchanged.
        if (inputController != null) {
            isFullscreenMode = inputController.closeGroups(isFullscreenMode);
        }

        return isFullscreenMode;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        inputController.onFinishInput(info);
    }


    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        inputController.resetViews();
    }

    @Override
    public void onStartCandidatesView(EditorInfo info, boolean restarting) {
        super.onStartCandidatesView(info, restarting);
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        inputController.onStartInput(info);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        inputController.showInputView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void hideWindow() {
        super.hideWindow();
        inputController.refreshViews();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart,
                newSelEnd, candidatesStart, candidatesEnd);

        // the controller takes the values in reverse order
        inputController.onUpdateSelection(candidatesEnd, candidatesStart, newSelEnd,
                newSelStart,
                oldSelEnd, oldSelStart);
    }

    @Override
    public void onComputeInsets(Insets outInsets){
        super.onComputeInsets(outInsets);
        // In windowed mode the content inset follows the visible top, so the app's content area
        // ends where the visible keyboard begins.
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    @Override
    public void onUnbindInput() {
        // The candidates view is hidden in every case, before the input view check.
        setCandidatesViewShown(false);
        if (isInputViewShown()) {
            // only hide while the input view's window token is still alive
            if (inputController.getInputView().getWindowToken() != null &&
                    inputController.getInputView().getWindowToken().isBinderAlive()) {
                requestHideSelf(0);
            }
        }
        super.onUnbindInput();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The controller sees the new configuration before the base class handles it.
        inputController.onConfigChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
