/*
 * Decides whether the privacy prompt must be shown and keeps the stored policy in step with the
 * server. One shared instance holds the current listener and the policy read from local storage.
 * createDialog reads the stored policy directly, and startPolicyCheck reads it through a loader.
 * Each shows a prompt only when that policy is present, legal and flagged for display, and
 * otherwise broadcasts the pass event and calls onDismiss. Each also starts a network fetch whose
 * result is compared with the stored policy to decide whether to save it, raise the show flag and
 * download the documents.
 */
package com.valsaro.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.minebex.router.json.JsonUtils;
import com.valsaro.minebex.analyse.XLogReporter;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.preference.PreferenceUtils;
import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.privacy.bean.PrivacyDialogBean;
import com.valsaro.privacy.bean.PrivacyPolicy;
import com.valsaro.privacy.bean.PrivacyProtocolBean;
import com.valsaro.privacy.dialog.PrivacyAlertDialog;
import com.valsaro.privacy.dialog.PrivacyAlertFragment;
import com.valsaro.privacy.dialog.PrivacyDialogController;
import com.valsaro.privacy.loader.PrivacyPolicyLoader;

/**
 * 隐私弹框管理器
 */
public final class PrivacyDialogManager {
    /**
     * 日志tag
     */
    private static final String TAG = "PrivacyDialogManger";
    /**
     * Created eagerly with the class, so getInstance never returns null and all callers share
     * listener and privacyPolicy.
     */
    private static final PrivacyDialogManager INSTANCE = new PrivacyDialogManager();

    private PrivacyDialogManager(){

    }

    /**
     * 获取单例
     */
    public static PrivacyDialogManager getInstance() {
        return PrivacyDialogManager.INSTANCE;
    }

    /*监听器*/
    public PrivacyListener listener;

    /*隐私弹窗信息*/
    public PrivacyPolicy privacyPolicy;

    /**
     * 构建URL
     *
     * @param url     原始url
     * @return 添加好参数之后的url
     */
    public static String buildUrl(Context context, final String url) {
        // 获取原始url的Builder，防止原始url已经添加过参数
        Uri uri = Uri.parse(url);
        // Building from the parsed uri keeps whatever path and query the given url already has.
        Uri.Builder builder = uri.buildUpon();

        // 构建弹条参数
        if (TextUtils.isEmpty(uri.getQueryParameter("client_info"))) {
            // client_info is appended only when the url lacks a non-empty value for it, so a url
            // built once does not get it twice.
            builder.appendQueryParameter("client_info", PrivacyPolicyCache.buildCommonParams(context));
        }

        //如果是预览模式添加的参数
        if (PrivacyDialogManager.INSTANCE.listener != null) {
            // The test is on the shared listener field, so any url built while that field is
            // non-null carries preview=true.
            builder.appendQueryParameter("preview", "true");
        }
        return builder.build().toString();
    }

    /**
     * 发送隐私弹框通过广播
     */
    public static void sendPassBroadcast(Context context) {
        Intent intent = new Intent("privacy_dialog_pass");
        context.sendBroadcast(intent);
    }

    /**
     * 此设备用户是否是第一次安装,
     * 如果是新用户则默认显示隐私弹框
     */
    public static boolean isFirstInstall(Context context) {
        // A missing key counts as true, so a device that has never stored this flag is treated as
        // a first install.
        return PreferenceUtils.loadBoolean(context, "PRIVACY_DIALOG", "HBSDK_KEY_FIRST_INSTALL", true);
    }

    /**
     * 查看隐私
     */
    public static void openPrivacyPolicy(Context context) {
        String url = PrivacyPolicyLoader.getPrivacyWordUrl(context);
        PrivacyWebViewActivity.launch(context, url, PrivacyDialogController.getLinkType(url), "隐私");
    }

    /**
     * 查看用户协议
     */
    public static void openUserAgreement(Context context) {
        String url = PrivacyPolicyLoader.getUserAgreementUrl(context);
        PrivacyWebViewActivity.launch(context, url, PrivacyDialogController.getLinkType(url), "隐私");
    }

