/*
 * Holds one snapshot of decoder output: the candidate list, the cloud candidate and its status,
 * the spell display and the composing values. reset returns every field to its empty value.
 * copySettingsTo, copyAllTo and cloneTo copy into another instance while holding the one static
 * lock, so copies between any two instances never interleave. copyAllTo gives the target its own
 * pooled PhraseCandidate and HcrSessionState objects, returning the target's old ones to the pools
 * first. cloneTo shares the source's objects by reference.
 */
package com.valsaro.inputmethod.service.engine.config;

import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrSessionState;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;

import java.util.ArrayList;
import java.util.Iterator;

public final class EngineState {
    // Shared lock guarding copies between instances.
    public static final byte[] EMPTY_BYTES = new byte[0];
    public ArrayList<Candidate> candidates = new ArrayList<>();
    public Candidate cloudCandidate;
    public int candidateCount;
    public int selectPos;
    public int flags;
    public boolean moreRequested;
    public int resultType;
    public boolean cloudVisible;
    public int score;
    public int editCursorPos = -1;
    /**
     * When filled by copyAllTo, this is a pooled object the instance keeps until the next
     * copyAllTo into it releases it; cloneTo instead shares the source's object.
     */
    public HcrSessionState spellDisplay;
    public int composingLength;
    public int cloudStatus;
    public String hint;
    public int combinationCount;
    public ArrayList<String> combinations = new ArrayList<>();
    public String inputSpell;
    public int timeStamp;
    public int composeStatus;
    public int resultId;
    public int decoderType;

    public EngineState() {
    }

    /**
     * Lists are cleared in place, counters go to 0, combinationCount and editCursorPos to -1, and
     * cloudStatus to ResultStatus.DEFAULT. It neither locks nor returns spellDisplay or pooled
     * candidates to their pools, which is why copyAllTo releases them before calling it.
     */
    public final void reset() {
        if (this.candidates != null && !this.candidates.isEmpty()) {
            this.candidates.clear();
        }
        if (this.combinations != null && !this.combinations.isEmpty()) {
            this.combinations.clear();
        }
        this.candidateCount = 0;
        this.composingLength = 0;
        this.combinationCount = -1;
        this.score = 0;
        this.inputSpell = null;
        this.editCursorPos = -1;
        this.resultType = 0;
        this.spellDisplay = null;
        this.flags = 0;
        this.hint = null;
        this.cloudCandidate = null;
        this.cloudVisible = false;
        this.cloudStatus = ResultStatus.DEFAULT;
        this.timeStamp = 0;
        this.composeStatus = 0;
        this.resultId = 0;
        this.decoderType = 0;
        this.selectPos = 0;
        this.moreRequested = false;
    }

    /**
     * Copies only the cloud fields and flags, leaving the target's candidates, spell and counters
     * untouched.
     */
    public final void copySettingsTo(EngineState engineState) {
        synchronized (EMPTY_BYTES) {
            engineState.cloudVisible = this.cloudVisible;
            engineState.cloudCandidate = this.cloudCandidate;
            engineState.cloudStatus = this.cloudStatus;
            engineState.flags = this.flags;
        }
    }

