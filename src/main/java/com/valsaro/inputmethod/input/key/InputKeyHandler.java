/*
 * Turns key actions into input-engine calls and turns the engine's ResultCallback events back into
 * editor text, panel events and mode-controller states. Tap, text and candidate-choice paths set
 * pending state 32768 to 1 and commit it before calling the engine, and candidate arrays can be
 * routed to CandidateCycler instead. Each callback masks its type with 0xf000000 to get a
 * category, writes composing text through the ImeContext, posts panel events and sets pending
 * states followed by commitPending. User-word, expression and emoticon helpers are built lazily on
 * first use.
 */
package com.valsaro.inputmethod.input.key;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.VibratorUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.controller.api.ResultManager;
import com.valsaro.inputmethod.input.emoticon.action.EmoticonController;
import com.valsaro.inputmethod.input.share.ExpressionCommitter;
import com.valsaro.inputmethod.input.mention.MentionController;
import com.valsaro.inputmethod.input.userword.dialog.UserWordActionHandler;
import com.valsaro.inputmethod.input.userword.dialog.UserWordMenu;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.control.ModeController;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.service.engine.config.InputFlags;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;

/**
 * Handler for input actions, key actions.
 */
public final class InputKeyHandler implements ResultCallback {

    public InputEngineProxy imeEngine;
    public PanelHost displayHandler;
    public InputModeController inputStateHolder;
    public DialogHost keyboardState;
    public ImeContext textCommitter;
    public ActionCallback wordProvider;
    public AssistClient appSettings;
    public MentionController decodeHelper;
    public CandidateCycler candidateCycler;
    private WeakUiHandler uiHandler;
    private ExpressionCommitter phraseHandler;
    private EmoticonController combinationHandler;
    private UserWordMenu spellHandler;

    /**
     * Builds the mention controller, cycler and UI handler; the public collaborators, and the
     * cycler's engine and inputState, are left for the caller to assign before use.
     */
    public InputKeyHandler() {
        decodeHelper = new MentionController();
        candidateCycler = new CandidateCycler();
        uiHandler = new WeakUiHandler(this);
    }

    /**
     * Appends a space to text of two or more characters made of a letter run followed only by
     * letters, commas and apostrophes: "hello" and "don't" gain a space, while "a", "hi!" and null
     * come back unchanged.
     */
    private static String appendSpace(String text) {
        String pattern = "^[a-zA-Z]+[a-zA-Z,']*";
        if (text != null && text.length() > 1 && text.matches(pattern)) {
            text += " ";
        }
        return text;
    }

    private void inputSpell(char code, int x, int y) {
        prepareInput();
        imeEngine.inputSpell(code, x, y);
    }

    /**
     * The user-word menu and its action handler are built on first use with the collaborators
     * current at that moment, then reused.
     */
    private void spellCandidate(int position, PhraseCandidate candidate, int operation) {
        if (spellHandler == null) {
            UserWordActionHandler handler = new UserWordActionHandler(textCommitter, keyboardState, imeEngine, wordProvider);
            spellHandler = new UserWordMenu(textCommitter.getContext(), handler);
        }
        spellHandler.showUserWordDialog(position, candidate, operation);
    }

    /**
     * Replaces the length characters before the cursor with composing text after reading them back
     * from the editor. Empty composing text always ends in isKeyEnabled(length) followed by empty
     * composing text, through the first or the last branch.
     */
    private void replaceComposing(String composing, int length) {
        if (composing != null) {
            int actual = composing.length();

            String origin = textCommitter.getTextBeforeCursor(length);
            // Nothing read back: isKeyEnabled(length) runs and the whole composing text is set.
            if (TextUtils.isEmpty(origin)) {
                textCommitter.isKeyEnabled(length);
                textCommitter.setComposingText(composing, 0);
                return;
            }
            // The text read back is a prefix of the composing text, so only the remainder is set
            // and isKeyEnabled is skipped; "ni" before the cursor with composing "nihao" sets
            // "hao".
            if (composing.startsWith(origin) && actual >= origin.length()) {
                composing = composing.substring(origin.length());
                textCommitter.setComposingText(composing, 0);
                return;
            }
            boolean result = false;
            int offset = composing.endsWith(" ") ? 1 : 0;
            // For example length 2, read-back "HA" and composing "niha " compare substring(2, 4),
            // which is "ha", and match.
            if (composing.length() >= length + offset) {
                // compare the tail of the composing text, ignoring a trailing space
                result = origin.equalsIgnoreCase(composing.substring(actual - length - offset, actual - offset));
            }
            UserSettings settings = wordProvider.getKeyboard();
            // Replacement happens on a tail match, for empty composing text, or when the
            // keyboard's correction setting is on; otherwise the editor is left as it is.
            if (result || TextUtils.isEmpty(composing) || (settings != null && settings.correction)) {
                textCommitter.isKeyEnabled(length);
                textCommitter.setComposingText(composing, 0);
            }
        }
    }

