/*
 * Hosts the privacy prompt as a support DialogFragment on a settings activity. showPrivacyDialog
 * replaces any earlier instance and stores the listener in a static field, so an instance the
 * framework re-creates through the no-arg constructor still receives it; onDestroy clears the
 * field unless the activity is changing configuration. onCreateView binds the shared controller
 * and resets the confirm flag. onResume reports exposure and reruns agree when that flag has been
 * set, closing a dialog whose agreement was already recorded.
 */
package com.valsaro.privacy.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.common.analyse.AnalyseTracker;
import com.valsaro.minebex.analyse.PageInfoRecordCenter;
import com.valsaro.minebex.analyse.XLogReporter;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.preference.PreferenceUtils;
import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.inputx.R;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyListener;
import com.valsaro.privacy.PrivacyPolicyFetcher;
import com.valsaro.privacy.bean.PrivacyPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私DialogFragment
 */
public class PrivacyAlertFragment extends DialogFragment {
    private PrivacyPolicy policy;
    private PrivacyDialogController controller;
    /**
     * Static so that it outlives the instance; the constructor reads it and onDestroy clears it.
     */
    private static PrivacyListener pendingListener;

    public PrivacyAlertFragment() {
        this.controller = new PrivacyDialogController();
        // The policy is read from the manager singleton at construction, so a later change there
        // does not reach this instance's first bind.
        this.policy = PrivacyDialogManager.getInstance().privacyPolicy;
        this.controller.callback = pendingListener;
        this.controller.fragment = new PrivacyDialogController.DismissListener() {
            @Override
            public void onDismiss() {
                try {
                    // dismissAllowingStateLoss lets the close go through after state has been
                    // saved; any failure is reported instead of crashing.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                    XLogReporter.getInstance().report("TAG_PRIVACY_DIALOG_DISMISS_CRASH", e.getMessage());
                }
            }
        };
    }

    public static void showPrivacyDialog(BaseSettingActivity activity, PrivacyListener listener) {
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Using the class name as the tag keeps at most one prompt on screen at a time.
        Fragment oldFragment = activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyAlertFragment.class.getSimpleName());
        if (oldFragment != null) {
            //已存在则先移除
            transaction.remove(oldFragment);
        }
        // The transaction goes on the back stack, so a later dismiss pops it instead of only
        // removing the fragment.
        transaction.addToBackStack(null);
        PrivacyAlertFragment fragment = new PrivacyAlertFragment();
        // The listener is set on this instance's controller before show so that agree can reach it,
        // and kept for an instance that the framework re-creates.
        pendingListener = listener;
        fragment.controller.callback = listener;
        fragment.show(transaction, PrivacyAlertFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hbsdk_dialog_privacy_alert_layout, container, false);
        Context context = getContext();
        // Mode 2 marks the fragment host.
        controller.mode = 2;
        controller.context = context;
        controller.loader = new PrivacyPolicyFetcher();
        controller.titleView = (TextView) root.findViewById(R.id.tv_title);
        controller.contentView = (TextView) root.findViewById(R.id.tv_content);
        controller.footerView = (TextView) root.findViewById(R.id.tv_footer);
        controller.buttonBar = (LinearLayout) root.findViewById(R.id.two_button);
        controller.disagreeView = (TextView) root.findViewById(R.id.tv_disagree);
        controller.agreeView = (TextView) root.findViewById(R.id.tv_agree);
        try {
            // A transparent highlight avoids a colored flash when a link in the footer is tapped.
            controller.footerView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        controller.policy = policy;
        boolean isFirstInstall = PrivacyDialogManager.isFirstInstall(getContext());
        controller.bindViews(isFirstInstall);
        if (isFirstInstall) {
            controller.loadPolicy();
        }
        // Resets the confirm flag for this showing; agree sets it to true and onResume reads it.
        PreferenceUtils.saveBoolean(getContext(), "PRIVACY_DIALOG", "HBSDK_KEY_CLICK_CONFIRM", false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null activity or a real finish clears the listener; across a rotation it is kept for
        // the re-created instance.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            pendingListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> props = new HashMap<>();
        if (PageInfoRecordCenter.getInstance().getCurrentPageInfo() != null) {
            props.put("router", PageInfoRecordCenter.getInstance().getCurrentPageInfo().router);
        }
        // The first-install check chooses between the new-install and update exposure events.
        boolean isFirstInstall = PrivacyDialogManager.isFirstInstall(getContext());
        //根据是否首次安装，上报不同埋点
        String eName = isFirstInstall ? "启动页_隐私协议新安装弹窗_曝光" : "启动页_隐私协议更新弹窗_曝光";
        props.put("e_name", eName);
        AnalyseTracker.getInstance().track("float_start", props, null);
        boolean isClickedCOnfirm = PreferenceUtils.loadBoolean(getContext(), "PRIVACY_DIALOG",
                "HBSDK_KEY_CLICK_CONFIRM", false);
        // True only if agree has run since the last onCreateView, for example when the earlier
        // dismiss did not take effect; agreeing again closes the dialog and repeats the callback
        // and the broadcast.
        if (isClickedCOnfirm) {
            DebugLog.debug("PrivacyDialogManger", "自动隐藏");
            controller.agree(PrivacyDialogManager.isFirstInstall(getContext()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * 设置弹窗居中，宽度为屏幕宽度减去两侧边距
         */
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            lp.gravity = Gravity.CENTER;
            int screenWidth = 0;
            if (getContext() != null) {
                screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            }
            int margin = 20;
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Converts 20dp to pixels with rounding: at density 3.0, 20*3+0.5 = 60.5 becomes 60,
            // so a 1080px-wide screen gives a width of 1080-120 = 960.
            int paddingValue = (int) (margin * scale + 0.5f);
            lp.width = screenWidth - 2 * paddingValue;
            window.setAttributes(lp);
        }
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // 隐藏标题分割线
        try {
            if (getContext() != null) {
                // The platform divider is looked up by name because it has no public id; any
                // failure in the lookup is caught below.
                int dividerID = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = getDialog().findViewById(dividerID);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
