package com.valsaro.inputmethod.input.ime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.config.ConfigManager;
import com.valsaro.minebex.utils.RepeatTaskManager;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.clipboard.ClipboardLabelUtils;
import com.valsaro.common.util.clipboard.ClipboardTextUtils;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.input.alert.DefaultAlertManager;
import com.valsaro.inputmethod.input.alert.InputController;
import com.valsaro.inputmethod.input.controller.InputPanelController;
import com.valsaro.inputmethod.input.controller.SuperscriptProvider;
import com.valsaro.inputmethod.input.data.callback.DataChangeListener;
import com.valsaro.inputmethod.input.mode.control.ModeController;
import com.valsaro.inputmethod.input.mode.control.ModeListener;
import com.valsaro.inputmethod.input.composing.ComposingTracker;
import com.valsaro.inputmethod.input.mode.DefaultInputModeManager;
import com.valsaro.inputmethod.input.mode.ModeChangeListener;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.mode.ModeCodec;
import com.valsaro.inputmethod.input.key.KeyActionHandler;
import com.valsaro.inputmethod.input.key.InputDispatcher;
import com.valsaro.inputmethod.input.key.InputKeyHandler;
import com.valsaro.inputmethod.input.shop.ShopRecommendHelper;
import com.valsaro.inputmethod.input.mention.MentionController;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.KeyboardLayer;
import com.valsaro.inputmethod.input.view.display.impl.LayoutArea;
import com.valsaro.inputmethod.input.view.display.impl.LayoutOverlayContainer;
import com.valsaro.inputmethod.input.view.balloon.BalloonManager;
import com.valsaro.inputmethod.input.view.balloon.ComposingController;
import com.valsaro.inputmethod.input.view.balloon.HcrContainer;
import com.valsaro.inputmethod.input.view.balloon.InputViewController;
import com.valsaro.inputmethod.input.view.balloon.InputViewHandler;
import com.valsaro.inputmethod.input.view.balloon.PopupManager;
import com.valsaro.inputmethod.input.view.util.Size;
import com.valsaro.inputmethod.service.assist.download.DownloadMessages;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.external.impl.RemoteAssistInfo;
import com.valsaro.inputmethod.service.assist.external.info.AssistInfo;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.local.info.LocalAssistInfo;
import com.valsaro.inputmethod.service.assist.notice.NoticeCallback;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.aidl.Action;
import com.valsaro.inputmethod.service.aidl.DataStore;
import com.valsaro.inputmethod.service.aidl.Marker;
import com.valsaro.inputmethod.service.aidl.Notifier;
import com.valsaro.inputmethod.service.aidl.Status;
import com.valsaro.inputmethod.service.aidl.InputViewListener;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.engine.config.InputFlags;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.service.decoder.callback.CandidatePageInfoGetter;
import com.valsaro.inputmethod.service.main.ServiceCallback;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.session.InputState;
import com.valsaro.inputmethod.session.volume.VolumeUtil;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.common.util.device.BrowserUtils;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class ImeManager implements ModeListener, ImeContext, ConfigurationListener, DialogHost, ModeChangeListener,
        Status, NoticeCallback, CandidatePageInfoGetter, ServiceCallback {
    /**
     * The hosting service; assigned only in initialize, which is why the key-sending and editor
     * accessors check it for null.
     */
    InputMethodService inputMethodService;
    AppComponents components;
    DefaultInputModeManager inputModeManager;
    InputViewController inputViewController;
    InputPanelController panelController;
    UserSettings userSettings;
    InnerPreferences innerPreferences;
    AssistClient assistClient;
    /**
     * Holds the text, field id and flags delivered by the commit broadcast; stays null until
     * initialize, and the receiver returns early while it is null.
     */
    ReceiverState receiverState;
    InputState inputState;
    private InputEngineProxy engine;
    private InputDispatcher inputProcessor;
    private InputController inputController;
    private ClipboardWatcher clipboardWatcher;
    private ConnectionObserver connectionObserver;
    private Toast toast;
    /**
     * Records whether showStatusIcon was the last icon call, so hideStatusIcon is only called for
     * an icon this object actually showed.
     */
    private boolean statusIconShown;
    private ModeController modeController;
    /**
     * Set true by commitText and false by setComposingText; read in onUpdateSelection when
     * choosing the selection path.
     */
    private boolean composingStarted;
    /**
     * Main-looper handler shared by the settings observer and onNotice; hideInputView drops its
     * pending messages of kinds 1 and 2.
     */
    private MessageHandler messageHandler;
    private FileInstaller fileInstaller;
    private SettingsObserver settingsObserver;
    /**
     * Elapsed-realtime stamp taken in onFinishInput; resetViews reports the time since this stamp
     * and zeroes it, so each stamp is reported at most once.
     */
    private long startInputViewTime;
    /**
     * The five listeners below are built in the constructor and handed to the clipboard watcher
     * and the component hubs only in initialize, so none of them can fire before the fields they
     * use exist.
     */
    private DataChangeListener clipTextListener;
    private InputViewListener viewHubListener;
    private Marker markerHubListener;
    private Notifier notifierHubListener;
    private Action actionHubListener;
    /**
     * Registered with an intent filter in initialize and unregistered in hideInputView; its
     * handling reads receiverState.
     */
    protected BroadcastReceiver receiver;

    /**
     * Builds the listener objects only; each one uses fields that initialize assigns later, so the
     * constructor itself touches no collaborator.
     */
    public ImeManager() {
        // The clipboard watcher calls this lambda with the new clip text, and
        // onClipboardTextChanged turns that text into a candidate.
        clipTextListener = text -> onClipboardTextChanged(text);
        viewHubListener = new InputViewListener() {
            @Override
            public final void onShow() {
                // Asks the view controller to handle event 2097152 with no payload; the receiver's
                // recover-all branch sends the same event.
                inputViewController.onEvent(2097152, null);
            }

            @Override
            public final void onMove(int first, int second) {
                inputViewController.setViewSize(first, second);
            }

            @Override
            public final void onPositions(int[] layouts) {
                // Sorts the supported layouts in place, so the caller's array is reordered, and
                // stores them as the skin modes that onConfigChanged and onFinishInput check
                // before computing modes.
                DefaultInputModeManager modeManager = inputModeManager;
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("DefaultInputModeManager",
                            new StringBuilder("setSupportLayout ")
                            .append(layouts == null ? "is null" : "length is " + layouts.length).toString());
                }
                // A null or empty array leaves the previous skin modes untouched and never
                // triggers a recompute.
                if (layouts != null && layouts.length != 0) {
                    Arrays.sort(layouts);
                    modeManager.skinModes = layouts;
                    // pendingEditorInfo is set by onFinishInput when an editor arrived before any
                    // layouts were known; the mode is computed here instead. The 3 marks both bits
                    // that onFinishInput uses (1 for editor type, 2 for editor option) as changed,
                    // and states.get(1) is the stored editor type.
                    if (modeManager.pendingEditorInfo) {
                        modeManager.notifyModeChange(modeManager.computeModeWithFlags(3, modeManager.states.get(1),
                                modeManager.isPendingFlag()));
                    }
                }
            }

            @Override
            public final void onHide() {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("IME_ImeManager", "onThemeChange");
                }
                // Drops every cached key view, icon, panel and backup on the panel controller so
                // the next display rebuilds them; each collection is null-checked because it may
                // not have been created yet.
                InputPanelController panel = panelController;
                if (panel.normalKeyViews != null) {
                    panel.normalKeyViews.clear();
                }
                if (panel.shiftedKeyViews != null) {
                    panel.shiftedKeyViews.clear();
                }
                if (panel.pendingKeyLoads != null) {
                    panel.pendingKeyLoads.clear();
                }
                panel.pendingPanelCallback = null;
                panel.pendingIconLoad = null;
                panel.primaryPanel = null;
                panel.secondaryPanel = null;
                panel.normalPanelCache = null;
                panel.alternatePanelCache = null;
                panel.normalPanelBackup = null;
                panel.alternatePanelBackup = null;
                if (panel.pendingIconCallbacks != null) {
                    panel.pendingIconCallbacks.clear();
                }
                if (panel.normalIconCache != null) {
                    panel.normalIconCache.clear();
                }
                if (panel.shiftedIconCache != null) {
                    panel.shiftedIconCache.clear();
                }
                panel.clipboardSource = null;
                panel.pendingClipboardCallback = null;
                // After the caches are gone the current view controller content is dismissed so
                // nothing keeps showing stale panels.
                inputViewController.dismiss();
            }

            @Override
            public final void onLayoutSwitching() {
                // Removes from both key-view caches only the entries whose low 16 bits ModeCodec
                // reports as having no sub mode, and keeps the rest. For a key of 0x00020005 the
                // test sees 0x0005.
                InputPanelController panel = panelController;
                SparseArray<LayoutArea> layoutCache = panel.normalKeyViews;
                int index = 0;
                if (layoutCache != null) {
                    int size = panel.normalKeyViews.size();
                    // Keys are collected first and removed afterwards, because removing inside the
                    // index loop would shift keyAt positions and skip entries.
                    ArrayList<Integer> removedKeys = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        int key = panel.normalKeyViews.keyAt(i);
                        if (ModeCodec.hasNoSubMode(key & 0xffff)) {
                            removedKeys.add(Integer.valueOf(key));
                        }
                    }
                    for (int i = 0; i < removedKeys.size(); i++) {
                        panel.normalKeyViews.remove(removedKeys.get(i));
                    }
                }
                if (panel.shiftedKeyViews != null) {
                    int size = panel.shiftedKeyViews.size();
                    ArrayList<Integer> removedKeys = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        int key = panel.shiftedKeyViews.keyAt(i);
                        if (ModeCodec.hasNoSubMode(key & 0xffff)) {
                            removedKeys.add(Integer.valueOf(key));
                        }
                    }
                    for (; index < removedKeys.size(); index++) {
                        panel.shiftedKeyViews.remove(removedKeys.get(index));
                    }
                }
                // Pending key loads are always cleared, whichever cache entries survived, and then
                // the view is dismissed.
                if (panel.pendingKeyLoads != null) {
                    panel.pendingKeyLoads.clear();
                }
                inputViewController.dismiss();
            }

            @Override
            public final void onRelease() {
                // Clears extra slot 512 on the keyboard view's layout container; the same setExtra
                // call with -1 is made in onFinishInput.
                inputViewController.inputViewHandler.keyboardView.getLayoutContainer().setExtra(512, null);
            }
        };
        markerHubListener = new Marker() {};
        notifierHubListener = new Notifier() {
            @Override
            public final void notifyChanged() {
                // The emoticon list changed: the emoticon popup reloads on 4194304.
                inputViewController.onEvent(4194304, null);
            }
        };
        actionHubListener = new Action() {
            @Override
            public final void run() {
                // The custom symbols changed: the suggestion display re-reads them on 16777216.
                inputViewController.onEvent(16777216, null);
            }
        };
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Broadcasts arriving before initialize, or after it failed to create
                // receiverState, are ignored.
                if (receiverState == null) {
                    return;
                }
                String action = intent.getAction();
                ReceiverState state = receiverState;
                // The commit action only stores its data and sets pending; onStartInput consumes
                // it at the next editor. Missing or empty extras leave the previous values in
                // place, and both boolean flags default to true.
                if ("com.valsaro.inputmethod.commit".equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && !extras.isEmpty()) {
                        state.content = extras.getString("inputmethod_content");
                        state.fieldId = extras.getInt("key_editorinfo_filedid");
                        state.careFieldId = extras.getBoolean("key_ime_care_fileid", true);
                        state.supportCopy = extras.getBoolean("key_ime_support_copy", true);
                        state.pending = true;
                    }
                    return;
                }
                // The crash-upload action matches no branch below and is ignored by this receiver.
                if (!"com.valsaro.upload.crash".equals(action)) {
                    // Recover-all resets the view controller, reapplies night mode from the
                    // component settings and sends two view events, then releases the panel and
                    // reapplies the theme alpha for the current theme id.
                    if ("action_recover_all".equals(action)) {
                        if (state.viewController != null) {
                            state.viewController.resetState();
                            state.viewController.setVisible(state.components.settings.nightMode);
                            state.viewController.onEvent(8388608, null);
                            state.viewController.onEvent(2097152, null);
                        }
                        if (state.panelController != null) {
                            state.panelController.release();
                            UserSettings settings = state.panelController.getKeyboard();
                            int themeAlpha = settings.getThemeAlpha(settings.themeId);
                            // A theme alpha of -1 means no alpha is stored, so the panel keeps its
                            // state.
                            if (themeAlpha != -1) {
                                state.panelController.setState(themeAlpha);
                            }
                        }
                        return;
                    }
                    if ("launch_browser_from_notice".equals(action)) {
                        if (intent != null) {
                            // Only notices carrying action id 3001 open the given url; any other
                            // id returns without action.
                            if (intent.getIntExtra("action_id", 0) == 3001) {
                                String url = intent.getStringExtra("url");
                                BrowserUtils.openInBrowser(state.context, url);
                            }
                            return;
                        }
                    } else if ("privacy_dialog_pass".equals(action)) {
                        DebugLog.debug("ReceiverManager", "\u9690\u79c1\u5f39\u7a97\u903b\u8f91\u901a\u8fc7");
                        // Starts the configured polling task on the shared RepeatTaskManager when
                        // the privacy broadcast arrives.
                        ConfigManager configManager = ConfigManager.InstanceHolder.getInstance();
                        RepeatTaskManager taskManager = RepeatTaskManager.getInstance();
                        RepeatTaskManager.RepeatTask task = configManager.pollingTask;
                        // The running flag makes later broadcasts no-ops. On the first one the
                        // task is run at once if enabled, with its time stored, and skipNextRun is
                        // set when it also repeats.
                        if (!taskManager.running) {
                            taskManager.running = true;
                            if (task.enabled) {
                                taskManager.handler.post(task.action);
                                task.lastRunTime = System.currentTimeMillis();
                                if (task.interval > 0L) {
                                    task.skipNextRun = true;
                                }
                            }
                            // The repeat runnable is created only once per task and first fires
                            // one interval later; the task is then registered by name in the
                            // manager's map.
                            if (task.interval > 0L && task.repeatRunnable == null) {
                                RepeatTaskManager.RepeatTaskRunnable repeatRunnable =
                                        (RepeatTaskManager.RepeatTaskRunnable) (task.repeatRunnable =
                                                new RepeatTaskManager.RepeatTaskRunnable(taskManager, task));
                                taskManager.handler.postDelayed(repeatRunnable, task.interval);
                            }
                            taskManager.tasks.put(task.name, task);
                        }
                    }
                }
            }
        };
    }

    // Offers the given text as a single phrase candidate.
    private void showClipboardCandidate(String text) {
        List<String> texts = new ArrayList<>();
        texts.add(text);
        ArrayList<Candidate> candidates = new ArrayList<>(texts.size());
        for (String item : texts) {
            PhraseCandidate phraseCandidate = new PhraseCandidate();
            phraseCandidate.text = item;
            candidates.add(phraseCandidate);
        }
        // The single candidate goes to the engine with mode 167772160 through showCandidates, the
        // same path any candidate list takes.
        showCandidates(candidates, 167772160);
    }

    /**
     * Handles a new clipboard text: optionally removes it from the clipboard data store, records
     * it as the mode manager's pending text and, depending on the current mode states, offers it
     * at once as a candidate.
     */
    private void onClipboardTextChanged(String text) {
        DataStore clipboardHub = panelController.getInput();
        UserSettings settings = panelController.serviceHost.settings;
        // With no settings object the removal still happens; otherwise it depends on the
        // keyClipboardOpen setting.
        if (settings == null ? true : settings.keyClipboardOpen) {
            clipboardHub.remove(text);
        }
        DefaultInputModeManager modeManager = this.inputModeManager;
        // The pending text and its time stay on the mode manager, so onFinishInput can offer the
        // same text again at the next editor and onModeChanged can react to it.
        modeManager.pendingText = text;
        modeManager.lastChangeTime = System.currentTimeMillis();
        int clipboardState = this.inputModeManager.getState(32768);
        int panelState = this.inputModeManager.getState(8);
        int layoutState = this.inputModeManager.getState(16);
        // plainInput holds when state 32 is 0, state 16 is 0 or 1 and state 8 is 0. For example
        // 32=0, 16=1, 8=0 gives true; 16=2 gives false.
        boolean plainInput = !(this.inputModeManager.getState(32) != 0 || layoutState != 0 && layoutState != 1 || panelState != 0);
        // The candidate is shown in plain input, or in any mode while state 32768 is 0; the
        // pending state 32768 is set to 0 before the text is offered.
        if (plainInput || clipboardState == 0) {
            this.inputModeManager.setPendingState(32768, 0);
            showClipboardCandidate(text);
        }
    }

    /**
     * Sends a synthetic key action to the dispatcher only while the mode manager's pending flag is
     * set; called on configuration change, resetViews and refreshViews.
     */
    private void resetKeyboardIfNeeded() {
        if (this.inputModeManager.isPendingFlag()) {
            // The action comes from a pool and is recycled right after dispatch, so the dispatcher
            // must not keep a reference to it.
            KeyAction obtain = KeyAction.obtain(3, -1066, 0, null);
            this.inputProcessor.dispatchKeyAction(obtain);
            obtain.recycle();
        }
    }

    /**
     * Both conditions are needed: the icon is hidden only if the pending flag is set and this
     * object showed it.
     */
    private void hideStatusIconForHardKeyboard() {
        if (this.inputModeManager.isPendingFlag() && this.statusIconShown) {
            this.inputMethodService.hideStatusIcon();
            this.statusIconShown = false;
        }
    }

    @Override
    public final InputMethodService getInputMethodService() {
        return this.inputMethodService;
    }

    @Override
    public final void commitChar(char c) {
        // Sends a single character through the service's key-char path; does nothing before
        // initialize.
        if (this.inputMethodService != null) {
            this.inputMethodService.sendKeyChar(c);
        }
    }

    @Override
    public final void sendKeyCode(int keyCode) {
        // Sends a down and up event for the key code through the service; does nothing before
        // initialize.
        if (this.inputMethodService != null) {
            this.inputMethodService.sendDownUpKeyEvents(keyCode);
        }
    }

    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        // Forwards the six selection and candidate positions to the mode controller in reverse
        // order (candidates end first, old start last); nothing happens before initialize.
        if (modeController != null) {
            DecoderResult decodeResult = panelController.getInputService();
            // The mode test checks for value 4 in bits 24 to 27 of the decoder mode (0xf000000
            // mask, 67108864 = 4 << 24); when the decoder has no result, composingStarted alone
            // decides the branch.
            if (decodeResult != null && (decodeResult.getMode() & 0xf000000) == 67108864 || composingStarted) {
                modeController.setLayout(candidatesEnd, candidatesStart, newSelEnd, newSelStart, oldSelEnd,
                        oldSelStart);
                return;
            }
            modeController.setLayout(candidatesEnd, candidatesStart, newSelEnd, newSelStart, oldSelEnd,
                    oldSelStart);
        }
    }

    @Override
    public final void onConfigChanged(Configuration configuration) {
        // Works out which configuration changes matter, updates the mode manager's stored
        // configuration, and then clears composing, dismisses dialogs and reacts to the two change
        // bits.
        int keyboardType = configuration.keyboard;
        int hardKeyboardHidden = configuration.hardKeyboardHidden;
        DefaultInputModeManager modeManager = this.inputModeManager;
        InputMethodService service = this.inputMethodService;
        int changes;
        // Until onPositions has supplied layouts, changes stays 0, so only clearComposing and
        // dismissDialog run below.
        if (modeManager.skinModes != null && modeManager.skinModes.length != 0) {
            modeManager.syncKeyboard();
            int diff = configuration.diff(modeManager.configuration);
            // Bit 0x20 of the diff is forced on or off by comparing the stored keyboard type,
            // instead of trusting Configuration.diff. Example: stored type 1, new type 2 and a
            // diff of 0x80 give changes 0xA0, so both the orientation path and the keyboard path
            // run.
            boolean keyboardChanged = modeManager.keyboardType != keyboardType;
            if (keyboardChanged) {
                changes = diff | 0x20;
            } else {
                changes = diff & ~0x20;
            }
            boolean orientationChanged = (changes & 0x80) != 0;
            if (keyboardChanged) {
                modeManager.keyboardType = keyboardType;
                modeManager.hardKeyboardHidden = hardKeyboardHidden;
            }
            if (orientationChanged) {
                // An orientation change updates the landscape flag and, without the pending flag,
                // recomputes the mode from states 4 and 512.
                modeManager.updateLandscape(service);
                boolean hardKeyboard = modeManager.isPendingFlag();
                if (!hardKeyboard) {
                    modeManager.computeMode(modeManager.getState(4), modeManager.getState(512), 0);
                }
            }
            // configChanged makes the next onFinishInput recompute and push layout 65535; the
            // stored configuration is updated so the next diff is taken against this one.
            modeManager.configChanged = true;
            modeManager.configuration.updateFrom(configuration);
        } else {
            changes = 0;
        }
        clearComposing();
        this.inputViewController.dismissDialog();
        if ((changes & 0x80) != 0) {
            // Bit 0x80 clears the engine.
            this.engine.clear();
        }
        if ((changes & 0x20) != 0) {
            // Bit 0x20 runs the keyboard-change path: possible key reset, hiding the icon when the
            // pending flag is now off, a tip toast, and clearing meta states on the editor.
            resetKeyboardIfNeeded();
            if (!this.inputModeManager.isPendingFlag() && this.statusIconShown) {
                this.inputMethodService.hideStatusIcon();
                this.statusIconShown = false;
            }
            // The toast appears only when the input view is shown, the pending flag is set and
            // hardKeyboardHidden equals 1.
            if (this.inputMethodService.isInputViewShown() && this.inputModeManager.isPendingFlag()
                    && this.inputModeManager.hardKeyboardHidden == 1) {
                showToastTip(this.inputMethodService.getString(R.string.toast_hard_keyboard_tip));
            }
            InputConnection inputConnection = getInputConnection();
            if (inputConnection != null) {
                inputConnection.clearMetaKeyStates(7);
            }
        }
    }

    @Override
    public final void initialize(InputMethodService service) {
        // Order matters throughout: the assist client is acquired first because the engine, panel,
        // dispatcher, view controller and installer all receive it, and everything is built before
        // the receiver and observer are registered, since their callbacks use these fields.
        inputMethodService = service;
        // The mode controller is a ComposingTracker reporting back to this object; composing
        // starts cleared.
        modeController = new ComposingTracker(this);
        modeController.setListener(this);
        composingStarted = false;
        messageHandler = new MessageHandler(this);
        DebugLog.info("IME_ImeManager", "initBusinessService");
        // Registry ids 48, 19 and 17 give the assist client, the shared components and the engine
        // proxy; hideInputView releases 17, 18 and 19.
        this.assistClient = (AssistClient) AppServiceRegistry.acquireService(inputMethodService, 48);
        this.assistClient.addListener(new ConnectionListener() {
            @Override
            public final void onConnected() {
                ImeManager manager = ImeManager.this;
                AssistClient client = manager.assistClient;
                // On each connection the install callback forwarder is pointed at the current
                // remote service and this object and registered remotely; the forwarder is created
                // once and reused on reconnects.
                if (client.checkConnected()) {
                    if (client.callback == null) {
                        client.callback = new AssistClient.CallbackForwarder((byte) 0);
                    }
                    client.callback.listener = client.remoteService;
                    client.callback.service = manager;
                    try {
                        client.remoteService.registerInstallListener(client.callback);
                    } catch (RemoteException e) {
                        // the remote side is gone; nothing to register with
                    }
                }
                // The stats observer's listener is set to this object, so download notices reach
                // onNotice.
                DownloadServiceClient statsApi = manager.assistClient.getStatsApi();
                if (statsApi != null) {
                    statsApi.observer.listener = manager;
                }
                // When the preference API is available, changed inner preferences are pushed to it
                // and the phone user-experience value is written.
                SettingsStore settingsStore = manager.assistClient.getPreferenceApi();
                if (settingsStore != null) {
                    manager.innerPreferences.commitChangedSettings(settingsStore);
                    // setInt writes through to the assist process's preferences at once
                    settingsStore.setInt("user_experence_for_phone", manager.userSettings.userExperienceForPhone);
                }
                AssistClient infoClient = manager.assistClient;
                AssistInfo assistInfo;
                // Uses a lazily created local info source when the service is not connected and a
                // lazily created remote one otherwise; the uid found is handed to the crash
                // reporter.
                if (!infoClient.checkConnected()) {
                    if (infoClient.localInfo == null) {
                        infoClient.localInfo = new LocalAssistInfo(infoClient.context);
                    }
                    assistInfo = infoClient.localInfo;
                } else {
                    if (infoClient.remoteListener == null) {
                        infoClient.remoteListener = new RemoteAssistInfo(infoClient.context, infoClient.remoteService);
                    }
                    assistInfo = infoClient.remoteListener;
                }
                if (assistInfo != null) {
                    String uid = assistInfo.getUid();
                    manager.inputMethodService.getApplicationContext();
                    CrashReporter.setUserId(uid);
                }
                // Publishes the client on the shared components only after the callbacks above are
                // set up.
                manager.components.assistClient = manager.assistClient;
            }

            @Override
            public final void onDisconnected() {}
        });
        // The components gain this object as their IME context; the engine gets this object as its
        // view, the assist client as its external service before initEngine, and this object as
        // its candidate page getter.
        components = (AppComponents) AppServiceRegistry.acquireService(inputMethodService, 19);
        components.imeContext = this;
        this.engine = (InputEngineProxy) AppServiceRegistry.acquireService(inputMethodService, 17);
        this.engine.setInputView(this);
        InputEngineProxy engineProxy = this.engine;
        engineProxy.externalService = this.assistClient;
        engineProxy.initEngine();
        this.engine.setCandidatePageInfoGetter(this);
        this.userSettings = components.settings;
        innerPreferences = components.preferences;
        // InputState receives the inner preferences and the user settings; SettingsObserver later
        // reads the keyboard volume from the preferences stored here.
        this.inputState = new InputState(inputMethodService);
        InputState state = this.inputState;
        state.layout = innerPreferences;
        state.engine = this.userSettings;
        // The panel controller and its superscript provider share the components and the assist
        // client; the panel also gets this object as IME context and input-state provider.
        panelController = new InputPanelController(inputMethodService);
        InputPanelController panel = panelController;
        AppComponents panelComponents = panel.serviceHost = components;
        panel.superscriptProvider.keyboardService = panelComponents;
        panel.imeContext = this;
        AssistClient panelAssistClient = panel.assistClient = this.assistClient;
        panel.superscriptProvider.assistService = panelAssistClient;
        panelController.inputStateProvider = this;
        // The mode manager reads user settings and layout preferences and reports changes to this
        // object as its listener.
        this.inputModeManager = new DefaultInputModeManager(inputMethodService);
        DefaultInputModeManager modeManager = this.inputModeManager;
        modeManager.settings = this.userSettings;
        modeManager.layoutSwitcher = components.preferences;
        modeManager.enabled = true;
        this.inputModeManager.listener = this;

        // The dispatcher's sub-handlers (key handler, mention controller, candidate cycler,
        // suggestion handler and its shop helper) receive this object in several interface roles.
        inputProcessor = new InputDispatcher(inputMethodService, this.inputState);
        InputDispatcher processor = inputProcessor;
        processor.inputState = this;
        InputKeyHandler keyProcessor = processor.keyHandler;
        keyProcessor.textCommitter = this;
        MentionController emailAssociation = keyProcessor.decodeHelper;
        emailAssociation.inputConnection = this;
        // The mention controller's context comes from its input connection, which is this object,
        // so it must be assigned after that field.
        emailAssociation.context = emailAssociation.inputConnection.getContext();
        keyProcessor.candidateCycler.inputState = this;
        KeyActionHandler commitProcessor = processor.suggestionHandler;
        commitProcessor.imeService = this;
        commitProcessor.keyLogger.inputService = this;
        processor.suggestionHandler.resourceManager = processor.listener;

        InputEngineProxy processorEngine = this.engine;
        processor.inputService = processorEngine;
        keyProcessor.imeEngine = processorEngine;
        // The engine reports back to the key handler, which becomes the engine callback here.
        processorEngine.setCallback(keyProcessor);
        if (keyProcessor.wordProvider != null) {
            keyProcessor.wordProvider.onFeatureResult(0, keyProcessor.imeEngine.getResults());
        }
        keyProcessor.candidateCycler.engine = processorEngine;
        commitProcessor.editor = processorEngine;

        AssistClient processorAssistClient = this.assistClient;
        processor.configManager = processorAssistClient;
        commitProcessor.assistService = processorAssistClient;
        ShopRecommendHelper associationHelper = commitProcessor.keyLogger;
        associationHelper.accountManager = processorAssistClient;
        associationHelper.bindOperationManager();
        keyProcessor.appSettings = processorAssistClient;

        processor.keyState = this;
        keyProcessor.keyboardState = this;
        commitProcessor.uiHelper = this;
        associationHelper.uiController = this;

        InputPanelController processorPanel = panelController;
        processor.suggestions = processorPanel;
        keyProcessor.wordProvider = processorPanel;
        emailAssociation.service = processorPanel;
        // Once the panel is the word provider, it is given the engine's current results so it
        // starts from the engine's state.
        if (keyProcessor.imeEngine != null) {
            keyProcessor.wordProvider.onFeatureResult(0, keyProcessor.imeEngine.getResults());
        }
        commitProcessor.composer = processorPanel;
        // The suggestion handler reads keyboard settings and candidates from its composer, so the
        // composer has to be set first.
        commitProcessor.settings = commitProcessor.composer.getKeyboard();
        commitProcessor.viewState = commitProcessor.composer.getCandidates();
        associationHelper.settings = processorPanel;

        // Builds the view graph in dependency order: the popup manager, then the handwriting
        // container that needs it, then the composing controller, balloon manager and input view
        // handler, with back-references filled in after each constructor.
        this.inputViewController = new InputViewController(inputMethodService);
        // The connection observer is shared by the handwriting container and the popup manager;
        // closeGroups sets its enabled flag.
        connectionObserver = new ConnectionObserver(this, this.inputModeManager, panelController);
        InputViewController viewController = this.inputViewController;
        viewController.inputProcessor = inputProcessor;
        viewController.modeProvider = this.inputModeManager;
        viewController.panelController = panelController;
        viewController.imeContext = this;
        viewController.dialogHost = this;
        viewController.engine = this.engine;
        viewController.assistClient = this.assistClient;
        viewController.keyHandler = inputProcessor;
        viewController.viewState = new Size();
        viewController.popupManager = new PopupManager(viewController.context.getApplicationContext(),
                viewController.assistClient);
        viewController.hcrContainer = new HcrContainer(viewController.context, viewController.popupManager,
                panelController, inputProcessor, viewController, viewController, connectionObserver);
        viewController.popupManager.hcrContainer = viewController.hcrContainer;
        PopupManager popupManager = viewController.popupManager;
        InputModeController modeProvider = viewController.modeProvider;
        DialogHost dialogHost = viewController.dialogHost;
        popupManager.viewController = viewController;
        popupManager.inputProcessor = inputProcessor;
        popupManager.eventHandler = viewController;
        popupManager.dialogHandler = viewController;
        popupManager.panelController = panelController;
        popupManager.connectionObserver = connectionObserver;
        popupManager.modeProvider = modeProvider;
        popupManager.imeContext = this;
        popupManager.dialogHost = dialogHost;
        popupManager.dialogHost = dialogHost;
        viewController.composingController = new ComposingController(viewController.context.getApplicationContext(),
                viewController.imeContext, panelController, viewController, viewController.inputProcessor,
                this.inputModeManager);
        viewController.popupManager.composingController = viewController.composingController;
        viewController.candidateController = new BalloonManager(viewController.context.getApplicationContext(),
                panelController, this.inputModeManager, viewController.inputProcessor, viewController,
                viewController.imeContext);
        viewController.inputViewHandler = new InputViewHandler(panelController, this.inputModeManager, inputProcessor,
                this);
        viewController.inputViewHandler.hcrContainer = viewController.hcrContainer;
        viewController.inputViewHandler.popupManager = viewController.popupManager;
        viewController.inputViewHandler.composingController = viewController.composingController;
        viewController.inputViewHandler.keyboardListener = viewController.keyboardListener;

        InputViewHandler viewHandler = this.inputViewController.inputViewHandler;
        viewHandler.inputProcessor = inputProcessor;
        // The keyboard view may not exist yet; gesture dispatch is connected to the dispatcher
        // only when it does.
        if (viewHandler.keyboardView != null) {
            viewHandler.keyboardView.getLayoutContainer().dispatchGesture(inputProcessor);
        }

        // The view controller, then the mode manager, are handed to every dispatcher part and to
        // the panel controller.
        processor.displayView = this.inputViewController;
        keyProcessor.displayHandler = this.inputViewController;
        commitProcessor.keyboardView = this.inputViewController;
        associationHelper.keyboardView = this.inputViewController;

        processor.inputSession = this.inputModeManager;
        keyProcessor.inputStateHolder = this.inputModeManager;
        commitProcessor.keyState = this.inputModeManager;
        associationHelper.dataHelper = this.inputModeManager;

        panel.keyboardView = this.inputViewController;
        panel.inputState = this.inputModeManager;

        // The hub listeners built in the constructor are registered only now, after every field
        // they use has been set.
        components.getCandidateService().setViewListener(viewHubListener);
        components.getCandidateHolder().setCallback(actionHubListener);
        components.getCandidateController().setNotifier(notifierHubListener);
        components.getContentManager().register(markerHubListener);
        // The alert manager gets this object, the components, the view controller and the assist
        // client; the view listener serves as its session info and it becomes the dispatcher's
        // engine.
        inputController = new DefaultAlertManager(inputMethodService);
        inputController.attach(this, components, this.inputViewController, this, this.assistClient);
        inputController.setSessionInfo(viewHubListener);
        inputProcessor.engine = inputController;

        // The file installer used by dispatch gets components, engine, assist client, mode manager
        // and this object as host.
        this.fileInstaller = new FileInstaller(inputMethodService);
        FileInstaller installer = this.fileInstaller;
        installer.inputService = components;
        installer.dictionary = this.engine;
        installer.assistService = this.assistClient;
        installer.settings = this.inputModeManager;
        installer.host = this;

        // ReceiverState collects what the broadcast receiver and onStartInput need; until this
        // assignment the receiver ignores every broadcast.
        receiverState = new ReceiverState(inputMethodService);
        ReceiverState receiverStateRef = receiverState;
        receiverStateRef.assistClient = this.assistClient;
        receiverStateRef.textHandler = this;
        receiverStateRef.components = components;
        receiverStateRef.toastHost = this;
        receiverStateRef.panelController = panelController;
        receiverStateRef.viewController = this.inputViewController;

        // The clipboard manager is fetched and the listener added while holding the watcher's
        // lock, the same lock hideInputView takes to remove them, so registration and removal
        // cannot interleave; any failure leaves clipboard watching off.
        clipboardWatcher = new ClipboardWatcher(inputMethodService.getApplicationContext(), clipTextListener);
        ClipboardWatcher watcher = clipboardWatcher;
        try {
            watcher.clipboardManager = (ClipboardManager) watcher.context.getSystemService("clipboard");
            synchronized (watcher) {
                if (watcher.clipboardManager != null) {
                    watcher.clipboardManager.addPrimaryClipChangedListener(watcher.clipListener);
                }
            }
        } catch (Throwable th) {
            // clipboard access is optional
        }
        components.eventListener = this.inputViewController;
        CrashReporter.init(inputMethodService);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valsaro.inputmethod.commit");
        filter.addAction("com.valsaro.upload.crash");
        filter.addAction("action_recover_all");
        filter.addAction("launch_browser_from_notice");
        filter.addAction("privacy_dialog_pass");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 4: Context.RECEIVER_NOT_EXPORTED, only broadcasts from this app are delivered
            inputMethodService.registerReceiver(receiver, filter, 4);
        } else {
            // Below API 33 a permission that only this app holds keeps other apps' broadcasts out.
            inputMethodService.registerReceiver(receiver, filter,
                    "com.valsaro.inputx.permission.INTERNAL_BROADCAST", null);
        }
        // The settings observer runs on the main-looper handler and watches all system settings,
        // including descendant URIs.
        settingsObserver = new SettingsObserver(messageHandler);
        inputMethodService.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                settingsObserver);
    }

    @Override
    public final void showOptionsDialog(Bundle bundle, int requestCode) {
        // The keyboard is hidden before the settings screen is launched with the given bundle and
        // request code.
        finishInput();
        SettingIntents.launch(this.inputMethodService, bundle, requestCode);
    }

    @Override
    public final void onStartInput(EditorInfo editorInfo) {
        // Notifies the alert manager, then consumes any commit broadcast stored since the last
        // editor.
        this.inputController.startInput(editorInfo);
        ReceiverState state = this.receiverState;
        if (state != null && state.pending) {
            // Text is inserted only when the editor has a field id other than -1 and either the
            // ids match or the sender did not care about the id. Example: broadcast id 7, editor
            // id 9 and careFieldId true skip insertion and go to the copy branch.
            if (state.content != null && !TextUtils.isEmpty(state.content) && editorInfo.fieldId != -1
                    && (state.fieldId == editorInfo.fieldId || !state.careFieldId)) {
                // Insertion goes through setComposingText with cursor 0, which commits through the
                // mode controller and moves no cursor.
                state.textHandler.setComposingText(state.content, 0);
            } else if (!TextUtils.isEmpty(state.content) && state.supportCopy) {
                String str = state.content;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Otherwise, when copying is allowed, the text is put on the clipboard with a
                    // fixed label on Honeycomb and newer, as plain text below that, and a success
                    // toast follows.
                    ClipboardLabelUtils.copyLabeledText(state.context, str, "com.valsaro.autosendpic.clip");
                } else {
                    ClipboardTextUtils.copyText(state.context, str);
                }
                state.toastHost.showToastTip(R.string.copy_success);
            }
            // pending is cleared whichever branch ran, so one broadcast is acted on at most once.
            state.pending = false;
        }
    }

    @Override
    public final void onNotice(DownloadTask downloadTask, boolean inStartInput) {
        // A null task gets category -1, so the condition short-circuits before calling
        // getStatusCode on it and the null is posted to the handler.
        int category = downloadTask != null ? downloadTask.getCategory() : -1;
        // Every task except category 1004 with status 2000 is posted to the main-looper handler as
        // message 1, with arg1 1 when it came during start input.
        if (category != 1004 || downloadTask.getStatusCode() != 2000) {
            Message message = Message.obtain();
            message.obj = downloadTask;
            message.arg1 = inStartInput ? 1 : 0;
            message.what = 1;
            this.messageHandler.sendMessage(message);
            return;
        }
        int actionId = downloadTask.getActionId();
        if (DebugLog.isEnabled()) {
            DebugLog.debug("IME_ImeManager", "processAutoDownloadPlugin(), actionId is ".concat(String.valueOf(actionId)));
        }
        // For the category-1004 case only action id 3013 starts a download of the payload url,
        // with need_auto_enable in the extras; without a download API nothing happens.
        if (actionId == 3013) {
            String payloadUrl = downloadTask.getPayloadUrl();
            Bundle bundle = new Bundle();
            bundle.putBoolean("need_auto_enable", true);
            DownloadTaskService downloadTaskService = this.assistClient.getDownloadApi();
            if (downloadTaskService != null) {
                downloadTaskService.addTaskWithExtras(14, null, null, payloadUrl, DownloadMessages.getDownloadDirectory(), bundle, 262158);
            }
        }
    }

    @Override
    public final void commitText(String text) {
        // Passes the text to the mode controller's composing-text method and records that
        // composing has started; ignored before initialize.
        if (this.modeController != null) {
            this.modeController.setComposingText(text);
            this.composingStarted = true;
        }
    }

    @Override
    public final void setComposingText(String text, int cursor) {
        // Passes the text to the controller's commitText, finishes with commit and marks composing
        // as ended.
        if (this.modeController != null) {
            this.modeController.commitText(text);
            this.modeController.commit();
            this.composingStarted = false;
        }
        // When state 4 is 1 the mode manager resets mode 128; clearComposing does the same after
        // clearing.
        if (this.inputModeManager.getState(4) == 1) {
            this.inputModeManager.onModeReset(128);
        }
        // The cursor then moves by DPAD key presses, one per unit: -2 sends two left presses, 3
        // sends three right presses, 0 sends none.
        if (cursor != 0) {
            int abs = Math.abs(cursor);
            int keyCode = cursor > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            for (int step = 0; step < abs; step++) {
                this.inputMethodService.sendDownUpKeyEvents(keyCode);
            }
        }
    }

    @Override
    public final void dispatch(String key, int type, String path, Bundle bundle, UpdateCallback updateCallback) {
        // Installs an assist-process file by type and always reports through the callback, either
        // here or in the task or service it is passed to; a null callback throws at once.
        if (updateCallback == null) {
            throw new NullPointerException("assist process install result listener is null");
        }
        FileInstaller installer = this.fileInstaller;
        if (installer == null) {
            // With no installer every request fails at once with result 255.
            updateCallback.onFileUpdate(type, key, path, 255);
            return;
        }
        switch (type) {
            case 3:
            case 17:
                // Types 3, 17 and 8 start an APK install and report result 0 as soon as installApk
                // returns.
                FileInstaller.installApk(installer.context, path);
                updateCallback.onFileUpdate(type, key, path, 0);
                return;
            case 5:
                // Types 5 and 6 run on TaskRunner; those tasks receive the callback and report
                // themselves.
                TaskRunner.execute(new StrokeMapInstallTask(installer, path, updateCallback, key));
                return;
            case 6:
                TaskRunner.execute(new HotDictInstallTask(installer, path, key, updateCallback));
                return;
            case 7:
                installer.inputService.getCandidateService().applyAssist(key, path, updateCallback);
                return;
            case 8:
                FileInstaller.installApk(installer.context, path);
                updateCallback.onFileUpdate(type, key, path, 0);
                return;
            // Type 13 posts a load request carrying the callback as message 3 to the installer's
            // handler.
            case 13:
                AsyncLoader.LoadRequest loadRequest = new AsyncLoader.LoadRequest();
                loadRequest.key = key;
                loadRequest.path = path;
                loadRequest.payload = updateCallback;
                installer.handler.sendMessage(installer.handler.obtainMessage(3, loadRequest));
                return;
            case 15:
                // Type 15 is the only one that forwards the bundle; types 7 and 20 go to the
                // candidate service.
                installer.inputService.getContentManager().requestAssist(key, path, bundle, updateCallback);
                return;
            case 20:
                installer.inputService.getCandidateService().applyAssist(key, path, updateCallback);
                return;
            default:
                // Any other type is reported back as failed with 255.
                updateCallback.onFileUpdate(type, key, path, 255);
                return;
        }
    }

    @Override
    public final void showCandidates(ArrayList<Candidate> candidates, int mode) {
        this.engine.setCandidateWords(candidates, mode);
    }

    @Override
    public final boolean showDialog(Dialog dialog, boolean cancelable) {
        return this.inputViewController.showDialog(dialog, cancelable);
    }

    @Override
    public final boolean closeGroups(boolean allowFullscreen) {
        // Fullscreen is chosen only outside mode 52 and without the pending flag, when the caller
        // allows it, the editor does not forbid it or there is no editor, the device is in
        // landscape and the landKeyboardFull setting is on.
        int modeCode = this.inputModeManager.getModeCode();
        boolean fullscreen = false;
        if (modeCode != 52 && !this.inputModeManager.isPendingFlag()) {
            EditorInfo editorInfo = getEditorInfo();
            // 0x10000000: the editor asked for no fullscreen mode
            if (allowFullscreen && (editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0)
                    && this.inputModeManager.landscape && this.userSettings.landKeyboardFull) {
                fullscreen = true;
            }
        }
        // The result is also stored on the connection observer, so it is updated even when the
        // answer is false.
        this.connectionObserver.enabled = fullscreen;
        return fullscreen;
    }

    @Override
    public final String getTextBeforeCursor(int length) {
        InputConnection inputConnection = getInputConnection();
        if (inputConnection == null) {
            return null;
        }
        // Flag 0 requests plain text without styles; null is returned when there is no connection
        // or the editor returns nothing.
        CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(length, 0);
        if (textBeforeCursor == null) {
            return null;
        }
        return textBeforeCursor.toString();
    }

    @Override
    public final void onFinishInput(EditorInfo editorInfo) {
        // This stamp is what resetViews later measures against.
        this.startInputViewTime = SystemClock.elapsedRealtime();
        this.inputController.finishInput(editorInfo);
        DefaultInputModeManager modeManager = this.inputModeManager;
        boolean inputViewShown = this.inputMethodService.isInputViewShown();
        boolean hardKeyboard = modeManager.isPendingFlag();
        // Editor state is refreshed when the pending flag is set, when the manager had the view
        // marked hidden, or when the view is shown now.
        if (hardKeyboard || !modeManager.inputViewShown || inputViewShown) {
            // Missing entries read as -1, so after refreshViews clears the states the next call
            // counts type and option as changed unless the computed values are themselves -1.
            int oldEditorType = modeManager.states.get(1, -1);
            int editorType = DefaultInputModeManager.inputTypeToMode(editorInfo);
            int oldEditorOption = modeManager.states.get(2, -1);
            int editorOption = DefaultInputModeManager.imeOptionsToAction(editorInfo);
            if (modeManager.inputViewShown != inputViewShown || oldEditorType != editorType
                    || oldEditorOption != editorOption || modeManager.configChanged) {
                modeManager.syncKeyboard();
                modeManager.inputViewShown = inputViewShown;
                int changed;
                // changed collects 1 for a new editor type and 2 for a new option. Example: same
                // type but option -1 becoming 6 gives changed 2 and stores the option.
                if (oldEditorType != editorType) {
                    modeManager.states.put(1, editorType);
                    changed = 1;
                } else {
                    changed = 0;
                }
                if (oldEditorOption != editorOption) {
                    modeManager.states.put(2, editorOption);
                    changed |= 2;
                }
                if (modeManager.skinModes != null && modeManager.skinModes.length != 0) {
                    int layout = modeManager.computeModeWithFlags(changed, editorType, hardKeyboard);
                    // A pending configuration change replaces the computed layout with 65535 and
                    // is consumed here.
                    if (modeManager.configChanged) {
                        modeManager.configChanged = false;
                        layout = 65535;
                    }
                    modeManager.notifyModeChange(layout);
                } else {
                    // Without layouts the mode cannot be computed, so the flag defers it to
                    // onPositions.
                    modeManager.pendingEditorInfo = true;
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("DefaultInputModeManager", "setEditorInfo, but layout not ready!");
                    }
                }
            }
        }
        InputViewHandler inputViewHandler = this.inputViewController.inputViewHandler;
        if (DebugLog.isEnabled()) {
            DebugLog.info("IME_InputViewHandler", "onStartInputView: " + inputViewHandler.inputType + " " + inputViewHandler.inputState.getModeCode() + " mCurrentKeyboard: " + inputViewHandler.keyboardType + " mode: " + inputViewHandler.inputState.getFlags() + " land: " + inputViewHandler.inputState.isLandscape());
        }
        // The first time through (inputType still -1) the handler records mode code and flags and
        // loads the symbol set for them.
        if (inputViewHandler.inputType == -1) {
            inputViewHandler.inputType = inputViewHandler.inputState.getModeCode();
            inputViewHandler.keyboardType = inputViewHandler.inputState.getFlags();
            inputViewHandler.anchor = -1;
            inputViewHandler.imeConnection.getSymbols().loadSymbols(inputViewHandler.keyboardType, inputViewHandler.inputType, inputViewHandler);
        }
        LayoutOverlayContainer layoutContainer = inputViewHandler.keyboardView.getLayoutContainer();
        if (layoutContainer != null) {
            // Extra slot -1 is cleared on the layout container before the view handler refreshes.
            layoutContainer.setExtra(-1, null);
        }
        inputViewHandler.refresh();
        // The separate candidates view is hidden whenever the input view is shown.
        if (this.inputMethodService.isInputViewShown()) {
            this.inputMethodService.setCandidatesViewShown(false);
        }
        // All assist downloads are started only while the assist client is connected.
        if (this.assistClient != null && this.assistClient.checkConnected()) {
            DownloadService assistApi = this.assistClient.getAssistApi();
            if (assistApi != null) {
                assistApi.startAll();
            }
        }
        // Recognition is started, the engine reset and the mode controller stopped; any clipboard
        // text still pending is then offered again as a candidate.
        this.engine.startRecognition();
        this.engine.reset();
        this.modeController.stop();
        if (!TextUtils.isEmpty(this.inputModeManager.pendingText)) {
            showClipboardCandidate(this.inputModeManager.pendingText);
        }
    }

    @Override
    public final boolean isComposing() {
        // Answers from the service's input-view visibility alone; no composing state is consulted.
        return this.inputMethodService.isInputViewShown();
    }

    @Override
    public final Context getContext() {
        return this.inputMethodService;
    }

    @Override
    public final boolean isKeyEnabled(int id) {
        // Asks the mode controller whether the mode with this id is active; false before
        // initialize.
        if (this.modeController != null) {
            return this.modeController.isModeActive(id);
        }
        return false;
    }

    @Override
    public final void clearComposing() {
        // Clears the mode controller, then resets mode 128 when state 4 is 1, as setComposingText
        // does.
        if (this.modeController != null) {
            this.modeController.isActive();
            this.modeController.clear();
        }
        if (this.inputModeManager.getState(4) == 1) {
            this.inputModeManager.onModeReset(128);
        }
    }

    @Override
    public final void onModeChanged(int flags) {
        // The view handler gets the changed flags with -1; event 2 is sent to the view while
        // clipboard text is pending.
        this.inputViewController.inputViewHandler.onInputModeChanged(flags, -1);
        if ((32768 & flags) != 0) {
            this.inputModeManager.getState(32768);
        }
        if (!TextUtils.isEmpty(this.inputModeManager.pendingText)) {
            this.inputViewController.onEvent(2, null);
        }
        // The status icon is reconsidered only when bits 4, 128 or 256 changed; without the
        // pending flag any icon this object showed is hidden.
        if ((flags & 4) > 0 || (flags & 128) > 0 || (flags & 256) > 0) {
            int methodState = this.inputModeManager.getState(4);
            int caseState = this.inputModeManager.getState(128);
            int dictState = this.inputModeManager.getState(256);
            if (this.inputModeManager.isPendingFlag()) {
                int iconId = 0;
                // Method state picks the icon: 0 pinyin, 4 digits, 2 stroke, 1 English, where
                // dictionary state 2 or 3 picks the set and case state 2, 1 or other picks locked
                // upper, upper or lower. Example: method 1, dictionary 3, case 1 gives
                // ime_en_upper_abc.
                if (methodState == 0) {
                    iconId = R.drawable.ime_pinyin;
                } else if (methodState == 1) {
                    if (dictState == 2) {
                        if (caseState == 2) {
                            iconId = R.drawable.ime_en_upper_lock_dict;
                        } else if (caseState == 1) {
                            iconId = R.drawable.ime_en_upper_dict;
                        } else {
                            iconId = R.drawable.ime_en_lower_dict;
                        }
                    } else if (dictState == 3) {
                        if (caseState == 2) {
                            iconId = R.drawable.ime_en_upper_lock_abc;
                        } else if (caseState == 1) {
                            iconId = R.drawable.ime_en_upper_abc;
                        } else {
                            iconId = R.drawable.ime_en_lower_abc;
                        }
                    }
                } else if (methodState == 4) {
                    iconId = R.drawable.digit_123;
                } else if (methodState == 2) {
                    iconId = R.drawable.ime_bihua;
                }
                // An icon id of 0 (such as method 1 with dictionary state not 2 or 3) returns
                // without showing or hiding anything.
                if (iconId != 0) {
                    EditorInfo editorInfo = getEditorInfo();
                    // The icon is shown only for an editor with nonzero inputType and imeOptions;
                    // otherwise an icon this object showed is hidden.
                    if (editorInfo != null && editorInfo.inputType != 0 && editorInfo.imeOptions != 0) {
                        this.inputMethodService.showStatusIcon(iconId);
                        this.statusIconShown = true;
                        return;
                    } else if (this.statusIconShown) {
                        this.inputMethodService.hideStatusIcon();
                        this.statusIconShown = false;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            } else if (this.statusIconShown) {
                this.inputMethodService.hideStatusIcon();
                this.statusIconShown = false;
            }
        }
    }

    @Override
    public final void dismissDialog() {
        // Closes every popup managed by the view controller's popup manager.
        this.inputViewController.popupManager.dismissAll();
    }

    @Override
    public final void finishInput() {
        if (this.inputMethodService != null) {
            // With the pending flag the window is hidden directly; in every case the service is
            // then asked to hide itself.
            if (this.inputModeManager.isPendingFlag()) {
                this.inputMethodService.hideWindow();
            }
            this.inputMethodService.requestHideSelf(0);
        }
    }

    @Override
    public final void onStateUpdated(int updateMask) {
        int engineMode;
        // Rebuilds the engine's input-mode bitmask when state 4 or 16 changed: the method state
        // gives the low bits and the layout state adds 16, 32, 48 or 64.
        if ((updateMask & 4) != 0 || (updateMask & 16) != 0) {
            int methodState = this.inputModeManager.getState(4);
            int layoutState = this.inputModeManager.getState(16);
            switch (methodState) {
                case 0:
                    // Method 0 starts at 1, becomes 8 when shuangpin is non-zero and gains 4 for
                    // mixed input; so shuangpin 0 with mixed input gives 5.
                    engineMode = 1;
                    if (this.userSettings.shuangpin != 0) {
                        engineMode = 8;
                    }
                    if (this.userSettings.mixInputEnable) {
                        engineMode |= 4;
                    }
                    break;
                case 1:
                    engineMode = 4;
                    break;
                case 2:
                    engineMode = 2;
                    break;
                default:
                    engineMode = 1;
                    break;
            }
            switch (layoutState) {
                case 1:
                    // Layout 1 adds 48 only with correction on, no pending flag and shuangpin 0;
                    // the earlier 5 then becomes 53. Layout 1 otherwise adds nothing, 2 adds 32, 3
                    // or 7 add 64, and any other layout, including 0, adds 16.
                    if (this.userSettings.correction && !this.inputModeManager.isPendingFlag() && this.userSettings.shuangpin == 0) {
                        engineMode |= 48;
                    } else {
                        engineMode |= 0;
                    }
                    break;
                case 2:
                    engineMode |= 32;
                    break;
                case 3:
                case 7:
                    engineMode |= 64;
                    break;
                default:
                    engineMode |= 16;
                    break;
            }
            this.engine.setInputMode(engineMode);
            this.inputModeManager.getModeCode();
            int currentMethod = this.inputModeManager.getState(4);
            int currentLayout = this.inputModeManager.getState(16);
            int hcrLayoutMode = this.innerPreferences.currentLayoutId;
            // The mode controller is enabled only for method 1 with layout 1 and an
            // inner-preference layout id of 0 or 3.
            if (currentMethod == 1 && currentLayout == 1 && (hcrLayoutMode == 0 || hcrLayoutMode == 3)) {
                this.modeController.setEnabled(true);
            } else {
                this.modeController.setEnabled(false);
            }
        }
        // A change in bit 128 sets the engine to upper case whenever state 128 is non-zero.
        if ((updateMask & 128) != 0) {
            this.engine.setEnglishUpperCase(this.inputModeManager.getState(128) != 0);
        }
    }

    @Override
    public final void refreshKeyboard() {
        // Refreshing the keyboard here only hides it through finishInput.
        finishInput();
    }

    @Override
    public final boolean showPopup(int type) {
        return this.inputViewController.showPopup(type);
    }

    @Override
    public final EditorInfo getEditorInfo() {
        // Returns the current editor info, or null before initialize.
        if (this.inputMethodService != null) {
            return this.inputMethodService.getCurrentInputEditorInfo();
        }
        return null;
    }

    @Override
    public final void onCandidateSelected(int event) {
        // Event 2 resets or adjusts the engine according to the decoder result, event 3 clears the
        // engine, and every other event is ignored.
        switch (event) {
            case 2:
                InputPanelController panel = this.panelController;
                if (panel != null) {
                    DecoderResult decodeResult = panel.getInputService();
                    // No decoder result, or value 3 in bits 24 to 27 of its mode (50331648 = 3 <<
                    // 24) together with layout state 1, resets the engine and ends.
                    if (decodeResult == null || (decodeResult.getMode() & 0xf000000) == 50331648 && this.inputModeManager.getState(16) == 1) {
                        this.engine.reset();
                        return;
                    }
                    // Method state 0 resets only the engine's choice, and a composition flag in
                    // the decoder mode adds a full reset.
                    if (this.inputModeManager.getState(4) == 0) {
                        this.engine.resetChoice();
                    }
                    if (InputFlags.hasCompositionFlag(decodeResult.getMode())) {
                        this.engine.reset();
                    }
                }
                return;
            case 3:
                this.engine.clear();
                return;
            default:
                return;
        }
    }

    @Override
    public final InputConnection getInputConnection() {
        // Returns the live connection from the service, or null before initialize or when no
        // editor is bound.
        if (this.inputMethodService != null) {
            return this.inputMethodService.getCurrentInputConnection();
        }
        return null;
    }

    @Override
    public final void applyMode(int mode) {
        // The mode value is passed on as the view controller's dialog alpha.
        this.inputViewController.setDialogAlpha(mode);
    }

    @Override
    public final String getCurrentText() {
        InputConnection inputConnection = getInputConnection();
        if (inputConnection == null) {
            return null;
        }
        // Reads at most two characters after the cursor, as plain text; null when there is no
        // connection or the editor returns nothing.
        CharSequence textAfterCursor = inputConnection.getTextAfterCursor(2, 0);
        if (textAfterCursor == null) {
            return null;
        }
        return textAfterCursor.toString();
    }

    @Override
    public final void resetState() {
        InputConnection inputConnection = getInputConnection();
        // With a connection, selects all text in the editor through the context-menu action and
        // then sends a down and up of key code 67.
        if (inputConnection != null) {
            inputConnection.performContextMenuAction(android.R.id.selectAll);
            this.inputMethodService.sendDownUpKeyEvents(67);
        }
    }

    @Override
    public final boolean isShifted() {
        // Reports the mode controller's active state; unlike isKeyEnabled it does not check for
        // null.
        return this.modeController.isActive();
    }

    @Override
    public final ModeController getSession() {
        return this.modeController;
    }

    @Override
    public final void launchActivity(Intent intent) {
        launchActivity(intent, null);
    }

    @Override
    public final void launchActivity(Intent intent, Runnable runnable) {
        // Dialogs are dismissed and the keyboard hidden even when the intent is null; the activity
        // is started from the application context with extra flags added to the intent.
        this.inputViewController.dismissDialog();
        finishInput();
        if (intent != null) {
            intent.addFlags(872415232);
            try {
                this.inputMethodService.getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("IME_ImeManager", "launchActivity ActivityNotFoundException", e);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    @Override
    public final void hideInputView() {
        // Tears down what initialize set up. unregisterReceiver throws for a receiver that is not
        // registered, so this must run at most once per initialize.
        this.components.getFlushableLoader().reset();
        this.inputMethodService.unregisterReceiver(this.receiver);
        this.inputMethodService.getContentResolver().unregisterContentObserver(this.settingsObserver);
        // Pending notice and settings messages are dropped so the handler does not act after
        // teardown.
        this.messageHandler.removeMessages(1);
        this.messageHandler.removeMessages(2);
        this.inputController.disconnect();
        HcrContainer hcrContainer = this.inputViewController.hcrContainer;
        // The handwriting view loses its delegate first; both delegates are released and the
        // active one is cleared.
        hcrContainer.hcrView.setComplexViewDelegate(null);
        if (hcrContainer.defaultDelegate != null) {
            hcrContainer.defaultDelegate.release();
        }
        if (hcrContainer.hcrDelegate != null) {
            hcrContainer.hcrDelegate.release();
        }
        hcrContainer.activeDelegate = null;
        AppServiceRegistry.unregisterContext(this.inputMethodService);
        // The engine is reset and its view, page getter, callback and external service cleared
        // before its service id is released, so the proxy keeps no reference back here.
        this.engine.reset();
        InputEngineProxy inputEngineProxy = this.engine;
        inputEngineProxy.setInputView(null);
        inputEngineProxy.setCandidatePageInfoGetter(null);
        inputEngineProxy.setCallback(null);
        inputEngineProxy.externalService = null;
        AppServiceRegistry.releaseService(this.inputMethodService, 17);
        AppServiceRegistry.releaseService(this.inputMethodService, 18);
        // The components' assist client is cleared before the components service itself is
        // released.
        this.components.assistClient = null;
        AppServiceRegistry.releaseService(this.inputMethodService, 19);
        ClipboardWatcher watcher = this.clipboardWatcher;
        try {
            // Removal takes the same watcher lock used when registering, and the manager reference
            // is nulled even if it was never obtained.
            synchronized (watcher) {
                if (watcher.clipboardManager != null) {
                    watcher.clipboardManager.removePrimaryClipChangedListener(watcher.clipListener);
                }
                watcher.clipboardManager = null;
            }
        } catch (Throwable th) {
            // clipboard access is optional
        }
    }

    @Override
    public final View getCandidateView() {
        // With the pending flag no candidates view is supplied; otherwise the controller's input
        // view, created if needed, serves as the candidates view.
        if (this.inputModeManager.isPendingFlag()) {
            return null;
        }
        return this.inputViewController.getOrCreateInputView();
    }

    @Override
    public final View getKeyboardView() {
        // With the pending flag the input view is the keyboard view; otherwise a view is built
        // only on API 28 and every other version gets null.
        if (this.inputModeManager.isPendingFlag()) {
            return this.inputViewController.getOrCreateInputView();
        }
        InputViewController inputViewController = this.inputViewController;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            // On API 28 a new vertical, transparent, full-width container replaces the old one,
            // whose children are removed first, and gets a single zero-height child.
            if (inputViewController.inputContainer != null) {
                inputViewController.inputContainer.removeAllViews();
            }
            inputViewController.inputContainer = new LinearLayout(inputViewController.imeContext.getContext());
            inputViewController.inputContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            inputViewController.inputContainer.setOrientation(1);
            inputViewController.inputContainer.setBackgroundColor(0);
            inputViewController.contentView = new View(inputViewController.imeContext.getContext());
            inputViewController.contentView.setVisibility(0);
            inputViewController.contentView.setBackgroundColor(-65536);
            inputViewController.contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
            inputViewController.inputContainer.addView(inputViewController.contentView);
            return inputViewController.inputContainer;
        }
        return null;
    }

    @Override
    public final void showInputView() {
        hideStatusIconForHardKeyboard();
        // Hides an icon left from pending-flag mode and resets the composing controller.
        this.inputViewController.composingController.reset();
    }

    @Override
    public final void resetViews() {
        // Sends the startup-time event once per stamp: the elapsed milliseconds go in parameter tc
        // and the stamp is zeroed.
        if (this.startInputViewTime > 0L) {
            long elapsed = SystemClock.elapsedRealtime() - this.startInputViewTime;
            EventParams eventParams = new EventParams().setRouter("input")
                    .setEventName("\u8f93\u5165\u6cd5\u542f\u52a8\u65f6\u957f").setParam("tc", String.valueOf(elapsed));
            MineBexAnalyzer.getInstance().setEvent("sys_start_tc", eventParams);
            this.startInputViewTime = 0L;
        }
        // Resets keys if needed and dismisses dialogs before handling any mention text left in the
        // mention controller.
        resetKeyboardIfNeeded();
        this.inputViewController.dismissDialog();
        MentionController emailAssociation = this.inputProcessor.keyHandler.decodeHelper;
        if (emailAssociation.mentionText != null) {
            String text = emailAssociation.mentionText;
            boolean matches;
            if (text != null && !text.equals("")) {
                // The address pattern is compiled on first use and cached on the mention
                // controller.
                if (emailAssociation.mentionPattern == null) {
                    emailAssociation.mentionPattern = Pattern.compile("^[\\w]+([-+.][\\w]+)*@([\\w\\-]+\\.)+((com)|(cn)|(net)|(org)|(edu)|(edu.en)|(com.cn)|(net.cn)|(gov.cn))$");
                }
                emailAssociation.mentionMatcher = emailAssociation.mentionPattern.matcher(text);
                matches = emailAssociation.mentionMatcher.matches();
            } else {
                matches = false;
            }
            if (matches) {
                emailAssociation.submitMention(emailAssociation.mentionText);
                String email = emailAssociation.mentionText;
                // the part after the '@' (the suffix as the list holds it)
                emailAssociation.submitMention(email != null ? email.substring(email.indexOf(64) + 1) : null);
            }
            // The mention controller is reset whether or not the text matched.
            emailAssociation.reset();
        }
    }

    @Override
    public final void refreshViews() {
        // Shuts down the session: learning and recognition stop, composing is cleared and the
        // engine reset before the stats service is released.
        resetKeyboardIfNeeded();
        this.components.getFlushableLoader().reset();
        this.engine.setLearnEnabled(false);
        this.engine.stopRecognition();
        clearComposing();
        this.engine.reset();
        DownloadServiceClient statsApi = this.assistClient.getStatsApi();
        // The stats service is released only when present; a lost remote side is ignored.
        if (statsApi != null && statsApi.service != null) {
            try {
                statsApi.service.release();
            } catch (RemoteException e) {
                // the remote side is already gone
            }
        }
        DefaultInputModeManager defaultInputModeManager = this.inputModeManager;
        defaultInputModeManager.syncKeyboard();
        // Clearing the state table makes the next onFinishInput read -1 for type and option and
        // recompute the mode.
        defaultInputModeManager.states.clear();
        defaultInputModeManager.inputViewShown = false;
        // Alert messages, the composing controller and dialogs are cleared, and an icon left from
        // pending-flag mode is hidden.
        this.inputController.clearMessages();
        this.inputViewController.composingController.reset();
        this.inputViewController.dismissDialog();
        hideStatusIconForHardKeyboard();
    }

    @Override
    public final void showInputMethodPicker() {
        // Builds one label per enabled input method; the checked row is the last entry whose
        // package equals this service's package, or -1 when none does.
        final InputMethodManager inputMethodManager = (InputMethodManager) this.inputMethodService.getSystemService("input_method");
        List<InputMethodInfo> enabledInputMethodList = inputMethodManager.getEnabledInputMethodList();
        String[] labels = new String[enabledInputMethodList.size()];
        int checkedItem = -1;
        for (int index = 0; index < enabledInputMethodList.size(); index++) {
            InputMethodInfo inputMethodInfo = enabledInputMethodList.get(index);
            labels[index] = inputMethodInfo.loadLabel(this.inputMethodService.getPackageManager()).toString();
            if (inputMethodInfo.getPackageName().equals(this.inputMethodService.getPackageName())) {
                checkedItem = index;
            }
        }
        InputMethodService service = this.inputMethodService;
        showDialog((AlertDialog) DialogUtil.createListSingleChoiceDialog(service,
                service.getString(R.string.dialog_title_select_inputmethod), labels, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // The click looks up the enabled list again and switches to the entry at the
                // clicked index.
                ImeManager.this.inputMethodService.switchInputMethod(inputMethodManager.getEnabledInputMethodList().get(which).getId());
            }
        }));
    }

    @Override
    public final boolean showDialog(Dialog dialog) {
        // Shows the dialog as cancelable through the view controller.
        return this.inputViewController.showDialog(dialog, true);
    }

    @Override
    public final void showToastTip(int resId) {
        showToastTip(this.inputMethodService.getString(resId));
    }

    @Override
    public final void showToastTip(String text) {
        // A single Toast is kept and reused: later texts replace the shown text, and below
        // Honeycomb the old toast is cancelled first; its long duration is fixed when it is
        // created.
        if (this.toast == null) {
            this.toast = Toast.makeText(this.inputMethodService.getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                this.toast.cancel();
            }
            this.toast.setText(text);
        }
        this.toast.show();
    }

    @Override
    public final boolean isClipboardStateClear() {
        // True when mode state 32768 is 0, the same state onClipboardTextChanged checks before
        // offering clipboard text.
        return this.inputModeManager.getState(32768) == 0;
    }

    @Override
    public int getPageStartIndex() {
        // Used by the engine as its candidate page getter: the start index comes from the
        // listener's secondary grid if it exists, else from the current overlay layer's grid, else
        // 0.
        InputViewHandler inputViewHandler = this.inputViewController.inputViewHandler;
        if (inputViewHandler.keyboardView != null) {
            LayoutOverlayContainer layoutContainer = inputViewHandler.keyboardView.getLayoutContainer();
            if (layoutContainer.listener != null) {
                TouchTarget candidateGrid = layoutContainer.listener.secondaryGrid;
                if (candidateGrid != null) {
                    return candidateGrid.getItemStart();
                }
            }
            KeyboardLayer layer = layoutContainer.overlay.currentGrid;
            if (layer != null) {
                TouchTarget candidateGrid = layer.secondaryGrid;
                if (candidateGrid != null) {
                    return candidateGrid.getItemStart();
                }
            }
        }
        return 0;
    }

    @Override
    public int getPageCandidateCount() {
        // Same lookup as getPageStartIndex, returning the visible item count instead, or 0 when no
        // grid is found.
        InputViewHandler inputViewHandler = this.inputViewController.inputViewHandler;
        if (inputViewHandler.keyboardView != null) {
            LayoutOverlayContainer layoutContainer = inputViewHandler.keyboardView.getLayoutContainer();
            if (layoutContainer.listener != null) {
                TouchTarget candidateGrid = layoutContainer.listener.secondaryGrid;
                if (candidateGrid != null) {
                    return candidateGrid.getVisibleItemCount();
                }
            }
            KeyboardLayer layer = layoutContainer.overlay.currentGrid;
            if (layer != null) {
                TouchTarget candidateGrid = layer.secondaryGrid;
                if (candidateGrid != null) {
                    return candidateGrid.getVisibleItemCount();
                }
            }
        }
        return 0;
    }

    @Override
    public final View getInputView() {
        // Returns the view controller's current input view without creating one.
        return this.inputViewController.inputView;
    }

    /**
     * Recomputes the key-sound volume from the stored keyboard volume whenever any system setting
     * changes, and keeps it in InputState's scale.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final boolean deliverSelfNotifications() {
            // Keeps the default answer of the base class.
            return super.deliverSelfNotifications();
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("IME_ImeManager", "SettingsContentObserver onChange : " + selfChange);
            }
            InputState state = ImeManager.this.inputState;
            float volume = VolumeUtil.adjustVolume(state.context, state.layout.musicKeyboardVolume);
            // The scale is written only when the new value differs under Float.compare.
            if (Float.compare(volume, state.scale) != 0) {
                state.scale = volume;
            }
        }
    }

    /**
     * Main-looper handler that holds its manager weakly, so pending messages do not keep it alive;
     * only message 1 from onNotice is handled.
     */
    static final class MessageHandler extends Handler {
        private WeakReference<ImeManager> reference;

        public MessageHandler(ImeManager imeManager) {
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(imeManager);
        }

        @Override
        public final void handleMessage(Message message) {
            ImeManager imeManager = this.reference.get();
            if (imeManager == null) {
                return;
            }
            switch (message.what) {
                case 1:
                    // A message without a task skips the panel update but can still trigger the
                    // view event below.
                    DownloadTask downloadTask = message.obj != null ? (DownloadTask) message.obj : null;
                    boolean inStartInput = message.arg1 == 1;
                    if (downloadTask != null && imeManager.panelController != null) {
                        InputPanelController inputPanelController = imeManager.panelController;
                        // The task's status code becomes the feature loader's mode, and category
                        // 1020 also loads superscripts from the task.
                        inputPanelController.featureLoader.setMode(downloadTask.getStatusCode());
                        SuperscriptProvider superscriptProvider = inputPanelController.superscriptProvider;
                        if (downloadTask.getCategory() == 1020) {
                            superscriptProvider.loadSuperscript(downloadTask);
                        }
                    }
                    // During start input, event 512 is sent to the view only while the popup
                    // manager reports not enabled.
                    if (imeManager.inputViewController != null && inStartInput && !imeManager.inputViewController.popupManager.isEnabled()) {
                        imeManager.inputViewController.onEvent(512, null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