    private void sendText(String text, int position, int style) {
        prepareInput();
        imeEngine.inputText(text, position, style);
    }

    /**
     * True only when state 8 is 0, state 4 is not 3, and state 4 and state 256 are not 1 and 3
     * together; that last pair is the case handleCandidateList sends to the cycler.
     */
    private boolean isComposingMode() {
        if (inputStateHolder.getState(8) != 0) {
            return false;
        }
        int type = inputStateHolder.getState(4);
        if (type == 3) {
            return false;
        }
        return type != 1 || inputStateHolder.getState(256) != 3;
    }

    /**
     * Takes the cycling path only for a non-empty array while state 4 is 1 and state 256 is 3. Any
     * other call clears the cycler, dropping its pending dismissal without touching composing
     * text, and returns false so the caller goes on with normal input.
     */
    private boolean handleCandidateList(String[] candidates) {
        if (candidates != null && candidates.length > 0) {
            boolean isCompositionState = inputStateHolder.getState(4) == 1;
            boolean isPhrase = inputStateHolder.getState(256) == 3;
            if (isCompositionState && isPhrase) {
                handleCandidateCycle(candidates);
                return true;
            }
        }
        candidateCycler.clear();
        return false;
    }

    /**
     * Sets pending state 32768 to 1 and commits it right away, ahead of each engine call made
     * through inputSpell, sendText and chooseCandidate.
     */
    private void prepareInput() {
        inputStateHolder.setPendingState(32768, 1);
        inputStateHolder.commitPending();
    }

    private void updateDisplay() {
        displayHandler.onEvent(134217728, null);
    }

    /**
     * Resets state 32 to 0; when state 8 is 1 or 8 the state is popped instead of posting panel
     * event 0. Shared by empty decoder results and by stroke updates carrying 0x400 with bit 2.
     */
    private void handleEmptyInput() {
        inputStateHolder.setPendingState(32, 0);
        int qwertyState = inputStateHolder.getState(8);
        if (qwertyState == 1 || qwertyState == 8) {
            inputStateHolder.popState();
        } else {
            displayHandler.onEvent(0, null);
        }
        inputStateHolder.commitPending();
    }

    /**
     * appSettings is copied into the controller once, at creation, so reassigning appSettings
     * later does not reach an existing controller; handleCandidateSelect does the same for its
     * committer.
     */
    private void ensureCombinationHandler() {
        if (combinationHandler == null) {
            combinationHandler = new EmoticonController(textCommitter, wordProvider, inputStateHolder, displayHandler);
            combinationHandler.assistant = appSettings;
        }
    }

    /**
     * True only when the keyboard's writeDelayed is 0 or 3, the masked source is 50331648
     * (0x3000000), state 16 is 1 and state 256 is 2.
     */
    private boolean isPinyinMode(int source) {
        int engine = wordProvider.getKeyboard().writeDelayed;
        if (engine == 0 || engine == 3) {
            int state = inputStateHolder.getState(16);
            int element = inputStateHolder.getState(256);
            return (source == 50331648 && state == 1 && element == 2);
        }
        return false;
    }