    /**
     * Used on every path where no prompt is shown or building one failed: the pass broadcast
     * always goes out, and onDismiss only if a listener is set.
     */
    private void notifyDismissed(Context context) {
        PrivacyDialogManager.sendPassBroadcast(context);

        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * 从网络上面拉取数据
     */
    private void fetchPolicy(final Context context) {

        //执行请求
        new PrivacyPolicyFetcher().fetchPolicy(context, new PrivacyPolicyFetcher.PolicyCallback() {
            @Override
            public void onPolicyLoaded(PrivacyPolicy privacyPolicy) {
                DebugLog.debug(TAG, "onSuccess");
                if (privacyPolicy == null) {
                    return;
                }
                // 看要不要强制弹框，如果版本号有一个变化了，就强制拉框
                boolean needForceShow = false;
                boolean userAgreementChanged = false;
                boolean needRefreshPolicy = false;
                boolean needDownloadPrivacyWord = false;
                boolean needDownloadUserAgreement = false;

                // The baseline is the policy this instance last read from storage, not the one
                // saved below, so every fetch compares against that same old policy.
                PrivacyPolicy oldPolicy = PrivacyDialogManager.this.privacyPolicy;
                PrivacyPolicy newPolicy = privacyPolicy;
                if(newPolicy != null) {
                    if(oldPolicy != null) {
                        PrivacyDialogBean newPolicyUpdate = newPolicy.getUpdate();
                        PrivacyDialogBean oldPolicyUpdate = oldPolicy.getUpdate();
                        if(newPolicyUpdate != null && oldPolicyUpdate != null) {
                            // A change only in the update section's version has no effect; a
                            // change in its md5 only marks the policy for saving.
                            if(newPolicyUpdate.getVersion() != null && !newPolicyUpdate.getVersion().equals(oldPolicyUpdate.getVersion())) {
                                //更新信息的版本号变化不做处理
                            }

                            if(newPolicyUpdate.getMd5() != null && !newPolicyUpdate.getMd5().equals(oldPolicyUpdate.getMd5())) {
                                needRefreshPolicy = true;
                            }
                        }

                        PrivacyProtocolBean newPolicyPrivacyWord = newPolicy.getPrivacyWord();
                        PrivacyProtocolBean oldPolicyPrivacyWord = oldPolicy.getPrivacyWord();
                        if(newPolicyPrivacyWord != null && oldPolicyPrivacyWord != null) {
                            DebugLog.debug(TAG, "old version = " + oldPolicyPrivacyWord.getVersion() + ";    new version = " + newPolicyPrivacyWord.getVersion());
                            // A changed privacy document version forces the prompt, while a
                            // changed md5 alone triggers saving and a fresh download. Example:
                            // cached version 1 and new version 2 with the same md5 set
                            // needForceShow, so the policy is saved, the show flag is raised and
                            // the privacy document is downloaded again.
                            if(newPolicyPrivacyWord.getVersion() != null && !newPolicyPrivacyWord.getVersion().equals(oldPolicyPrivacyWord.getVersion())) {
                                //直接弹框通知用户
                                needForceShow = true;
                            }

                            if(newPolicyPrivacyWord.getMd5() != null && !newPolicyPrivacyWord.getMd5().equals(oldPolicyPrivacyWord.getMd5())) {
                                needDownloadPrivacyWord = true;
                            }
                        }

                        //用户协议版本号变化时也需要弹框
                        PrivacyProtocolBean newPolicyUserAgreement = newPolicy.getUserAgreement();
                        PrivacyProtocolBean oldPolicyUserAgreement = oldPolicy.getUserAgreement();
                        // User agreement changes are detected by version only when the cached
                        // agreement has a non-empty version; otherwise the privacy document
                        // version alone decides whether to prompt.
                        if(oldPolicyUserAgreement == null || TextUtils.isEmpty(oldPolicyUserAgreement.getVersion())) {
                            //版本号为null的情况还是以隐私的版本为准
                        } else if(newPolicyUserAgreement != null && !oldPolicyUserAgreement.getVersion().equals(newPolicyUserAgreement.getVersion())) {
                            //直接弹框通知用户
                            userAgreementChanged = true;
                        }

                        if(newPolicyUserAgreement != null && oldPolicyUserAgreement != null && newPolicyUserAgreement.getMd5() != null && !newPolicyUserAgreement.getMd5().equals(oldPolicyUserAgreement.getMd5())) {
                            needDownloadUserAgreement = true;
                        }
                    } else {
                        // With no cached policy to compare, every flag is set, so the fetched
                        // policy is saved, the prompt is flagged and each document that has a url
                        // is downloaded.
                        needForceShow = true;
                        userAgreementChanged = true;
                        needRefreshPolicy = true;
                        needDownloadPrivacyWord = true;
                        needDownloadUserAgreement = true;
                    }
                }

                // A version change saves the new policy and sets the stored show flag that
                // needShowDialog reads. A content-only change saves the policy without prompting,
                // and no change writes nothing.
                if(needForceShow || userAgreementChanged) {
                    PreferenceUtils.saveSecureString(context, "PRIVACY_DIALOG", "HBSDK_KEY_PRIVACY_POLICY", JsonUtils.toJson(newPolicy));
                    PreferenceUtils.saveBoolean(context, "PRIVACY_DIALOG", "HBSDK_KEY_NEED_SHOW_DIALOG", true);
                    DebugLog.debug(TAG, "弹窗设置为true");
                } else if(needRefreshPolicy || needDownloadPrivacyWord || needDownloadUserAgreement) {
                    PreferenceUtils.saveSecureString(context, "PRIVACY_DIALOG", "HBSDK_KEY_PRIVACY_POLICY", JsonUtils.toJson(newPolicy));
                }

                // A download needs both the document and its url; the url goes through buildUrl
                // first, so it carries client_info and, while a listener is set, preview.
                if((needDownloadPrivacyWord || needForceShow) && newPolicy.getPrivacyWord() != null && newPolicy.getPrivacyWord().getUrl() != null) {
                    String url = PrivacyDialogManager.buildUrl(context, newPolicy.getPrivacyWord().getUrl());
                    PrivacyPolicyCache.downloadPrivacyPolicy(context, url);
                }

                if((userAgreementChanged || needDownloadUserAgreement) && newPolicy.getUserAgreement() != null && newPolicy.getUserAgreement().getUrl() != null) {
                    String url = PrivacyDialogManager.buildUrl(context, newPolicy.getUserAgreement().getUrl());
                    PrivacyPolicyCache.downloadUserAgreement(context, url);
                }
            }
        });
    }

    private static boolean needShowDialog(Context context) {
        // Either condition is enough; the stored flag defaults to false when it has never been
        // written.
        return PrivacyDialogManager.isFirstInstall(context) || PreferenceUtils.loadBoolean(context, "PRIVACY_DIALOG", "HBSDK_KEY_NEED_SHOW_DIALOG", false);
    }

    /**
     * 创建安全弹窗
     *
     * @param context  上下文
     * @param listener 弹窗监听事件
     * @return 弹窗对象
     */
    public final Dialog createDialog(Context context, PrivacyListener listener) {
        //从缓存中读取
        PrivacyPolicy privacyPolicy = PrivacyPolicyLoader.loadPolicy(context);

        // The policy and listener are stored on the shared instance before fetching, because the
        // fetch callback compares against this policy and buildUrl checks this listener.
        this.privacyPolicy = privacyPolicy;
        this.listener = listener;

        //尝试从网络拉取最新的弹框消息
        fetchPolicy(context);

        DebugLog.debug(TAG, "needShowDialog = " + needShowDialog(context));
        // This decision uses the policy just read from the cache, not the result of the fetch.
        if(privacyPolicy != null && !privacyPolicy.isIllegal() && needShowDialog(context)) {
            // If building the dialog throws, the failure is reported and treated as no prompt, so
            // the caller gets null and the listener still hears onDismiss.
            try {
                return new PrivacyAlertDialog(context, privacyPolicy, listener);
            } catch (Exception e) {
                e.printStackTrace();
                XLogReporter.getInstance().report("TAG_PRIVACY_DIALOG_INIT", e.getMessage());
                notifyDismissed(context);
                return null;
            }
        }

        // A null result always comes with the pass broadcast and onDismiss already sent.
        notifyDismissed(context);
        return null;
    }

    public final void startPolicyCheck(BaseSettingActivity activity, PrivacyListener privacyListener) {
        try {
            this.listener = privacyListener;
            // The listener is stored before the loader starts, so onPolicyLoaded and buildUrl see
            // it.
            new PrivacyPolicyLoader(activity) {

                @Override
                public void onPolicyLoaded(PrivacyPolicy privacyPolicy) {

                    PrivacyDialogManager.this.privacyPolicy = privacyPolicy;

                    // There is no prompt when the policy is missing, illegal or not flagged; the
                    // pass is signalled through the application context.
                    if (PrivacyDialogManager.this.privacyPolicy == null || PrivacyDialogManager.this.privacyPolicy.isIllegal() || !needShowDialog(activity)) {
                        notifyDismissed(activity.getApplicationContext());
                    } else {
                        try {
                            boolean bFlag = false;
                            if (activity != null && !activity.isFinishing()) {
                                bFlag = true;
                            }
                            // isDestroyed exists only from API 17, so on older systems the
                            // not-finishing test alone decides.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (bFlag && !activity.isDestroyed()) {
                                    bFlag = true;
                                } else {
                                    bFlag = false;
                                }
                            }
                            if (bFlag) {
                                PrivacyAlertFragment.showPrivacyDialog(activity, PrivacyDialogManager.this.listener);
                            } else {
                                notifyDismissed(activity.getApplicationContext());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            XLogReporter.getInstance().report("TAG_PRIVACY_DIALOG_INIT", e.getMessage());
                            notifyDismissed(activity.getApplicationContext());
                        }
                    }
                    // The server fetch starts after the show decision on both branches, so its
                    // result only affects later checks.
                    fetchPolicy(activity);
                }
            }.start();
        } catch (Exception e) {
            // This outer catch covers failures in creating or starting the loader; they are
            // reported and handled as no prompt.
            e.printStackTrace();
            XLogReporter.getInstance().report("TAG_PRIVACY_DIALOG_INIT", e.getMessage());
            notifyDismissed(activity.getApplicationContext());
        }

    }
}
