/*
 * Shows a centered, dialog-sized screen for adding or editing one phrase text. onCreate reads the
 * launch extras, fills the edit box and acquires the shared service client; onConnected then
 * fetches the remote phrase manager and registers a callback, which stores the phrase group data
 * later pushed to it. Save writes the text into that group data and sends it back through
 * addPhraseGroup, unless the screen was opened from the manager. It then sets a result carrying
 * the text. Cancel and Back ask for confirmation before discarding changed text. Save does nothing
 * until both the manager and the group data have arrived.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseListener;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputx.R;

public class UserPhraseEditActivity extends Activity implements View.OnClickListener, ConnectionListener {
    private Button cancelButton;
    
    private Button saveButton;
    
    private TextView titleView;
    
    private EditText editText;
    
    private ServiceClient serviceManager;

    private RemoteUserPhrase remoteManager;
    
    /**
     * Set only by the callback; stays null until the service delivers a group, and save is
     * silently ignored until then.
     */
    private RemoteUserPhraseGroupData remotePhrase;
    
    /** 进入编辑页面的位置，即从快捷短语设置还是从添加到快捷短语*/
    private int startFrom;
    
    /** 短语组的编号*/
    private int groupIndex;
    
    /** 短语在短语组中的编号*/
    private int contentIndex;
    
    /** 编辑框中当前的内容*/
    String currentContent;
    
    /** 点击修改时的快捷短语*/
    private String originalContent;
    
    private Intent intent;
    
    private Toast toast;

    /** 是否从快捷短语管理页面按入口过来的*/
    private boolean fromManager;
    
    /**
     * True when the original text extra is missing or empty; it decides between setGroupName and
     * renamePhrase on save.
     */
    private boolean isNewPhrase;

    /**回调*/
    private RemoteUserPhraseListener callback = new RemoteUserPhraseListener.Stub() {

        @Override
        public final void onPhraseGroupLoaded(RemoteUserPhraseGroupData phraseGroupData) {
            // Deliveries after destruction are dropped; otherwise each delivery replaces the group
            // that the next save will modify.
            if (isDestroyed()) {
                return;
            }
            remotePhrase = phraseGroupData;
        }
    };
    
    /**显示修改中途撤销的提示*/
    private void showCancelDialog() {
        final UserPhraseEditActivity context = this;
        // Only the confirm button gets a listener, and it finishes the activity; the cancel button
        // leaves the user editing.
        DialogUtil.createAlertDialog(this, getResources().getString(
                R.string.custom_dialog_tip_title), getResources().getString(
                R.string.custom_edit_cancel_text), getString(R.string.button_text_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.onCancelConfirmed(dialog, which);
                    }
                }, getString(R.string.button_text_cancel), null).show();
    }
    
    /**
     * 显示提示Toast
     */
    private void showToast(int messageResId) {
        // The previous Toast is passed back in and the returned one kept, so each call works with
        // the last toast shown.
        toast = ToastUtil.showToast(this, toast, messageResId);
    }
    
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        finish();
    }
    
    public final void updateSaveState(String phrase) {
        // Null and empty both disable and gray out save, so the initial state with no text starts
        // disabled.
        if (TextUtils.isEmpty(phrase)) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(getResources().getColor(R.color.gray_999999));
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.red_fa163c));
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.userphrase_edit_cancel_btn_id) {
            // A null currentContent means nothing was ever there, so cancel finishes at once;
            // unlike the Back key, it does not ask.
            if(currentContent != null && 
                    (!currentContent.equals(originalContent))) {
                showCancelDialog();
            } else {
                finish();
            }
        } else if(v.getId() == R.id.userphrase_edit_save_btn_id) {
            try {
                if(!TextUtils.isEmpty(currentContent)) {//只要有字符串就可以保存
                    // Over 500 characters the activity stays open with a hint instead of saving.
                    if (currentContent.length() > 500) {
                        showToast(R.string.user_phrase_edit_tip_content);
                        return;
                    }
                    
                    if (!fromManager) {
                        // Either reference is null before the connection or group load completes,
                        // or after a disconnect; the click is then ignored and the activity stays
                        // open.
                        if (remotePhrase == null || remoteManager == null) {
                            return;
                        }
                        if (isNewPhrase) {
                            remotePhrase.setGroupName(groupIndex, currentContent);
                        } else {
                            remotePhrase.renamePhrase(groupIndex, contentIndex, currentContent);
                        }

                        // The whole modified group is sent back in one call; the listener argument
                        // is null.
                        remoteManager.addPhraseGroup(remotePhrase, null);
                    }
                    // The text goes back in the same extra key it arrived in, so the caller reads
                    // the saved value from the launching intent's key.
                    if (startFrom == 2) {
                        intent.putExtra("edit_content_key", currentContent);
                        setResult(200, intent);
                    } else if (startFrom == 3) {
                        intent.putExtra("edit_content_key", currentContent);
                        setResult(201, intent);
                    }
                    showToast(R.string.user_phrase_add_success);
                    finish();
                }
            } catch (RemoteException e) {
                // A failed remote call only logs; no result is set and the activity stays open.
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onConnected() {
        // The manager may be null, in which case no callback is registered and save stays a no-op.
        remoteManager = serviceManager.getConfig();
        if (remoteManager != null) {
            try {
                remoteManager.registerListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // All extras are read before the views are built because originalContent decides the
        // title, the initial text and isNewPhrase.
        startFrom = intent.getIntExtra("edit_start_up_from", -1);
        groupIndex = intent.getIntExtra("current_content_group_index", -1);
        contentIndex = intent.getIntExtra("current_content_index_key", -1);
        originalContent = intent.getStringExtra("edit_content_key");
        fromManager = intent.getBooleanExtra("key_from_manager", false);
        isNewPhrase = TextUtils.isEmpty(originalContent);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_phrase_edit_activity_view);
        
        cancelButton = (Button) findViewById(R.id.userphrase_edit_cancel_btn_id);
        cancelButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.userphrase_edit_save_btn_id);
        saveButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.userphrase_edit_title_id);
        editText = (EditText) findViewById(R.id.userphrase_edittext_id);
        currentContent = originalContent;
        if (!TextUtils.isEmpty(currentContent)) {
            titleView.setText(getResources().getString(R.string.custom_edit_title));
            // This setText runs before the TextWatcher is attached, so the watcher does not see
            // it; the explicit updateSaveState call further down sets the initial button state.
            editText.setText(originalContent);
            // The cursor goes to the end of the existing text rather than selecting it.
            editText.setSelection(currentContent.length());
        } else {
            titleView.setText(getResources().getString(R.string.custom_add_title));
        }
        
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Each time the box gains focus, the window is told to keep the soft keyboard
                    // shown.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);   
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refreshes currentContent, which both save and the unsaved-change
                // checks read.
                currentContent = s.toString();
                updateSaveState(currentContent);
            }
        });
        
        updateSaveState(currentContent);
        // Service key 16 is acquired here and released with the same key in onDestroy; onConnected
        // is reached through the listener added next.
        serviceManager = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        serviceManager.addListener(this);
        
        Window win = getWindow();
        View decorViewGroup = win.getDecorView();
        // The decor padding is zeroed and the window made full width, content height and centered,
        // so the activity appears as a dialog-like panel.
        decorViewGroup.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = win.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        win.setAttributes(attributes);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppServiceRegistry.releaseService(this, 16);
        // The remote listener registration is left in place; the isDestroyed check in the callback
        // drops later deliveries.
        serviceManager = null;
    }

    @Override
    public void onDisconnected() {
        serviceManager = null;
        // Clearing both references makes later save clicks return early.
        remoteManager = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes directly only when the text still equals the original; a null
            // currentContent or any change brings up the confirmation dialog.
            if(currentContent != null && currentContent.equals(originalContent)) {
                finish();
            } else {
                showCancelDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
