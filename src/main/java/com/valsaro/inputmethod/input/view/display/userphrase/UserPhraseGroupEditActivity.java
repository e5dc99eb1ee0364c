/*
 * Shows a centered, full-screen-flagged panel for adding a phrase group or renaming an existing
 * one, chosen by whether an index extra was passed. A length hint follows each keystroke, turning
 * red past 10 characters and disabling save when empty. The activity acquires the service client
 * and, once connected, registers a callback that stores the pushed group data. Save modifies that
 * data and sends it back with addPhraseGroup, returning the name with result 400. Cancel and Back
 * return 401 without asking.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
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

import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseListener;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputx.R;

public class UserPhraseGroupEditActivity extends Activity implements View.OnClickListener, ConnectionListener{
    
    private Intent intent;
    
    /** 修改时，当前已经有的名字*/
    private EditText nameEdit;
    
    private TextView titleView;
    
    private TextView lengthView;
    
    private Button cancelButton;
    
    private Button saveButton;
    
    private Toast toast;
    
    /** 短语服务，获取短语*/
    private ServiceClient serviceManager;

    private RemoteUserPhrase remoteManager;
    
    /** 短语组对象，远程接口对象*/
    private volatile RemoteUserPhraseGroupData remoteGroup;
    
    /** 是否为添加模式，*/
    private boolean isAddMode;
    
    /** 修改短语组时的短语组号*/
    private int groupIndex;
    
    private RemoteUserPhraseListener callback = new RemoteUserPhraseListener.Stub() {
        @Override
        public final void onPhraseGroupLoaded(RemoteUserPhraseGroupData phraseGroupData) {
            if (isDestroyed()) {
                return;
            }
            // Later deliveries overwrite earlier ones; after destruction they are ignored.
            remoteGroup = phraseGroupData;
        }
    };
    
    /**
     * 显示提示Toast
     */
    private void showToast(int messageResId) {
        toast = ToastUtil.showToast(this, toast, messageResId);
    }
    
    private void updateLengthHint(String content) {
        String text = String.format(
                getResources().getString(R.string.user_phrase_group_content_size_content), content.length());
        lengthView.setText(text);
        
        // Past 10 characters only the color warns; save stays enabled and the click handler
        // rejects the name. For example, 11 characters shows red with save enabled, 5 shows the
        // normal color enabled, and 0 falls into the branch below.
        if(content.length() > 10) {
            lengthView.setTextColor(Color.RED);
        } else {
            lengthView.setTextColor(getResources().getColor(R.color.custom_edit_lefttip_text_color));
            
            // An empty name disables save and returns early, skipping the re-enable at the end.
            if (content.length() <= 0) {
                saveButton.setEnabled(false);
                saveButton.setTextColor(getResources().getColor(R.color.gray_999999));
                
                return;
            }
        }
        
        saveButton.setEnabled(true);
        saveButton.setTextColor(getResources().getColor(R.color.red_fa163c));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_group_cancel_button) {
            // Cancel always returns 401, whatever was typed.
            setResult(401, intent);
            finish();
        } else if(v.getId() == R.id.add_group_save_button) {
            try {
                String groupName = nameEdit.getText().toString();

                // Over 10 characters the activity stays open with a hint; the same limit turns the
                // length hint red.
                if (groupName.length() > 10) {
                    showToast(R.string.user_phrase_edit_tip_content);
                    return;
                }
                // Copying the fields once means the null check and the calls below use the same
                // objects, even if the callback or a disconnect changes the fields meanwhile.
                RemoteUserPhraseGroupData group = remoteGroup;
                RemoteUserPhrase manager = remoteManager;
                if (group == null || manager == null) {
                    return;
                }
                // Add mode calls addGroup with the name; edit mode calls setGroupNote on the group
                // at groupIndex.
                if(isAddMode) {
                    group.addGroup(groupName);
                } else {
                    group.setGroupNote(groupIndex, groupName);
                }
                
                manager.addPhraseGroup(group, null);
                // The saved name returns under the same key the current name arrived in.
                intent.putExtra("edit_content_key", groupName);
                setResult(400, intent);
                showToast(R.string.user_phrase_add_success);
                finish();
            } catch (RemoteException e) {
                // A failed remote call only logs; no result is set and the activity stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnected() {
        // With a null manager no callback is registered, so remoteGroup stays null and save stays
        // a no-op.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.user_phrase_add_group_view);
        
        Window win = getWindow();
        View decorViewGroup = win.getDecorView();
        decorViewGroup.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = win.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        win.setAttributes(attributes);
        
        intent = getIntent();
        String groupNameValue = intent.getStringExtra("edit_content_key");
        groupIndex = intent.getIntExtra("current_content_index_key", -1);
        // -1 is the default for a missing extra, so omitting the index means add mode.
        isAddMode = groupIndex == -1;
        // This local copy has the same value as the field and is what the rest of onCreate reads.
        boolean isAddMode = this.isAddMode;
        
        titleView = (TextView) findViewById(R.id.add_group_title);
        nameEdit = (EditText) findViewById(R.id.add_group_et);
        lengthView = (TextView) findViewById(R.id.group_name_length_tv);
        cancelButton = (Button) findViewById(R.id.add_group_cancel_button);
        cancelButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.add_group_save_button);
        saveButton.setOnClickListener(this);
        
        if (!isAddMode) {
            titleView.setText(R.string.user_phrase_modify_group_title);
        } else {
            titleView.setText(R.string.user_phrase_add_group_title);
        }
        
        // This runs before the watcher is attached, so the explicit updateLengthHint call below
        // sets the initial hint and button state.
        nameEdit.setText(groupNameValue);
        if (isAddMode) {
            nameEdit.setSelectAllOnFocus(true);
        } else {
            // Edit mode puts the cursor after the current name; this needs the name extra to be
            // non-null.
            nameEdit.setSelection(groupNameValue.length());
        }
        
        nameEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLengthHint(s.toString());
            }
        });
        
        nameEdit.requestFocus();
        
        // updateLengthHint calls length() on its argument, so the name extra has to be present in
        // add mode too.
        updateLengthHint(groupNameValue);
        
        // Service key 16 is acquired here and released with the same key in onDestroy.
        serviceManager = (ServiceClient) AppServiceRegistry
                .acquireService(this, 16);
        serviceManager.addListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppServiceRegistry.releaseService(this, 16);
        serviceManager = null;
    }

    @Override
    public void onDisconnected() {
        serviceManager = null;
        remoteManager = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns 401, the same result as the cancel button, and never asks for
            // confirmation.
            setResult(401, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
