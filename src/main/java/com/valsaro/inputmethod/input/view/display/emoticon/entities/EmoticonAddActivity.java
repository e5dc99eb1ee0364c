/*
 * Lets the user type or paste a custom emoticon of up to 200 characters and hands it to the
 * candidate controller to be saved. onCreate chooses a landscape or portrait layout, wires the
 * buttons and a live length counter, registers a receiver that closes the screen on a broadcast,
 * and acquires two registry services that onDestroy releases. While visible, onStart turns off the
 * landscape full-keyboard setting if it was on and disables candidates; onStop restores both and
 * finishes. The save result comes back through a callback and is posted to a handler that shows a
 * success or failure toast unless the activity is already destroyed.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.entities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.aidl.CandidateController;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputx.R;

public class EmoticonAddActivity extends Activity implements View.OnClickListener, ConnectionListener {
  private AssistClient assistClient;
  private AppComponents appComponents;
  private Button cancelButton;
  private CandidateController candidateController;
  private EditText contentInput;
  /**
   * Set only in onDestroy; the handler checks it so a save result that arrives after teardown
   * shows no toast.
   */
  private boolean destroyed;
  private TextView lengthView;
  /**
   * True only when onStart itself switched the landscape full keyboard off, so onStop turns it
   * back on only in that case.
   */
  private boolean landKeyboardFullChanged;
  private Button pasteButton;
  private Button saveButton;
  private UserSettings userSettings;

  /**
   * The handler is created with the activity on the main thread, so the save callback's result is
   * shown from that thread's queue. Message 0 carries the Boolean save result.
   */
  Handler handler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      if (destroyed) {
        return;
      }
      switch (msg.what) {
        case 0:
          // Boolean.TRUE.equals treats a null or false result as failure.
          if (Boolean.TRUE.equals(msg.obj)) {
            //这里做一个提示
            Toast.makeText(
                EmoticonAddActivity.this,
                EmoticonAddActivity.this.getString(R.string.emoticon_custom_add_success),
                Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(
                EmoticonAddActivity.this,
                EmoticonAddActivity.this.getString(R.string.emoticon_custom_add_fail),
                Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
  };

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
      // Below the 200 cap the counter uses the normal colour. At exactly 200, the most the length
      // filter allows, it turns opaque red (-65536 is 0xFFFF0000).
      if (s.length() < 200) {
        lengthView.setTextColor(getResources().getColor(R.color.emoticon_content_length_color));
      } else {
        lengthView.setTextColor(-65536);
      }
      // For example, 37 characters shows "37/200".
      lengthView.setText(s.length() + "/" + 200);
    }
  };
  private BroadcastReceiver destroyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Must match the action string registered in onCreate.
      if ("action_inputmethod_destory".equals(intent.getAction())) {
        finish();
      }
    }
  };

  @Override
  public void onClick(View view) {
    if (view == this.pasteButton) {
      // getText returns null when the clipboard holds no text, and then nothing is pasted.
      CharSequence clipText = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
          .getText();
      if (clipText != null) {
        // Min and max put a reversed selection in order. -1 means the field has no cursor.
        int selectionStart = Math.min(this.contentInput.getSelectionStart(),
            this.contentInput.getSelectionEnd());
        int selectionEnd = Math.max(this.contentInput.getSelectionStart(),
            this.contentInput.getSelectionEnd());
        // With a cursor, the selected range is replaced by the clip. For example, "abcdef" with
        // 2..4 selected and clip "X" becomes "abXef". With no cursor, the clip is appended. The
        // length filter still truncates what is inserted.
        if (selectionStart != -1) {
          if (selectionEnd != -1) {
            Editable selectedText = this.contentInput.getText();
            selectedText.delete(selectionStart, selectionEnd);
          }
          Editable content = this.contentInput.getText();
          content.insert(selectionStart, clipText);
        } else {
          Editable content = this.contentInput.getText();
          content.append(clipText);
        }
      }
    } else if (view == this.cancelButton) {
      finish();
    } else if (view == this.saveButton) {
      Editable content = this.contentInput.getText();
      // Empty or over-length text returns without saving and leaves the screen open.
      if ((content.length() > 200) || (content.length() == 0))
        return;
      // The activity finishes without waiting for the result. If onDestroy has already set
      // destroyed when the message is handled, no toast appears.
      this.candidateController.loadNamed(content.toString(), new SingleCallback() {
        @Override
        public void onFinish(Object status) {
          Boolean res = (Boolean) status;
          handler.obtainMessage(0, res).sendToTarget();
        }
      });
      finish();
    }
  }

  @Override
  public void onConnected() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.destroyed = false;
    int orientation = getResources().getConfiguration().orientation;
    // The layout is picked once, from the orientation at creation.
    setContentView(orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.layout_emoticon_add_land
        : R.layout.layout_emoticon_add);

        /*
         * 获取视图资源
         */
    contentInput = (EditText) this.findViewById(R.id.emoticon_content);
    lengthView = (TextView) this.findViewById(R.id.emoticon_content_length);
    pasteButton = (Button) this.findViewById(R.id.emoticon_paste);
    cancelButton = (Button) this.findViewById(R.id.emoticon_btn_cancel);
    saveButton = (Button) this.findViewById(R.id.emoticon_btn_save);

    this.pasteButton.setOnClickListener(this);
    this.saveButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    // Initial counter value before any text is entered.
    this.lengthView.setText("0" + "/" + 200);

    this.contentInput.addTextChangedListener(this.textWatcher);
    // Caps both typing and paste at 200, so the counter never exceeds 200/200.
    this.contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_inputmethod_destory");
    registerReceiver(this.destroyReceiver, intentFilter);

    // Both services are released with the same numbers in onDestroy, and the listener added here
    // is removed there.
    assistClient = (AssistClient) AppServiceRegistry.acquireService(this, 48);
    appComponents = (AppComponents) AppServiceRegistry.acquireService(this, 19);
    assistClient.addListener(this);
    candidateController = appComponents.getCandidateController();
    userSettings = appComponents.settings;
  }

  @Override
  protected void onDestroy() {
    // Set first so that handler messages still pending are ignored.
    destroyed = true;
    AppServiceRegistry.releaseService(this, 48);
    AppServiceRegistry.releaseService(this, 19);
    assistClient.removeListener(this);
    assistClient = null;
    appComponents = null;
    candidateController = null;
    userSettings = null;
    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(this.destroyReceiver);
    super.onDestroy();
  }

  @Override
  public void onDisconnected() {
  }

  @Override
  protected void onStart() {
        /*
         * 判断更改键盘占屏模式
         */
    boolean landscape = getResources().getConfiguration().orientation == 2;

    AppComponents appComponents = (AppComponents) AppServiceRegistry.acquireService(this, 19);
    UserSettings settings = appComponents.settings;
    // Only landscape with full keyboard enabled is changed, and the change is remembered for
    // onStop.
    if (landscape && settings.landKeyboardFull) {
      this.landKeyboardFullChanged = true;
      settings.setLandKeyboardFull(false);
    }

        /*
         * 隐藏候选词条
         */
    appComponents.getCandidateController().setEnabled(false);

    super.onStart();
  }

  @Override
  protected void onStop() {
    // Uses the settings kept from onCreate and broadcasts so listeners pick up the restored window
    // mode.
    if (landKeyboardFullChanged) {
      userSettings.setLandKeyboardFull(true);
      Intent inten = new Intent("keyboard_input_window_mode_has_changed");
      sendBroadcast(inten);
    }

        /*
         * 显示候选词条
         */
    candidateController.setEnabled(true);
    super.onStop();
    // Finishing on stop means leaving the screen discards any unsaved text.
    finish();
  }
}
