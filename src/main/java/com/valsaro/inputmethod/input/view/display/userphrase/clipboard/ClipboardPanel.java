/*
 * Hosts the clipboard screen as a popup. createContentView inflates the shared phrase/clipboard
 * title layout, builds a ClipboardMenuView that wires its header controls from that layout, places
 * it in the content area and starts loading entries. Both dismiss paths close any confirmation
 * dialog the menu view still holds.
 */
package com.valsaro.inputmethod.input.view.display.userphrase.clipboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.view.controller.DialogHost;
import com.valsaro.inputx.R;

/**
 * 剪贴板面板。
 *
 */
public final class ClipboardPanel extends BasePopupView {
    /**
     * Set only in createContentView; onDismiss and dismiss use it, so content must be created
     * before either runs.
     */
    protected ClipboardMenuView clipboardView;

    public ClipboardPanel(Context context, PopupHost popupHost, ImeContext inputContext, DialogHost viewController, ScreenInfo screenInfo,
            InputModeState inputModeState, FeatureHost inputManager, AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost dialogHost, int gravity) {
        super(context, popupHost, inputContext, viewController, screenInfo, inputModeState, inputManager, assistClient, dialogHost, gravity, null);
    }

    @Override
    public final View createContentView(Context context, PopupHost viewController, ImeContext inputContext,
            DialogHost dialogHost, ScreenInfo screenInfo, InputModeState inputMode, FeatureHost inputManager, AssistClient assistClient,
            com.valsaro.inputmethod.input.ime.DialogHost dialog, KeyActionSink keyboard) {
        // The clipboard's header (title, copy switch, delete-all) is in the phrase/clipboard title
        // layout; its content area holds the list.
        ViewGroup parent = (ViewGroup) View.inflate(context, R.layout.phrase_clipboard_choice_title_layout, null);
        // The view-controller DialogHost shows the menu's dialogs, and the ime-level dialog host
        // is passed in as its toast host.
        clipboardView = new ClipboardMenuView(context, inputContext, dialogHost, screenInfo, inputManager, dialog, parent);
        ((ViewGroup) parent.findViewById(R.id.llContent)).addView(clipboardView);
        // Starts the entry load; the list fills when the store calls back.
        clipboardView.register();
        return parent;
    }

    /**
     * Nothing to prepare here, because all content is built in createContentView.
     */
    @Override
    public void prepare() {

    }

    @Override
    public void onDismiss() {
        clipboardView.hideDialog();
    }

    @Override
    public void dismiss(){
        // Closes the base popup first, then any confirmation dialog still held by the menu view.
        super.dismiss();
        clipboardView.hideDialog();
    }
}
