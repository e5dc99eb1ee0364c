/*
 * Empty marker interface with no methods; UserPhraseDisplay implements it.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

public interface UserPhraseMarker {
}
