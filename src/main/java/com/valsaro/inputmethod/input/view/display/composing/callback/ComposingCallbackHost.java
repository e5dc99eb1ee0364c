/*
 * Contract a composing popup offers its panels: it holds the current ComposingStatus, supplies the
 * ComposingHost data and takes layout requests, on top of the panel callbacks.
 */
package com.valsaro.inputmethod.input.view.display.composing.callback;

import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;

public interface ComposingCallbackHost extends ComposingPanelListener {

    void setComposingStatus(ComposingStatus composingStatus);

    ComposingStatus getComposingStatus();

    ComposingHost getComposingData();

    void requestLayout();

}
