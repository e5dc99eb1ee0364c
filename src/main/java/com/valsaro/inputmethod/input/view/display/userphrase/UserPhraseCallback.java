/*
 * Receives phrase actions from the list view and supplies three flags that the list view reads
 * once, in its constructor.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;

public interface UserPhraseCallback {
  void onPhraseDeleted(int position);

  void onPhraseMoved(int fromPosition, int toPosition);

  void onPhraseEdited(UserPhraseEntry entry);

  void onPhraseAdded(String content);

  boolean isReadOnly();

  boolean isSortEnabled();

  boolean isMultiSelect();
}
