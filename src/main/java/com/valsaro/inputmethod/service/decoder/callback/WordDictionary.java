/*
 * Word lookup contract. It covers searching a word or its associates into a WordCandidate, score
 * and validity checks, and sequence and spell matching on char arrays. It also exposes all words,
 * cache clearing, empty, loaded and ready state, support per mode id, and a learning switch.
 */
package com.valsaro.inputmethod.service.decoder.callback;

import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;

import java.util.Collection;

public interface WordDictionary {
	WordCandidate searchWord(String strWord, boolean useUseless);
	
	WordCandidate searchAssociate(String strWord, boolean useUseless);
	
	boolean isValidWord(String strWord);
	
	int getWordScore(String word, int score);
	
	boolean hasWord(String strWord, int score);
	
	boolean isCompleteWord(String strWord, int score);
	
	boolean matchSequence(char[] strWord, int limit);
	
	Collection<WordCandidate> getAllWords();
	
	void clearCache();
	
	boolean isEmpty();

	boolean isLoaded();

	boolean isReady();

	boolean matchSpell(char[] strWord, boolean useUseless);
	
	boolean isSupportedMode(int imeid);
	
	void setLearnEnabled(boolean learn);
	
}
