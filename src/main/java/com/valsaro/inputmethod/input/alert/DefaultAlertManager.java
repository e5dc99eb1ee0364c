/*
 * Drives the keyboard's pop-up alerts and relays input lifecycle calls to the assist service. The
 * expected order is construction, which registers for EventBus events, then attach, which stores
 * the hosts and listens for the assist connection. setSessionInfo should come before that
 * connection, because onConnected copies the listener into a new UpdatePresenter. Each
 * PrivacyHolder event runs an update check when none has been recorded today or the version
 * changed, and posts the one-time phrase guide; AlertHandler on the main looper shows toasts,
 * retried guide popups and assist task dialogs. disconnect unregisters and turns later onConnected
 * calls into no-ops.
 */
package com.valsaro.inputmethod.input.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.time.DateFormatter;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.aidl.InputViewListener;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.common.util.device.BrowserUtils;
import com.valsaro.inputmethod.update.UpdatePresenter;
import com.valsaro.inputx.R;
import com.valsaro.privacy.holder.PrivacyHolder;

import java.lang.ref.WeakReference;

public final class DefaultAlertManager implements ConnectionListener, InputController {

    /**
     * Used for toasts, dialogs and version lookups; onConnected takes its application context for
     * the presenter.
     */
    Context context;

    /**
     * Created lazily by getHandler, so clearMessages has nothing to cancel until a message has
     * been sent.
     */
    private Handler handler;

    private ImeContext host;
    private AppComponents state;
    DialogHost panel;
    private PanelHost guideTracker;
    AssistClient service;

    /**
     * Set by disconnect and cleared by attach; it makes onConnected return early after a
     * disconnect.
     */
    private boolean disconnected;
    /**
     * Built only in onConnected, so it stays null until the assist service first connects, and
     * until then the update check is skipped.
     */
    private UpdatePresenter preferences;
    private InputViewListener sessionInfo;

