package com.valsaro.inputmethod.input.ime;

import android.content.Context;

import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.core.AppComponents;

public final class ReceiverState {
    ActionCallback feature;
    String pendingText;
    int lastState;
    AppComponents inputService;
    AssistClient assistService;
    boolean visible;
    PanelHost viewHost;
    DialogHost uiHost;
    ImeContext imeContext;
    Context context;
    boolean active;
    boolean locked;
    private final String tag;

    public ReceiverState(Context context) {
        this.tag = "ReceiverManager";
        // lastState starts at -1 and locked at false. The other fields stay null until assigned
        // after construction.
        this.lastState = -1;
        this.locked = false;
        this.context = context;
    }
}
