/*
 * Popup that hosts the user phrase menu and the clipboard menu inside a shared
 * ClipboardChoiceTitleView. createContentView builds all three, binds the two panels to the title
 * view with a close action, and shows an intro step until introducePhraseState reaches 2. On
 * dismissal, the menu's current group list is handed back to the theme's loadGroup, and the
 * clipboard panel's dialog is hidden.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.view.View;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.input.view.display.userphrase.clipboard.ClipboardMenuView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class UserPhrasePopupView extends BasePopupView {
    protected ClipboardMenuView phraseDisplay;
    protected UserPhraseMenuView menuView;
    private ClipboardChoiceTitleView container;

    public UserPhrasePopupView(final Context context, PopupHost parentHost, ImeContext inputInfo, DialogHost dialogHost,
                              ScreenInfo mInfo, InputModeState mMode, FeatureHost session, AssistClient client, com.valsaro.inputmethod.input.ime.DialogHost dialogServiceHelper,
                              final int type) {
        super(context, parentHost, inputInfo, dialogHost, mInfo, mMode, session, client, dialogServiceHelper, type,
                null);
    }

    /**
     * The close action ignores the view and only sets the dialog alpha to 10.
     */
    private static void closeMenu(final DialogHost helper, final View v) {
        helper.setDialogAlpha(10);
    }

    @Override
    public final View createContentView(final Context context, PopupHost panelHost, ImeContext inputInfo, DialogHost helper,
                                        ScreenInfo mInfo, InputModeState mMode, FeatureHost session, AssistClient client, com.valsaro.inputmethod.input.ime.DialogHost serviceHelper,
                                        KeyActionSink mHandler) {
        this.container = new ClipboardChoiceTitleView(context);
        // Both panels receive the same container: the menu view looks up its setting button there,
        // and bindPanels then attaches both panels to it.
        this.menuView = new UserPhraseMenuView(context, inputInfo, helper, mInfo, mMode, session, client, serviceHelper
                , this.container);
        this.phraseDisplay = new ClipboardMenuView(context, inputInfo, helper, mInfo, session, serviceHelper,
                this.container);
        this.container.bindPanels(this.menuView, this.phraseDisplay, view -> UserPhrasePopupView.closeMenu(helper, view));
        // The intro step appears once. After introducePhraseState is raised to 2, later popups skip it.
        if (session.getCandidates().introducePhraseState < 2) {
            this.container.showIntroStep();
            session.getCandidates().setIntroducePhraseState(2);
        }
        return this.container;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        onDismiss();
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void onDismiss() {
        UserPhraseMenuView menu = this.menuView;
        menu.session.getTheme().loadGroup(menu.groups, null);
        this.phraseDisplay.hideDialog();
    }
}
