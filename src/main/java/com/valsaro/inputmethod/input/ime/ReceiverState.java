/*
 * Plain holder that groups the panel and view controllers, components, assist client, toast host,
 * text handler and context. It also holds per-field state: the content string, the field id,
 * whether the field id matters, a pending flag, and whether copying is supported.
 */
package com.valsaro.inputmethod.input.ime;

import android.content.Context;

import com.valsaro.inputmethod.input.controller.InputPanelController;
import com.valsaro.inputmethod.input.view.balloon.InputViewController;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.core.AppComponents;

public final class ReceiverState {
    InputPanelController panelController;
    String content;
    int fieldId;
    AppComponents components;
    AssistClient assistClient;
    boolean careFieldId;
    InputViewController viewController;
    DialogHost toastHost;
    ImeContext textHandler;
    Context context;
    boolean pending;
    boolean supportCopy;
    private final String tag;

    public ReceiverState(Context context) {
        this.tag = "ReceiverManager";
        // fieldId starts at -1 and supportCopy at false. The other fields stay null until assigned
        // after construction.
        this.fieldId = -1;
        this.supportCopy = false;
        this.context = context;
    }
}
