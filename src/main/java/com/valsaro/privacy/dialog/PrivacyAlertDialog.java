/*
 * Shows the privacy prompt as a full-screen AlertDialog that can be used without a fragment
 * manager. The constructor stores the policy and listener and connects the controller's dismiss
 * hook to this dialog. onCreate then fills the controller with views and state and binds it, so
 * the controller's views are not set until the dialog has been created.
 */
package com.valsaro.privacy.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputx.R;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyListener;
import com.valsaro.privacy.PrivacyPolicyFetcher;
import com.valsaro.privacy.bean.PrivacyPolicy;

public final class PrivacyAlertDialog extends AlertDialog {

    protected Context context;
    private PrivacyPolicy policy;
    private PrivacyListener callback;
    private PrivacyDialogController controller;

    public PrivacyAlertDialog(Context context, PrivacyPolicy privacyPolicy, PrivacyListener listener) {
        super(context, R.style.GoldDialog);
        this.context = context;
        this.policy = privacyPolicy;
        this.controller = new PrivacyDialogController();
        // Agreeing in the controller ends by calling this hook, which closes the dialog.
        this.controller.fragment = new PrivacyDialogController.DismissListener() {
            @Override
            public void onDismiss() {
                PrivacyAlertDialog.this.dismiss();
            }
        };
        this.callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor a tap outside closes it, so the user must answer through the
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.hbsdk_dialog_privacy_alert_layout_for_input);
        Context context = getContext();
        // Mode 1 marks the dialog host; the fragment sets 2.
        controller.mode = 1;
        controller.context = context;
        controller.loader = new PrivacyPolicyFetcher();
        controller.titleView = (TextView) findViewById(R.id.tv_title);
        controller.contentView = (TextView) findViewById(R.id.tv_content);
        controller.footerView = (TextView) findViewById(R.id.tv_footer);
        controller.buttonBar = (LinearLayout) findViewById(R.id.two_button);
        controller.disagreeView = (TextView) findViewById(R.id.tv_disagree);
        controller.agreeView = (TextView) findViewById(R.id.tv_agree);
        try {
            controller.footerView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The policy passed in is shown first; on a first install, loadPolicy may later replace it
        // with a fetched one.
        controller.policy = policy;
        controller.callback = callback;
        boolean isFirstInstall = PrivacyDialogManager.isFirstInstall(getContext());
        controller.bindViews(isFirstInstall);
        if (isFirstInstall) {
            controller.loadPolicy();
        }
    }

    @Override
    public void show() {
        // The window attributes are applied after super.show(), once the window exists, and
        // stretch it to fill the screen in both directions.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }
}
