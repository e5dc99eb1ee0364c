/*
 * Runs the update check and picks which dialog to show. checkUpdate records whether the check is
 * manual and whether forced installs are suppressed, optionally shows a loading dialog, and starts
 * the check. updateCallback then closes the loading and host dialogs and decides what to do with a
 * newer version. A package already downloaded gets the install dialog; otherwise a manual check
 * shows the optional upgrade dialog, and an automatic one downloads quietly on Wi-Fi or shows the
 * optional dialog on mobile data. Forced dialogs hide their close button and report back presses
 * through dismissListener.
 */
package com.valsaro.inputmethod.update;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valsaro.android.update.HBUpdateAgent;
import com.valsaro.android.update.HBUpdateConfig;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.service.aidl.InputViewListener;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;

public class UpdatePresenter {
    public static String defaultTag;
    private static final String TAG = "d";
    private final Context context;
    private final InnerPreferences sessionHost;
    private UpdateManager updateManager;
    /**
     * Set on each check; a manual check gets toasts for a failed network or an up-to-date app,
     * and, when the package is not yet downloaded, sees the optional dialog rather than a
     * background download.
     */
    private boolean manualCheck;
    /**
     * Set from checkUpdate's silent argument; when true, the response's force flag is ignored.
     */
    private boolean forbidForce;
    private Dialog loadingDialog;
    public UiHost dialogHost;
    public InputViewListener usageTracker;
    private UpdateResponse pendingUpdate;
    private int resultCode;
    public DismissCallback dismissListener;

    public UpdatePresenter(Context ctx, InnerPreferences sessionHost) {
        this.context = ctx;
        this.sessionHost = sessionHost;
        updateManager = new UpdateManager(ctx);
    }

    private void showLoading() {
        loadingDialog = DialogUtil.createProgressDialog(context, null, "正在请求数据，请稍等...", null, null);
        dialogHost.showDialog(loadingDialog);
    }

    private UpdateManager.UpdateCallback updateCallback = new UpdateManager.UpdateCallback() {
        @Override
        public final void onUpdateResult(int code, UpdateResponse response) {
            pendingUpdate = response;
            resultCode = code;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (dialogHost == null) {
                return;
            } else {
                dialogHost.dismissDialog();
            }

            // A non-null response with a code other than 1 is treated as a newer version being
            // available; code 1 or no response means up to date.
            if (pendingUpdate != null && resultCode != 1) {
                if (sessionHost != null) {
                    sessionHost.setHaveNewVersion(true);
                }
                if (null != usageTracker) {
                    usageTracker.onRelease();
                }
                // An already downloaded package goes straight to the install dialog in both manual
                // and automatic checks.
                boolean downloaded = HBUpdateAgent.getInstance().isApkDownloaded(pendingUpdate);
                if (downloaded) {
                    showUpdateDialog(pendingUpdate);
                } else {
                    if (manualCheck) {
                        if (!NetworkUtil.isNetworkConnected(context)) {
                            dialogHost.showToastTip("网络异常，请稍候重试");
                            return;
                        } else {
                            DebugLog.info(TAG, "show update dialog: " + pendingUpdate);
                            showOptionalUpdate(pendingUpdate);
                        }
                    } else {
                        // Automatic checks end quietly when offline, unlike manual ones, which
                        // show a toast.
                        if (!NetworkUtil.isNetworkConnected(context)) {
                            return;
                        }
                        // On Wi-Fi the package is fetched in the background, and the install
                        // dialog appears only when the download reports 1; on mobile data the user
                        // is asked first.
                        if (NetworkUtil.isWifiConnected(context)) {
                            updateManager.downloadUpdate(pendingUpdate, new UpdateManager.DownloadCallback() {
                                @Override
                                public final void onComplete(int result) {
                                    if (result == 1) {
                                        showUpdateDialog(response);
                                    }
                                }
                            });
                            // Wi-Fi downloads keep the agent in silent mode, whereas a
                            // user-confirmed download in onUpdateClick turns silent mode off.
                            HBUpdateConfig.setUpdateSilent(true);
                        } else {
                            showOptionalUpdate(pendingUpdate);
                        }
                    }
                }
            } else {
                if (sessionHost != null) {
                    sessionHost.setHaveNewVersion(false);
                }
                if (manualCheck) {
                    dialogHost.showToastTip("已是最新版本");
                }
            }
        }
    };

    final void showUpdateDialog(UpdateResponse response) {
        // Example: force 1 with silent false gives a forced dialog with no close button; passing
        // silent true to checkUpdate makes every dialog optional.
        boolean forceInstall = response.force == 1 && !forbidForce;
        UpdateDialog dialog = new UpdateDialog(context);
        dialogHost.showDialog(dialog);
        dialog.populate(response.update_log, response.version, true, false, forceInstall);
        // Confirming starts the install; a forced dialog stays open afterwards because
        // dismissDialog is skipped.
        dialog.setConfirmListener((view) -> onInstallClick(response, forceInstall, view));
        if (forceInstall) {
            dialog.backListener = () -> onBackDismissed();
        }
    }

    private void onUpdateClick(UpdateResponse response, View view) {
        updateManager.downloadUpdate(response, new UpdateManager.DownloadCallback() {
            @Override
            public final void onComplete(int result) {
                if (result == 1) {
                    showUpdateDialog(response);
                }
            }
        });
        // The host dialog closes right away, and once the download reports 1 the install dialog is
        // shown through showUpdateDialog.
        HBUpdateConfig.setUpdateSilent(false);
        dialogHost.dismissDialog();
    }

    private void onInstallClick(UpdateResponse response, boolean forceInstall, View view) {
        HBUpdateAgent.getInstance().startInstall(response);
        if (forceInstall == false) {
            dialogHost.dismissDialog();
        }
    }

    private void notifyDismissed() {
        DismissCallback l = this.dismissListener;
        if (l != null) {
            l.onDismissed();
        }
    }

    private void showOptionalUpdate(UpdateResponse response) {
        boolean forceInstall = response.force == 1 && !forbidForce;
        UpdateDialog dialog = new UpdateDialog(context);
        dialogHost.showDialog(dialog);
        dialog.populate(response.update_log, response.version, false, NetworkUtil.isWifiConnected(context), forceInstall);
        dialog.setConfirmListener((view) -> onUpdateClick(response, view));
        if (forceInstall) {
            dialog.backListener = () -> notifyDismissed();
        }
        // Recorded each time the optional dialog is shown, not when its button is pressed.
        EventTracker.trackClick(
                new EventParams().setRouter("update/popwindow")
                        .setEventName("提示升级popup_升级点击")
                        .setTypeName("2"));
    }

    private void onBackDismissed() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public final boolean checkUpdate(boolean manual, boolean showProgress, boolean silent) {
        // When offline, returns false before any flag changes; dialogHost must already be set,
        // because it is used directly here.
        if (!NetworkUtil.isNetworkConnected(this.context)) {
            dialogHost.dismissDialog();
            dialogHost.showToastTip("当前无网络");
            return false;
        }
        this.manualCheck = manual;
        this.forbidForce = silent;
        if (showProgress) {
            showLoading();
        }
        UpdateManager.checkUpdate(updateCallback);
        return true;
    }
}
