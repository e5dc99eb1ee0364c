package com.valsaro.inputmethod.service.engine.config;

import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrSessionState;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Mutable engine result. Copies between instances all lock one static object, but reset and direct
 * field access do not.
 */
public final class EngineState {
    // Shared lock guarding copies between instances.
    public static final byte[] EMPTY_BYTES = new byte[0];
    public ArrayList<Candidate> candidates = new ArrayList<>();
    public Candidate candidate;
    public int count;
    public int cursor;
    public int flags;
    public boolean finished;
    public int mode;
    public boolean composing;
    public int score;
    public int selectedIndex = -1;
    public HcrSessionState session;
    public int startOffset;
    public int state;
    public String text;
    public int wordLength;
    public ArrayList<String> words = new ArrayList<>();
    public String language;

    public EngineState() {
    }

    /**
     * Hands no pooled candidates or session back to any pool; wordLength becomes -1, not 0.
     */
    public final void reset() {
        if (this.candidates != null && !this.candidates.isEmpty()) {
            this.candidates.clear();
        }
        if (this.words != null && !this.words.isEmpty()) {
            this.words.clear();
        }
        this.count = 0;
        this.startOffset = 0;
        this.wordLength = -1;
        this.score = 0;
        this.language = null;
        this.selectedIndex = -1;
        this.mode = 0;
        this.session = null;
        this.flags = 0;
        this.text = null;
        this.candidate = null;
        this.composing = false;
        this.state = ResultStatus.DEFAULT;
        this.cursor = 0;
        this.finished = false;
    }

    /**
     * Copies only composing, candidate, state and flags; the candidate reference is shared, not
     * duplicated.
     */
    public final void copySettingsTo(EngineState engineState) {
        synchronized (EMPTY_BYTES) {
            engineState.composing = this.composing;
            engineState.candidate = this.candidate;
            engineState.state = this.state;
            engineState.flags = this.flags;
        }
    }

    // Copies this state into the target, taking pooled candidates and session objects from the given pools.
    public final void copyAllTo(EngineState engineState, HcrSession hcrSession, HcrSessionFactory hcrSessionFactory) {
        synchronized (EMPTY_BYTES) {
            // Only the first element is checked, so the list must hold one candidate type
            // throughout. count guards the lookup rather than the list size, which is why count is
            // always set from the list at the end.
            if (engineState.count > 0 && (engineState.candidates.get(0) instanceof PhraseCandidate)) {
                Iterator<Candidate> it = engineState.candidates.iterator();
                while (it.hasNext()) {
                    hcrSession.setCandidate((PhraseCandidate) it.next());
                }
            }
            // The target's pooled objects go back to their pools before reset drops the references
            // to them.
            hcrSessionFactory.release(engineState.session);
            engineState.reset();
            engineState.startOffset = this.startOffset;
            if (this.count > 0) {
                // Phrase candidates are copied into fresh pooled instances so the two states never
                // hold the same one; releasing either state's candidates cannot recycle the
                // other's.
                if (this.candidates.get(0) instanceof PhraseCandidate) {
                    Iterator<Candidate> it2 = this.candidates.iterator();
                    while (it2.hasNext()) {
                        Candidate next = it2.next();
                        PhraseCandidate candidate = hcrSession.getCandidate();
                        PhraseCandidate phraseCandidate = (PhraseCandidate) next;
                        candidate.pinyin = phraseCandidate.pinyin;
                        candidate.frequency = phraseCandidate.frequency;
                        candidate.isUserPhrase = phraseCandidate.isUserPhrase;
                        candidate.text = phraseCandidate.text;
                        engineState.candidates.add(candidate);
                    }
                } else {
                    // Candidates of any other type are shared by reference.
                    engineState.candidates.addAll(this.candidates);
                }
            } else {
                engineState.candidates.addAll(this.candidates);
            }
            engineState.words.addAll(this.words);
            engineState.wordLength = this.wordLength;
            engineState.score = this.score;
            engineState.language = this.language;
            engineState.selectedIndex = this.selectedIndex;
            engineState.finished = this.finished;
            engineState.text = this.text;
            engineState.mode = this.mode;
            if (this.session != null) {
                // The session wrapper is new, but its char arrays and score list stay shared with
                // this state's session.
                HcrSessionState hcrSessionState = (HcrSessionState) hcrSessionFactory.acquire();
                hcrSessionState.cursor = this.session.cursor;
                hcrSessionState.inputChars = this.session.inputChars;
                hcrSessionState.outputChars = this.session.outputChars;
                hcrSessionState.end = this.session.end;
                hcrSessionState.text = this.session.text;
                hcrSessionState.scores = this.session.scores;
                hcrSessionState.start = this.session.start;
                engineState.session = hcrSessionState;
            } else {
                engineState.session = null;
            }
            engineState.flags = this.flags;
            engineState.candidate = this.candidate;
            engineState.composing = this.composing;
            engineState.state = this.state;
            engineState.cursor = this.cursor;
            engineState.count = engineState.candidates.size();
        }
    }

    /**
     * Shallow copy: the target shares the session and candidate objects with this state, and its
     * previous pooled objects are not returned. A later copyAllTo into that target would release
     * objects this state still holds.
     */
    public final void cloneTo(EngineState engineState) {
        synchronized (EMPTY_BYTES) {
            engineState.reset();
            engineState.startOffset = this.startOffset;
            engineState.candidates.addAll(this.candidates);
            engineState.count = engineState.candidates.size();
            engineState.words.addAll(this.words);
            engineState.wordLength = this.wordLength;
            engineState.score = this.score;
            engineState.language = this.language;
            engineState.selectedIndex = this.selectedIndex;
            engineState.finished = this.finished;
            engineState.text = this.text;
            engineState.mode = this.mode;
            engineState.session = this.session;
            engineState.flags = this.flags;
            engineState.candidate = this.candidate;
            engineState.composing = this.composing;
            engineState.state = this.state;
            engineState.cursor = this.cursor;
        }
    }
}
