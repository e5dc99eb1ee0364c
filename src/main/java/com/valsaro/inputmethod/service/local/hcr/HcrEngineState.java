/*
 * Keeps the native handwriting engine's state between calls: a small state machine (uninitialized,
 * reset, init, adding points, whole-input recognition), the result buffers that recognition
 * reuses, and the native parameter calls. initEngine must succeed before strokes are sent; the
 * owner then moves the state to STATE_ADD_POINTS or STATE_REAL_TIME_RECOGNITION, and
 * exitRealTimeRecog brings it back to STATE_INIT. Once the state is STATE_RESET, any failing init
 * step throws EngineStateException instead of retrying.
 */
package com.valsaro.inputmethod.service.local.hcr;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.engine.hcr.HcrNativeBridge;
import com.valsaro.inputmethod.service.decoder.result.CandidateItem;
import com.iflytek.inputmethod.service.smart.engine.LocalEngine;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Holds temporary data for the native hcr engine.
 */
public final class HcrEngineState {

    /**
     * Thrown when initialization fails while the engine is in the reset state.
     */
    final class EngineStateException extends RuntimeException {
        /**
         * Private, so it is created only from HcrEngineState code, through checkState.
         */
        private EngineStateException() {

        }

        /**
         * Only the PrintWriter overload prints nothing; the other printStackTrace overloads keep
         * their default behaviour.
         */
        @Override
        public final void printStackTrace(PrintWriter pw) {
            //do nothing
        }
    }

    /* ------------------------ setting values ------------------------ */

    private static final int PARAM_TYPE_LANGUAGE = 0;
    /**
     * Parameter ids are passed as the first argument to nativeHcrSetParam.
     */
    private static final int PARAM_TYPE_RECOG_MODE = 1;
    private static final int PARAM_TYPE_MAX_CANDIDATE = 4;

    /**
     * Recognition mode value that initEngine sets after the maximum candidate count.
     */
    private static final int PARAM_VALUE_RECOG_MODE_CHAR = 1;

    /* ------------------------ states ------------------------ */

    /**
     * All fields are not initialized.
     */
    private static final int STATE_UNINITIALIZED = 0;

    /**
     * State after the engine has been released.
     */
    static final int STATE_RESET = STATE_UNINITIALIZED + 1;

    /**
     * State indicates add points are allowed.
     */
    static final int STATE_INIT = STATE_RESET + 1;

    /**
     * Be adding points for real time recognition.
     */
    static final int STATE_ADD_POINTS = STATE_INIT + 1;

    /**
     * State set while the whole input is recognized.
     */
    static final int STATE_REAL_TIME_RECOGNITION = STATE_ADD_POINTS + 1;

    /* ------------------------ flags, used in native ------------------------ */

    static final int FLAG_HANDWRITTING = 0x200;

    /**
     * Passed to nativeHcrUpdateRecogResult after each stroke that is submitted.
     */
    static final int FLAG_REAL_TIME_RECOGNITION = 2;

    /**
     * Passed to nativeHcrUpdateRecogResult by the full recognition.
     */
    static final int FLAG_RECOGNIZE_ALL = 4;

    /**
     * Bit tested in the value returned after a submitted stroke.
     */
    static final int FLAG_CAN_EXIT_REALTIME = 0x100;

    /**
     * Compared with the value returned after a submitted stroke.
     */
    static final int ERROR_REAL_TIME_RECOGNITION = -1;
    /* ------------------------ members ------------------------ */

    /**
     * Recognition result array.
     */
    short recogResult[] = new short[128];

    /**
     * Buffer used to build result strings.
     */
    StringBuilder charBuffer = new StringBuilder();

    /**
     * Holds the code of the last failing native call in initEngine.
     */
    private int lastError = 0;

    /**
     * Stays -1 until an attempt starts; initEngine sets it to 0 and ORs in 1, 4, 8 and 0x10 as the
     * init, maximum candidates, recognition mode and language steps succeed, so a full success
     * leaves 0x1D.
     */
    int initFlags = -1;

    /**
     * Whether the alternative language is used.
     */
    private boolean altLanguage;

    private int lastParam = -1;

    /**
     * Recognition candidates.
     */
    ArrayList<CandidateItem> candidates;

    /**
     * Engine initializing state.
     */
    int state = STATE_UNINITIALIZED;

