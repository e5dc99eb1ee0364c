/*
 * Wraps a full-width PopupWindow whose height, focusability, animation, background and content
 * come from overridable hooks. Each hook runs inside this constructor, before any subclass field
 * initializer runs. A subclass can therefore keep state created there only in a field with no
 * initializer, as SpeechPopupView does. Controllers reach the window through getPopupWindow and
 * check isShowing so it is not shown twice.
 */
package com.valsaro.inputmethod.input.view.display.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public abstract class BasePopupView implements PopupWindow.OnDismissListener {
    protected PopupWindow popupWindow;
    protected final Context context;
    protected ScreenInfo keyboardState;
    protected int gravity;

    public BasePopupView(Context context, PopupHost popupHost, ImeContext textCommitter,
                         DialogHost viewDialogHost, ScreenInfo keyboardStateHolder,
                         InputModeState inputHost, FeatureHost inputHandler,
                         AssistClient keyboardLayout, com.valsaro.inputmethod.input.ime.DialogHost toastHost, int gravity,
                         KeyActionSink keyActionSink) {
        this.gravity = gravity;
        this.context = context;
        // Must be assigned before computeHeight runs a few lines later, because that method reads
        // it.
        keyboardState = keyboardStateHolder;
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(computeHeight());
        // Tells PopupWindow that this popup does not need to interact with an input method.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setFocusable(isFocusable());
        popupWindow.setOutsideTouchable(true);
        View contentView = createContentView(context, popupHost, textCommitter, viewDialogHost,
                keyboardStateHolder, inputHost, inputHandler, keyboardLayout, toastHost,
                keyActionSink);
        popupWindow.setContentView(contentView);
        // Clipping is off, so a window taller than the screen, which computeHeight produces, is
        // not pulled back inside the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(getAnimationStyle());
        popupWindow.setBackgroundDrawable(createBackground());
    }

    /**
     * Adds the screen height, one key height and one key gap, for example 1920 + 120 + 8 = 2048,
     * so the window is taller than the screen.
     */
    protected int computeHeight() {
        return keyboardState.getScreenHeight() + keyboardState.getKeyHeight()
                + keyboardState.getKeyGap();
    }

    protected abstract View createContentView(Context context, PopupHost popupHost,
                                              ImeContext textCommitter, DialogHost viewDialogHost,
                                              ScreenInfo keyboardStateHolder, InputModeState inputHost,
                                              FeatureHost inputHandler, AssistClient keyboardLayout,
                                              com.valsaro.inputmethod.input.ime.DialogHost toastHost, KeyActionSink keyActionSink);

    protected boolean isFocusable() {
        return true;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Has no default action; SpeechPopupController calls it when a flagged key event arrives while
     * the window is showing.
     */
    public void onHidden() {

    }

    public abstract void prepare();

    protected int getAnimationStyle() {
        // Zero turns off window animations; a subclass returns a style resource to get one.
        return 0;
    }

    protected Drawable createBackground() {
        // This is the default fill; SpeechPopupView returns a transparent drawable instead.
        return new ColorDrawable(0x88888888);
    }

    public final PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }
}
