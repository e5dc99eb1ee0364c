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

/**
 * Session that forwards calls to one keystroke decoder and one handwriting decoder, both sharing a
 * single LocalKeystokeInput and EngineState. Until setListener has initialised both decoders, most
 * methods do nothing and return 0, false or null.
 */
public final class DecoderManager implements DecodeSession {
    private Context context;
    private Queue<Pair<String, Boolean>> pendingImports;
    private HcrSession dictConfig;
    private HcrSessionFactory userDataStore;
    private RecognizeCallback associateDataStore;
    int inputMode;
    ResultNotify inputSink;
    DecodeCallback decodeCallback;
    LocalHcrInput handwritingDecoder;
    KeystokeDecoderImpl keystokeDecoder;
    LocalKeystokeInput localInput;
    volatile boolean cancelled;
    /**
     * True only when both decoders initialised. keystokeReady tracks the keystroke decoder alone,
     * so it can be true while this is false.
     */
    volatile boolean ready;
    volatile boolean keystokeReady;
    /**
     * Starts at construction, so the first unforced save happens no earlier than three hours
     * later.
     */
    private long lastSaveTime = System.currentTimeMillis();

    /**
     * Decoders are not built here; setListener creates them.
     */
    public DecoderManager(Context context, HcrSession dictConfig, HcrSessionFactory userDataStore,
                          RecognizeCallback associateDataStore) {
        this.context = context;
        this.ready = false;
        this.dictConfig = dictConfig;
        this.userDataStore = userDataStore;
        this.associateDataStore = associateDataStore;
    }

    @Override
    public final int getWordScore(String str, int i) {
        if (!this.ready) {
            return 0;
        }
        return this.localInput.importUserWords(str, i);
    }

    @Override
    public final int matchChars(char[] cArr, boolean b, boolean z) {
        if (!this.ready) {
            return 0;
        }
        return this.localInput.queryWordInfo(cArr, b, z);
    }

    @Override
    public final WordCandidate searchWord(String str, boolean z) {
        if (!this.ready) {
            return null;
        }
        return this.localInput.loadClassDict(str, z);
    }