    public DefaultAlertManager(Context context) {
        this.context = context;
        // register for onEventMainThread callbacks
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    private Handler getHandler() {
        if (handler == null) {
            // The handler is bound to the main looper whatever thread first calls this.
            handler =  new AlertHandler(this);
        }
        return handler;
    }

    @Override
    public final void clearMessages() {
        Handler handler = this.handler;
        if (handler != null) {
            // A null token removes every pending message, including queued guide retries.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void startInput(EditorInfo attribute) {
        final AssistClient service = this.service;
        // Reads the service set by attach, so this must not run before attach; nothing is
        // forwarded while the assist service is not connected.
        if (service.checkConnected()) {
            try {
                // Pending remote tasks are reset before the new editor info is passed on; the
                // outer catch also swallows failures from this call and from reading the client.
                service.remoteService.resetAllTasks();
                DownloadServiceClient downloadServiceClient = service.uplogStore;
                if (downloadServiceClient.service != null) {
                    try {
                        downloadServiceClient.service.startInput(attribute);
                    } catch (RemoteException e) {
                        // ignored
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public final void attach(final ImeContext imePresenter, final AppComponents state,
                             PanelHost guideTracker, DialogHost panel, final AssistClient service) {
        // Clearing the flag lets the next onConnected build the presenter again after an earlier
        // disconnect.
        disconnected = false;
        host = imePresenter;
        this.state = state;
        this.panel = panel;
        this.guideTracker = guideTracker;
        this.service = service;

        // register again after a disconnect
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }

        // listen for assist service connection
        service.addListener(this);
    }

    @Override
    public final void setSessionInfo(InputViewListener listener) {
        // Read only in onConnected, so a listener set after the connection is not given to the
        // current presenter.
        sessionInfo = listener;
    }

    @Override
    public final void disconnect() {
        if (service != null) {
            service.removeListener(this);
        }
        // Stays set until the next attach.
        disconnected = true;
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void finishInput(EditorInfo attribute) {
        AssistClient service = this.service;
        // Same connection guard as startInput; the editor info is forwarded as restartInput to the
        // download client, with every failure ignored.
        if (service.checkConnected()) {
            try {
                DownloadServiceClient downloadServiceClient = service.uplogStore;
                if (downloadServiceClient.service != null) {
                    try {
                        downloadServiceClient.service.restartInput(attribute);
                    } catch (RemoteException e) {
                        // ignored
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public final void onConnected() {
        if (disconnected) {
            return;
        }
        // Each connection replaces the presenter with a fresh one bound to the current
        // preferences, dialog host and session listener.
        preferences = new UpdatePresenter(context.getApplicationContext(), state.preferences);
        preferences.dialogHost = panel;
        preferences.usageTracker = sessionInfo;
    }

    @Override
    public final void onDisconnected() {}

    @SuppressWarnings("unused")
    public void onEventMainThread(PrivacyHolder privacyHolder) {
        DebugLog.debug("DefaultAlertManager", "onEventMainThread");

        // Skipped while the components have no settings.
        if (state.settings != null) {
            // check update alert.
            long lastUpdateTime = state.preferences.lastCheckNewVersionTime;
            int lastVersion = state.preferences.lastCheckNewVersionCode;
            int currentVersion = AppInfoUtils.getOwnVersionCode(context);
            // Example: a check last stored yesterday with an unchanged version code runs again; a
            // check stored today also runs again if the installed version code now differs.
            if (!DateFormatter.isToday(lastUpdateTime) || lastVersion != currentVersion) {
                // auto update.
                if (preferences != null && preferences.checkUpdate(false, false, true)) {
                    state.preferences.setLastCheckNewVersionTime(System.currentTimeMillis());
                    state.preferences.setLastCheckNewVersionCode(AppInfoUtils.getOwnVersionCode(context));
                }
            }
        }

        // pop up introduce guide for the first time.
        if (state.settings != null && state.settings.userPhraseSettingGuideShow <= 0) {
            DebugLog.info("DefaultAlertManager", "showPopupWindow PHRASE_INTRODUCE_STEP1");
            // 13: show guide, 21: phrase introduce step 1
            Message msg = getHandler().obtainMessage(13);
            msg.arg2 = 21;
            getHandler().sendMessage(msg);
            state.settings.setUserPhraseSettingGuideShow(1);
            // The handler message retries through the dialog host's showPopup, while this call
            // goes to the guide tracker directly.
            guideTracker.showPopup(21);
        }
    }

    static final class AlertHandler extends Handler {

        private final static int MAX_RETRY = 3;

        /**
         * Weak, so queued or delayed messages do not keep the manager alive; once it is collected,
         * messages are dropped.
         */
        private WeakReference<DefaultAlertManager> owner;

        AlertHandler(DefaultAlertManager alert) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(alert);
        }

        @Override
        public final void handleMessage(Message msg) {
            final DefaultAlertManager alert = owner.get();
            if (alert == null) {
                return;
            }

            switch (msg.what) {
                case 5: // show toast
                    // Expects msg.obj to be the toast text as a String.
                    String text = (String) msg.obj;
                    ToastUtil.showToastText(alert.context, text, true);
                    break;
                case 13: // show guide, retried until shown
                    int panel = msg.arg2;
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("DefaultAlertManager", "handleShowGuide : " + panel);
                    }
                    // Re-sent while showPopup returns false, at most MAX_RETRY times, 900 ms
                    // apart: arg1 goes 0, 1, 2, 3, so there are up to four attempts, the last
                    // about 2.7 s after the first.
                    if (!alert.panel.showPopup(panel) && msg.arg1 < MAX_RETRY) {
                        // obtainMessage carries the panel id forward in arg2 and the incremented
                        // attempt count in arg1.
                        sendMessageDelayed(obtainMessage(msg.what, msg.arg1 + 1, msg.arg2), 900);
                    }
                    break;
                case 8: // assist task dialog
                    // A missing stats client, no current task or a task without a message ends the
                    // case without showing anything.
                    final DownloadServiceClient downloadServiceClient = alert.service.getStatsApi();
                    final DownloadTask task = downloadServiceClient != null
                            ? downloadServiceClient.getCurrentTask() : null;
                    if (task != null) {
                        String title = task.getTitle();
                        final String msgContent = task.getMessage();
                        if (msgContent != null) {
                            Dialog dialog = null;
                            // The four listed task types get a confirm and cancel dialog; any
                            // other type gets a single confirm button, and a missing title falls
                            // back to the app name.
                            if (task.getType() == 3019 || task.getType() == 3020 ||
                                    task.getType() == 3002 || task.getType() == 3001) {
                                final String actionUrl = task.getActionUrl();
                                dialog = DialogUtil.createDialogWithTwoButtons(
                                    alert.context, title == null ? alert.context.getString(R.string.app_name) : title,
                                    msgContent, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On confirm only type 3001 acts, opening its action
                                            // URL when that is non-empty; the other listed types
                                            // do nothing, and any other button dismisses the
                                            // dialog.
                                            if (Dialog.BUTTON_POSITIVE == which) {
                                                if (task.getType() == 3019 || task.getType() == 3020 ||
                                                        task.getType() == 3002) {
                                                    // no action for these task types.
                                                } else if (task.getType() == 3001) {
                                                    if (TextUtils.isEmpty(actionUrl)) {
                                                        return;
                                                    }
                                                    // open url.
                                                    BrowserUtils.openInBrowser(alert.context, actionUrl);
                                                }
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    },
                                    alert.context.getString(R.string.button_text_confirm),
                                    alert.context.getString(R.string.button_text_cancel)
                                );
                            } else {
                                dialog = DialogUtil.createSimpleDialog(
                                    alert.context, title == null ? alert.context.getString(R.string.app_name) : title,
                                    msgContent, alert.context.getString(R.string.button_text_confirm)
                                );
                            }
                            if (dialog != null) {
                                // Display is delegated to the dialog host passed to attach.
                                alert.panel.showDialog(dialog);
                            }
                        }
                    }
                    break;
            }
        }
    }

}
