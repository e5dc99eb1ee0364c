/*
 * createPopupView passes the context, the host, the collaborator fields and the gravity held by
 * BasePopupController into a new UserPhrasePopupView on each call. Implementing the empty
 * UserPhraseMarker interface only tags the type.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;

import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

/**
 * Popup controller that creates the user phrase popup view.
 */
public final class UserPhraseDisplay extends BasePopupController implements UserPhraseMarker {
  /**
   * The type is passed unchanged to the base controller.
   */
  public UserPhraseDisplay(Context context, PopupHost host, int type) {
    super(context, host, type);
  }

  @Override
  public BasePopupView createPopupView() {
    return new UserPhrasePopupView(this.context, this.popupHost,
        this.textCommitter,
        this.candidateManager,
        this.keyboardStateHolder,
        this.inputHost, this.inputHandler,
        this.keyboardLayout, this.toastHost,
        this.gravity);
  }
}
