/*
 * Turns touch strokes into handwriting candidates through the native engine. addPoint buffers
 * points and, on pen-up or cancel, sends the stroke to the engine for real-time recognition.
 * recognize then fetches the full result, splits the returned zero-separated code units into
 * candidate strings, turns a lone control-character result into a key code, and publishes the
 * remaining candidates in mResultElement through mNotify. dispatchResult merges a pending
 * candidate into that result, directly or through a background handler. init must run first, since
 * it builds the HcrEngineState and starts the engine; release shuts the engine down.
 */
package com.valsaro.inputmethod.service.local.hcr;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.valsaro.common.thread.util.ThreadId;
import com.valsaro.common.async.task.ThreadPools;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.CloudDecoder;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.asset.BusyCounter;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.decoder.base.BaseDecoder;
import com.valsaro.inputmethod.service.decoder.base.CloudDecoderBase;
import com.valsaro.inputmethod.service.decoder.callback.CandidateViewCallback;
import com.valsaro.inputmethod.service.decoder.result.CandidateItem;
import com.valsaro.inputmethod.service.decoder.result.StrokePoints;
import com.iflytek.inputmethod.service.smart.engine.LocalEngine;
import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.LocalKeystokeInput;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Handle local hand-writing recognition.
 *
 */
public final class LocalHcrInput extends BaseDecoder implements CandidateViewCallback {

    /**
     * Decode mode set on refresh.
     */
    private static final int RECOGNITION_MODE_FULL_SCREEN = 1;

    /**
     * Index of the last slot of the result array; a result string also ends there.
     */
    private static final int MAX_RECOG_RESULT_LENGTH = 127;

    /**
     * Message ID used for posting candidates to {@link #engineHandler}.
     */
    private static final int PENDING_MESSAGE_ID_POST_RESULT = 1;

    /**
     * Decode mode copied to check whether should do something.
     */
    private int decodeMode;

    /**
     * Pending candidate, used when {@link #decodeMode} is 3.
     */
    private CandidateItem tempResult;

    /**
     * Used to post messages.
     */
    private Handler engineHandler;

    /**
     * Callback for writing result feedback.
     */
    private DecodeCallback decodeCallback;

    /**
     * Holds the data related to the native hcr engine.
     */
    private HcrEngineState engine;

    /**
     * Holds the stroke points.
     */
    private StrokePoints pointBuffer;

    /**
     * Cloud decoder instance.
     */
    private CloudDecoder cloudDecoder;

    /**
     * When set, the next addPoint clears it and calls onRefresh before it handles the point.
     */
    private boolean needReset;

    /**
     * Constructor.
     *
     * @param context context
     * @param engineState engine state
     * @param callback keystroke input
     */
    public LocalHcrInput(Context context, EngineState engineState, LocalKeystokeInput callback) {
        super(context, engineState, callback);
    }

    /**
     * Merges a pending candidate into the current result and notifies.
     *
     * @param msg pending message
     * @param requestId request id to use
     */
    private void dispatchResult(PendingMessage msg, int requestId) {
        // A pending candidate whose id does not match the current mResultElement is dropped, so
        // one from an older recognize call cannot change newer candidates.
        if (mResultElement.resultId != requestId) {
            return;
        }
        // The pending candidate targets slot 1, or slot 0 when the list is empty: list sizes 0, 1
        // and 5 give 0, 1 and 1.
        int dupIndex = Math.min(mResultElement.candidates.size(), 1);

        // With no pending message, the current result is sent again unchanged.
        if (null == msg) {
            if (mResultElement.candidates.size() > dupIndex) {
                @SuppressWarnings("unused")
                Candidate dup = mResultElement.candidates.get(dupIndex);
            }
            if (mNotify != null) {
                mNotify.onResult(getDecoderType() | 0x30000000 | 0x10000, mResultElement);
            }
            return;
        }
        String word = msg.candidate.text;
        if (word != null) {
            boolean hasSame = false;
            // The scan compares texts with equals and stops at the first match.
            final Iterator<Candidate> iter = mResultElement.candidates.iterator();
            while (iter.hasNext()) {
                Candidate candidate = iter.next();
                if (word.equals(candidate.getText())) {
                    hasSame = true;
                    break;
                }
            }
            // On a match the entry at dupIndex is removed, not the matching entry, and
            // candidateCount drops by one: with [A, B, C] and pending text A or B, B is removed,
            // giving [A, C]. Otherwise slot dupIndex is overwritten, so pending text D gives [A,
            // D, C].
            if (hasSame) {
                mResultElement.candidates.remove(dupIndex);
                mResultElement.candidateCount--;
            } else {
                mResultElement.candidates.set(dupIndex, msg.candidate);
            }
            // In this branch a notification goes out only when the pending text is non-null.
            if (mNotify != null) {
                mNotify.onResult(getDecoderType() | 0x30000000 | 0x10000, mResultElement);
            }
        }
    }

