/*
 * Saves the pinyin cloud setting picked in a single-choice dialog by parsing the entry value at
 * the chosen index, then closes the dialog.
 */
package com.valsaro.inputmethod.input.key;

import android.content.DialogInterface;

final class ChoiceClickListener implements android.content.DialogInterface.OnClickListener {
    final KeyActionHandler handler;
    final String[] values;

    ChoiceClickListener(KeyActionHandler handler, String[] values) {
        this.handler = handler;
        this.values = values;
    }
    @Override
    public final void onClick(DialogInterface d, int index) {
        int parseInt = Integer.parseInt(this.values[index]);
        handler.settings.setPinyinCloudKey(parseInt);
        d.dismiss();
    }
}
