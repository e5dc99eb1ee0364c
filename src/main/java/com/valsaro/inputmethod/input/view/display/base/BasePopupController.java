/*
 * Lazily builds a subclass-specific BasePopupView and shows its PopupWindow through the shared
 * PopupHost, at a position worked out from the anchor view and the candidate height. Callers must
 * call setAnchorView and bind before show. show reads anchorView and keyboardStateHolder, and
 * subclasses build their view from the bound fields. The view reference is dropped on each
 * dismiss, so a later show builds a fresh view from whatever was bound last.
 */
package com.valsaro.inputmethod.input.view.display.base;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.popup.PopupTag;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.ime.DialogHost;

/**
 * 弹出窗口控制器，负责创建并显示 BasePopupView
 */

public abstract class BasePopupController implements PopupWindow.OnDismissListener, PopupTag {

    protected final Context context;
    protected final PopupHost popupHost;
    /**
     * The fields from here through toastHost stay null until bind stores them. gravity is set at
     * construction but is not final, so subclasses may change it.
     */
    protected FeatureHost inputHandler;
    protected ViewGroup anchorView;
    protected AssistClient keyboardLayout;
    protected KeyActionSink keyboardLayoutInfo;
    protected BasePopupView popupView;
    protected ScreenInfo keyboardStateHolder;
    protected InputModeState inputHost;
    protected ImeContext textCommitter;
    protected PanelHost candidateManager;
    protected DialogHost toastHost;
    protected int gravity;

    public BasePopupController(Context context, PopupHost popupHost, int gravity) {
        this.context = context;
        this.popupHost = popupHost;
        this.gravity = gravity;
    }

    protected abstract BasePopupView createPopupView();

    /**
     * By default key events are ignored; SpeechPopupController overrides this.
     */
    public void onKeyEvent(int event) {
    }

    public final void setAnchorView(ViewGroup anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Stores each collaborator for createPopupView to read later, with the KeyActionSink kept in
     * keyboardLayoutInfo. Binding again does not touch a view that already exists; the new values
     * take effect only once that view is dismissed and rebuilt.
     */
    public void bind(KeyActionSink keyActionSink, ImeContext textCommitter,
                     PanelHost candidateManager, ScreenInfo keyboardStateHolder,
                     FeatureHost inputHandler, InputModeState inputHost,
                     AssistClient keyboardLayout, DialogHost toastHost) {
        this.inputHandler = inputHandler;
        this.keyboardLayoutInfo = keyActionSink;
        this.keyboardLayout = keyboardLayout;
        this.keyboardStateHolder = keyboardStateHolder;
        this.inputHost = inputHost;
        this.textCommitter = textCommitter;
        this.candidateManager = candidateManager;
        this.toastHost = toastHost;
    }

    public boolean show() {
        if (popupView == null) {
            popupView = createPopupView(); // Lazy load pattern
        }

        // A window that is already showing is reported as shown and left in place, without working
        // out its position again.
        if (popupView.isShowing()) {
            return true;
        }

        int[] location = new int[2];
        // Fills location with an x and y for the anchor, passing the candidate height and LEFT|TOP
        // gravity. If keyboardStateHolder was never bound, this throws NullPointerException.
        WindowUtil.calculateLocation(anchorView, location, Gravity.LEFT | Gravity.TOP,
                keyboardStateHolder.getCandidateHeight(), 0);

        // show returns whatever PopupHost returns, and this controller is passed as the listener
        // argument.
        return popupHost.showAtLocation(anchorView, popupView.getPopupWindow(), gravity,
                Gravity.LEFT | Gravity.TOP, location[0], location[1], this);
    }

    private void dismissPopup() {
        if (popupView != null) {
            popupView.dismiss();
            // Clearing the reference makes the next show create a new view instead of reusing a
            // dismissed one.
            popupView = null;
        }
    }

    public final void dismiss() {
        dismissPopup();
    }

    @Override
    public void onDismiss() {
        dismissPopup();
    }
}
