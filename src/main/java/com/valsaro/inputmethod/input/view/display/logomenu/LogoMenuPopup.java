/*
 * Popup window that hosts a LogoMenuView as its content and keeps the window unclipped,
 * unfocusable and transparent. prepare runs on show: it locks the theme overlay, sets whether the
 * login prompt is visible and rebinds the items. dismiss and onDismiss unlock the overlay again.
 */
package com.valsaro.inputmethod.input.view.display.logomenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class LogoMenuPopup extends BasePopupView {
    LogoMenuView logoView;

    public LogoMenuPopup(final Context context, final PopupHost popupHost, final ImeContext imeContext, final DialogHost dialogHost, final ScreenInfo screenInfo,
                         final InputModeState inputModeState, final FeatureHost dimens, final AssistClient externalSource, final com.valsaro.inputmethod.input.ime.DialogHost toastHost, final
                         int gravity) {
        super(context, popupHost, imeContext, dialogHost, screenInfo, inputModeState, dimens, externalSource, toastHost, gravity, null);
        // With clipping disabled the window can extend past the screen bounds, and because it is
        // not focusable, focus stays with the window underneath.
        this.popupWindow.setClippingEnabled(false);
        this.popupWindow.setFocusable(false);
    }

    @Override
    public final View createContentView(final Context context, final PopupHost popupHost, final ImeContext imeContext, final DialogHost dialogHost, final ScreenInfo
            screenInfo, final InputModeState inputModeState, final FeatureHost dimens, final AssistClient externalSource, final com.valsaro.inputmethod.input.ime.DialogHost
            toastHost, final KeyActionSink actionListener) {
        // The popup's gravity becomes the view's displayType, which selects the tab and how the
        // login prompt behaves.
        this.logoView = new LogoMenuView(context, popupHost, imeContext, dialogHost, screenInfo, dimens, this.gravity);
        return this.logoView;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Both dismiss paths reset the overlay lock, so it is cleared however the popup goes away.
        this.logoView.updateLoginState(false);
    }

    @Override
    public final void prepare() {
        LogoMenuView logoMenuView = this.logoView;
        logoMenuView.updateLoginState(true);
        AssistClient assistClient = logoMenuView.dimens.getExternalSource();
        LoginResponse loginResponse = assistClient.getLoginResponse();
        // The prompt shows only for displayType 1 when there is no non-anonymous login. An
        // anonymous or missing login with displayType 1 shows it, while a full login or any other
        // displayType hides it.
        boolean LoginFlag = loginResponse != null && !loginResponse.isAnonLogin();
        logoMenuView.loginParent.setVisibility(LoginFlag || logoMenuView.displayType != 1 ? View.GONE : View.VISIBLE);
        if (logoMenuView.adapter != null) {
            logoMenuView.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final Drawable createBackground() {
        // Colour 0 is fully transparent, so only the content view is visible.
        return new ColorDrawable(0);
    }

    @Override
    public final void onDismiss() {
        this.logoView.updateLoginState(false);
    }
}
