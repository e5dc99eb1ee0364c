/*
 * Edits one signature, or creates a new one, and saves it through the data object delivered by the
 * remote service. onCreate reads KEY_INDEX, which defaults to -1, and connects to the service.
 * onConnected registers remoteCallback, whose data arrives in handleMessage. That method either
 * loads the item at the index into the input or prepares a new SignForPaste. Saving needs at least
 * 50 characters and received data, and it then calls addItem, sets RESULT_OK and finishes. Back
 * presses compare the input with originalText and ask before discarding changes.
 */
package com.valsaro.inputmethod.setting.view.sign;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.WeakHandler;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPaste;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteData;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteListener;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputx.R;

import java.util.List;

@PageTag(value = "SignForPasteActivity", id = true)
@AnalyseName(description = "settings/signedit")
public class SignForPasteEditActivity extends BaseInputActivity implements ConnectionListener {
    private RemoteSignForPaste remoteService;

    private ServiceClient mainService;

    private WeakHandler handler = new WeakHandler(this);
    private EditText contentInput;
    private TextView countView;
    private RemoteSignForPasteData signData;
    /**
     * -1 means a new signature; otherwise it is the row position that the list screen passed in.
     */
    private int index;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_settings_sign_for_paste_edit;
    }

    /**
     * Baseline text for the back-press change check. It is set in onCreate and replaced by the
     * loaded content when an existing item is edited.
     */
    private String originalText;
    /**
     * Stays null until handleMessage runs, and the save handler writes the input text into it.
     */
    private SignForPaste editingSign;

    @Override
    public void onBackPressed() {
        String hasChange = contentInput.getText().toString();
        // For example, if the input differs from the loaded text in any way, the dialog appears;
        // if the text is identical, the screen closes at once.
        if (!originalText.equals(hasChange)) {
            showDialog(DialogUtil.createAlertDialog(mContext, "确认退出？", "请确认是否保存当前页面修改的内容？", "保存并离开", (dialog, which) -> {
                dismissDialog();
                // Goes through the normal save path, so text shorter than 50 characters shows the
                // toast and the screen stays open.
                onClickRightButton(null);
            }, "暂不保存", (dialog, which) -> {
                dismissDialog();
                super.onBackPressed();

            }));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickRightButton(View v) {
        super.onClickRightButton(v);
        String content = contentInput.getText().toString();
        // The minimum is 50 characters: 49 shows the toast and saves nothing.
        if (content.length() < 50) {
            showToast("保存失败，字数小于50");
            return;
        }
        // Until service data has arrived, or after getItems failed, pressing save does nothing.
        if (signData != null) {
            editingSign.content = contentInput.getText().toString();
            try {
                // The screen closes with RESULT_OK only if addItem succeeds; on RemoteException
                // the user stays here and sees a toast.
                signData.addItem(editingSign);
                setResult(Activity.RESULT_OK);
                finish();
            } catch (RemoteException e) {
                e.printStackTrace();
                showToast("保存失败");
            }
        }

    }

    @Override
    public void onConnected() {
        remoteService = mainService.getKeyboard();
        if (remoteService != null) {
            try {
                remoteService.registerListener(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisconnected() {
        remoteService = null;

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 5 matches the `what` value that remoteCallback sets.
        if (msg.what == 5) {
            signData = (RemoteSignForPasteData) msg.obj;
            try {
                if (index >= 0) {
                    List<SignForPaste> signList = signData.getItems();
                    // The index refers to the same item order that the list screen showed when it
                    // passed the position.
                    editingSign = signList.get(index);
                    originalText = editingSign.content;
                    contentInput.setText(originalText);
                    // Puts the cursor after the loaded text.
                    contentInput.setSelection(contentInput.getText().length());
                    // Shows the loaded length against 600, for example "120/600".
                    countView.setText(contentInput.getText().length() + "/600");
                } else {
                    // A new signature gets its creation time here, in milliseconds, before any
                    // text is written into it.
                    editingSign = new SignForPaste();
                    editingSign.createTime = System.currentTimeMillis();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // Clearing signData makes the save button do nothing for this data.
                signData = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add button launches this screen without the extra, which yields -1.
        index = getIntent().getIntExtra("KEY_INDEX", -1);
        setCenterTitle("编辑不折叠签名");
        setRightTextButton("保存");
        contentInput = (EditText) findViewById(R.id.etContent);
        countView = (TextView) findViewById(R.id.tvTextCount);
        mainService = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        mainService.addListener(this);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches enable the button, and only the color changes: 49 characters shows
                // gray, and 50 or more shows red.
                if (s.length() < 50) {
                    mRightTextView.setEnabled(true);
                    mRightTextView.setTextColor(mContext.getResources().getColor(R.color.gray_999999));
                } else {
                    mRightTextView.setEnabled(true);
                    mRightTextView.setTextColor(mContext.getResources().getColor(R.color.red_fa163c));
                }
                // Updates the counter against 600; this watcher does not cut longer text.
                countView.setText(s.length() + "/" + 600);
            }
        });

        originalText = "";

        // The watcher is already attached, so this setText sets the counter and button color
        // before any data arrives.
        contentInput.setText(originalText);


    }

    /**
     * Skips delivery after destruction; otherwise it passes the data to handleMessage as a message
     * with `what` 5.
     */
    private RemoteSignForPasteListener remoteCallback = new RemoteSignForPasteListener.Stub() {
        @Override
        public void onDataReady(RemoteSignForPasteData data) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            Message message = Message.obtain();
            message.obj = data;
            message.what = 5;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainService != null) {
            mainService.flush();
        }
        // Releases the service acquired in onCreate under the same id.
        AppServiceRegistry.releaseService(this, 16);
    }

    @Override
    public void onTimeout() {

    }
}
