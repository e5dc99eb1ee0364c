/*
 * Combines a keystroke decoder and a handwriting decoder into one DecodeSession, and both share a
 * single LocalKeystokeInput and EngineState. setListener does the setup: it builds both decoders,
 * applies an input mode stored earlier, records whether each init succeeded and then works through
 * queued contact imports. Until both inits succeed, the ready flag stays false, and most calls
 * return 0, null or false or do nothing, while inputText sends text straight to the sink.
 * Dictionary and user-word calls go to localInput, typing and candidate calls go to
 * keystokeDecoder, and stroke, mode and layout calls go to handwritingDecoder.
 */
package com.valsaro.inputmethod.service.engine;

import android.content.Context;
import android.util.Pair;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.decoder.api.DecodeSession;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.listener.RecognizeCallback;
import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.service.decoder.callback.CandidatePageInfoGetter;
import com.valsaro.inputmethod.service.decoder.callback.ResultNotify;
import com.valsaro.inputmethod.service.local.hcr.HcrEngineState;
import com.valsaro.inputmethod.service.local.hcr.LocalHcrInput;
import com.valsaro.inputmethod.service.dict.loader.DictionaryLoader;
import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.KeystokeDecoderImpl;
import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.LocalKeystokeInput;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;

public final class DecoderManager implements DecodeSession {
    private Context context;
    /**
     * Each entry holds a contact name and a flag: true adds the name as a user word and false
     * deletes it.
     */
    private Queue<Pair<String, Boolean>> pendingImports;
    /**
     * This and the next two fields are used only to build the LocalKeystokeInput during
     * setListener.
     */
    private HcrSession resultPool;
    private HcrSessionFactory pinyinDisplayInfoPool;
    private RecognizeCallback engineListener;
    /**
     * A mode set before init is stored here, and setListener applies it only if it is non-zero, so
     * a stored 0 is never passed on.
     */
    int inputMode;
    /**
     * Given to both decoders during setup, and inputText writes to it directly while not ready.
     */
    ResultNotify inputSink;
    DecodeCallback decodeCallback;
    LocalHcrInput handwritingDecoder;
    KeystokeDecoderImpl keystokeDecoder;
    LocalKeystokeInput localInput;
    /**
     * The volatile flags make writes on one thread visible to the others; importPendingContacts
     * checks cancelled before each entry, so an import can stop partway and keep the rest of its
     * queue.
     */
    volatile boolean cancelled;
    /**
     * True only when both the keystroke and the handwriting init succeeded.
     */
    volatile boolean ready;
    /**
     * Tracks keystroke init alone, so clearCache can run even if handwriting init failed.
     */
    volatile boolean keystokeReady;
    /**
     * Starting at construction time means the first unforced save happens three hours after the
     * object is created, not on the first call.
     */
    private long lastSaveTime = System.currentTimeMillis();

    public DecoderManager(Context context, HcrSession resultPool, HcrSessionFactory pinyinDisplayInfoPool,
                          RecognizeCallback engineListener) {
        this.context = context;
        this.ready = false;
        this.resultPool = resultPool;
        this.pinyinDisplayInfoPool = pinyinDisplayInfoPool;
        this.engineListener = engineListener;
    }

    @Override
    public final int getWordScore(String path, int category) {
        if (!this.ready) {
            return 0;
        }
        // Passes the call to localInput.importUserWords and returns its count unchanged.
        return this.localInput.importUserWords(path, category);
    }

    @Override
    public final int matchChars(char[] code, boolean isExtraLen, boolean allMatch) {
        if (!this.ready) {
            return 0;
        }
        // Passes the call to localInput.queryWordInfo.
        return this.localInput.queryWordInfo(code, isExtraLen, allMatch);
    }

    @Override
    public final WordCandidate searchWord(String path, boolean isInnerData) {
        if (!this.ready) {
            return null;
        }
        // Passes the call to localInput.loadClassDict; clearCache relies on this to load bundled
        // asset dictionaries.
        return this.localInput.loadClassDict(path, isInnerData);
    }

