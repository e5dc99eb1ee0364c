/*
 * Central accessor contract through which input features reach shared services. These include
 * stored data, settings, decoder output, the panel, the superscript controller and the external
 * assist client. It also covers phrase, candidate, result, list, symbol and item sources, together
 * with activity state, mode, locale and scale.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.aidl.DataStore;
import com.valsaro.inputmethod.service.aidl.EmojiSource;
import com.valsaro.inputmethod.service.aidl.Fetcher;
import com.valsaro.inputmethod.service.aidl.ListLoader;
import com.valsaro.inputmethod.service.aidl.NameProvider;
import com.valsaro.inputmethod.service.aidl.NamedProvider;
import com.valsaro.inputmethod.service.aidl.PhraseDataCallback;
import com.valsaro.inputmethod.service.aidl.ResultCallback;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

public interface FeatureHost {

    boolean isActive();

    void release();

    DataStore getInput();

    UserSettings getKeyboard();

    NameProvider getComposer();

    int getMode();

    String getLocale();

    InnerPreferences getCandidates();

    Fetcher getPreferences();

    void setState(int state);

    /**
     * Returns the current decoder result. ConnectionObserver treats null as both composing and
     * empty.
     */
    DecoderResult getInputService();

    PanelController getPanel();

    /**
     * Implemented by SuperscriptProvider, whose 512 path needs its assist and component fields
     * assigned.
     */
    SuperscriptController getSuperscript();

    AssistClient getExternalSource();

    ListLoader getCorrection();

    PhraseManager getPhrases();

    CandidateManager getCandidateManager();

    ResultManager getResults();

    ResultCallback getSuggestions();

    ListProvider getEntries();

    SymbolProvider getSymbols();

    EmojiSource getTheme();

    ItemSource getItemSource();

    PhraseDataCallback getConfig();

    NamedProvider getRecord();

    float getScale();
}
