/*
 * Adds matchChars to WordDictionary, giving an int result for a character array.
 */
package com.valsaro.inputmethod.service.decoder.callback;

public interface CharMatcher extends WordDictionary {
	int matchChars(char[] chars, boolean partial, boolean useUseless);
}