    /**
     * Clears all points.
     */
    public void clearPoints() {
        // It does nothing before the first addPoint has created the buffer, or when the buffer is
        // already empty.
        if (null != pointBuffer && !pointBuffer.points.isEmpty()) {
            pointBuffer.clear();
        }
    }

    /**
     * Adds a touch point; on pen-up the collected stroke is sent to the native engine.
     *
     * @param x x coordinate of the point to be add
     * @param y y coordinate of the point to be add
     * @param action touch action
     */
    public void addPoint(int x, int y, int action) {
        // If the points buffer has not been initialized.
        int ret = 0;
        // The buffer is created lazily and then reused for every stroke.
        if (null == pointBuffer) {
            pointBuffer = new StrokePoints();
        }

        if (needReset) {
            needReset = false;
            onRefresh();
        }

        // Down, move and every other action only append the point; up and cancel are the only
        // actions that submit the stroke.
        switch (action) {
        case MotionEvent.ACTION_DOWN: //record the new stroke coordinates.
            pointBuffer.add(x, y);
            break;

        case MotionEvent.ACTION_MOVE:
            pointBuffer.add(x, y);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (null != mNotify) {
                mNotify.onStrokeEnd();
            }

            pointBuffer.add(x, y);
            // The final point is kept, and a (-1, -1) pair is appended after it on every submitted
            // stroke.
            pointBuffer.add(-1, -1);
            // While BusyCounter reports busy, the stroke is neither submitted nor cleared, so its
            // points and the (-1, -1) pair stay in the buffer and go to the engine with the next
            // stroke that is submitted.
            if (BusyCounter.isBusy()) {
                break;
            }
            StrokePoints pros = pointBuffer;
            // On the first stroke after init or after exitRealTimeRecog, real-time mode is exited
            // with 0 and started again, and the state moves to STATE_ADD_POINTS, so later strokes
            // skip both calls.
            if (engine.state == HcrEngineState.STATE_INIT) {
                LocalEngine.nativeHcrExitRealTimeRecog(0);
            }
            HcrEngineState engineState = engine;
            int[] xs = pros.getXArray();
            int[] ys = pros.getYArray();
            if (engineState.state == HcrEngineState.STATE_INIT) {
                engineState.state = HcrEngineState.STATE_ADD_POINTS;
                LocalEngine.nativeHcrInitRealTimeRecog();
            }
            // The whole buffer is sent at once. The update runs only when processing returned 0;
            // otherwise ret keeps the processing error.
            ret = LocalEngine.nativeHcrProcessPoints(xs, ys);
            if (ret != 0) {
                DebugLog.error("LocalHcrInput", "hcr realtime process points: " + ret);
            } else {
                ret = LocalEngine.nativeHcrUpdateRecogResult(HcrEngineState.FLAG_REAL_TIME_RECOGNITION);
            }

            if ((ret & HcrEngineState.FLAG_CAN_EXIT_REALTIME) == 0) {
                if ((ret == HcrEngineState.ERROR_REAL_TIME_RECOGNITION)) {
                    engine.exitRealTimeRecog();
                    int type = getDecoderType() | 0x10000;
                    if (null != mNotify) {
                        mNotify.onDecodeError(type, 17);
                    }
                }
            }
            // The buffer is emptied after each submitted stroke, so the next stroke starts with no
            // points.
            pointBuffer.clear();

            break;
        default:
            pointBuffer.add(x, y);
            break;
        }
    }
    
