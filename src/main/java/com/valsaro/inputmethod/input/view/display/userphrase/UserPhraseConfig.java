/*
 * Constant holder for three activity or package name strings and an enum of two file formats.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

public interface UserPhraseConfig {
  String[] activityNames = {"UserPhraseManagerActivity", "UserPhraseEditActivity", "com.valsaro.inputmethod.settings"};

  enum FileFormat {
    eIniFile,
    eCsvFile
  }
}
