/*
 * Cycles through candidate strings: each call with the same array commits the next one and
 * restarts a 700 ms timer, and the timer firing or a different array dismisses the cycle. engine
 * and inputState must be set before the first call.
 */
package com.valsaro.inputmethod.input.key;

import android.os.Handler;
import android.os.Message;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;

/**
 *
 * Cycler for candidate strings.
 *
 */
public final class CandidateCycler {

    public InputEngineProxy engine;
    public ImeContext inputState;
    /**
     * Calls {@link #dismissCandidates()} once the cycle delay has elapsed.
     */
    private Handler cycleHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == 0) {
                dismissCandidates();
            }
        }
    };
    /**
     * data string
     */
    private String[] candidates;
    /**
     * display string
     */
    private String currentCandidate;
    private int index;

    public final void clear() {
        currentCandidate = null;
        index = -1;
        candidates = null;
        cycleHandler.removeMessages(0);
    }

    public final void cycleCandidates(String[] candidates) {
        cycleHandler.removeMessages(0);//移除消息
        // Compared by reference: only the same array instance advances, so any new array, even one
        // with equal contents, dismisses the old cycle and restarts at index 0.
        if (this.candidates != candidates) {
            dismissCandidates();
            this.candidates = candidates;//当前候选
            index = 0;
        } else {
            // With three candidates, successive calls give 0, 1, 2, 0.
            index = ++index % this.candidates.length;
        }

        // A single candidate is only composed; no timer is armed and currentCandidate stays null.
        if (this.candidates.length == 1) {//只有一个候选
            inputState.setComposingText(this.candidates[0], 0);
        } else {
            this.currentCandidate = this.candidates[this.index];
            inputState.commitText(this.currentCandidate);
            this.cycleHandler.sendEmptyMessageDelayed(0, 700);
        }
    }

    public final void dismissCandidates() {
        if (currentCandidate != null) {
            inputState.clearComposing();
            engine.reset();
        }
        this.clear();
    }
}
