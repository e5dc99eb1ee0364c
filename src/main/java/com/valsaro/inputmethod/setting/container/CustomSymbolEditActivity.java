/*
 * 自定义符号编辑界面 — a dialog-like screen where the user edits a symbol's display name and typed content.
 * The starting values come from the launching intent, with the original symbol as the fallback.
 * Two text watchers share a set of flags: while the display name is untouched it mirrors the input
 * content, and the save button is enabled only when both fields are non-empty. Saving sends the
 * original symbol and both new values to the bound symbol service, then shows a toast and closes.
 * Both services acquired in onCreate are released in onDestroy, and the screen closes as soon as
 * it stops.
 */
package com.valsaro.inputmethod.setting.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputx.R;

/**
 * 自定义符号编辑界面
 */
public class CustomSymbolEditActivity extends Activity implements View.OnClickListener,
        ConnectionListener {

    private LinearLayout titleLayout; // 标题
    private EditText inputContentEdit; // 输入内容
    EditText showNameEdit; // 显示名
    private Button saveButton; // 保存
    private Button cancelButton; // 取消
    private int maxInputLength = 120; // 最大输入内容

    private String originalSymbol; // 原始符号
    private String customShowName; // 符号显示名
    private String customInputContent; // 符号输入内容
    private boolean isEnglishInputMode = false;// 是否为英文模式
    /**
     * Becomes true once the display name changes other than through the mirroring in inputWatcher;
     * after that, edits to the input content no longer overwrite it.
     */
    private boolean showNameEdited = false; // 显示名是否被编辑
    /**
     * Both empty flags start false and only the watchers update them, so the save button keeps its
     * layout state until the first text change.
     */
    private boolean inputEmpty = false;// 输入内容是否为空
    private boolean showNameEmpty = false; // 显示名是否为空

    private ServiceClient symbolService;
    private AssistClient assistService;

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_symbol_activity);

        symbolService = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        assistService = (AssistClient) AppServiceRegistry.acquireService(this, 48);

        // The listener is registered here and removed in onDestroy before the services are
        // released.
        assistService.addListener(this);

        // 获取参数，英文模式，源文字
        Intent intent = getIntent();
        isEnglishInputMode = intent.getBooleanExtra("is_english_input_mode", false);
        originalSymbol = intent.getStringExtra("original_symbol");
        customShowName = intent.getStringExtra("custom_show_name");
        customInputContent = intent.getStringExtra("custom_input_content");

        // UI初始化，标题，输入内容，显示内容，保存，取消
        titleLayout = (LinearLayout) this.findViewById(R.id.custom_symbol_title_layout);
        inputContentEdit = (EditText) this.findViewById(R.id.input_content_edittext);
        showNameEdit = (EditText) this.findViewById(R.id.show_name_edittext);
        saveButton = (Button) this.findViewById(R.id.save_button);
        cancelButton = (Button) this.findViewById(R.id.cancel_button);
        // 屏幕宽度小于等于480px 不显示标题
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // For example, a 480-pixel-wide screen hides the title and a 720-pixel one shows it.
        if (screenWidth <= 480) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        // 显示名或输入内容为空时，两者均使用原始符号
        if (TextUtils.isEmpty(customShowName) || TextUtils.isEmpty(customInputContent)) {
            inputContentEdit.setText(originalSymbol);
            showNameEdit.setText(originalSymbol);
        } else {
            inputContentEdit.setText(customInputContent);
            showNameEdit.setText(customShowName);
        }

        // 输入光标显示
        int position = inputContentEdit.getText().length();
        inputContentEdit.setSelection(position);
        inputContentEdit.requestFocus();

        // The watchers are attached only after the initial setText calls, so the prefilled text
        // neither marks the name as edited nor changes the save button.
        inputContentEdit.addTextChangedListener(inputWatcher);
        showNameEdit.addTextChangedListener(showNameWatcher);
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(
                    CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Returning null accepts the text as typed, so only the LengthFilter limits the
                // input content, to 120 characters.
                return null;
            }
        };
        inputContentEdit.setFilters(new InputFilter[]{
                filter, new InputFilter.LengthFilter(maxInputLength)
        });

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        showNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocusEd) {
                // Moves the cursor to the end of the display name on every focus change, gained or
                // lost.
                showNameEdit.setSelection(showNameEdit.getText().length());
            }
        });

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog width is 91% of the screen, truncated; a 1080-pixel screen gives 982.
        lp.width = (int) (screenWidth * 0.91);
        this.getWindow().setAttributes(lp);
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                inputEmpty = true;
            } else {
                inputEmpty = false;
            }

            if (!showNameEdited) {
                // The tag marks this setText as programmatic. showNameWatcher sees the non-null
                // tag, does not flag the name as edited, and then clears the tag.
                showNameEdit.setTag(s);
                showNameEdit.setText(s);
            }

            // 变更按钮显示
            if (!inputEmpty && !showNameEmpty) {
                saveButton.setBackgroundResource(R.drawable.custom_symbol_btn);
                saveButton.setTextColor(getResources().getColor(R.color.custom_symbol_edit_page_text_color));
                saveButton.setEnabled(true);
            } else {
                saveButton.setBackgroundResource(R.drawable.button_gry);
                saveButton.setTextColor(getResources().getColor(R.color.custom_symbol_edit_page_text_gray));
                saveButton.setEnabled(false);
            }
        }
    };

    private TextWatcher showNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                showNameEmpty = true;
            } else {
                showNameEmpty = false;
            }

            // A null tag means the change did not come from inputWatcher's mirroring, which stops
            // the mirroring for good.
            if (showNameEdit.getTag() == null) {
                showNameEdited = true;
            }
            showNameEdit.setTag(null);

            if (!inputEmpty && !showNameEmpty) {
                saveButton.setBackgroundResource(R.drawable.custom_symbol_btn);
                saveButton.setTextColor(getResources().getColor(R.color.custom_symbol_edit_page_text_color));
                saveButton.setEnabled(true);
            } else {
                saveButton.setBackgroundResource(R.drawable.button_gry);
                saveButton.setTextColor(getResources().getColor(R.color.custom_symbol_edit_page_text_gray));
                saveButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because the screen finishes on stop, switching away discards unsaved edits instead of
        // resuming them later.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watchers are dropped and the listener removed before both service handles are
        // released and cleared.
        inputWatcher = null;
        showNameWatcher = null;
        assistService.removeListener(this);
        AppServiceRegistry.releaseService(this, 16);
        AppServiceRegistry.releaseService(this, 48);
        symbolService = null;
        assistService = null;
    }

    @Override
    public void onClick(View v) {
        if (saveButton == v) {
            // The fields are updated before the remote call, even when saving then fails.
            customShowName = showNameEdit.getText().toString();
            customInputContent = inputContentEdit.getText().toString();
            // Without a live connection nothing is saved, and the screen stays open with no
            // message.
            if (symbolService.checkConnected()) {
                try {
                    symbolService.service.updateCustomSymbol(originalSymbol, customShowName, customInputContent);
                } catch (RemoteException e) {
                    // 保存失败时保留编辑界面
                    return;
                }
            } else {
                return;
            }
            Toast.makeText(this, this.getString(R.string.custom_symbol_data_save_success_tip),
                    Toast.LENGTH_LONG).show();
            finish();
        } else if (cancelButton == v) {
            finish();
        }
    }
}
