/*
 * Forwards clipboard text to a DataChangeListener. When its listener object is invoked on a
 * primary clip change, it reads the clip through clipboardManager and passes the first item's text
 * on as a String. clipboardManager is null unless assigned from outside, and while it is null
 * every change is ignored.
 */
package com.valsaro.inputmethod.input.ime;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.data.callback.DataChangeListener;

public class ClipboardWatcher {
    private static final String TAG;
    ClipboardManager clipboardManager;
    /**
     * Acts only on clips described as plain text, HTML or a URI list. Clips of other MIME types,
     * such as images, are skipped.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public final void onPrimaryClipChanged() {
            // Every throwable from the clipboard calls or from the data listener is swallowed, so
            // a failure drops that one change without reaching the caller.
            try {
                if (clipboardManager != null) {
                    ClipDescription primaryClipDescription = clipboardManager.getPrimaryClipDescription();
                    if (primaryClipDescription != null && clipboardManager.hasPrimaryClip() && (primaryClipDescription.hasMimeType("text/plain") || primaryClipDescription.hasMimeType("text/html") || primaryClipDescription.hasMimeType("text/uri-list"))) {
                        ClipData primaryClip = clipboardManager.getPrimaryClip();
                        if (primaryClip != null) {
                            // Clips carrying the auto-send-picture label are ignored
                            if (primaryClip.getDescription() == null || primaryClip.getDescription().getLabel() == null || !primaryClip.getDescription().getLabel().equals("com.valsaro.autosendpic.clip")) {
                                // Only the first item is read, and an item with no text is
                                // skipped. toString drops any styling spans before the text is
                                // passed on.
                                ClipData.Item itemAt = primaryClip.getItemAt(0);
                                if (itemAt != null && itemAt.getText() != null) {
                                    dataListener.onDataChanged(itemAt.getText().toString());
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.debug(TAG, "ClipBoardObserver add text = " + itemAt.getText());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
    };
    final Context context;
    private final DataChangeListener dataListener;

    static {
        TAG = "b";
    }

    public ClipboardWatcher(Context context, DataChangeListener dataListener) {
        this.context = context;
        this.dataListener = dataListener;
    }
}