    /**
     * Sets the writing area.
     */
    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        // Set writing area
        HcrEngineState.setWritingArea(left, top, right, bottom);
        if (decodeMode == 2
                || decodeMode == 3) {
            if (cloudDecoder != null) {
                @SuppressWarnings("unused")
                Rect bounds = new Rect(left, top, right, bottom);
            }
        }
    }

    /**
     * Recognizing all.
     */
    public void recognize() {
        if (null != mNotify) {
            mNotify.onRecognizeStart();
        }
        // The current time, cut to an int, is the id of this result; dispatchResult drops pending
        // candidates that carry any other id.
        int resultId = (int) System.currentTimeMillis();
        // Points that were never submitted are discarded; recognition uses only what the engine
        // has already received.
        pointBuffer.clear();

        // The state is set before the full update, so exitRealTimeRecog below issues the native
        // exit; only the FLAG_HANDWRITTING bit of the returned value decides whether results are
        // read.
        engine.state = HcrEngineState.STATE_REAL_TIME_RECOGNITION;
        int ret = LocalEngine.nativeHcrUpdateRecogResult(HcrEngineState.FLAG_RECOGNIZE_ALL);
        ret = ret & HcrEngineState.FLAG_HANDWRITTING;

        if (ret == 0) {
            engine.candidates.clear();
        } else {
            // The shared 128-entry buffer is zeroed first, so codes left from a previous call
            // cannot show up as extra candidates.
            final short[] result = engine.recogResult;
            Arrays.fill(result, (short) 0);
            LocalEngine.nativeHcrGetRecogResult(result);

            engine.candidates.clear();
            // Candidates arrive as runs of UTF-16 code units separated by 0, and slot 127 also
            // closes a run without its own value being read. For example A, 0, B, C, 0, 0, ...
            // gives "A" and "BC", and the trailing zeros add nothing.
            for (int i = 0, start = 0; i < result.length; i++) {
                if (result[i] == 0 || i == MAX_RECOG_RESULT_LENGTH) {
                    // clear previous content
                    engine.charBuffer.delete(0, engine.charBuffer.length());

                    for (int j = start; j < i; j++) {
                        int code = result[j];
                        // Java shorts are signed, so code units above 0x7FFF arrive negative and
                        // are moved back up: -1 becomes 0xFFFF, and -32768 becomes 0x8000.
                        if (code < 0) {
                            code += 0x10000;
                        }
                        char[] chars = Character.toChars(code);
                        engine.charBuffer.append(chars);
                    }

                    // next one
                    start = i + 1;

                    // An empty run, such as the one between two adjacent zeros, adds no candidate.
                    if (engine.charBuffer.length() == 0) {
                        continue;
                    }

                    String candidateString = engine.charBuffer.toString();
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("LocalHcrInput", "add result: " + candidateString);
                    }

                    CandidateItem character = new CandidateItem();
                    character.text = candidateString;
                    engine.candidates.add(character);
                }
            }

            // Real-time mode is left only when results were read; with no handwriting bit the
            // state stays STATE_REAL_TIME_RECOGNITION.
            engine.exitRealTimeRecog();
        }

        int errorCode = 0;
        ArrayList<CandidateItem> candidates = engine.candidates;
        // A first candidate that is exactly one of backspace, tab, carriage return or U+001E is
        // treated as a command, and errorCode becomes its key code; any other single character, or
        // a longer text, leaves 0.
        if (candidates != null && !candidates.isEmpty()) {
            String candidateString = candidates.get(0).getText();
            if (candidateString != null && candidateString.length() == 1) {
                errorCode = candidateString.charAt(0);
                switch (errorCode) {
                case '\b':
                    errorCode = -1007;
                    break;
                case '\t':
                    errorCode = -1071;
                    break;
                case '\r':
                    errorCode = -1001;
                    break;
                case '\u001e':
                    errorCode = -1028;
                    break;
                default:
                    errorCode = 0;
                    break;
                }
            }
            // When no command was found, each candidate that contains any of those four characters
            // anywhere is removed. idx advances only when nothing was removed, so the element that
            // shifts into the gap is also checked.
            if (errorCode == 0) {
                int idx = 0;
                while (idx < candidates.size()) {
                    candidateString = candidates.get(idx).getText();
                    boolean del = false;
                    if (!TextUtils.isEmpty(candidateString)) {
                        for (int i = 0; i < candidateString.length(); i++) {
                            char c = candidateString.charAt(i);
                            boolean b = false;
                            switch (c) {
                            case '\b':
                            case '\t':
                            case '\r':
                            case '\u001e':
                                b = true;
                                break;
                            default:
                                break;
                            }
                            if (b) {
                                del = true;
                                break;
                            }
                        }
                    }
                    if (del) {
                        candidates.remove(idx);
                    } else {
                        idx++;
                    }
                }
            }
        }
        int type = 0;
        // A command clears the point buffer and goes to onKeyCode instead of a result, and
        // mResultElement is left untouched.
        if (errorCode != 0) {
            clearPoints();
            if (mNotify != null) {
                mNotify.onKeyCode(errorCode);
            }
            return;
        } else {
            type = getDecoderType() | 0x10000;
        }
        // mResultElement is rebuilt from scratch, and it holds the same candidate objects as
        // engine.candidates rather than copies.
        mResultElement.reset();
        mResultElement.decoderType = getDecoderType();
        mResultElement.candidates.addAll(candidates);
        mResultElement.resultId = resultId;

        // In decode mode 3 one placeholder candidate, created once and then reused, is merged
        // through dispatchResult with this call's id; candidateCount is set first because
        // dispatchResult may decrement it.
        if (decodeMode == 3) {
            if (tempResult == null) {
                tempResult = new CandidateItem();
                // Set the flag.
                tempResult.flags = 1409286144;
                tempResult.checked = true;
            }
            mResultElement.candidateCount = candidates.size();
            PendingMessage msg = new PendingMessage(tempResult, mResultElement.resultId);
            dispatchResult(msg, resultId);
        }

        if (null != mNotify) {
            mNotify.onResult(type, mResultElement);
        }
    }

    /**
     * Sets the recognition mode of the native engine.
     */
    @Override
    public void onModeChanged(int mode) {
        // A failure is only logged at debug level inside setRecogMode, and the result is not used
        // here.
        HcrEngineState.setRecogMode(mode);
    }

    /**
     * Switches the recognition language.
     */
    @Override
    public void onVisibilityChanged(boolean altLanguage) {
        // setLanguage makes no native call when the value is unchanged.
        engine.setLanguage(altLanguage);
    }

    /**
     * Resets the decode mode and prepares the engine handler when needed.
     */
    @Override
    public void onRefresh() {
        decodeMode = RECOGNITION_MODE_FULL_SCREEN;
        if ((decodeMode == 2
                || decodeMode == 3)
                && engineHandler == null) {
            // The handler is created at most once per instance, on a shared background-priority
            // handler thread, and it dispatches pending results on that thread.
            final HandlerThread thread = ThreadPools.getHandlerThread(ThreadId.LOCAL_ENGINE_THREAD.id,
                    ThreadId.LOCAL_ENGINE_THREAD.name, Process.THREAD_PRIORITY_BACKGROUND);
            engineHandler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Messages with PENDING_MESSAGE_ID_POST_RESULT carry a PendingMessage in obj
                    // and its request id in arg1; other ids are ignored.
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case PENDING_MESSAGE_ID_POST_RESULT:
                        dispatchResult((PendingMessage) msg.obj, msg.arg1);
                        break;
                    }
                }
            };
        }
    }

    /**
     * Gets the decoder type.
     *
     * @return the decoder type
     */
    @Override
    public int getDecoderType() {
        // A constant type; addPoint, recognize and dispatchResult OR extra bits onto it to build
        // result and error types.
        return 67108864;
    }

    /**
     * Initializes the native handwriting engine.
     *
     * @param callback callback
     */
    @Override
    public boolean init(DecodeCallback callback) {
        // A new HcrEngineState is built on every call, so any earlier state, including STATE_RESET
        // from release, is dropped.
        engine = new HcrEngineState();
        decodeCallback = callback;

        onRefresh();

        //Initialzie native engine.
        HcrEngineState engineState = engine;
        boolean inited;
        String internalDir = FileUtil.getInternalDir(mContext) + File.separator;
        String dictPath = internalDir + "hcrdict.dat";
        // The dictionary is extracted from the internalDicts assets into the internal directory,
        // and a failed extraction returns false before the engine is touched; the same 3510584 is
        // compared with the file length below and passed to nativeHcrInit.
        if (!AssetExtractor.extractAssetWithRetry(mContext, "internalDicts", "hcrdict.dat", dictPath, 3510584, 2)) {
            return false;
        }
        File file = new File(dictPath);
        // initFlags becomes 0 when the file has exactly that length and 1 otherwise; initEngine
        // sets it back to 0 as soon as it starts an attempt.
        if (file.exists()) {
            if (file.length() == 3510584L) {
                engineState.initFlags = 0;
            } else {
                engineState.initFlags = 1;
            }
        }
        // The list must exist before recognize, which clears and fills it.
        engineState.candidates = new ArrayList<>();
        // Returns false when both attempts in initEngine fail.
        inited = engineState.initEngine(dictPath);
        return inited;
    }

    /**
     * Releases the decoder.
     */
    @Override
    public void release() {
        // Buffered points are dropped before the engine exits.
        if (pointBuffer != null) {
            pointBuffer.clear();
        }

        HcrEngineState engineState = engine;
        int ret = LocalEngine.nativeHcrExit();
        if (ret != 0) {
            DebugLog.debug("LocalHcrInput", "hcr create hwr: " + ret);
        } else {
            // Only a successful native exit moves the state to STATE_RESET; a failed exit is
            // logged, and the state is kept.
            engineState.state = HcrEngineState.STATE_RESET;
        }
    }

    @Override
    public void setCloudDecoder(CloudDecoderBase cloudDecoder) {
        // The cast throws ClassCastException when the given decoder does not also implement
        // CloudDecoder.
        this.cloudDecoder = (CloudDecoder) cloudDecoder;
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    /**
     * This class is used to define message contents by holding a {@link CandidateItem} instance with associated task
     * request id.
     */
    final class PendingMessage {
        /**
         * Pairs a candidate with the result id of the recognize call that created it.
         */
        public PendingMessage(CandidateItem candidate, int requestId) {
            this.candidate = candidate;
            this.requestId = requestId;
        }

        public CandidateItem candidate;

        public int requestId;
    }
}
