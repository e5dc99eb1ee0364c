/*
 * Builds the user-word management dialogs and reports the user's choice through
 * UserWordActionListener, which also displays them. showUserWordDialog picks a confirmation
 * message by action. On the positive button, it forwards the index, the word text and the action
 * to onWordAction. MANAGE_CONTACT instead opens a two-item list dialog. Its second item deletes
 * and refreshes at once, and its first posts a delayed message to a handler created on first use.
 */
package com.valsaro.inputmethod.input.userword.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.input.key.UserWordAction;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;

public final class UserWordMenu {

    private Context context;
    UserWordActionListener callback;

    /**
     * Created on first use by the list dialog's first item and reused after that.
     */
    UserWordHandler handler;

    /**
     * Holds the menu weakly so a queued message does not keep it alive; a message that arrives
     * after the menu is collected is dropped.
     */
    static final class UserWordHandler extends Handler {

        private WeakReference<UserWordMenu> dialogReference;

        UserWordHandler(UserWordMenu dialog) {
            dialogReference = new WeakReference<UserWordMenu>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            UserWordMenu dialog = dialogReference.get();
            if (dialog == null) {
                return;
            }
            // arg1 carries the candidate index and obj the key, as packed by showDeleteConfirm.
            int index = msg.arg1;
            Object key = msg.obj;
        }

    }

    public UserWordMenu(Context context, UserWordActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private void showDeleteConfirm(final int index, final String key) {
        String title = context.getString(R.string.dialog_title_manage_user_word);
        // The listener below works by list position: 0 is the first string, and 1 is the formatted
        // delete message that names the key.
        String[] items = {
                context.getString(R.string.dialog_message_attach_contact_word),
                String.format(context.getString(R.string.dialog_message_delete_contact_word), key)
        };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (1 == which) {
                    callback.onWordAction(index, key, UserWordAction.DELETE);
                    callback.onRefresh();
                } else if (0 == which) {
                    if (handler == null) {
                        handler = new UserWordHandler(UserWordMenu.this);
                    }
                    // Message with what 0, arg1 the index and obj the key, delivered after 50 ms.
                    handler.sendMessageDelayed(handler.obtainMessage(0, index, 0, key), 50);
                }
            }
        };
        String buttonText = context.getString(R.string.button_text_cancel);
        AlertDialog userWordDialog = (AlertDialog) DialogUtil.createListDialog(context, title, items, listener, buttonText);
        callback.showDialog(userWordDialog);
    }

    /**
     * For RECOVER, DELETE, DELETE_WITH_ASSOCIATE and REMEMBER, word must be non-null because its
     * text is read directly. Unknown actions return without showing anything.
     */
    public final void showUserWordDialog(final int index, final PhraseCandidate word, final int action) {
        String title = context.getString(R.string.dialog_title_manage_user_word);
        String message;
        switch (action) {
            case UserWordAction.RECOVER:
                message = String.format(context.getString(R.string.dialog_message_recover_user_word), word.text);
                break;
            case UserWordAction.DELETE:
                message = String.format(context.getString(R.string.dialog_message_delete_user_word), word.text);
                break;
            case UserWordAction.DELETE_WITH_ASSOCIATE:
                message = String.format(context.getString(R.string.dialog_message_delete_user_word_and_ass), word.text);
                break;
            case UserWordAction.REMEMBER:
                message = String.format(context.getString(R.string.dialog_message_remember_user_word), word.text);
                break;
            case UserWordAction.MANAGE_CONTACT:
                if (word != null) {
                    // When bit 0x10 of frequency is set, bracketed content is stripped from the
                    // text before it is shown and passed on.
                    if ((word.frequency & 0x10) == 0x10) {
                        String mainword = AssetExtractor.stripBracketContent(word.text);
                        showDeleteConfirm(index, mainword);
                    } else {
                        showDeleteConfirm(index, word.text);
                    }
                }
                return;
            default:
                return;
        }
        // Captured for the click listener, which forwards only a positive-button click.
        final String key = word.text;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    callback.onWordAction(index, key, action);
                }
            }
        };
        String positiveText = context.getString(R.string.button_text_confirm);
        String negativeText = context.getString(R.string.button_text_cancel);
        AlertDialog manageWordDialog = (AlertDialog) DialogUtil.createDialogWithTwoButtons(context, title, message, listener, positiveText, negativeText);
        callback.showDialog(manageWordDialog);
    }
}
