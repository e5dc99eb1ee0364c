/*
 * A full-screen update prompt whose views are looked up in onCreate. populate fills the message,
 * version and button texts, and quietly does nothing until onCreate has run. setConfirmListener
 * may be called before or after onCreate, because onCreate reapplies the stored listener. show
 * stretches the window to fill the screen, and back presses go to an optional BackPressListener
 * after the normal handling.
 */
package com.valsaro.inputmethod.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsaro.inputx.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class UpdateDialog extends AlertDialog implements DialogInterface.OnDismissListener {
    private Context hostContext;
    private TextView updateInfo;
    private TextView versionName;
    private TextView extraInfo;
    private TextView wifiHint;
    private View closeButton;
    private TextView confirmButton;
    private View.OnClickListener confirmListener;
    /**
     * Set by UpdatePresenter only for forced-install dialogs; when it is null, back does only the
     * default handling.
     */
    BackPressListener backListener;

    public UpdateDialog(Context context) {
        super(context, R.style.GoldDialog);
        hostContext = context;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public final void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        // Before onCreate the button is null, so the listener is only stored here and wired up
        // there.
        if (this.confirmButton != null) {
            confirmButton.setOnClickListener(confirmListener);
        }
    }

    public final void populate(String message, String versionName, boolean hasUpdate, boolean hasWifi, boolean disableClose) {
        if (updateInfo == null || confirmButton == null || extraInfo == null || wifiHint == null || this.versionName == null) {
            return;
        }
        updateInfo.setText(message);
        // String.valueOf turns a null version into "Vnull" rather than failing.
        this.versionName.setText("V".concat(String.valueOf(versionName)));
        // hasUpdate selects the install wording used once the package is downloaded; false selects
        // the upgrade wording.
        if (hasUpdate) {
            confirmButton.setText("无需流量，一键安装");
            extraInfo.setText("已为你备好新版本，使用体验更爽哦");
        } else {
            confirmButton.setText("一键升级");
            float extra = 5.0F * ((float) Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 23.0F) + 85.0F;
            DecimalFormat format = new DecimalFormat(".00");
            format.format(extra);
            extraInfo.setText("有新版本啦，升级后体验更爽哦");
        }

        // The Wi-Fi hint appears only when the package is not yet downloaded and is cleared
        // otherwise, so a reused dialog shows no stale hint.
        if (hasWifi && !hasUpdate) {
            wifiHint.setText("当前wifi环境，请放心下载");
        } else {
            wifiHint.setText("");
        }

        // Hiding is one-way: a later call with false does not show the close button again.
        if (disableClose) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Default handling runs first, then the listener is called.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update);
        closeButton = findViewById(R.id.vClose);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        wifiHint = (TextView) findViewById(R.id.tvWiFiHint);
        extraInfo = (TextView) findViewById(R.id.tvExtraInfo);
        updateInfo = (TextView) findViewById(R.id.tvUpdateInfo);
        versionName = (TextView) findViewById(R.id.tvVersionName);
        closeButton.setOnClickListener((v) -> onCloseClick(v));
        confirmButton.setOnClickListener(confirmListener);
        // A forced dialog, whose close button is hidden, therefore cannot be closed by tapping
        // outside it.
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        params.width = -1;
        params.height = -1;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    interface BackPressListener {
        void onBackPressed();
    }
}