    // Copies this state into the target, taking pooled candidates and session objects from the given pools.
    public final void copyAllTo(EngineState engineState, HcrSession hcrSession, HcrSessionFactory hcrSessionFactory) {
        synchronized (EMPTY_BYTES) {
            // Only the first candidate's type is checked, and candidateCount rather than the list
            // size decides. The target's old PhraseCandidates must go back to the HcrSession pool
            // here, before reset empties the list and drops the only references to them.
            if (engineState.candidateCount > 0 && (engineState.candidates.get(0) instanceof PhraseCandidate)) {
                Iterator<Candidate> it = engineState.candidates.iterator();
                while (it.hasNext()) {
                    hcrSession.setCandidate((PhraseCandidate) it.next());
                }
            }
            // Returns the target's spell display to its pool before reset nulls the field.
            hcrSessionFactory.release(engineState.spellDisplay);
            engineState.reset();
            engineState.composingLength = this.composingLength;
            // Worked case: the source holds three PhraseCandidates and the target two. The
            // target's two were released above, three fresh ones are acquired below, and
            // candidateCount ends at 3.
            if (this.candidateCount > 0) {
                if (this.candidates.get(0) instanceof PhraseCandidate) {
                    Iterator<Candidate> it = this.candidates.iterator();
                    while (it.hasNext()) {
                        Candidate next = it.next();
                        // Each phrase candidate gets its own pooled copy, so a later release of
                        // the target's list never recycles objects the source still shows; other
                        // candidate types are shared by reference.
                        PhraseCandidate candidate = hcrSession.getCandidate();
                        PhraseCandidate phraseCandidate = (PhraseCandidate) next;
                        candidate.pinyin = phraseCandidate.pinyin;
                        candidate.frequency = phraseCandidate.frequency;
                        candidate.isUserPhrase = phraseCandidate.isUserPhrase;
                        candidate.text = phraseCandidate.text;
                        engineState.candidates.add(candidate);
                    }
                } else {
                    engineState.candidates.addAll(this.candidates);
                }
            } else {
                engineState.candidates.addAll(this.candidates);
            }
            engineState.combinations.addAll(this.combinations);
            engineState.combinationCount = this.combinationCount;
            engineState.score = this.score;
            engineState.inputSpell = this.inputSpell;
            engineState.editCursorPos = this.editCursorPos;
            engineState.moreRequested = this.moreRequested;
            engineState.hint = this.hint;
            engineState.resultType = this.resultType;
            // The copy gets its own pooled holder, but parsedKeys, offsets and scores are still
            // the source's arrays and list, shared by reference.
            if (this.spellDisplay != null) {
                HcrSessionState hcrSessionState = (HcrSessionState) hcrSessionFactory.acquire();
                hcrSessionState.parsedLength = this.spellDisplay.parsedLength;
                hcrSessionState.parsedKeys = this.spellDisplay.parsedKeys;
                hcrSessionState.offsets = this.spellDisplay.offsets;
                hcrSessionState.fixedLength = this.spellDisplay.fixedLength;
                hcrSessionState.validLength = this.spellDisplay.validLength;
                hcrSessionState.spell = this.spellDisplay.spell;
                hcrSessionState.scores = this.spellDisplay.scores;
                hcrSessionState.chosenLength = this.spellDisplay.chosenLength;
                engineState.spellDisplay = hcrSessionState;
            } else {
                engineState.spellDisplay = null;
            }
            engineState.flags = this.flags;
            engineState.cloudCandidate = this.cloudCandidate;
            engineState.cloudVisible = this.cloudVisible;
            engineState.cloudStatus = this.cloudStatus;
            engineState.selectPos = this.selectPos;
            engineState.timeStamp = this.timeStamp;
            engineState.composeStatus = this.composeStatus;
            engineState.resultId = this.resultId;
            engineState.decoderType = this.decoderType;
            // Derived from the copied list rather than copied, so it matches the target's list
            // size.
            engineState.candidateCount = engineState.candidates.size();
        }
    }

    /**
     * Shallow copy: the target ends up referring to the same candidate objects and spell display
     * as this one, and nothing goes back to a pool first. A target filled this way must not later
     * be the target of copyAllTo while this instance still uses those objects, since that would
     * release them to the pools.
     */
    public final void cloneTo(EngineState engineState) {
        synchronized (EMPTY_BYTES) {
            engineState.reset();
            engineState.composingLength = this.composingLength;
            engineState.candidates.addAll(this.candidates);
            engineState.candidateCount = engineState.candidates.size();
            engineState.combinations.addAll(this.combinations);
            engineState.combinationCount = this.combinationCount;
            engineState.score = this.score;
            engineState.inputSpell = this.inputSpell;
            engineState.editCursorPos = this.editCursorPos;
            engineState.moreRequested = this.moreRequested;
            engineState.hint = this.hint;
            engineState.resultType = this.resultType;
            engineState.spellDisplay = this.spellDisplay;
            engineState.flags = this.flags;
            engineState.cloudCandidate = this.cloudCandidate;
            engineState.cloudVisible = this.cloudVisible;
            engineState.cloudStatus = this.cloudStatus;
            engineState.selectPos = this.selectPos;
            engineState.timeStamp = this.timeStamp;
            engineState.composeStatus = this.composeStatus;
            engineState.resultId = this.resultId;
            engineState.decoderType = this.decoderType;
        }
    }
}