    final void importPendingContacts() {
        if (this.cancelled) {
            return;
        }
        // An empty queue is dropped to null, so later calls skip the loop until a new queue is
        // supplied.
        if (this.pendingImports == null || this.pendingImports.isEmpty()) {
            this.pendingImports = null;
        }
        if (this.pendingImports != null && !this.pendingImports.isEmpty()) {
            // Entries are removed with poll, so each name is handled once even if the loop is
            // stopped and resumed.
            while (!this.cancelled) {
                Pair entry = this.pendingImports.poll();
                if (entry == null) {
                    // When the queue runs dry, a forced save writes the added and removed words to
                    // storage at once.
                    setLearnEnabled(true);
                    return;
                }
                String name = (String) entry.first;
                boolean add = ((Boolean) entry.second).booleanValue();
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("DecoderManager", "importContacts, name : " + name + ", add : " + add);
                }
                if (add) {
                    // Uses the length argument 1 with the add path of addUserWordToEngine;
                    // matchSequence and matchSpell both return false while not ready, so the
                    // import depends on setListener having set ready first.
                    matchSequence(name.toCharArray(), 1);
                } else {
                    matchSpell(name.toCharArray(), false);
                }
            }
        }
    }

    @Override
    public final void onLayoutChanged(int left, int top, int right, int bottom) {
        if (!this.ready) {
            return;
        }
        this.handwritingDecoder.onLayoutChanged(left, top, right, bottom);
    }

    @Override
    public final void setCallback(ResultCallback resultCallback) {
    }

    @Override
    public final void setListener(DecodeCallback decodeCallback) {
        // Once ready, a new callback is only swapped in on both decoders; nothing is rebuilt.
        if (this.ready) {
            this.decodeCallback = decodeCallback;
            this.keystokeDecoder.setDecodeCallback(decodeCallback);
            this.handwritingDecoder.setDecodeCallback(decodeCallback);
            return;
        }
        // When not ready, including after a failed init, every call rebuilds both decoders from
        // scratch.
        this.decodeCallback = decodeCallback;
        EngineState engineState = new EngineState();
        this.localInput = new LocalKeystokeInput(this.resultPool, this.pinyinDisplayInfoPool, this.engineListener);
        this.keystokeDecoder = new KeystokeDecoderImpl(this.context, engineState, this.localInput);
        this.keystokeDecoder.setResultNotifyCallback(this.inputSink);
        int keystokeDecoderType = DecodeCallback.DecoderType.KEYSTOKE;
        // A null cloud decoder leaves the keystroke decoder with only local decoding.
        this.keystokeDecoder.setCloudDecoder(null);
        boolean keystokeInit = this.keystokeDecoder.init(decodeCallback);
        // Applies the mode that setInputMode stored while the decoders did not yet exist.
        if (this.inputMode != 0) {
            this.keystokeDecoder.setInputMode(this.inputMode);
        }
        this.keystokeDecoder.setTraditional(this.decodeCallback.isTraditional());
        this.handwritingDecoder = new LocalHcrInput(this.context, engineState, this.localInput);
        this.handwritingDecoder.setResultNotifyCallback(this.inputSink);
        int hcrDecoderType = DecodeCallback.DecoderType.HCR;
        this.handwritingDecoder.setCloudDecoder(null);
        boolean hcrInit = this.handwritingDecoder.init(decodeCallback);
        this.handwritingDecoder.onModeChanged(this.decodeCallback.getHcrMode());
        if (DebugLog.isEnabled()) {
            DebugLog.debug("DecoderManager", "handleInit : keystokeInit " + keystokeInit + ", hcrInit " + hcrInit);
        }
        // Both init results are already computed here, so the non-short-circuit & only combines
        // them: ready becomes true only if both succeeded.
        this.ready = hcrInit & keystokeInit;
        this.keystokeReady = keystokeInit;
        // The callback learns the keystroke result even when handwriting init failed and ready
        // stays false.
        this.decodeCallback.onKeystokeInit(this.keystokeReady);
        // Runs last because the import calls check ready, which has just been set.
        importPendingContacts();
    }

    @Override
    public final void setLearnEnabled(boolean force) {
        if (!this.ready) {
            return;
        }
        // Saves user data when forced or at most every three hours.
        if (force || Math.abs(System.currentTimeMillis() - this.lastSaveTime) > 10800000L) {
            this.lastSaveTime = System.currentTimeMillis();
            // Both the user words and the user associations are written, and the timer is reset
            // before these calls.
            this.localInput.saveUserWords();
            this.localInput.saveUserAssociate();
        }
    }

    @Override
    public final boolean isSupportedMode(int category) {
        if (!this.ready) {
            return false;
        }
        // Returns the result of localInput.deleteUserWords for the category.
        return this.localInput.deleteUserWords(category);
    }

    @Override
    public final boolean isValidWord(String dictPath) {
        if (!this.ready) {
            return false;
        }
        // Returns the result of localInput.unloadClassDict for the path.
        return this.localInput.unloadClassDict(dictPath);
    }

    @Override
    public final boolean matchSequence(char[] code, int len) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.addUserWordToEngine(code, len);
    }

    @Override
    public final boolean matchSpell(char[] code, boolean isPinyin) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.deleteUserWord(code, isPinyin);
    }

    @Override
    public final WordCandidate searchAssociate(String path, boolean isInnerData) {
        if (!this.ready) {
            return null;
        }
        return this.localInput.getClassDictInfo(path, isInnerData);
    }

    @Override
    public final void onModeChanged(int mode) {
        if (!this.ready) {
            return;
        }
        // Sets the mode through the static HcrEngineState, not through this instance's
        // handwritingDecoder.
        HcrEngineState.setRecogMode(mode);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (!this.ready) {
            return;
        }
        this.handwritingDecoder.onVisibilityChanged(visible);
    }

    @Override
    public final boolean isReady() {
        if (!this.ready) {
            return false;
        }
        // Returns the result of localInput.loadHotDictionary.
        return this.localInput.loadHotDictionary();
    }

    @Override
    public final boolean hasWord(String path, int category) {
        if (!this.ready) {
            return false;
        }
        // Returns the result of localInput.saveUserWords with a path and a category, unlike the
        // save with no arguments that setLearnEnabled uses.
        return this.localInput.saveUserWords(path, category);
    }

    public final void setCursorPosition(int pos) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setEditCursorPos(pos);
    }

    @Override
    public final boolean isLoaded() {
        if (!this.ready) {
            return false;
        }
        return this.localInput.loadUserDictionary();
    }

    @Override
    public final boolean isCompleteWord(String associatePath, int mode) {
        // Unlike most methods here, this one has no ready check and goes straight to localInput.
        return this.localInput.loadOrSaveUserAssociate(associatePath, mode);
    }

    @Override
    public final void cancelCloudRequest() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.cancelCloudRequest();
    }

    @Override
    public final void chooseCandidateWord(int index) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.chooseCandidateWord(index);
    }

    @Override
    public final void chooseCombinationWord(int index) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.chooseCombinationWord(index);
    }

    @Override
    public final void clear() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.clear();
        // Clearing keystroke input also drops any strokes held by the handwriting decoder.
        this.handwritingDecoder.clearPoints();
    }

    @Override
    public final void commitFixedText() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.commitFixedText();
    }

    @Override
    public final Collection<WordCandidate> getAllWords() {
        if (!this.ready) {
            return null;
        }
        return this.localInput.getLoadedClassDictList();
    }

    @Override
    public final void delete(int action) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.delete(action);
    }

    @Override
    public final boolean deleteUserAssociate(String word) {
        if (!this.ready) {
            return false;
        }
        return this.keystokeDecoder.deleteUserAssociate(word);
    }

    @Override
    public final void onRefresh() {
        if (!this.ready) {
            return;
        }
        this.handwritingDecoder.onRefresh();
    }

    @Override
    public final void startRecognition() {
    }

    @Override
    public final void filter(int value) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.filter(value);
    }

    @Override
    public final void focusCandidateWord(int index) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.focusCandidateWord(index);
    }

    @Override
    public final void stopRecognition() {
        // Clears the cancel flag and then resumes the contact import from whatever remains in the
        // queue.
        this.cancelled = false;
        importPendingContacts();
    }

    @Override
    public final DecoderResult getResults() {
        return null;
    }

    @Override
    public final void clearCache() {
        if (this.keystokeReady) {
            // A null list means no stored selection, and the bundled assets are loaded instead; a
            // non-null list picks dictionaries by name.
            List<String> dictNames = decodeCallback.getClassDictNames();
            TreeMap<String, WordCandidate> dictMap;
            if (dictNames == null) {
                // No stored selection: load every bundled dictionary from the "dict" assets.
                String[] assetNames = DictionaryLoader.listAssets(context, "dict");
                if (assetNames != null) {
                    List<WordCandidate> dicts = new ArrayList<>();
                    String prefix = "dict" + File.separator;
                    int length = assetNames.length;
                    for (int i = 0; i < length; i++) {
                        // For an asset a.dat the path is dict/a.dat. searchWord returns null
                        // unless ready, so when handwriting init failed, no asset dictionary loads
                        // even though keystokeReady is true.
                        WordCandidate dict = searchWord(prefix + assetNames[i], true);
                        if (dict != null && dict.isValidCandidate()) {
                            dicts.add(dict);
                        }
                    }
                    // The valid dictionaries collected in dicts are not used after the loop; each
                    // one was already loaded as a side effect of searchWord.
                    return;
                }
                return;
            }
            Context context = this.context;
            if (context == null) {
                dictMap = null;
            } else {
                dictMap = new TreeMap<>();
                // DictionaryLoader.loadWords fills the map with name-to-candidate entries.
                DictionaryLoader.loadWords(context, this, dictMap);
            }
            for (String dictName : dictNames) {
                WordCandidate candidate = dictMap.get(dictName);
                // Names with no matching entry in the map are skipped, and each match is loaded by
                // its suffix with its own user-word flag.
                if (candidate != null) {
                    localInput.loadClassDict(candidate.suffix, candidate.isUserWord);
                }
            }
        }
    }

    @Override
    public final void initKeyboardLayout(int keyWidth, int keyHeight, int verticalGap, int horizontalGap, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (!ready) {
            return;
        }
        keystokeDecoder.initKeyboardLayout(keyWidth, keyHeight, verticalGap, horizontalGap, marginLeft, marginTop, marginRight, marginBottom);
    }

    @Override
    public final void inputKeyCode(int keyCode) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.inputKeyCode(keyCode);
    }

    @Override
    public final void inputPoint(int x, int y, int keyboardMode) {
        if (!this.ready) {
            return;
        }
        // The callback decides where touch points go: to the keystroke decoder for keyboard point
        // input, otherwise to the handwriting stroke buffer.
        if (this.decodeCallback.isKeyboardPointInput()) {
            this.keystokeDecoder.inputPoint(x, y, keyboardMode);
        } else {
            this.handwritingDecoder.addPoint(x, y, keyboardMode);
        }
    }

    @Override
    public final void inputSpell(char c, int keyOffsetX, int keyOffsetY) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.inputSpell(c, keyOffsetX, keyOffsetY);
    }

    /**
     * Before initialisation, text bypasses decoding and goes straight to inputSink with 0 as the
     * first argument. flags is ignored, and without a sink the text is dropped.
     */
    @Override
    public final void inputText(String text, int flags, int delCount) {
        if (!this.ready) {
            if (this.inputSink != null) {
                this.inputSink.onCommitText(0, text, delCount);
            }
        } else {
            this.keystokeDecoder.inputText(text, flags, delCount);
        }
    }

    @Override
    public final boolean isEmpty() {
        // Has no ready check and returns the result of localInput.deleteUserAsscoiate.
        return this.localInput.deleteUserAsscoiate();
    }

    @Override
    public final void refreshResult() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.refreshResult();
    }

    @Override
    public final void reset() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.reset();
        // A reset also clears handwriting points, as clear does.
        this.handwritingDecoder.clearPoints();
    }

    @Override
    public final void resetChoice() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.resetChoice();
    }

    @Override
    public final void retryPinyinCloud() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.retryPinyinCloud();
    }

    @Override
    public final void setCandidatePageInfoGetter(CandidatePageInfoGetter candidatePageInfoGetter) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setCandidatePageInfoGetter(candidatePageInfoGetter);
    }

    @Override
    public final void setCandidateWords(List<? extends Candidate> list, int type) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setCandidateWords(list, type);
    }

    @Override
    public final void setEnglishUpperCase(boolean isCapital) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setEnglishUpperCase(isCapital);
    }

    @Override
    public final void setFuzzyRules(int rules) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setFuzzyRules(rules);
    }

    @Override
    public final void setInputMode(int mode) {
        if (!this.ready) {
            // The mode is not lost: setListener applies it after init.
            DebugLog.debug("DecoderManager", "setInputMode fail : ".concat(String.valueOf(mode)));
            this.inputMode = mode;
            return;
        }
        DebugLog.debug("DecoderManager", "setInputMode success : ".concat(String.valueOf(mode)));
        this.keystokeDecoder.setInputMode(mode);
    }

    @Override
    public final void setKeyCorrectionEnable(boolean enabled) {
        if (!ready) {
            return;
        }
        this.keystokeDecoder.setKeyCorrectionEnable(enabled);
    }

    @Override
    public final void setMixEnglishInputEnable(boolean enabled) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setMixEnglishInputEnable(enabled);
    }

    @Override
    public final void setShuangPinType(int type) {
        // Skipped silently before init, and unlike setInputMode, the value is not stored for
        // later.
        if (this.ready) {
            this.keystokeDecoder.setShuangPinType(type);
        }
    }

    @Override
    public final void setTraditional(boolean enable) {
        if (this.ready) {
            this.keystokeDecoder.setTraditional(enable);
        }
    }
}
