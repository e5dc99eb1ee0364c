/*
 * Connects callers to the local decoding engine. Commands arrive as Messages and run in
 * processMessage, which dispatches them to a DecoderManager. Engine notifications come back
 * through the ResultNotify methods and are repacked as Messages for forwardMessage. Synchronous
 * queries go through convertMessage or awaitResult, which wrap the Message in a DecodeTask, post
 * it as a FutureTask and block the caller until it finishes or times out. Engine results land in
 * one EngineState owned by this handler, and that same instance is the obj of every prediction
 * message; the last handled code and time are kept for crash reports.
 */
package com.valsaro.inputmethod.service.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.StringBuilderPrinter;

import com.valsaro.common.thread.MessageHandler;
import com.valsaro.common.thread.util.ThreadId;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.asset.BusyCounter;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.decoder.callback.CandidatePageInfoGetter;
import com.valsaro.inputmethod.service.decoder.callback.ResultNotify;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;

import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.KeystokeDecoderImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs decoder calls on the local engine thread and forwards engine notifications.
 */
final class SmartDecodeHandler extends MessageHandler implements SmartDecoder, ResultNotify {
    private Context context;

    /**
     * Single reused snapshot: onResult refills it, onCloudResult updates its settings, and
     * DecodeTask cases 15 and 16 clone the keystroke result into it, so receivers of the forwarded
     * messages always get this instance rather than a copy.
     */
    private EngineState candidates;
    private DecoderManager engine = null;
    /**
     * Stays null until command 6 arrives; onStrokeEnd does nothing while it is null.
     */
    private DecodeCallback settings;
    /**
     * Receives the PhraseCandidate objects of the previous result before onResult clears the
     * snapshot.
     */
    private HcrSession resultPool;
    private HcrSessionFactory pinyinDisplayInfoPool;

    /**
     * Positive values come from processMessage and negated ones from DecodeTask, so a report can
     * tell an async command from a synchronous query. Both fields are volatile because reportError
     * reads them on the waiting caller's thread; -1 means nothing has run yet.
     */
    private volatile int lastWhat = -1;
    private volatile long lastTime = -1;

    public SmartDecodeHandler(Context context, DecoderWorker listener, HcrSession resultPool, HcrSessionFactory pinyinDisplayInfoPool) {
        // Binds the handler to the local engine thread, so processMessage and the posted
        // FutureTasks run there one at a time.
        super(ThreadId.LOCAL_ENGINE_THREAD, (byte) 0);
        this.resultPool = resultPool;
        this.pinyinDisplayInfoPool = pinyinDisplayInfoPool;
        this.context = context.getApplicationContext();
        if (targetHandler == null) {
            targetHandler = new WeakMessageHandler(listener);
        }
        this.listener = listener;
        this.candidates = new EngineState();
        // The manager's fatal-error callback is throwEngineFatal, which always throws, so an
        // engine fatal error becomes a RuntimeException on the thread that reports it. The
        // manager's inputSink is then set to this handler.
        engine = new DecoderManager(this.context, resultPool,
                pinyinDisplayInfoPool, error -> throwEngineFatal(error));
        engine.inputSink = SmartDecodeHandler.this;
    }

    /**
     * cme is the failure kind set by awaitResult (1 interrupted, 2 task threw, with its cause, 3
     * timed out), and cpm is the what of the awaited message. The report adds lastWhat/lastTime
     * and a dump of the handler's queue. Nothing is built unless CrashReporter is initialized.
     */
    private void reportError(int cme, int cpm, Throwable exception) {
        if (CrashReporter.isInitialized()) {
            StringBuilder sb = new StringBuilder();
            dump(new StringBuilderPrinter(sb), "");
            CrashReporter.reportException(new RuntimeException(cme
                    + "sync smart process exception occur:cpm:" + lastWhat + ",cpmt:"
                    + lastTime + ",csm:" + cpm + ",csmt:" + System.currentTimeMillis() + ","
                    + (exception != null ? exception.toString() : "") + "," + sb.toString()));
        }
    }

