/*
 * Combines event delivery and assist access with getters for the input view provider, the
 * flushable loader, user settings and inner preferences. AppComponents implements it and passes
 * itself to TaskFactory.
 */
package com.valsaro.inputmethod.service.core;

import com.valsaro.inputmethod.input.controller.EventListener;
import com.valsaro.inputmethod.service.aidl.FlushableLoader;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;

public interface ServiceContext extends EventListener, AssistProvider {

    InputViewProvider getInputViewProvider();

    FlushableLoader getFlushableLoader();

    UserSettings getSettings();

    InnerPreferences getPreferences();
}
