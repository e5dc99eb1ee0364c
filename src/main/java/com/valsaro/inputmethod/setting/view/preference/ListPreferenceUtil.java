/*
 * Sets a ListPreference to a new value and shows that value's entry label as its summary.
 */
package com.valsaro.inputmethod.setting.view.preference;

import android.preference.ListPreference;

/**
 * List preference util.
 */
public final class ListPreferenceUtil {

    public static void setListValue(ListPreference listPreference, Object newValue) {
        if (listPreference.getValue() != null && listPreference.getValue().equals(newValue)) {
            return;
        }

        // newValue must be a String; a value equal to the current one, or one matching no entry,
        // leaves both value and summary unchanged.
        String valueString = (String) newValue;
        int index = listPreference.findIndexOfValue(valueString);
        CharSequence[] entries = listPreference.getEntries();
        CharSequence title = (index >= 0 && entries != null) ? entries[index] : null;
        if (title != null) {
            listPreference.setSummary(title);
            listPreference.setValue(valueString);
        }
    }
}