    /**
     * Drains queued contact edits. A true flag adds the name through matchSequence with 1; false
     * removes it through matchSpell. Setting cancelled stops the loop and leaves the remaining
     * entries queued for a later call.
     */
    final void importPendingContacts() {
        if (this.cancelled) {
            return;
        }
        // An empty queue is dropped to null, so nothing is imported and nothing is saved.
        if (this.pendingImports == null || this.pendingImports.isEmpty()) {
            this.pendingImports = null;
        }
        if (this.pendingImports != null && !this.pendingImports.isEmpty()) {
            while (!this.cancelled) {
                Pair poll = this.pendingImports.poll();
                // Queue drained: force a save of user words and associations.
                if (poll == null) {
                    setLearnEnabled(true);
                    return;
                }
                String str = (String) poll.first;
                boolean booleanValue = ((Boolean) poll.second).booleanValue();
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("DecoderManager", "importContacts, name : " + str + ", add : " + booleanValue);
                }
                if (booleanValue) {
                    matchSequence(str.toCharArray(), 1);
                } else {
                    matchSpell(str.toCharArray(), false);
                }
            }
        }
    }

    @Override
    public final void onLayoutChanged(int i, int i2, int i3, int i4) {
        if (!this.ready) {
            return;
        }
        this.handwritingDecoder.onLayoutChanged(i, i2, i3, i4);
    }

    @Override
    public final void setCallback(ResultCallback resultCallback) {
    }

    /**
     * Once ready, this only rewires the callback. Otherwise it builds both decoders. The callback
     * must be stored before init because setTraditional and getHcrMode read this.decodeCallback. A
     * failed init leaves ready false, so the next call rebuilds both decoders.
     */
    @Override
    public final void setListener(DecodeCallback decodeCallback) {
        if (this.ready) {
            this.decodeCallback = decodeCallback;
            this.keystokeDecoder.setDecodeCallback(decodeCallback);
            this.handwritingDecoder.setDecodeCallback(decodeCallback);
            return;
        }
        this.decodeCallback = decodeCallback;
        EngineState engineState = new EngineState();
        this.localInput = new LocalKeystokeInput(this.dictConfig, this.userDataStore, this.associateDataStore);
        this.keystokeDecoder = new KeystokeDecoderImpl(this.context, engineState, this.localInput);
        this.keystokeDecoder.setResultNotifyCallback(this.inputSink);
        int keystokeDecoderType = DecodeCallback.DecoderType.KEYSTOKE;
        this.keystokeDecoder.setCloudDecoder(null);
        boolean init = this.keystokeDecoder.init(decodeCallback);
        // Applies a mode that setInputMode stored before init; 0 means none was stored.
        if (this.inputMode != 0) {
            this.keystokeDecoder.setInputMode(this.inputMode);
        }
        this.keystokeDecoder.setTraditional(this.decodeCallback.isTraditional());
        this.handwritingDecoder = new LocalHcrInput(this.context, engineState, this.localInput);
        this.handwritingDecoder.setResultNotifyCallback(this.inputSink);
        int hcrDecoderType = DecodeCallback.DecoderType.HCR;
        this.handwritingDecoder.setCloudDecoder(null);
        boolean init2 = this.handwritingDecoder.init(decodeCallback);
        this.handwritingDecoder.onModeChanged(this.decodeCallback.getHcrMode());
        if (DebugLog.isEnabled()) {
            DebugLog.debug("DecoderManager", "handleInit : keystokeInit " + init + ", hcrInit " + init2);
        }
        // Requires both decoders. Dictionary loading in clearCache relies on keystokeReady
        // instead.
        this.ready = init2 & init;
        this.keystokeReady = init;
        this.decodeCallback.onKeystokeInit(this.keystokeReady);
        // Contact edits queued before initialisation are applied now.
        importPendingContacts();
    }

    @Override
    public final void setLearnEnabled(boolean z) {
        if (!this.ready) {
            return;
        }
        // Saves user data when forced or at most every three hours.
        if (z || Math.abs(System.currentTimeMillis() - this.lastSaveTime) > 10800000L) {
            this.lastSaveTime = System.currentTimeMillis();
            this.localInput.saveUserWords();
            this.localInput.saveUserAssociate();
        }
    }

    @Override
    public final boolean isSupportedMode(int i) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.deleteUserWords(i);
    }

    @Override
    public final boolean isValidWord(String str) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.unloadClassDict(str);
    }

    @Override
    public final boolean matchSequence(char[] cArr, int i) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.addUserWordToEngine(cArr, i);
    }

    @Override
    public final boolean matchSpell(char[] cArr, boolean z) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.deleteUserWord(cArr, z);
    }

    @Override
    public final WordCandidate searchAssociate(String str, boolean z) {
        if (!this.ready) {
            return null;
        }
        return this.localInput.getClassDictInfo(str, z);
    }

    /**
     * Uses a static setter on HcrEngineState rather than this instance's handwriting decoder.
     */
    @Override
    public final void onModeChanged(int i) {
        if (!this.ready) {
            return;
        }
        HcrEngineState.setRecogMode(i);
    }

    @Override
    public final void onVisibilityChanged(boolean z) {
        if (!this.ready) {
            return;
        }
        this.handwritingDecoder.onVisibilityChanged(z);
    }

    @Override
    public final boolean isReady() {
        if (!this.ready) {
            return false;
        }
        return this.localInput.loadHotDictionary();
    }

    @Override
    public final boolean hasWord(String str, int i) {
        if (!this.ready) {
            return false;
        }
        return this.localInput.saveUserWords(str, i);
    }

    public final void setCursorPosition(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setEditCursorPos(i);
    }

    @Override
    public final boolean isLoaded() {
        if (!this.ready) {
            return false;
        }
        return this.localInput.loadUserDictionary();
    }

    /**
     * Not guarded by ready, so setListener must have run first; localInput is null before then.
     */
    @Override
    public final boolean isCompleteWord(String str, int i) {
        return this.localInput.loadOrSaveUserAssociate(str, i);
    }

    @Override
    public final void cancelCloudRequest() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.cancelCloudRequest();
    }

    @Override
    public final void chooseCandidateWord(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.chooseCandidateWord(i);
    }

    @Override
    public final void chooseCombinationWord(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.chooseCombinationWord(i);
    }

    @Override
    public final void clear() {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.clear();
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
    public final void delete(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.delete(i);
    }

    @Override
    public final boolean deleteUserAssociate(String str) {
        if (!this.ready) {
            return false;
        }
        return this.keystokeDecoder.deleteUserAssociate(str);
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
    public final void filter(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.filter(i);
    }

    @Override
    public final void focusCandidateWord(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.focusCandidateWord(i);
    }

    /**
     * Clears cancelled and resumes any queued contact edits.
     */
    @Override
    public final void stopRecognition() {
        this.cancelled = false;
        importPendingContacts();
    }

    /**
     * Always returns null.
     */
    @Override
    public final DecoderResult getResults() {
        return null;
    }

    /**
     * Loads class dictionaries once the keystroke decoder is up. Without a stored name list, every
     * asset under "dict" is tried. Otherwise only stored names found among the collected
     * dictionaries are loaded, and unknown names are skipped.
     */
    @Override
    public final void clearCache() {
        if (this.keystokeReady) {
            List<String> dictNames = decodeCallback.getClassDictNames();
            TreeMap<String, WordCandidate> dictMap;
            if (dictNames == null) {
                // No stored selection: load every bundled dictionary from the "dict" assets.
                String[] listAssets = DictionaryLoader.listAssets(context, "dict");
                if (listAssets != null) {
                    List<WordCandidate> arrayList = new ArrayList<>();
                    // An asset "x" becomes the path "dict/x" on Android, where the separator is
                    // "/".
                    String str = "dict" + File.separator;
                    int length = listAssets.length;
                    for (int i = 0; i < length; i++) {
                        // searchWord still checks ready, so this branch loads nothing when only
                        // the keystroke decoder initialised.
                        WordCandidate searchWord = searchWord(str + listAssets[i], true);
                        if (searchWord != null && searchWord.isValidCandidate()) {
                            arrayList.add(searchWord);
                        }
                    }
                    return;
                }
                return;
            }
            Context context = this.context;
            if (context == null) {
                dictMap = null;
            } else {
                dictMap = new TreeMap<>();
                DictionaryLoader.loadWords(context, this, dictMap);
            }
            for (String str2 : dictNames) {
                WordCandidate candidate = dictMap.get(str2);
                if (candidate != null) {
                    localInput.loadClassDict(candidate.suffix, candidate.isUserWord);
                }
            }
        }
    }

    @Override
    public final void initKeyboardLayout(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        if (!ready) {
            return;
        }
        keystokeDecoder.initKeyboardLayout(i, i2, i3, i4, i5, i6, i7, i8);
    }

    @Override
    public final void inputKeyCode(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.inputKeyCode(i);
    }

    @Override
    public final void inputPoint(int i, int i2, int i3) {
        if (!this.ready) {
            return;
        }
        // The callback decides whether points are keyboard gestures or handwriting strokes.
        if (this.decodeCallback.isKeyboardPointInput()) {
            this.keystokeDecoder.inputPoint(i, i2, i3);
        } else {
            this.handwritingDecoder.addPoint(i, i2, i3);
        }
    }

    @Override
    public final void inputSpell(char c, int i, int i2) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.inputSpell(c, i, i2);
    }

    /**
     * Before initialisation, text bypasses decoding and goes straight to inputSink with 0 as the
     * first argument. i is ignored, and without a sink the text is dropped.
     */
    @Override
    public final void inputText(String str, int i, int i2) {
        if (!this.ready) {
            if (this.inputSink != null) {
                this.inputSink.onCommitText(0, str, i2);
            }
        } else {
            this.keystokeDecoder.inputText(str, i, i2);
        }
    }

    /**
     * Not guarded by ready; this needs localInput from setListener.
     */
    @Override
    public final boolean isEmpty() {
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
    public final void setCandidateWords(List<? extends Candidate> list, int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setCandidateWords(list, i);
    }

    @Override
    public final void setEnglishUpperCase(boolean z) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setEnglishUpperCase(z);
    }

    @Override
    public final void setFuzzyRules(int i) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setFuzzyRules(i);
    }

    /**
     * Before initialisation the mode is only remembered, with the last value winning, and
     * setListener applies it.
     */
    @Override
    public final void setInputMode(int i) {
        if (!this.ready) {
            DebugLog.debug("DecoderManager", "setInputMode fail : ".concat(String.valueOf(i)));
            this.inputMode = i;
            return;
        }
        DebugLog.debug("DecoderManager", "setInputMode success : ".concat(String.valueOf(i)));
        this.keystokeDecoder.setInputMode(i);
    }

    @Override
    public final void setKeyCorrectionEnable(boolean z) {
        if (!ready) {
            return;
        }
        this.keystokeDecoder.setKeyCorrectionEnable(z);
    }

    @Override
    public final void setMixEnglishInputEnable(boolean z) {
        if (!this.ready) {
            return;
        }
        this.keystokeDecoder.setMixEnglishInputEnable(z);
    }

    @Override
    public final void setShuangPinType(int i) {
        if (this.ready) {
            this.keystokeDecoder.setShuangPinType(i);
        }
    }

    @Override
    public final void setTraditional(boolean z) {
        if (this.ready) {
            this.keystokeDecoder.setTraditional(z);
        }
    }
}
