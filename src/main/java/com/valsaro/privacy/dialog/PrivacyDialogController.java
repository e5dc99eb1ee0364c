/*
 * Drives the privacy prompt shared by the dialog and fragment hosts. A host fills the
 * package-visible fields with views, loader, policy and callback, then calls bindViews, and on a
 * first install also calls loadPolicy. bindViews picks the init or update section of the policy
 * and renders its HTML with links rerouted to PrivacyWebViewActivity. agree calls the listener,
 * records analytics, writes the preference flags and sends the pass broadcast, then asks the host
 * to close through DismissListener.
 */
package com.valsaro.privacy.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.preference.PreferenceUtils;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyListener;
import com.valsaro.privacy.PrivacyPolicyFetcher;
import com.valsaro.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.privacy.bean.PrivacyDialogBean;
import com.valsaro.privacy.bean.PrivacyPolicy;

import java.util.HashMap;
import java.util.Map;

public final class PrivacyDialogController {
    /**
     * Color applied to every rerouted link; underlining is turned off.
     */
    private static final int HIGHLIGHT_COLOR = 0xFF2BACFA;
    Context context;
    TextView titleView;
    TextView contentView;
    TextView footerView;
    LinearLayout buttonBar;
    TextView disagreeView;
    TextView agreeView;
    PrivacyPolicyFetcher loader;
    PrivacyPolicy policy;
    PrivacyListener callback;
    /**
     * This holds the host's dismiss hook, which agree calls last.
     */
    DismissListener fragment;
    /**
     * Set by the host: 1 for the dialog, 2 for the fragment.
     */
    int mode = 0;

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range with the same flags, so a tap
     * opens the in-app web view instead of the default URL intent.
     */
    private void replaceLinkSpan(SpannableStringBuilder builder, final URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        ClickableSpan myURLSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(HIGHLIGHT_COLOR);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                v.clearFocus();
                v.clearAnimation();
                // pageKey becomes a route for the privacy or user-agreement URL, or otherwise the
                // raw URL; if a URL matches both, the later user-agreement check wins.
                String pageKey = "";
                if (urlSpan.getURL() != null
                        && PrivacyDialogManager.getInstance().privacyPolicy != null
                        && PrivacyDialogManager.getInstance().privacyPolicy.getPrivacyWord() != null
                        && urlSpan.getURL().equals(PrivacyDialogManager.getInstance().privacyPolicy.getPrivacyWord().getUrl())) {
                    pageKey = "hb/base/privacy_policy";
                }
                if (urlSpan.getURL() != null
                        && PrivacyDialogManager.getInstance().privacyPolicy != null
                        && PrivacyDialogManager.getInstance().privacyPolicy.getUserAgreement() != null
                        && urlSpan.getURL().equals(PrivacyDialogManager.getInstance().privacyPolicy.getUserAgreement().getUrl())) {
                    pageKey = "hb/base/user_agreement";
                }
                if (TextUtils.isEmpty(pageKey)) {
                    pageKey = urlSpan.getURL();
                }
                //点击链接事件，跳转到WebView
                int linkType = getLinkType(urlSpan.getURL());
                // The link type from getLinkType tells the web view which document it shows.
                PrivacyWebViewActivity.launch(context, urlSpan.getURL(), linkType, "隐私");
            }
        };
        // The old span is removed first so that only the new span handles the tap.
        builder.removeSpan(urlSpan);
        builder.setSpan(myURLSpan, start, end, flags);
    }

    private CharSequence buildLinkText(String html) {
        Spanned privacyText = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(privacyText);
        // The spans are collected before the loop because replaceLinkSpan changes the builder
        // while the loop runs.
        URLSpan[] urlSpans = builder.getSpans(0, privacyText.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            replaceLinkSpan(builder, urlSpan);
        }
        return builder;
    }

    /**
     * 链接类型：1 隐私政策，2 用户协议，其他为 0
     */
    public static int getLinkType(String url) {
        int type = 0;
        if (TextUtils.isEmpty(url)) {
            return type;
        }
        // The privacy URL is checked before the user agreement, so a URL that matches both gives
        // 1.
        if (PrivacyDialogManager.getInstance().privacyPolicy != null
                && PrivacyDialogManager.getInstance().privacyPolicy.getPrivacyWord() != null
                && url.equals(PrivacyDialogManager.getInstance().privacyPolicy.getPrivacyWord().getUrl())) {
            type = 1;
            return type;
        }
        if (PrivacyDialogManager.getInstance().privacyPolicy != null
                && PrivacyDialogManager.getInstance().privacyPolicy.getUserAgreement() != null
                && url.equals(PrivacyDialogManager.getInstance().privacyPolicy.getUserAgreement().getUrl())) {
            type = 2;
            return type;
        }
        return type;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 拉取隐私政策，3秒后标记超时，超时后返回的结果不再刷新界面
     */
    public void loadPolicy() {
        // The timeout runs on the main looper; after 3000 ms, a late result leaves the current
        // text in place.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loader.timedOut = true;
            }
        }, 3000L);
        this.loader.fetchPolicy(context, new PrivacyPolicyFetcher.PolicyCallback() {
            @Override
            public void onPolicyLoaded(PrivacyPolicy policy) {
                // Results that arrive after the timeout are dropped without touching the views.
                if (loader.timedOut) {
                    return;
                }
                PrivacyDialogController.this.policy = policy;
                // Rebinds as a first install, the only case in which the hosts call loadPolicy.
                bindViews(true);
            }
        });
    }

    public void agree(boolean isFirstInstall) {
        // The listener runs first, before any of the flags below are written.
        if (this.callback != null) {
            this.callback.onAgree();
        }
        Map<String, Object> props = new HashMap<>();
        //根据是否首次安装，上报不同埋点
        String eName = isFirstInstall ? "启动页_隐私协议新安装弹窗_点击同意" : "启动页_隐私协议更新弹窗_点击同意";
        props.put("e_name", eName);
        MineBexAnalyzer.getInstance().onClick("event_click", props);
        DebugLog.debug("privacy", "用户点击同意后，更新首次安装flag = false");
        // Clears the first-install flag and marks confirm, which the fragment's onResume reads;
        // after the broadcast, the need-to-show flag is cleared.
        PreferenceUtils.saveBoolean(context, "PRIVACY_DIALOG", "HBSDK_KEY_FIRST_INSTALL", false);
        PreferenceUtils.saveBoolean(context, "PRIVACY_DIALOG", "HBSDK_KEY_CLICK_CONFIRM", true);
        PrivacyDialogManager.getInstance().sendPassBroadcast(context);
        PreferenceUtils.saveBoolean(context, "PRIVACY_DIALOG", "HBSDK_KEY_NEED_SHOW_DIALOG", false);
        // Dismissal comes last, so every flag is saved even if the host fails to close.
        if (this.fragment != null) {
            this.fragment.onDismiss();
        }
    }

    /**
     * @param isFirstInstall 是否是首次安装
     */
    public void bindViews(final boolean isFirstInstall) {
        // Each call sets both click listeners again, so the isFirstInstall captured by the latest
        // bind is the one that is used.
        buttonBar.setVisibility(View.VISIBLE);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree(isFirstInstall);
            }
        });

        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> props = new HashMap<>();
                //根据是否首次安装，上报不同埋点
                String eName = isFirstInstall ? "启动页_隐私协议新安装弹窗_点击不同意" : "启动页_隐私协议更新弹窗_点击不同意";
                props.put("e_name", eName);
                MineBexAnalyzer.getInstance().onClick("event_click", props);
                // Without a policy, disagree only logs the click; with one, it toasts the init or
                // update deny tip, which is null if that section is missing.
                if (policy != null) {
                    String message = null;
                    if (isFirstInstall) {
                        if (PrivacyDialogController.this.policy.getInit() != null) {
                            message = PrivacyDialogController.this.policy.getInit().getDenyTips();
                        }
                    } else {
                        if (PrivacyDialogController.this.policy.getUpdate() != null) {
                            message = PrivacyDialogController.this.policy.getUpdate().getDenyTips();
                        }
                    }
                    ToastUtil.showToastText(context, message, false);
                }
            }
        });
        if (policy != null) {
            PrivacyDialogBean bean = null;
            if (isFirstInstall) {
                bean = policy.getInit();
            } else {
                bean = policy.getUpdate();
            }
            // A missing section leaves the layout's default texts in place.
            if (bean != null) {
                titleView.setText(bean.getTitle());
                // Empty fields keep the current text, so a fetched policy with blank content does
                // not clear what is already shown.
                if (!TextUtils.isEmpty(bean.getContent())) {
                    contentView.setText(buildLinkText(bean.getContent()));
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                if (!TextUtils.isEmpty(bean.getFooter())) {
                    footerView.setText(buildLinkText(bean.getFooter()));
                    footerView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                if (!TextUtils.isEmpty(bean.getSureBtn())) {
                    agreeView.setText(bean.getSureBtn());
                }
                if (!TextUtils.isEmpty(bean.getCancelBtn())) {
                    disagreeView.setText(bean.getCancelBtn());
                }
            }
        }
    }
}
