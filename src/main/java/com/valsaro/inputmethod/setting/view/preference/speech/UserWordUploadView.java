/*
 * Lets the user type words, one per line, and upload them to the main service client's personal
 * dictionary through a background task. Typing turns the submit button on or off. Submit starts
 * UploadTask, and so does confirming the prompt shown when back is pressed with unsent text.
 * UploadTask filters each line to CJK ideographs and calls addUserWords. The single dialog field
 * holds the current progress, result or prompt dialog, and that dialog is dismissed before the
 * next is shown and in destroy. uploadedText is written on the worker thread and read on the key
 * path, so it goes through synchronized accessors.
 */
package com.valsaro.inputmethod.setting.view.preference.speech;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.common.thread.BackgroundTask;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputx.R;

import java.util.ArrayList;

/**
 * 用户词库上传界面
 *
 */
public final class UserWordUploadView extends BaseSettingView implements TextWatcher, View.OnClickListener,
        View.OnKeyListener, ConnectionListener {

    /**
     * Non-static so the worker and callbacks can reach the view's service, activity, dialog and
     * flags.
     */
    final class UploadTask extends BackgroundTask {

        private UploadTask() {
        }

        @Override
        public final Object doInBackground(final Object[] params) {
            final String[] strings = (String[]) params;
            // Anything other than exactly one string counts as invalid input (code 2).
            if (null == strings || 1 != strings.length) {
                return Integer.valueOf(2);
            }
            final String content = strings[0];
            // Splitting on "\n" alone leaves any "\r" on a line, but the filter below drops it
            // because it falls outside the range.
            final String[] lines = content.split("\n");
            final ArrayList<String> words = new ArrayList();
            final StringBuilder stringBuilder = new StringBuilder();
            final StringBuilder uploadHtmlBuilder = new StringBuilder();
            for (final String line : lines) {
                if (null != line && line.length() > 0) {
                    // Reset for each line, so every word is built only from its own line.
                    stringBuilder.delete(0, stringBuilder.length());
                    int i = 0;
                    while (i < line.length()) {
                        final char c = line.charAt(i);
                        // keep only CJK unified ideographs
                        if (c >= '一' && c <= '鿻') {
                            stringBuilder.append(c);
                        }
                        i++;
                    }
                    // A line with no ideograph is dropped: "ab中文c" keeps "中文", while "abc" adds
                    // nothing.
                    if (stringBuilder.length() > 0) {
                        uploadHtmlBuilder.append(stringBuilder);
                        uploadHtmlBuilder.append('\n');
                        words.add(stringBuilder.toString());
                    }
                }
            }
            // Read from the background thread; when the service is disconnected or words is empty,
            // the upload is skipped and the failed or invalid code is returned.
            int resultCode = words.isEmpty() ? 2 : 1;
            if (!words.isEmpty() && null != UserWordUploadView.this.mainService
                    && UserWordUploadView.this.mainService.checkConnected()) {
                UserWordUploadView.this.mainService.addUserWords(UserWordUploadView.this.activity.
                        getString(R.string.setting_speech_personal_dictionary),
                        words.toArray(new String[0]));
                resultCode = 0;
            }
            // Stores the raw typed text, not the filtered words, for every result code. A later
            // back press with unchanged text therefore skips the prompt.
            UserWordUploadView.this.setUploadedText(content);
            // Returns 0 when sent, 1 when the service is unavailable and 2 when no word was kept.
            return resultCode;
        }

        @Override
        public final void onPreExecute() {
            // Closes any open dialog, such as the back-key prompt, before the progress dialog
            // takes the single dialog slot.
            UserWordUploadView.this.dismissDialog();
            String tipTitle = UserWordUploadView.this.activity.
                    getString(R.string.setting_speech_personal_dictionary);
            final String message = UserWordUploadView.this.activity.getString(R.string.setting_speech_upload_dict_waiting_tip);
            UserWordUploadView.this.dialog = DialogUtil.createProgressDialog(UserWordUploadView.this.activity,
                    tipTitle,
                    message,
                    null,
                    null);
            UserWordUploadView.this.dialog.show();
        }

        @Override
        public final void onPostExecute(final Object result) {
            final Integer resultCode = (Integer) result;
            // destroyed is true only after destroy. The result dialog is then skipped, and the
            // progress dialog was already dismissed there.
            if (!UserWordUploadView.this.destroyed) {
                UserWordUploadView.this.dismissDialog();
                int tipMsgId;
                // Maps 0 to success and 2 to invalid input; 1 or any other value shows the failure
                // message.
                if (resultCode.intValue() == 0) {
                    tipMsgId = R.string.setting_speech_upload_dict_succeed_tip;
                } else if (resultCode.intValue() == 2) {
                    tipMsgId = R.string.setting_speech_upload_dict_invalid_tip;
                } else {
                    tipMsgId = R.string.setting_speech_upload_dict_failed_tip;
                }
                final String message = UserWordUploadView.this.activity.getString(tipMsgId);
                UserWordUploadView.this.dialog = DialogUtil.createSimpleDialog(UserWordUploadView.this.activity,
                        UserWordUploadView.this.activity.getString(R.string.setting_speech_personal_dictionary),
                        message,
                        UserWordUploadView.this.activity.getString(R.string.button_text_confirm));
                UserWordUploadView.this.dialog.show();
            }
        }
    }

    private View rootView;

    private EditText inputField;

    private ServiceClient mainService;
    private AssistClient assistService;
    private Button submitButton;
    
    /**
     * Raw text of the last finished upload, compared with the field's text in onKey.
     */
    private String uploadedText;
    private UploadTask uploadTask;

    
    /**
     * Set by destroy and cleared by initialize; onPostExecute checks it before touching any
     * dialog.
     */
    private boolean destroyed;

    /**
     * Single slot shared by the progress, result and prompt dialogs; dismissDialog empties it.
     */
    private Dialog dialog;
    /**
     * True between show and pause; onConnected re-runs show only in that window.
     */
    private boolean active;

    public UserWordUploadView(Activity activity) {
        super(activity);
        mainService = (ServiceClient) AppServiceRegistry.acquireService(activity, 16);
        // Listens for connection only when the client is not yet connected, so onConnected can
        // re-run show once it is.
        if (!mainService.checkConnected()) {
            this.mainService.addListener(this);
        }
        this.assistService = (AssistClient) AppServiceRegistry.acquireService(this.activity, 48);
    }

    private void startUpload(final String text) {
        // A null text is ignored; each call builds a new task and replaces the previous reference.
        if (text != null) {
            this.uploadTask = new UploadTask();
            this.uploadTask.execute(new String[]{text});
        }
    }

    private synchronized void setUploadedText(final String text) {
        this.uploadedText = text;
    }

    private void dismissDialog() {
        // Nulled after dismiss so repeated calls, such as from destroy after onPostExecute, do
        // nothing.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    private synchronized String getUploadedText() {
        return this.uploadedText;
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#initialize(android.content.Intent)
     */
    @Override
    public void initialize(Intent intent) {
        this.destroyed = false;
        // Must run before show, which finds every widget inside this view.
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.speech_userword_upload, null);
    }

    /**
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#destroy()
     */
    @Override
    public void destroy() {
        this.destroyed = true;
        AppServiceRegistry.releaseService(this.activity, 16);
        AppServiceRegistry.releaseService(this.activity, 48);
        dismissDialog();
    }

    /**
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#show(android.content.Intent)
     */
    @Override
    public void show(Intent intent) {
        active = true;
        this.activity.setTitle(R.string.setting_speech_personal_dictionary);
        this.inputField = (EditText) this.rootView.findViewById(R.id.userword_content);
        // Removing first stops show, when run again from onConnected, from registering the watcher
        // twice.
        this.inputField.removeTextChangedListener(this);
        this.inputField.addTextChangedListener(this);
        this.inputField.setOnKeyListener(this);
        this.submitButton = (Button) this.rootView.findViewById(R.id.userword_submit);
        this.submitButton.setOnClickListener(this);
        // Enabled only while the field holds text; onTextChanged keeps it in step.
        this.submitButton.setEnabled(null != this.inputField.getText() && this.inputField.getText().length() > 0);
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#getView()
     */
    @Override
    public View getView() {
        return this.rootView;
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#getViewType()
     */
    @Override
    public int getViewType() {
        return 4608;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        final Editable inputFieldText = this.inputField.getText();
        if (null != inputFieldText) {
            startUpload(inputFieldText.toString());
        }
    }

    /**
     * @see com.valsaro.inputmethod.serviceconn.ConnectionListener#onConnected()
     */
    @Override
    public void onConnected() {
        if (active) {
            show(null);
        }
    }

    /**
     * @see com.valsaro.inputmethod.serviceconn.ConnectionListener#onDisconnected()
     */
    @Override
    public void onDisconnected() {
    }

    /**
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down of back is considered; other keys return false so default handling
        // continues.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return false;
        }
        final Editable inputText = this.inputField.getText();
        if (null != inputText) {
            String inputTextStr = inputText.toString();
            final String uploadedStr = getUploadedText();
            // Prompts only when the trimmed text is non-empty and differs from the last uploaded
            // text. For example, "  " or an unchanged upload lets back proceed.
            if (inputTextStr.trim().length() > 0 && !inputTextStr.equals(uploadedStr)) {
                String tipTitle = activity.getString(R.string.setting_speech_personal_dictionary);
                final String tipMsg = activity.getString(R.string.setting_speech_has_not_upload_tip);
                // Confirm uploads the captured text and leaves the activity open; the cancel
                // button and cancelling the dialog both finish the activity.
                dialog = DialogUtil.createDialogWithCancel(activity, tipTitle, tipMsg,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        startUpload(inputTextStr);
                    }
                }, this.activity.getString(R.string.button_text_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        activity.finish();
                    }
                }, activity.getString(R.string.button_text_cancel),
                        new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        activity.finish();
                    }
                });
                this.dialog.show();
                // Consuming the key keeps the activity open until the user picks an option.
                return true;
            }
        }
        return false;
    }

    /**
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        Button button;
        boolean enabled;
        // Null or empty text disables submit; any character, even a space, enables it.
        if (null == text || text.length() <= 0) {
            button = this.submitButton;
            enabled = false;
        } else {
            button = this.submitButton;
            enabled = true;
        }
        button.setEnabled(enabled);
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * @see com.valsaro.inputmethod.setting.view.base.BaseSettingView#pause()
     */
    @Override
    public void pause() {
        // Stops onConnected from re-running show until the next show call.
        active = false;
    }
}
