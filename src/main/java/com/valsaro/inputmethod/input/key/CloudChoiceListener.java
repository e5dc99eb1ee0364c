/*
 * Saves the handwrite cloud setting picked in a single-choice dialog, parsed from the entry value
 * at the chosen index.
 */
package com.valsaro.inputmethod.input.key;

import android.content.DialogInterface;

final class CloudChoiceListener implements android.content.DialogInterface.OnClickListener {
    final KeyActionHandler handler;
    final String[] values;

    CloudChoiceListener(KeyActionHandler handler, String[] values) {
        this.handler = handler;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int parseInt = Integer.parseInt(this.values[which]);
        handler.settings.setHandwriteCloudKey(parseInt);
        // Refreshes the editor so the new cloud setting takes effect before the dialog closes.
        handler.editor.onRefresh();
        dialog.dismiss();
    }
}
