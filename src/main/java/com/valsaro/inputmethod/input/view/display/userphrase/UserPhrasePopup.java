/*
 * Wraps UserPhraseSubMenuView in a PopupWindow that is built on the first show and dropped on
 * dismiss, so the next show builds a fresh view. The values given to bind reach the view only when
 * it is built, so a bind made while a popup exists takes effect only after that popup is
 * dismissed. show places the window at a point computed from anchor, offset by the candidate
 * height, and hands it to owner with this object as the dismiss listener.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.assist.external.binder.LoginProvider;

/**
 * Lazily builds a PopupWindow around UserPhraseSubMenuView. bind and anchor must be set before show,
 * since both are read there.
 */
public final class UserPhrasePopup implements PopupWindow.OnDismissListener {
    private Context context;
    private ScreenInfo inputView;
    private DialogHost settings;
    private ImeContext phraseStore;
    private FeatureHost styleConfig;
    private PopupHost owner;
    private UserPhraseSubMenuView popupContent;
    private PopupWindow popupWindow;
    public View anchor;
    private LoginProvider callbacks;

    public UserPhrasePopup(Context context,PopupHost owner) {
        this.context = context;
        this.owner = owner;
    }

    private void createPopup() {
        // While a popup exists it is reused as it is.
        if (popupWindow != null) {
            return;
        }

        popupContent = new UserPhraseSubMenuView(context, inputView, settings, phraseStore, styleConfig,callbacks);
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window is marked as not needing the input method.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupContent);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x881F1F1F));
        popupWindow.setFocusable(true);
    }

    public void show() {
        createPopup();

        int[] point = new int[2];
        // WindowUtil writes the computed x and y into point, which are then passed on to owner.
        WindowUtil.calculateLocation(anchor, point, Gravity.LEFT | Gravity.TOP, inputView.getCandidateHeight(), 0);
        // UserPhraseSubMenuView.onBack passes the same value 14 to applyMode.
        owner.showAtLocation(anchor, popupWindow, 14, Gravity.LEFT | Gravity.TOP,
                point[0], point[1], this);
    }

    public void bind(ScreenInfo inputView, DialogHost settings, ImeContext phraseStore, FeatureHost styleConfig, LoginProvider callbacks) {
        this.inputView = inputView;
        this.settings = settings;
        this.phraseStore = phraseStore;
        this.styleConfig = styleConfig;
        this.callbacks = callbacks;
    }

    /**
     * 关闭面板
     */
    public void dismiss() {
        // Calling dismiss before show or after a dismissal does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Clearing both fields lets createPopup build a new view and window on the next show.
        popupWindow = null;
        popupContent = null;
    }
}