    /**
     * A non-zero native code is only logged as an error; callers get no result.
     */
    public static void setWritingArea(int left, int top, int right, int bottom) {
        int ret = HcrNativeBridge.setWritingArea(left, top, right, bottom);
        if (ret != 0) {
            DebugLog.error("LocalHcrInput", "hcr set writing area not okay: " + ret);
        }
    }

    /**
     * Returns false and logs when the native call gives a non-zero code.
     */
    public static boolean setRecogMode(int mode) {
        int ret = LocalEngine.nativeHcrSetParam(PARAM_TYPE_RECOG_MODE,
                mode);
        if (ret != 0) {
            DebugLog.debug("LocalHcrInput", "hcr set recogmode: " + ret);
            return false;
        }
        return true;
    }

    /**
     * Throws only in STATE_RESET; initEngine calls it after every failed step, so in that state a
     * failure aborts init with EngineStateException instead of retrying.
     */
    private void checkState() {
        if (state == STATE_RESET) {
            throw new EngineStateException();
        }
    }

    /**
     * Exits real-time recognition if needed.
     *
     * @return native call result, 0 if success, or any other
     */
    public int exitRealTimeRecog() {
        int ret = 0;
        // The state returns to STATE_INIT before the native call, whatever that call returns; in
        // any other state nothing is called and 0 is returned.
        if (state == STATE_ADD_POINTS
                || state == STATE_REAL_TIME_RECOGNITION) {
            state = STATE_INIT;
            ret = LocalEngine.nativeHcrExitRealTimeRecog(1);
        }
        return ret;
    }

    boolean initEngine(String resourcePath) {
        boolean inited = false;
        int retries = 0;
        // At most two attempts are made, and a failed step continues the loop, which restarts from
        // nativeHcrInit. A null path runs both iterations without doing anything and returns
        // false.
        while (!inited && retries++ < 2) {
            if (resourcePath != null) {
                initFlags = 0;
                int ret = LocalEngine.nativeHcrInit(resourcePath, (short) 0, 3510584);
                if (ret != 0) {
                    DebugLog.debug("LocalHcrInput", "hcr create hwr: " + ret);
                    lastError = ret;
                    checkState();
                    continue;
                } else {
                    initFlags |= 1;
                }
                // Caps each result at 20 candidates.
                ret = LocalEngine.nativeHcrSetParam(HcrEngineState.PARAM_TYPE_MAX_CANDIDATE, 20);
                if (ret != 0) {
                    DebugLog.debug("LocalHcrInput", "hcr set max candidates: " + ret);
                    lastError = ret;
                    checkState();
                    continue;
                } else {
                    initFlags |= 4;
                }
                ret = LocalEngine.nativeHcrSetParam(HcrEngineState.PARAM_TYPE_RECOG_MODE,
                        HcrEngineState.PARAM_VALUE_RECOG_MODE_CHAR);
                if (ret != 0) {
                    DebugLog.debug("LocalHcrInput", "hcr set recogmode: " + ret);
                    lastError = ret;
                    checkState();
                    continue;
                } else {
                    initFlags |= 8;
                }
                // The value depends on altLanguage, so a setLanguage call made before init takes
                // effect here.
                ret = LocalEngine.nativeHcrSetParam(
                        HcrEngineState.PARAM_TYPE_LANGUAGE,
                        altLanguage ? -2147481317 : -2147481333);
                if (ret != 0) {
                    DebugLog.debug("LocalHcrInput", "hcr set language gdb: " + ret);
                    lastError = ret;
                    checkState();
                    continue;
                } else {
                    initFlags |= 0x10;
                }
                // STATE_INIT is set only when all four steps pass in one attempt.
                this.state = STATE_INIT;
                inited = true;
            }
        }
        return inited;
    }

    /* ------------------------ method ------------------------ */

    /**
     * Sets language type.
     *
     * @param altIme whether the alternative language is used
     * @return false if set language failed
     */
    public boolean setLanguage(boolean altIme) {
        // Returns true without a native call when the value is unchanged. The field is stored
        // before the call, so after a failed call a repeat with the same value also returns true.
        if (this.altLanguage == altIme) {
            return true;
        }
        this.altLanguage = altIme;
        int gdb = this.altLanguage ? -2147481317 : -2147481333;
        return LocalEngine.nativeHcrSetParam(PARAM_TYPE_LANGUAGE, gdb) == 0;
    }
}
