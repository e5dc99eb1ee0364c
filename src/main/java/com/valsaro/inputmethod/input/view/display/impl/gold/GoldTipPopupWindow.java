/*
 * Wraps GoldTipMenuView in the base popup window as a display-only tip. The constructor hands
 * every dependency to BasePopupView with a null final argument. It then makes the window neither
 * touchable nor focusable, with a transparent background and the PopupAnimation style.
 * createContentView builds the menu view and keeps it in menuView, and the dismiss timing is
 * handled by GoldTipPopup, not here.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class GoldTipPopupWindow extends BasePopupView {

    /**
     * Assigned by createContentView and null until it runs.
     */
    protected GoldTipMenuView menuView;

    public GoldTipPopupWindow(Context themedContext, PopupHost listener,
                              ImeContext themeContext,
                              DialogHost hostView, ScreenInfo screenInfo,
                              InputModeState inputModeDepot, FeatureHost inputEnvironment,
                              AssistClient assistServiceClient, com.valsaro.inputmethod.input.ime.DialogHost dialogHost,
                              int popupPosition) {
        super(themedContext, listener,
                themeContext,
                hostView, screenInfo,
                inputModeDepot, inputEnvironment,
                assistServiceClient, dialogHost, popupPosition, null);
        // Without touch and focus, input and focus stay with the windows beneath, and the
        // transparent background leaves only the layout's own drawing visible.
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    @Override
    public final View createContentView(Context themedContext, PopupHost listener,
                                        ImeContext themeContext,
                                        DialogHost hostView, ScreenInfo screenInfo,
                                        InputModeState inputModeDepot, FeatureHost inputEnvironment,
                                        AssistClient serviceClient, com.valsaro.inputmethod.input.ime.DialogHost dialogHost,
                                        KeyActionSink actionSink) {
        // Only the themed context, ImeContext, DialogHost and FeatureHost are passed on to the menu
        // view.
        menuView = new GoldTipMenuView(themedContext, themeContext,
                hostView, inputEnvironment);
        return menuView;
    }

    /**
     * Nothing to prepare, since the menu view starts loading its text when it is constructed.
     */
    @Override
    public final void prepare() {

    }

    /**
     * Left empty; the one-second dismissal and its cleanup are handled in GoldTipPopup.
     */
    @Override
    public final void onDismiss() {
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }
}