    private static void throwEngineFatal(String error) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SmartDecodeHandler", "on engine fatal error:" + error);
        }
        throw new RuntimeException("on engine fatal error:" + error);
    }

    /**
     * Each engine callback from here down packs its arguments into a pooled Message and passes it
     * to forwardMessage. These outbound codes are the MSG_ constants, whose numbers mean different
     * things in processMessage: code 1 here carries an EngineState, while there it carries a
     * Character.
     */
    @Override
    public void onKeyCode(int keyCode) {
        Message m = Message.obtain();
        m.what = MSG_CURSOR_CHANGED;
        m.arg1 = keyCode;
        forwardMessage(m);
    }

    @Override
    public void onDecodeError(int from, int to) {
        Message m = Message.obtain();
        m.what = MSG_CURSOR_MOVE;
        m.arg1 = from;
        m.arg2 = to;
        forwardMessage(m);
    }

    @Override
    public void onMessage(int from, int to, int range) {
        Message m = Message.obtain();
        m.what = MSG_CHOOSE_CANDIDATE;
        m.arg1 = from;
        m.arg2 = to;
        // Both int args are taken, so the third value is boxed into obj as an Integer.
        m.obj = range;
        forwardMessage(m);
    }

    /**
     * The scheduled MSG_REQUEST_UPDATE comes back to this handler's processMessage, which starts
     * handwriting recognition. Every new point cancels it in sendMessageAtTime, so recognition
     * only fires after a full update delay with no new point.
     */
    @Override
    public void onStrokeEnd() {
        DecodeCallback settings = this.settings;
        if (settings == null) {
            return;
        }

        sendEmptyMessageDelayed(MSG_REQUEST_UPDATE, settings.getUpdateDelay());
    }

    @Override
    public void onFilterChanged(int type) {
        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_RESULTS_CHANGED;
        m.arg1 = type;
        forwardMessage(m);
    }

    /**
     * Strings and the boolean don't fit in Message args, so they travel in a pooled
     * MessagePayload; end is carried both as arg2 and as payload.end.
     */
    @Override
    public void onChoose(int start, int end, String text, String extra, int checkedBit, boolean candidateSelected) {
        MessagePayload payload = MessagePayload.obtain();
        payload.end = end;
        payload.text = text;
        payload.flag = candidateSelected;
        payload.extra = extra;
        payload.number = checkedBit;

        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_COMPOSITING_CHANGED;
        m.arg1 = start;
        m.arg2 = end;
        m.obj = payload;
        forwardMessage(m);
    }

    /**
     * Replaces the shared snapshot in place: old pooled objects go back to their pools, the
     * snapshot is reset, every field is copied from result, and then the same instance is
     * forwarded.
     */
    @Override
    public void onResult(int type, EngineState result) {
        EngineState cur = candidates;
        HcrSession resultPool = this.resultPool;
        HcrSessionFactory pinyinDisplayInfoPool= this.pinyinDisplayInfoPool;

        // The whole release, reset and copy sequence holds the lock, so other code synchronizing
        // on EngineState.EMPTY_BYTES never sees a half-filled snapshot.
        synchronized (EngineState.EMPTY_BYTES) {
            boolean changed = false;
            // Only the first candidate is checked, and if it is a PhraseCandidate every candidate
            // is cast. A candidate list must therefore be all PhraseCandidate or contain none,
            // otherwise the loop throws ClassCastException.
            if (cur.candidateCount > 0) changed = cur.candidates.get(0) instanceof PhraseCandidate;
            if (changed) {
                for (Candidate candidate : cur.candidates) {
                    PhraseCandidate phrase = (PhraseCandidate) candidate;
                    resultPool.setCandidate(phrase);
                }
            }
            // The old spellDisplay is released before reset and replaced below by the one from
            // result.
            pinyinDisplayInfoPool.release(cur.spellDisplay);
            cur.reset();

            cur.composingLength = result.composingLength;
            cur.candidates.addAll(result.candidates);
            cur.combinations.addAll(result.combinations);
            cur.combinationCount = result.combinationCount;
            cur.score = result.score;
            cur.inputSpell = result.inputSpell;
            cur.editCursorPos = result.editCursorPos;
            cur.moreRequested = result.moreRequested;
            cur.hint = result.hint;
            cur.resultType = result.resultType;
            cur.spellDisplay = result.spellDisplay;
            cur.flags = result.flags;
            cur.cloudCandidate = result.cloudCandidate;
            cur.cloudVisible = result.cloudVisible;
            cur.cloudStatus = result.cloudStatus;
            cur.selectPos = result.selectPos;
            cur.composeStatus = result.composeStatus;
            cur.timeStamp = result.timeStamp;
            // The count is recomputed from the copied list rather than taken from result, so it
            // always matches the list size.
            cur.candidateCount = cur.candidates.size();
        }

        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_PREDICTION_CHANGED;
        m.arg1 = type;
        // Forwards the shared snapshot, not result; result's own lists are left to its owner.
        m.obj = candidates;
        forwardMessage(m);
    }

    @Override
    public void onCloudResult(int type, EngineState result) {
        // Only the settings are copied; the candidate list from the last onResult stays as
        // it was.
        result.copySettingsTo(this.candidates);

        // Uses code 11 instead of 1 but carries the same shared snapshot.
        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_PREDICTION_CHANGED_INTERNAL;
        m.arg1 = type;
        m.obj = candidates;
        forwardMessage(m);
    }

    @Override
    public void onSpellInput(int type, char c) {
        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_INPUT_TEXT;
        m.arg1 = type;
        // The char is widened to int in arg2 because obj is not used.
        m.arg2 = c;
        forwardMessage(m);
    }

    @Override
    public void onRecognizeStart() {
        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_FINISH;
        forwardMessage(m);
    }

    @Override
    public void onCommitText(int key, String text, int start) {
        Message m = Message.obtain();
        m.what = SmartDecodeHandler.MSG_PREFIX_TEXT_INSERT;
        m.arg1 = key;
        m.arg2 = start;
        m.obj = text;
        forwardMessage(m);
    }

    /**
     * Records the code and time before dispatch, so a crash report taken during a hang names the
     * command in progress.
     */
    @Override
    public void processMessage(Message msg) {
        final int what = msg.what;
        lastWhat = what;
        lastTime = System.currentTimeMillis();

        switch (what) {

            case 1: {
                // obj must be a boxed Character; arg1 and arg2 are the choice and text indexes.
                char c = (Character) msg.obj;
                int choiceIndex =msg.arg1;
                int textIndex = msg.arg2;
                engine.inputSpell(c, choiceIndex, textIndex);
                break;
            }

            case 2:
                engine.inputText((String) msg.obj, msg.arg1, msg.arg2);
                break;

            case 4:
                engine.chooseCandidateWord(msg.arg1);
                break;

            case 5:
                engine.chooseCombinationWord(msg.arg1);
                break;

            case 6: {
                // The callback is kept here as well, because onStrokeEnd reads its update delay.
                settings = (DecodeCallback) msg.obj;
                engine.setListener(settings);
                break;
            }

            // Releases both decoders and clears ready. Afterwards cases 15, 29 and space key -1071
            // skip the decoders, and command 38 throws because it only reinitializes a ready
            // manager.
            case 7: {
                DecoderManager manager = engine;
                if (manager.ready) {
                    manager.keystokeDecoder.release();
                    manager.handwritingDecoder.release();
                    manager.ready = false;
                }
                break;
            }

            case 8:
                engine.reset();
                break;

            case 9:
                engine.setLearnEnabled(AssetExtractor.isTypeOne(msg.arg1));
                break;

            case 12:
                engine.filter(msg.arg1);
                break;

            case 13:
                engine.resetChoice();
                break;

            // The low nibble selects a setting and the high nibble an event, and one message may
            // apply both. For example, 0x31 calls setInputMode(param) and then onLayoutChanged
            // with the Rect in obj; 0x40 only refreshes; 0x08 matches no case and does nothing.
            case SmartDecodeHandler.MSG_INPUT_SETTINGS_CHANGED: {
                int inputType = msg.arg1;
                int param = msg.arg2;
                Object value = msg.obj;
                switch (inputType & 0x0F) {
                    case 0x01:
                        engine.setInputMode(param);
                        break;
                    case 0x02:
                        engine.setFuzzyRules(param);
                        break;
                    case 0x03:
                        engine.setTraditional(AssetExtractor.isTypeOne(param));
                        break;
                    case 0x04:
                        engine.setEnglishUpperCase(AssetExtractor.isTypeOne(param));
                        break;
                    case 0x05:
                        engine.setShuangPinType(param);
                        break;
                    case 0x06:
                        engine.setMixEnglishInputEnable(AssetExtractor.isTypeOne(param));
                        break;
                    case 0x07:
                        engine.setKeyCorrectionEnable(AssetExtractor.isReadableFlag(param));
                        break;
                    default:
                        break;
                }
                switch (inputType & 0xF0) {
                    case 0x10:
                        engine.onModeChanged(param);
                        break;
                    case 0x20:
                        engine.onVisibilityChanged(AssetExtractor.isTypeOne(param));
                        break;
                    case 0x30:
                        // For the 0x30 event, obj must be a non-null Rect.
                        Rect layout = (Rect) value;
                        engine.onLayoutChanged(layout.left, layout.top, layout.right, layout.bottom);
                        break;
                    case 0x40:
                        engine.onRefresh();
                        break;
                    default:
                        break;
                }
                break;
            }

            case 15: {
                DecoderManager manager = engine;
                if (manager.ready) {
                    manager.keystokeDecoder.toDecode();
                }
                break;
            }

            case 18:
                engine.setCandidateWords((List) msg.obj, msg.arg1);
                break;

            case 19:
                engine.setCursorPosition(msg.arg1);
                break;

            case 20:
                engine.commitFixedText();
                break;

            case 21: {
                // arg2 is a count used only by the two special key codes below; every other key
                // code goes to inputKeyCode and count is ignored.
                int keyCode = msg.arg1;
                int count = msg.arg2;
                if (-1007 == keyCode) {
                    engine.delete(count);
                    break;
                }
                if (-1071 == keyCode) {
                    DecoderManager manager = engine;
                    if (manager.ready) {
                        manager.keystokeDecoder.inputSpace(count);
                    }
                    break;
                }
                engine.inputKeyCode(keyCode);
                break;
            }

            case SmartDecodeHandler.MSG_HANDWRITING_INPUT_POINT:
                // The counter is released as soon as the point is dequeued, before inputPoint
                // runs.
                BusyCounter.release();
                engine.inputPoint(msg.arg1, msg.arg2, (Integer) msg.obj);
                break;

            case 24:
                engine.cancelCloudRequest();
                break;

            case 25:
                engine.focusCandidateWord(msg.arg1);
                break;

            case SmartDecodeHandler.MSG_REQUEST_UPDATE:
                engine.handwritingDecoder.recognize();
                break;

            case 27:
                engine.clear();
                break;

            case 28:
                engine.refreshResult();
                break;

            case 29: {
                DecoderManager manager = engine;
                if (manager.ready) {
                    manager.keystokeDecoder.chooseCloudResult();
                }
                break;
            }

            // Code 31 stops recognition and then falls into 30, which has no work here because its
            // effect, engine.cancelled, was already set in sendMessageAtTime when it was queued.
            case 31:
                engine.stopRecognition();
                // fall through

            case 30:
                break;

            case 33:
                engine.retryPinyinCloud();
                break;

            case 34:
                engine.setCandidatePageInfoGetter((CandidatePageInfoGetter) msg.obj);
                break;

            case 35: {
                KeystokeDecoderImpl.KeyboardLayoutParm parm = (KeystokeDecoderImpl.KeyboardLayoutParm) (msg.obj);
                engine.initKeyboardLayout(parm.mQX, parm.mQY, parm.mAX, parm.mAY,
                        parm.mZX, parm.mZY, parm.mWidth, parm.mHeight);
                break;
            }

            case 36:
                engine.clearCache();
                break;

            // Reinitializes the keystroke decoder, reapplies its input mode (only if non-zero) and
            // its traditional setting from decodeCallback, then reinitializes handwriting and its
            // mode. The manager is ready only if both inits succeed, and pending contacts are
            // imported afterwards.
            case 38: {
                boolean success = false;
                DecoderManager manager = engine;
                if (manager.ready) {
                    boolean keystokeInit = manager.keystokeDecoder.reInit();
                    if (manager.inputMode != 0) {
                        manager.keystokeDecoder.setInputMode(manager.inputMode);
                    }
                    manager.keystokeDecoder.setTraditional(manager.decodeCallback.isTraditional());
                    boolean hcrInit = manager.handwritingDecoder.reInit();
                    manager.handwritingDecoder.onModeChanged(manager.decodeCallback.getHcrMode());
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("DecoderManager",
                                "handleInit : keystokeInit " + keystokeInit + ", hcrInit " + hcrInit);
                    }
                    // The non-short-circuit & is harmless because both inits have already run.
                    // Example: keystroke true and handwriting false gives ready false and
                    // keystrokeReady true, onKeystokeInit(true) is reported, and then the
                    // exception below ends the task.
                    manager.ready = hcrInit & keystokeInit;
                    manager.keystokeReady = keystokeInit;
                    manager.decodeCallback.onKeystokeInit(manager.keystokeReady);
                    manager.importPendingContacts();
                    success = manager.ready;
                }
                // Fails loudly both when the manager was not ready to begin with and when either
                // reinit failed; decodeCallback must also be set, since it is dereferenced above.
                if (!success) {
                    throw new RuntimeException("engine fatal error and reinit failed");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Code 19 re-queues the same Message so processMessage updates the cursor; code 29 queues a
     * fresh empty message, dropping the original's args; other codes are ignored.
     */
    @Override
    public void deliverMessage(Message msg) {
        switch (msg.what) {
            case 19:
                sendMessage(msg);
                break;

            case 29:
                sendEmptyMessage(29);
                break;
        }
    }

    /**
     * Carries onChoose data that doesn't fit in a Message. The pool is a singly linked list
     * through next, guarded by poolLock, with poolSize tracking its length.
     */
    public final static class MessagePayload {
        MessagePayload next;
        String text;
        int number;
        static MessagePayload pool;
        String extra;
        static final Object poolLock = new Object();
        boolean flag;
        int end;
        static int poolSize = 0;

        private MessagePayload() {
        }

        /**
         * Pops the head of the pool when there is one, clearing its link and decrementing
         * poolSize; an empty pool allocates a new instance.
         */
        public static MessagePayload obtain() {
            synchronized (poolLock) {
                MessagePayload m;
                if (pool != null) {
                    m = pool;
                    pool = m.next;
                    m.next = null;
                    poolSize--;
                } else {
                    m = new MessagePayload();
                }
                return m;
            }
        }
    }

    /**
     * Waits at most one second, and interruption, task failure and timeout all return null with no
     * report, the same value as a query with no result. The cast means only codes whose task
     * returns an EngineState or null (15, 16) may be used here; any other result type throws
     * ClassCastException.
     */
    @Override
    public EngineState convertMessage(Message message) {
        FutureTask<Object> futureTask = new FutureTask<Object>(new DecodeTask(message));
        post(futureTask);
        try {
            return (EngineState) futureTask.get(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return null;
        }
    }

    /**
     * Waits up to twenty seconds. Each failure kind is reported with its code from reportError,
     * interruption also restores the thread's interrupt flag, and all failures return null.
     */
    public Object awaitResult(Message message) {
        FutureTask<Object> futureTask = new FutureTask<Object>(new DecodeTask(message));
        post(futureTask);
        try {
            return futureTask.get(20 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            reportError(1, message.what, e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            reportError(2, message.what, e.getCause());
        } catch (TimeoutException e) {
            reportError(3, message.what, e);
        }
        return null;
    }

    /**
     * Runs on the sending thread when a message is queued, so code 30 sets engine.cancelled
     * immediately instead of waiting for earlier queued work.
     */
    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (msg.what == 30) {
            engine.cancelled = true;
        } else if (msg.what == SmartDecodeHandler.MSG_HANDWRITING_INPUT_POINT) {
            // A new handwriting point drops any pending MSG_REQUEST_UPDATE, so the recognition
            // timeout set by onStrokeEnd restarts from the latest point instead of firing
            // mid-stroke.
            removeMessages(SmartDecodeHandler.MSG_REQUEST_UPDATE);
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * call recycles the Message after process returns, so a caller must not touch a message once
     * it has been handed to convertMessage or awaitResult.
     */
    abstract class MessageTask<O> implements Callable<O> {
        private Message message;

        public MessageTask(Message message) {
            this.message = message;
        }

        protected abstract O process(Message message);

        @Override
        public O call() {
            Message message = this.message;
            final O p = process(message);
            message.recycle();
            return p;
        }
    }

    final class DecodeTask extends MessageTask<Object> {
        public DecodeTask(Message message) {
            super(message);
        }

        @Override
        protected Object process(Message message) {
            // Negating both values marks a synchronous query in crash reports, e.g. lastWhat -15
            // with a negative time means a "more candidates" query was last started.
            lastWhat = -message.what;
            lastTime = -System.currentTimeMillis();
            switch (message.what) {

                case 1: {
                    char[] text = (char[]) message.obj;
                    int numArg = message.arg1;
                    // Queries that use localInput return null (or false for 2 and 3, -1 for 21)
                    // while the engine is not ready.
                    if (!engine.ready) {
                        return null;
                    }
                    return engine.localInput.convertChinese(text, numArg);
                }

                case 2: {
                    // obj must be a two-element char[][] holding the sentence first and then its
                    // pinyin; any other length returns null.
                    char[][] data = (char[][]) message.obj;
                    if (data.length != 2) return null;
                    char[] sentence = data[0];
                    char[] pinyin = data[1];
                    return engine.ready ? engine.localInput.deleteCustomPhrase(sentence, pinyin) : false;
                }

                case 3: {
                    char[][] data = (char[][]) message.obj;
                    if (data.length != 2) return null;
                    char[] sentence = data[0];
                    char[] pinyin = data[1];
                    int maxFreq = message.arg1;
                    return engine.ready ? engine.localInput.addCustomPhrase(sentence, pinyin, maxFreq) : false;
                }

                case 4:
                    return engine.getAllWords();

                case 5: {
                    String phrase = (String) message.obj;
                    int nGram = message.arg1;
                    return engine.searchAssociate(phrase, AssetExtractor.isTypeOne(nGram));
                }

                case 6: {
                    String word = (String) message.obj;
                    return engine.isValidWord(word);
                }

                case 7: {
                    String word = (String) message.obj;
                    int type = message.arg1;
                    return engine.searchWord(word, AssetExtractor.isTypeOne(type));
                }

                case 8: {
                    int mode = message.arg1;
                    return engine.isSupportedMode(mode);
                }

                case 9: {
                    char[] character = (char[]) message.obj;
                    int mark = message.arg1;
                    return engine.matchSequence(character, mark);
                }

                case 10: {
                    String word = (String) message.obj;
                    int nGram = message.arg1;
                    return engine.isCompleteWord(word, nGram);
                }

                case 11: {
                    String word = (String) message.obj;
                    int pinyinIndex = message.arg1;
                    return engine.getWordScore(word, pinyinIndex);
                }

                case 12:
                    return engine.isReady();

                case 13:
                    return engine.isLoaded();

                case 14: {
                    char[] text = (char[]) message.obj;
                    if (!engine.ready) {
                        return null;
                    }
                    return engine.localInput.convertPinyin(text);
                }

                case 15: {
                    int choiceIndex = message.arg1;
                    // The page index arrives as an Integer in obj and is widened to long.
                    long pageIndex = ((Integer) message.obj).intValue();
                    int candidateNum = engine.ready
                            ? engine.keystokeDecoder.getMoreCandidateWord(choiceIndex, pageIndex) : 0;
                    // The snapshot is filled and returned only when more candidates were obtained
                    // than choiceIndex. For example, choiceIndex 20 with 30 candidates clones the
                    // result into the snapshot, while exactly 20 returns null.
                    if (candidateNum > choiceIndex) {
                        engine.keystokeDecoder.getResult().cloneTo(candidates);
                        return candidates;
                    } else {
                        return null;
                    }
                }

                case 16: {
                    int choiceIndex = message.arg1;
                    long pageIndex = ((Integer) message.obj).intValue();
                    // Same as case 15 but driven by a boolean check; a not-ready engine
                    // short-circuits to false, so nothing is cloned.
                    boolean isRush = engine.ready
                            && engine.keystokeDecoder.checkMoreCandidateWord(choiceIndex, pageIndex);
                    if (isRush) {
                        engine.keystokeDecoder.getResult().cloneTo(candidates);
                        return candidates;
                    } else {
                        return null;
                    }
                }

                case 17: {
                    char[] spells = (char[]) message.obj;
                    return engine.matchSpell(spells, AssetExtractor.isTypeOne(message.arg1));
                }

                case 18: {
                    if (!engine.ready) {
                        return null;
                    }
                    return engine.localInput.getEngineVersion();
                }

                case 19: {
                    char[] text = (char[]) message.obj;
                    return engine.matchChars(text, AssetExtractor.isTypeOne(message.arg1),
                            AssetExtractor.isTypeOne(message.arg2));
                }

                // Runs for its side effect only, so the caller always gets null.
                case 20:
                    engine.setCursorPosition(message.arg1);
                    return null;

                case 21: {
                    return !engine.ready ? -1 : engine.localInput.getInputMethod();
                }

                case 22:
                    return engine.localInput.deleteUserAsscoiate();

                case 23: {
                    String word = (String) message.obj;
                    return engine.hasWord(word, message.arg1);
                }

                // Unknown codes return null, which callers cannot tell apart from a failed wait.
                default:
                    return null;
            }
        }
    }

    /**
     * Codes 22 and 26 are handled by processMessage and sendMessageAtTime, and code 14 is the
     * settings command in processMessage; every other constant here is only used as an outbound
     * code passed to forwardMessage.
     */
    private static final int MSG_PREFIX_TEXT_INSERT = 3; //onCommitText
    private static final int MSG_PREDICTION_CHANGED = 1; //onResult
    private static final int MSG_PREDICTION_CHANGED_INTERNAL = 11; //onCloudResult
    private static final int MSG_RESULTS_CHANGED = 9;
    private static final int MSG_REQUEST_UPDATE = 26;
    private static final int MSG_COMPOSITING_CHANGED = 5;
    private static final int MSG_CURSOR_MOVE = 2;
    private static final int MSG_CURSOR_CHANGED = 7;
    private static final int MSG_CHOOSE_CANDIDATE = 4;
    private static final int MSG_INPUT_TEXT = 10; //onSpellInput
    private static final int MSG_FINISH = 8;
    private static final int MSG_INPUT_SETTINGS_CHANGED = 14;
    private static final int MSG_HANDWRITING_INPUT_POINT = 22;
}
