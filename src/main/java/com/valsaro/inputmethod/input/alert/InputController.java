/*
 * Lifecycle contract for an input controller: attach wires it to the IME context, components,
 * guide and dialog hosts and the assist client, and setSessionInfo supplies a listener. startInput
 * and finishInput bracket each editing session, clearMessages drops pending work, and disconnect
 * detaches it.
 */
package com.valsaro.inputmethod.input.alert;

import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.aidl.InputViewListener;

public interface InputController {

    void clearMessages();

    void startInput(EditorInfo attribute);

    void attach(final ImeContext imePresenter, final AppComponents state,
                PanelHost guideTracker, DialogHost panel, final AssistClient service);

    void setSessionInfo(InputViewListener listener);

    void disconnect();

    void finishInput(final EditorInfo attribute);

}