    @Override
    public void onReset() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("InputKeyHandler", "onHcrTimeout");
        }
        displayHandler.onEvent(1, null);
    }

    @Override
    public void onCharInput(final int type, final char ch) {
        // The mask keeps bits 24 to 27, the category that the callbacks compare against constants
        // such as 50331648 (0x3000000).
        final int state = type & 0xf000000;
        // The character is shown as composing text only under isPinyinMode, while category
        // 0x3000000 resets mode 128 whether or not that check passed.
        if (isPinyinMode(state)) {
            textCommitter.setComposingText(String.valueOf(ch), 0);
        }
        if (state == 50331648) {
            inputStateHolder.onModeReset(128);
        }
    }

    @Override
    public void onCursorMove(int type, int errorId) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("InputKeyHandler", "onError : " + errorId);
        }
        // Error 1 shows the limit toast; category 0x4000000 posts panel event 0 independently of
        // the error id.
        if (errorId == 1) {
            keyboardState.showToastTip(R.string.toast_exceed_max_tip);
        }
        final int state = type & 0xf000000;
        if (state == 67108864) {
            displayHandler.onEvent(0, null);
        }
    }

    /**
     * Bits 2, 8, 1 and 4 of action take effect only together with 0x400, in that order; 0x200
     * sends a delete on its own; the display always refreshes and 0x800 adds a vibration. For
     * example, action 0x40A under isPinyinMode with predicted 3 runs handleEmptyInput and then
     * replaceComposing("", 3).
     */
    @Override
    public void onStrokeUpdate(int type, int action, int predicted) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("InputKeyHandler", "onDelete : " + action);
        }
        final int state = type & 0xf000000;
        if ((action & 0x400) != 0) {
            if ((action & 2) != 0) {
                handleEmptyInput();
            }
            if ((action & 8) != 0) {
                if (isPinyinMode(state)) {
                    if (predicted > 0)
                        replaceComposing("", predicted);
                } else if (state == 67108864) {
                    textCommitter.setComposingText("", 0);
                }
            }
            if ((action & 1) != 0
                    && isPinyinMode(state)) {
                // Only a single predicted character starts the session, when there is one, and
                // sends a key-level delete.
                if (predicted == 1) {
                    ModeController session = textCommitter.getSession();
                    if (session != null) {
                        session.start();
                    }
                    textCommitter.sendKeyCode(KeyEvent.KEYCODE_DEL);
                }
            }
            if ((action & 4) != 0 && isPinyinMode(state)) {
                DecoderResult decodeResult = wordProvider.getInputService();
                if (decodeResult != null) {
                    String origin = decodeResult.getSpellText();
                    if (origin != null) {
                        replaceComposing(origin, origin.length());
                    }
                }
            }
        }
        if ((action & 0x200) != 0) {
            if (state == 67108864) {
                textCommitter.clearComposing();
            }
            textCommitter.sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        this.updateDisplay();
        if ((action & 0x800) != 0) {
            VibratorUtils.vibrate(textCommitter.getContext(), -1);
        }
    }

    /**
     * Without the composition flag the category picks the text: 0x6000000 uses code through
     * appendSpace, 0x4000000 clears on selectedId 0 or else shows word, 0x3000000 may add a space
     * when autoCommit and autoAddSpace are both on, 0x1000000 and 0x2000000 show code only on
     * autoCommit, 0xA000000 shows word or hands it to a popup, and other categories show code.
     * With the flag, code is set directly.
     */
    @Override
    public void onCommit(int type, int selectedId, String word, String code, int length, boolean autoCommit) {
        int state = type & 0xf000000;

        if (!InputFlags.hasCompositionFlag(type)) {
            switch (state) {
                case 100663296:
                    textCommitter.clearComposing();
                    textCommitter.setComposingText(appendSpace(code), 0);
                    break;
                case 67108864:
                    if (selectedId == 0) {
                        textCommitter.clearComposing();
                    } else {
                        textCommitter.setComposingText(word, 0);
                    }

                    break;
                case 50331648:
                    if (autoCommit) {
                        UserSettings settings = wordProvider.getKeyboard();
                        if (settings != null && settings.autoAddSpace) {
                            code = appendSpace(code);
                        }
                    }
                    // Under isPinyinMode a non-null code replaces the length characters before the
                    // cursor; otherwise code is set only on autoCommit, so a commit without
                    // autoCommit leaves the editor unchanged here.
                    if (isPinyinMode(state)) {
                        if (code != null) {
                            replaceComposing(code, length);
                        }
                    } else {
                        if (autoCommit) {
                            textCommitter.setComposingText(code, 0);
                        }
                    }
                    break;
                case 16777216:
                case 33554432:
                    if (autoCommit) {
                        textCommitter.setComposingText(code, 0);
                    }
                    break;
                case 167772160:
                    // When AppInfoUtils.isWeChat accepts the editor's package, the word goes into
                    // the record and popup 19 opens instead of the word being composed.
                    if (AppInfoUtils.isWeChat(textCommitter.getEditorInfo().packageName)) {
                        wordProvider.getRecord().setName(word);
                        keyboardState.showPopup(19);
                    } else {
                        textCommitter.setComposingText(word, 0);
                    }
                    break;
                default:
                    textCommitter.setComposingText(code, 0);
                    break;
            }
        } else {
            textCommitter.setComposingText(code, 0);
        }

        // Auto commits close the round: panel event 0 for categories 0x1000000, 0x2000000 and
        // 0x4000000, a state pop when state 8 is 1 or 8, then commitPending and a display refresh.
        if (autoCommit) {
            if (state == 16777216 || state == 33554432 || state == 67108864) {
                displayHandler.onEvent(0, null);
            }
            if (inputStateHolder.getState(8) == 1 || inputStateHolder.getState(8) == 8) {
                inputStateHolder.popState();
            }
            inputStateHolder.commitPending();
            updateDisplay();
        }
    }

    @Override
    public void onCompose(int type, String code, int length) {
        final int stateId = inputStateHolder.getState(8);
        textCommitter.clearComposing();
        textCommitter.setComposingText(code, length);
        decodeHelper.triggerMention();
        final int state = type & 0xf000000;

        // Category 0 while state 8 was 4 records code and length as a result and resets mode 64;
        // otherwise a single-letter code resets mode 128, and longer or non-letter codes change no
        // mode.
        if (state == 0 && stateId == 4) {
            ResultManager recordController = wordProvider.getResults();
            if (recordController != null) {
                recordController.addResult(code, length);
            }
            inputStateHolder.onModeReset(64);
        } else if (code != null && code.length() == 1) {
            final char ch = code.charAt(0);
            if (Character.isLetter(ch)) {
                inputStateHolder.onModeReset(128);
            }
        }
    }

    //选择候选词
    public final boolean chooseCandidate(int index) {
        prepareInput();
        imeEngine.chooseCandidateWord(index);
        return true;
    }

    /**
     * A candidate array taken by the cycler ends the tap; otherwise the key code becomes a char
     * and either goes to the engine as spell input with truncated coordinates or is sent as text,
     * lower case when state 128 is 0 and upper case otherwise.
     */
    public final boolean handleKeyTap(int keyCode, float x, float y, String[] cands) {
        if (this.handleCandidateList(cands)) {
            return true;
        }
        char ch = (char) keyCode;
        if (this.isComposingMode()) {
            if (inputStateHolder.getState(4) == 2) {
                DecoderResult decodeResult = wordProvider.getInputService();
                if (decodeResult != null) {
                    String section = decodeResult.getPinyinText();
                    // Rejects the key with a vibration, still reporting it handled, when the
                    // pinyin text has no apostrophe and is longer than the decoder's valid length;
                    // "abcd" with valid length 3 is refused.
                    if (section != null && !section.contains("'")) {
                        int len = section.length();
                        final int offset = decodeResult.getValidLength();
                        if (len > offset) {
                            VibratorUtils.vibrate(textCommitter.getContext(), -1);
                            return true;
                        }
                    }
                }
            }
            inputSpell(ch, (int) x, (int) y);
        } else {
            boolean isLower = inputStateHolder.getState(128) == 0;
            String text = isLower ? String.valueOf(ch).toLowerCase() : String.valueOf(ch).toUpperCase();
            sendText(text, -1, 0);
        }
        return true;
    }

    public final boolean dispatchInputAction(KeyAction action) {
        this.ensureCombinationHandler();
        return this.combinationHandler.handleEvent(action.keyCode, action.flags, action.data);
    }

    public final boolean handleCandidateSelect(Expression phrase, int action) {
        if (phraseHandler == null) {
            phraseHandler = new ExpressionCommitter(textCommitter, keyboardState, wordProvider);
            phraseHandler.externalService = appSettings;
        }
        return phraseHandler.commitExpression(phrase, action);
    }

    /**
     * The display handler's dialog state is passed as the insert position and potential as the
     * style.
     */
    public final boolean handleTextInput(String text, int potential, String[] cands) {
        if (this.handleCandidateList(cands)) {
            return true;
        }
        int curLen = this.displayHandler.getDialogState();
        this.sendText(text, curLen, potential);
        return true;
    }

    /**
     * Unlike the tap and text paths, a symbol resets the engine and is composed directly without
     * setting pending state 32768.
     */
    public final boolean handleSymbolInput(String code, String[] cands) {
        if (this.handleCandidateList(cands)) {
            return true;
        }
        imeEngine.reset();
        textCommitter.setComposingText(code, 0);
        return true;
    }

    /**
     * A non-negative dialog state first sends null text at that position and clears composing
     * text, then the cycler takes the array; a null or empty array returns false.
     */
    public final boolean handleCandidateCycle(String[] candidates) {
        if (candidates != null && candidates.length > 0) {
            int len = displayHandler.getDialogState();
            if (len >= 0) {
                sendText(null, len, 0);
                textCommitter.clearComposing();
            }
            candidateCycler.cycleCandidates(candidates);
            return true;
        }
        return false;
    }

    /**
     * Opens the user-word dialog for the candidate at index only when index is in range, the
     * candidate is a PhraseCandidate and its pinyin is non-empty; otherwise, or when the chosen
     * action is NONE, returns false.
     */
    public final boolean chooseWordAt(int index) {
        DecoderResult decodeResult = wordProvider.getInputService();
        if (index < 0 || index >= decodeResult.getCount()) {
            return false;
        }

        final Candidate candidate = decodeResult.getCandidate(index);
        if (!(candidate instanceof PhraseCandidate)) {
            return false;
        }
        PhraseCandidate phrase = (PhraseCandidate) candidate;
        String code = phrase.pinyin;
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // pickable is bit 0x200 of the match state and local is bit 0x8000 of the candidate score;
        // compressed and existing come from AssetExtractor's checks on the same state.
        int state = this.imeEngine.matchChars(code.toCharArray(), true, true);
        boolean compressed = AssetExtractor.hasCompressionFlag(state);
        boolean pickable = (state & 0x200) != 0;
        boolean existing = AssetExtractor.isReadableFlag(state);
        boolean local = (candidate.getScore() & 0x8000) != 0;

        // pickable with existing gives DELETE_WITH_ASSOCIATE. Any other compressed state gives NONE.
        // pickable alone gives DELETE, or MANAGE_CONTACT when local. local alone gives RECOVER. NONE
        // returns false without a dialog.
        int op;
        if (pickable && existing) {
            op = UserWordAction.DELETE_WITH_ASSOCIATE;
        } else if (compressed && pickable || compressed) {
            op = UserWordAction.NONE;
        } else if (pickable && !local) {
            op = UserWordAction.DELETE;
        } else if (pickable) {
            op = UserWordAction.MANAGE_CONTACT;
        } else if (local) {
            op = UserWordAction.RECOVER;
        } else {
            op = UserWordAction.NONE;
        }

        if (op == UserWordAction.NONE) {
            return false;
        }

        this.spellCandidate(index, phrase, op);
        return true;
    }

    /**
     * Calls the engine directly, without the pending state 32768 step that chooseCandidate takes.
     */
    public final boolean chooseCombination(int index) {
        imeEngine.chooseCombinationWord(index);
        return true;
    }

    /**
     * Builds a feature state from result bits and, unless the decoder result is empty or state 8
     * is 2, sets state 32 by kind: 2 for composition outside language mode, 1 for character types,
     * 3 for category 0x4000000, 2 otherwise. The feature state goes to wordProvider in every case.
     */
    @Override
    public void onResult(int result) {
        DecoderResult decodeResult = imeEngine.getResults();
        if (DebugLog.isEnabled()) {
            DebugLog.debug("InputKeyHandler", "onResult : " + result + "  decodeResult: " + decodeResult);
        }
        int state = 0;
        // Feature bits: 0x80000 together with 0x1000000 give 16384, 0x10000 gives 1 and marks a
        // candidate, 0x20000 gives 4, 0x40000 gives 2; result 0x1090000 yields 16385.
        if (((result & 0x80000) != 0) && ((result & 0x1000000) != 0)) {
            state |= 16384;
        }
        boolean isCandidate = false;
        if ((result & 0x10000) != 0) {
            state |= 1;
            isCandidate = true;
        }
        if ((result & 0x20000) != 0) {
            state |= 4;
        }
        if ((result & 0x40000) != 0) {
            state |= 2;
        }
        int inputType = result & 0xf000000;
        if (decodeResult.getCount() <= 0) {//空结果
            handleEmptyInput();
        } else if (inputStateHolder.getState(8) != 2) {
            if (InputFlags.hasCompositionFlag(result) && !InputFlags.isLanguageMode(result)) {
                UserSettings settings = wordProvider.getKeyboard();
                if (settings != null) {
                    if (settings.associativeWordOpenUp) {
                        inputStateHolder.setPendingState(2048, 1);
                    } else {
                        inputStateHolder.setPendingState(2048, 0);
                    }
                }
                inputStateHolder.setPendingState(32, 2);
                displayHandler.onEvent(0, null);
            } else if (InputFlags.isCharacterType(inputType)) {
                inputStateHolder.setPendingState(32, 1);
                displayHandler.onEvent(2, null);
                if (isPinyinMode(inputType)) {
                    decodeResult.setMode(decodeResult.getMode() & ~1);
                }
            } else if (inputType == 67108864) {
                inputStateHolder.setPendingState(32, 3);
                displayHandler.onEvent(0, null);
                // A candidate result outside language mode commits the first candidate's text
                // straight to the editor after clearing composing text.
                if (isCandidate && !InputFlags.isLanguageMode(result)) {
                    Candidate candidate = decodeResult.getCandidate(0);
                    String word = candidate.getText();
                    textCommitter.clearComposing();
                    if (word != null) {
                        textCommitter.commitText(word);
                    }
                }
            } else {
                inputStateHolder.setPendingState(32, 2);
            }
            //标点符号
            if (InputFlags.isPunctuation(result)) {
                // Punctuation forces state 2048 to 1, overriding the associative-word setting
                // applied above.
                inputStateHolder.setPendingState(2048, 1);
            }
            inputStateHolder.commitPending();
        }
        wordProvider.onFeatureResult(state, decodeResult);
    }

    /**
     * Posts panel event 0, commits pending state and clears composing text before acting on the
     * key: -1001 commits a newline, -1071 a space, -1028 calls resetState, -1007 sends a delete,
     * and other codes stop after the clearing.
     */
    @Override
    public void onSwitch(int keyCode) {
        displayHandler.onEvent(0, null);
        inputStateHolder.commitPending();
        textCommitter.clearComposing();
        switch (keyCode) {
            case -1001:
                textCommitter.commitChar('\n');
                break;
            case -1071:
                textCommitter.commitChar(' ');
                break;
            case -1028:
                textCommitter.resetState();
                break;
            case -1007:
                textCommitter.sendKeyCode(KeyEvent.KEYCODE_DEL);
                break;
        }
    }

    @Override
    public void onDelete(int state) {
        // State 256 becomes 1 only for state 0. Any other value sets 0.
        if (state == 0) {
            inputStateHolder.setPendingState(256, 1);
        } else {
            inputStateHolder.setPendingState(256, 0);
        }
        inputStateHolder.commitPending();
    }

    /**
     * Bound to the main looper and holding its host only through a WeakReference, so queued
     * messages do not by themselves keep the InputKeyHandler reachable.
     */
    static final class WeakUiHandler extends Handler {

        private WeakReference<InputKeyHandler> hostRef;

        public WeakUiHandler(InputKeyHandler host) {
            super(Looper.getMainLooper());
            hostRef = new WeakReference<>(host);
        }

        @Override
        public final void handleMessage(final Message msg) {
            InputKeyHandler host = hostRef.get();
            if (host == null) {
                return;
            }
        }
    }
}
