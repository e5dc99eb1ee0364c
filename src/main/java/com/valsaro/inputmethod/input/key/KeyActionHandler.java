/*
 * Routes keyboard key codes through processKey, a single switch that turns each code into editor,
 * composer, mode-state, panel or settings-dialog work, and always returns true. Many mode-state
 * changes are written as a pending state and then applied with commitPending, while display-style
 * changes go through applyLayoutMode. Dialog results come back through small listener classes that
 * read and write this handler's package fields, such as vibrateDuration, alertDialog,
 * settingsDialog and autoHideHandler. The selection, emoticon and auto-hide helpers are created
 * lazily on first use. Most public collaborator fields are assigned from outside and must be in
 * place before keys arrive.
 */
package com.valsaro.inputmethod.input.key;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.common.util.config.IntArrayUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.LauncherActivity;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.input.emoticon.action.EmoticonActionHandler;
import com.valsaro.inputmethod.input.selection.SelectionControllerFactory;
import com.valsaro.inputmethod.input.selection.TextSelectionController;
import com.valsaro.inputmethod.input.shop.ShopRecommendHelper;
import com.valsaro.inputmethod.input.emoticon.download.StrokeMapManager;
import com.valsaro.inputmethod.input.userword.dialog.UserWordActionHandler;
import com.valsaro.inputmethod.input.userword.dialog.UserWordMenu;
import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.controller.api.PhraseManager;
import com.valsaro.inputmethod.input.controller.api.ResultManager;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.mode.ModeUtil;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.permission.PermissionDialogs;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.MenuDataImpl;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.ExpressionSupport;
import com.valsaro.inputmethod.service.engine.config.InputFlags;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.session.InputState;
import com.valsaro.inputmethod.setting.container.CustomSymbolEditActivity;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputmethod.setting.view.sound.SoundAdjustView;
import com.valsaro.inputmethod.setting.view.splash.SplashActivity;
import com.valsaro.inputmethod.update.UpdatePresenter;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;

/**
 * Dispatches key codes from the keyboard to the editor, the panel and the settings dialogs.
 */
public final class KeyActionHandler {

    protected static final String TAG = "c";

    public KeyActionHandler(Context context) {

        // Keeps the application context rather than the caller's; that one context serves
        // resources, dialogs and activity launches.
        this.context = context.getApplicationContext();

        keyLogger = new ShopRecommendHelper(this.context);

    }

    /**
     * Returns the index of the first entry equal to value, and falls back to 0 when value is null
     * or has no match, so the dialog opens with its first item preselected. For value "3" and
     * entries {"1","3"} it returns 1.
     */
    private static int indexOfValue(String value, final String[] entryValues) {
        int index = 0;
        for (int i = 0; i < entryValues.length; i++) {
            if (value != null && value.equals(entryValues[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Switches the input display style. A request for the current style returns early, so dialogs
     * and the composer are torn down only on a real change.
     */
    private void applyLayoutMode(int mode) {
        if (settings.inputDisplayStyle == mode) {
            return;
        }
        settings.setInputDisplayStyle(mode);
        // Teardown runs after the new style is saved, so event 2097152 is sent with the stored
        // style already changed.
        keyboardView.dismissDialog();
        composer.release();
        keyboardView.dismiss();
        keyboardView.onEvent(2097152, null);
        if (mode == 0) {
            uiHelper.showToastTip(R.string.display_left_right_layout_exit);
        }
    }

    private void updateKeyboard(int padType, int operation) {
            keyboardView.isInRange(operation, padType);
    }

    private void dismissAlertDialog(DialogInterface dialog, int which) {
        uiHelper.dismissDialog();
    }

    private static void runAction(Runnable action) {
        action.run();
    }

    /**
     * Only toggle states 0 and 2 offer the punctuation as candidates; other states ignore the
     * key.
     */
    private void sendToggleText(boolean left) {
        int mode = keyState.getState(32);
        if (mode == 0 || mode == 2) {
            imeService.showCandidates(StringUtil.toCandidateList(StringUtil.getPunctuation(left)), 0);
        }
    }

    /**
     * Builds the analytics event shared by the menu click trackers; the type name is the keyType
     * of the key being processed, 0 or 1.
     */
    private EventParams createMenuEvent() {
         return new EventParams()
                .setRouter("input/menu")
                .setTypeName(keyType + "");
    }

    /**
     * Commits the candidate at the cursor, then picks the result index. -1205 gives 5 and -1204
     * gives 4. Other codes go by the field's mode (state 1): URL 5, e-mail 17; otherwise a
     * non-alpha method 3, an alpha one 20.
     */
    private void handleCommitKey(int keyCode) {
        // Commits the candidate at the panel's current position before the result index changes,
        // then resets the editor.
        imeService.clearComposing();
        editor.inputText(null, keyboardView.getDialogState(), 0);
        editor.reset();
        ResultManager index = composer.getResults();
        int mode;
        if (keyCode != -1205) {
            if (keyCode == -1204) {
                mode = 4;
            } else if (!isPinyinInput()) {
                if (isStrokeInput()) {
                    mode = 17;
                } else if (!isAlphaInput()) {
                    mode = 3;
                } else {
                    mode = 20;
                }
            } else {
                mode = 5;
            }
        } else {
            mode = 5;
        }
        index.setIndex(mode);
        // Mode 4 goes through setKeyboardState, which resets the editor again because 4 is not 0,
        // 1 or 8.
        setKeyboardState(4);
        // State 64 becomes 0 only for result index 5 without a pending flag. For example, -1205
        // with no pending flag writes 0, while -1204 always writes 1; commitPending then applies
        // the value.
        if (!keyState.isPendingFlag() && mode == 5) {
            keyState.setPendingState(64, 0);
        } else {
            keyState.setPendingState(64, 1);
        }
        keyState.commitPending();
    }

    /**
     * Modes 0, 1 and 8 keep the editor's content across the switch, and every other mode code
     * clears it first. For example, setKeyboardState(7) resets and then switches, while
     * setKeyboardState(1) only switches.
     */
    private void setKeyboardState(int modeCode) {
        if (modeCode != 0 && modeCode != 1 && modeCode != 8) {
            editor.reset();
        }
        keyState.switchToMode(modeCode);
    }

    /**
     * State slot 1 holds the field's mode (DefaultInputModeManager.inputTypeToMode): 1 is a URL
     * field and 2 an e-mail one.
     */
    private boolean isPinyinInput() {
        return keyState.getState(1) == 1;
    }

    private boolean isStrokeInput() {
        return keyState.getState(1) == 2;
    }

    /**
     * Sends a step through the lazily built TextSelectionController unless a panel dialog blocks
     * it. Index 4 is gated by isDialogLocked, and all other indexes by isDialogShowing. It returns
     * true in both cases, and the callers ignore the value.
     */
    private boolean showPanel(int index) {
        boolean candidate;
        if (index == 4) {
            candidate = !keyboardView.isDialogLocked();
        } else {
            candidate = !keyboardView.isDialogShowing();
        }
        if (candidate) {
            if (handwriteHelper == null) {
                handwriteHelper = SelectionControllerFactory.create(imeService, keyState);
            }
            handwriteHelper.sendArrowKey(index);
        }
        return true;
    }

    private String getResourceString(int resId) {
        return context.getResources().getString(resId);
    }

    private boolean isAlphaInput() {
        // A value of 7 in slot 8 forces false whatever slot 4 holds; otherwise
        // ModeUtil.isBasicMode decides from slot 4.
        if (keyState.getState(8) == 7) {
            return false;
        }
        return ModeUtil.isBasicMode(keyState.getState(4));
    }

    private void initEmoticonActionHandler() {
        // Built once; the assist client is copied in at creation, so a later change to
        // assistService does not reach an existing handler.
        if (emoticonActionHandler == null) {
            emoticonActionHandler = new EmoticonActionHandler(imeService.getContext(), uiHelper, keyboardView, composer);
            emoticonActionHandler.assistant = assistService;
        }
    }

    /**
     * Reached only through the storage permission callback of key -1049; tracks the click and
     * opens popup 20.
     */
    private void onEmojiPackClicked() {
        EventParams event = createMenuEvent().setEventName("\u8f93\u5165\u6cd5\u9762\u677f_\u8868\u60c5\u5305icon\u70b9\u51fb");
        EventTracker.trackClick(event);
        keyboardView.showPopup(20);
    }

    /**
     * Shows the handwrite area tip once when the stroke handwrite mode (52) is active.
     */
    final boolean showHandwriteAreaTip() {
        // Returns true only on the call that shows the tip; later calls and other modes return
        // false without touching the dialog host.
        if (!viewState.handwriteSettingDialogShown && keyState.getModeCode() == 52) {
            viewState.setHandwriteSettingDialogShown(true);
            AlertDialog dlg = (AlertDialog) DialogUtil.createDialog(
                    context, context.getString(R.string.setting_ref_title),
                    context.getString(R.string.handwrite_area_setting_title_toast),
                    (dialog, which) -> dismissAlertDialog(dialog, which),
                    context.getString(R.string.button_text_iknown));
            uiHelper.showDialog(dlg, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles one key. A keyId of 4000 or more records keyType 0 and a lower one records 1, for
     * the analytics events. data and action carry per-key arguments whose type depends on the
     * code. Every branch, including unknown codes, returns true, so callers always see the key as
     * consumed.
     */
    public final boolean processKey(int keyCode, int data, Object action, int keyId) {
        keyType = keyId >= 4000 ? 0 : 1;
        DebugLog.debug(TAG, "process: keycode = " + keyCode + "keyId = " + keyId);
        switch (keyCode) {
            case -2044:
                // -2044 cancels the pending cloud request before filtering with 6, while -2043
                // filters with 0 without cancelling.
                editor.cancelCloudRequest();
                editor.filter(6);
                return true;
            case -2043:
                editor.filter(0);
                return true;
            case -2: {
                EventTracker.trackClick(createMenuEvent().setEventName("\u8f93\u5165\u6cd5\u9762\u677f_logo\u70b9\u51fb"));
                // The assist client may be null. When it reports availability, its remote service
                // is released, and a RemoteException is ignored.
                DownloadServiceClient client = assistService.getStatsApi();
                boolean hasMessage = false;
                if (client != null) {
                    client.getActiveCount();
                    hasMessage = client.isAvailable();
                    if (hasMessage && client.service != null) {
                        try {
                            client.service.release();
                        } catch (RemoteException e) {
                            // remote service unavailable, nothing to clear
                        }
                    }
                }
                // Popup 1 opens either way; event 512 follows only when the client was available.
                keyboardView.showPopup(1);
                if (!hasMessage) {
                    return true;
                }
                keyboardView.onEvent(512, null);
                return true;
            }
            case -3: {
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u66f4\u591a\u8bbe\u7f6e\u6309\u94ae\u70b9\u51fb"));
                // Opens LauncherActivity with view type 1920. Keys -6, -109 and -1006/-66 open
                // SplashActivity with their own view types through the same dialog host launch.
                Intent intent = new Intent();
                intent.putExtra("launch_view_type", 1920);
                intent.setClass(context, LauncherActivity.class);
                uiHelper.launchActivity(intent);
                return true;
            }
            case -4: {
                // A stored area of 2 is shown as entry 1, so both values preselect the same item;
                // for example, stored 2 looks up "1". A value missing from the entry values
                // preselects index 0.
                int areaValue = settings.handwriteKeyMapToInt;
                int selected = areaValue == 2 ? 1 : areaValue;
                String[] entryValues = context.getResources()
                        .getStringArray(R.array.handwrite_area_setting_entry_values);
                int index = indexOfValue(String.valueOf(selected), entryValues);
                Dialog dialog = DialogUtil.createSingleChoiceDialog(context,
                        context.getString(R.string.handwrite_area_setting_title),
                        R.array.handwrite_area_setting_entries, index, new AreaChoiceListener(this, entryValues));
                uiHelper.showDialog((AlertDialog) dialog, true);
                return true;
            }
            case -6: {
                Intent intent = new Intent();
                intent.setClass(context, SplashActivity.class);
                intent.putExtra("launch_view_type", 1824);
                uiHelper.launchActivity(intent);
                return true;
            }
            case -7:
                keyboardView.showPopup(9);
                return true;
            case -8:
                viewState.setHandwriteScreenKeyDialog();
                return true;
            case -1309:
                // Cycles between styles 1 and 2: from 0 or 2 it goes to 1, and from 1 it goes to
                // 2.
                applyLayoutMode(settings.inputDisplayStyle != 1 ? 1 : 2);
                return true;
            case -1308:
                applyLayoutMode(0);
                return true;
            case -1096: {
                DecoderResult result = composer.getInputService();
                // The associative toggle is ignored while the decoder result is in a punctuation
                // mode.
                if (result != null && InputFlags.isPunctuation(result.getMode())) {
                    return true;
                }
                // The stored flag and state 2048 move together: open becomes closed with state 0,
                // and closed becomes open with state 1. commitPending applies the state.
                if (settings.associativeWordOpenUp) {
                    keyState.setPendingState(2048, 0);
                    settings.setAssociativeWordOpenUp(false);
                } else {
                    keyState.setPendingState(2048, 1);
                    settings.setAssociativeWordOpenUp(true);
                }
                keyState.commitPending();
                return true;
            }
            case -1095:
            case -1068:
            case -1067:
            case -1066:
            case -1065:
            case -1116:
            case -1114:
            case -1113:
            case -1112:
            case -1111: {
                // These voice keys set dialog alpha 1 and build the selection controller before
                // the permission check, so both happen even when the permission is missing.
                keyboardView.setDialogAlpha(1);
                if (handwriteHelper == null) {
                    handwriteHelper = SelectionControllerFactory.create(imeService, keyState);
                }
                if (PermissionUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
                    return true;
                }
                Dialog dialog;
                // While fewer than two denials are recorded, the in-app request dialog is used; at
                // two or more, the settings dialog is shown instead.
                if (viewState.recordPermissionDeniedTimes < 2) {
                    dialog = PermissionDialogs.showPermissionRequestDialog(context, context.getString(
                            R.string.request_record_permission_title),
                        context.getString(R.string.request_record_permission_content),
                        context.getString(R.string.request_permission_button_text),
                        new String[]{"android.permission.RECORD_AUDIO"});
                } else {
                    dialog = PermissionDialogs.showSettingsDialog(context, context.getString(
                            R.string.request_record_permission_title),
                        context.getString(R.string.request_record_permission_again_content),
                        context.getString(R.string.request_permission_button_text), 0);
                }
                uiHelper.showDialog(dialog);
                return true;
            }
            case -1078:
                showPanel(4);
                return true;
            case -1077:
                editor.reset();
                // The editor is reset first, and the toast then reports the state that toggleMode
                // returns.
                if (keyState.toggleMode()) {
                    uiHelper.showToastTip(R.string.dictionary_on);
                } else {
                    uiHelper.showToastTip(R.string.dictionary_off);
                }
                return true;
            case -9998:
                ((Integer) action).intValue();
                return true;
            case -9997:
                return true;
            case -9996: {
                // action must be a MenuDataImpl.Payload wrapping a DownloadTask, or the casts
                // throw ClassCastException. The task id goes to setPriority only when the remote
                // service exists, and remote failures are ignored.
                int taskId = ((DownloadTask) ((MenuDataImpl.Payload) action).payload).getId();
                DownloadServiceClient client = assistService.getStatsApi();
                if (client != null && client.service != null) {
                    try {
                        client.service.setPriority(taskId);
                    } catch (RemoteException e) {
                        // remote service unavailable
                    }
                }
                return true;
            }
            case -1360: {
                // Unlike the other voice keys, -1360 opens popup 18 only when permission is
                // granted, and otherwise asks again every time without counting denials.
                if (PermissionUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
                    keyboardView.showPopup(18);
                    return true;
                }
                Dialog dialog = PermissionDialogs.showPermissionRequestDialog(context,
                        context.getString(R.string.request_record_permission_title),
                        context.getString(R.string.request_record_permission_content),
                        context.getString(R.string.request_permission_button_text),
                        new String[]{"android.permission.RECORD_AUDIO"});
                uiHelper.showDialog(dialog);
                return true;
            }
            case -1341:
            case -1340:
            case -1339:
            case -1338:
            case -1337:
            case -1336:
            case -1330:
            case -1329:
            case -1328:
            case -1327:
            case -1326:
            case -1325:
            case -1324:
            case -1323:
            case -1322: {
                // Maps the key to a mode code; -1337 and -1322 have no case of their own and get
                // 0.
                int uiMode;
                switch (keyCode) {
                    case -1341:
                    case -1328:
                        uiMode = 16;
                        break;
                    case -1340:
                        uiMode = 22;
                        break;
                    case -1339:
                    case -1325:
                        uiMode = 35;
                        break;
                    case -1338:
                        uiMode = 39;
                        break;
                    case -1336:
                        uiMode = 6;
                        break;
                    case -1330:
                        uiMode = 17;
                        break;
                    case -1329:
                        uiMode = 18;
                        break;
                    case -1327:
                        uiMode = 52;
                        break;
                    case -1326:
                        uiMode = 53;
                        break;
                    case -1324:
                        uiMode = 1;
                        break;
                    case -1323:
                        uiMode = 2;
                        break;
                    default:
                        uiMode = 0;
                        break;
                }
                keyboardView.setDialogAlpha(2);
                // The three stroke keys need the stroke map loaded. When loading fails, the mode
                // is not set here; instead PermissionWorkCallback receives the mode code for use
                // once storage permission is granted. A null dialog is not shown.
                if ((keyCode == -1325 || keyCode == -1338 || keyCode == -1339) && !StrokeMapManager.loadStrokeMap(context)) {
                    String title = context.getString(R.string.request_external_storage_permission_title);
                    String content = context.getString(R.string.request_external_storage_permission_content_bihua);
                    String grant = context.getString(R.string.request_permission_button_text);
                    String declined = context.getString(R.string.request_external_storage_permission_again_content_bihua);
                    PermissionWorkCallback callback = new PermissionWorkCallback(this, uiMode);
                    Dialog dialog;
                    if ((dialog = PermissionDialogs.requestStoragePermission(context, title,
                        content, grant, callback)) != null) {
                        uiHelper.showDialog(dialog);
                    }
                } else {
                    // After the mode is set, a slot 4 value of 3 forces display style 0 through
                    // applyLayoutMode, which does nothing when the style is already 0.
                    keyState.setModeCode(uiMode);
                    if (keyState.getState(4) == 3) {
                        applyLayoutMode(0);
                    }
                    // Only the -1327 key, mode 52, offers the handwrite area tip.
                    if (keyCode == -1327) {
                        showHandwriteAreaTip();
                    }
                }
                return true;
            }
            case -1335: {
                // action must be a String array with at least three items in this order, or the
                // cast or the indexing throws.
                String[] values = (String[]) action;
                String originalSymbol = values[0];
                String showName = values[1];
                String inputContent = values[2];
                // The editor opens only when it is not already the top activity and slot 8 is 0,
                // which avoids stacking a second copy.
                if (!DisplayUtils.isTopActivityOf(context, CustomSymbolEditActivity.class.getSimpleName())
                        && keyState.getState(8) == 0) {
                    Intent intent = new Intent(context, CustomSymbolEditActivity.class);
                    intent.putExtra("is_english_input_mode", keyState.getState(4) == 1);
                    intent.putExtra("original_symbol", originalSymbol);
                    intent.putExtra("custom_show_name", showName);
                    intent.putExtra("custom_input_content", inputContent);
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when
                    // starting an activity from a non-activity context such as the application
                    // context held here.
                    intent.setFlags(268435456);
                    uiHelper.launchActivity(intent);
                }
                return true;
            }
            case -1334:
                applyLayoutMode(0);
                return true;
            case -1333:
                applyLayoutMode(2);
                return true;
            case -1302:
                uiHelper.showOptionsDialog(null, 3840);
                return true;
            case -1229:
                // data 4 opens the emoticon panel instead of selecting a result index.
                if (data == 4) {
                    initEmoticonActionHandler();
                    emoticonActionHandler.showEmoticonPanel(1);
                    return true;
                }
                // Any other data value is used directly as the result index, and events 8 and 16
                // follow.
                composer.getResults().setIndex(data);
                keyboardView.onEvent(8, null);
                keyboardView.onEvent(16, null);
                return true;
            case -1220:
            case -1200:
            case -1205:
            case -1203:
                handleCommitKey(keyCode);
                return true;
            case -1204: {
                // Without a pending flag, the emoticon panel opens only when the toggle state is
                // not 1 and the delete state is not 0. The key is consumed either way.
                if (!keyState.isPendingFlag()) {
                    initEmoticonActionHandler();
                    int toggleState = keyState.getState(32);
                    int deleteState = keyState.getState(32768);
                    if (toggleState != 1 && deleteState != 0) {
                        imeService.clearComposing();
                        editor.inputText(null, keyboardView.getDialogState(), 0);
                        editor.reset();
                        emoticonActionHandler.showEmoticonPanel(0);
                    }
                    return true;
                }
                handleCommitKey(-1204);
                return true;
            }
            case -1118:
                // -1118 asks for the left punctuation and -1117 for the right one.
                sendToggleText(true);
                return true;
            case -1117:
                sendToggleText(false);
                return true;
            case -1110:
                // The user word menu is built only while the composer has a decoder result, and
                // the editor is reset after it.
                if (composer.getInputService() != null) {
                    new UserWordMenu(context, new UserWordActionHandler(imeService, uiHelper, editor, composer));
                    editor.reset();
                }
                return true;
            case -1072:
                // Acts as a back key. With a pending flag and slot 8 at 2, it pops the mode;
                // otherwise it finishes an active composition. Only when neither applies is key
                // code 4, KeyEvent.KEYCODE_BACK, sent to the app as a down and up pair.
                if (keyState.isPendingFlag() && keyState.getState(8) == 2) {
                    keyState.popState();
                    return true;
                }
                if (imeService.isComposing()) {
                    imeService.finishInput();
                    return true;
                }
                imeService.getInputMethodService().sendDownUpKeyEvents(4);
                return true;
            case -1071: {
                // Handles the space key. It returns at several points, and only otherwise falls
                // through to resetting the editor and setting a single space as composing text.
                DecoderResult result = composer.getInputService();
                int toggleState = keyState.getState(32);
                if (result != null && result.getCandidateCount() != 0) {
                    // In this state combination a space is inserted unless space-selects-candidate
                    // is on and the candidate at the cursor is longer than one character. With the
                    // setting on and candidate "ab", nothing is inserted; with candidate "a" or no
                    // candidate, a space is inserted.
                    if (keyState.getState(4) == 1 && keyState.getState(16) == 1 && keyState.getState(256) == 2) {
                        int cursor = keyboardView.getDialogState();
                        Candidate candidate;
                        boolean appendSpace;
                        if (cursor >= 0 && (candidate = result.getCandidate(cursor)) != null
                                && candidate.getText() != null && candidate.getText().length() > 1) {
                            appendSpace = false;
                        } else {
                            appendSpace = true;
                        }
                        keyboardView.isDialogLocked();
                        if (!settings.spaceSelectCandidate || appendSpace) {
                            editor.inputText(" ", -1, 0);
                        }
                        return true;
                    }
                    // Other candidate states return early unless space-selects-candidate is off
                    // and toggle state is 2, a case that falls through to the composing space.
                    if (settings.spaceSelectCandidate || toggleState != 2) {
                        keyboardView.isDialogLocked();
                        return true;
                    }
                } else {
                    // Without candidates, a non-composing result commits the fixed text, and an
                    // open panel dialog consumes the space.
                    if (result != null && !result.isComposing()) {
                        editor.commitFixedText();
                        return true;
                    }
                    if (keyboardView.isDialogShowing()) {
                        keyboardView.isDialogLocked();
                        return true;
                    }
                }
                editor.reset();
                imeService.setComposingText(" ", 0);
                return true;
            }
            case -1069:
                // Both -1069 and -1007 set state 32768 to 1 and commit it before touching the
                // editor: -1069 clears the editor and -1007 deletes with 0. -1204 reads this slot
                // when deciding whether to open the emoticon panel.
                keyState.setPendingState(32768, 1);
                keyState.commitPending();
                editor.clear();
                return true;
            case -1062:
            case -1047:
                // -1062 and -1047 commit the candidate at the cursor and switch to mode 3, which
                // resets the editor once more; -1051 does the same with mode 7.
                imeService.clearComposing();
                editor.inputText(null, keyboardView.getDialogState(), 0);
                editor.reset();
                setKeyboardState(3);
                return true;
            case -1061:
            case -1060:
            case -1059:
            case -1058:
            case -1057:
            case -1056:
            case -1055:
            case -1054:
            case -1053:
                // These keys leave the current mode and drop composing text; as with the mode
                // keys, a slot 4 value of 3 afterwards restores display style 0.
                editor.reset();
                imeService.clearComposing();
                keyState.resetMode();
                if (keyState.getState(4) == 3) {
                    applyLayoutMode(0);
                }
                return true;
            case -1051:
                imeService.clearComposing();
                editor.inputText(null, keyboardView.getDialogState(), 0);
                editor.reset();
                setKeyboardState(7);
                return true;
            case -1049: {
                // The emoji pack click runs only through the storage permission callback, and when
                // requestStoragePermission returns no dialog, nothing is shown here.
                Runnable onGranted = () -> onEmojiPackClicked();
                String title = context.getString(R.string.request_external_storage_permission_title);
                String content = context.getString(R.string.request_external_storage_permission_exp_style);
                String grant = context.getString(R.string.request_permission_button_text);
                context.getString(R.string.request_external_storage_permission_again_exp_style);
                Dialog dialog = PermissionDialogs.requestStoragePermission(context, title, content, grant,
                        () -> runAction(onGranted));
                if (dialog != null) {
                    uiHelper.showDialog(dialog, false);
                }
                return true;
            }
            case -1048: {
                // Shift slot 16 flips between 5 and 4: any value other than 5 becomes 5, and 5
                // becomes 4.
                int shiftMode = keyState.getState(16) != 5 ? 5 : 4;
                keyState.setPendingState(16, shiftMode);
                keyState.commitPending();
                return true;
            }
            case -1046:
                uiHelper.showInputMethodPicker();
                return true;
            case -1045:
                keyboardView.setDialogAlpha(1);
                setKeyboardState(5);
                return true;
            case -1044:
            case -1043:
            case -1042:
            case -1041:
            case -1040:
            case -1039:
            case -1038:
            case -1037:
            case -1036:
            case -1035:
            case -1034:
            case -1033:
            case -1032:
            case -1031:
            case -1030:
            case -1029:
            case -1028:
                // These codes go straight to the selection controller's performAction with the key
                // code, creating the controller if needed.
                if (handwriteHelper == null) {
                    handwriteHelper = SelectionControllerFactory.create(imeService, keyState);
                }
                handwriteHelper.performAction(keyCode);
                return true;
            case -1022:
            case -57:
            case -56:
            case -23:
            case -17:
            case -16:
            case -10:
                // Consumed with no effect.
                return true;
            case -1021:
            case -1018:
            case -1017:
            case -1016: {
                // Caps slot 128 cycles: 1 goes to 2, 2 goes to 0, and any other value goes to 1
                // when englishCapitalize is set or to 2 when it is not. Starting at 0 with the
                // setting on, the states run 0, 1, 2, 0. The editor's upper case is on only for
                // state 2.
                int capState = keyState.getState(128);
                int newState;
                if (capState != 1) {
                    if (capState == 2) {
                        newState = 0;
                    } else if (settings.englishCapitalize) {
                        newState = 1;
                    } else {
                        newState = 2;
                    }
                } else {
                    newState = 2;
                }
                editor.setEnglishUpperCase(newState == 2);
                keyState.setPendingState(128, newState);
                keyState.commitPending();
                return true;
            }
            case -1020:
            case -1019: {
                // Slot 64 flips: 0 becomes 1, and any other value becomes 0.
                int newState = keyState.getState(64) == 0 ? 1 : 0;
                keyState.setPendingState(64, newState);
                keyState.commitPending();
                return true;
            }
            case -1015:
                updateKeyboard(3, data);
                return true;
            case -1014:
                updateKeyboard(1, data);
                return true;
            case -1013:
                updateKeyboard(2, data);
                return true;
            case -1012:
                updateKeyboard(0, data);
                return true;
            case -1011:
                // The cloud retry runs only when unshifted. After that, slot 4 at 2 with a toggle
                // state other than 2 or 3 gives mode 8, and any other combination gives mode 1;
                // both modes keep the editor content.
                if (keyState.isUnshifted()) {
                    editor.retryPinyinCloud();
                }
                if (keyState.getState(4) == 2 && keyState.getState(32) != 2 && keyState.getState(32) != 3) {
                    setKeyboardState(8);
                    return true;
                }
                setKeyboardState(1);
                return true;
            case -1010: {
                if (handwriteHelper == null) {
                    handwriteHelper = SelectionControllerFactory.create(imeService, keyState);
                }
                // Selection stops before any pop. Outside slot 8 values 1 and 8, composing text
                // and the editor are dropped. Inside them, filter 6 runs only for language 0 or 2
                // with filter state 1. Every path pops one state.
                handwriteHelper.stopSelection();
                int layoutState = keyState.getState(8);
                if (layoutState != 1 && layoutState != 8) {
                    imeService.clearComposing();
                    editor.reset();
                    keyState.popState();
                    return true;
                }
                int language = keyState.getState(4);
                int filterState = keyState.getState(256);
                if (language != 0 && language != 2 || filterState != 1) {
                    keyState.popState();
                    return true;
                }
                editor.filter(6);
                keyState.popState();
                return true;
            }
            case -1009:
                imeService.finishInput();
                return true;
            case -1007:
                keyState.setPendingState(32768, 1);
                keyState.commitPending();
                editor.delete(0);
                return true;
            case -1006:
            case -66: {
                Intent intent = new Intent();
                intent.setClass(context, SplashActivity.class);
                intent.putExtra("launch_view_type", 1920);
                uiHelper.launchActivity(intent);
                return true;
            }
            case -1005:
                showPanel(3);
                return true;
            case -1004:
                showPanel(1);
                return true;
            case -1003:
                showPanel(2);
                return true;
            case -1002:
                showPanel(0);
                return true;
            case -1001: {
                int toggleState = keyState.getState(32);
                // The key is swallowed when a candidate is selected, toggle state is 0 and
                // isDialogLocked reports true; otherwise the editor receives -1001 as a key code.
                if (keyboardView.getDialogState() >= 0 && toggleState == 0 && keyboardView.isDialogLocked()) {
                    return true;
                }
                editor.inputKeyCode(-1001);
                return true;
            }
            case -110:
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u9080\u8bf7\u597d\u53cb\u6309\u94ae\u70b9\u51fb"));
                // Input is finished before the web page activity opens; -13 does the same for the
                // feedback page.
                imeService.finishInput();
                WebViewInputActivity.start(context, "https://im.example/service/inputEditor/inviteFriend",
                        getResourceString(R.string.invite_friend), false);
                return true;
            case -109: {
                Intent intent = new Intent();
                intent.setClass(context, SplashActivity.class);
                intent.putExtra("launch_view_type", 1872);
                uiHelper.launchActivity(intent);
                return true;
            }
            case -108: {
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u6253\u5b57\u8d5a\u94b1\u6309\u94ae\u70b9\u51fb"));
                // goldMode is the new value. The toast, the saved switch, event 8388608 with data
                // and state 40960 (1 when switched off, 0 when on) all follow from it, and then
                // the panel dialog closes.
                boolean goldMode = !settings.keyGoldSwitch;
                if (!goldMode) {
                    uiHelper.showToastTip(R.string.toast_settings_gold_closed);
                } else {
                    uiHelper.showToastTip(R.string.toast_settings_gold_opened);
                }
                settings.setKeyGoldSwitch(goldMode);
                keyboardView.onEvent(8388608, Integer.valueOf(data));
                keyState.setPendingState(40960, !goldMode ? 1 : 0);
                keyState.commitPending();
                keyboardView.dismissDialog();
                return true;
            }
            case -107:
            case -106:
            case -100:
                // These three codes show a fixed toast string and do nothing else.
                uiHelper.showToastTip("\u8fd8\u672a\u5b9e\u73b0");
                return true;
            case -105:
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u9762\u677f_\u4eca\u65e5\u7279\u5356\u70b9\u51fb"));
                // -105, -104 and -102 each track a click and pass their own key code to the shop
                // helper.
                keyLogger.handleErrorCode(keyCode);
                return true;
            case -104:
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u9762\u677f_\u5f00\u5e97\u6d77\u62a5\u70b9\u51fb"));
                keyLogger.handleErrorCode(keyCode);
                return true;
            case -103:
                // The options dialogs differ by the code passed: 768 here with an empty Bundle,
                // 3840 for -1302, and 4096 for -54, the last only when the composer panel is
                // enabled.
                uiHelper.showOptionsDialog(new Bundle(), 768);
                return true;
            case -102:
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u63a8\u8350\u8f93\u5165\u6cd5\u6309\u94ae\u70b9\u51fb"));
                keyLogger.handleErrorCode(keyCode);
                return true;
            case -101:
                keyboardView.showPopup(16);
                return true;
            case -59: {
                // Sends a fixed priority value to the remote stats service when it exists,
                // ignoring remote failures, then opens popup 14 either way.
                DownloadServiceClient client = assistService.getStatsApi();
                if (client != null && client.service != null) {
                    try {
                        client.service.setPriority(1014);
                    } catch (RemoteException e) {
                        // remote service unavailable
                    }
                }
                keyboardView.showPopup(14);
                return true;
            }
            case -55: {
                boolean support;
                // Single-hand layout is refused with a toast in landscape and when slot 4 is 3.
                // Otherwise it needs a screen width of at least 480, and a narrower screen does
                // nothing and shows no toast.
                if (keyState.isLandscape()) {
                    uiHelper.showToastTip(R.string.land_support_single_mode);
                    support = false;
                } else if (keyState.getState(4) != 3) {
                    int[] size = new int[2];
                    DisplayUtils.getScreenSize(context, size);
                    support = size[0] >= 480;
                } else {
                    uiHelper.showToastTip(R.string.donot_support_single_mode);
                    support = false;
                }
                if (support) {
                    int modifier;
                    // Toggles between style 0 and style 2: any non-zero style returns to 0, and
                    // style 0 goes to 2.
                    if (settings.inputDisplayStyle != 0) {
                        modifier = 0;
                    } else {
                        modifier = 2;
                    }
                    applyLayoutMode(modifier);
                }
                return true;
            }
            case -54:
                if (!composer.getPanel().isEnabled()) {
                    uiHelper.showToastTip(R.string.setting_custom_cand_summary);
                } else {
                    uiHelper.showOptionsDialog(null, 4096);
                }
                return true;
            case -42:
                keyboardView.onEvent(2048, null);
                return true;
            case -41:
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u767b\u5f55\u6309\u94ae\u70b9\u51fb"));
                // The panel dialog is closed and input is finished before the login activity
                // starts in a fresh task.
                keyboardView.dismissDialog();
                imeService.finishInput();
                LoginHomeActivity.startFreshTask(context);
                return true;
            case -40: {
                int cloudKey = settings.pinyinCloudKey;
                // A stored -2 is replaced by the assist config value, and any negative result then
                // preselects entry "0". For example, stored -2 with config 3 looks up "3", and
                // stored -1 looks up "0".
                if (cloudKey == -2) {
                    cloudKey = assistService.getIntConfig("110018");
                }
                int selected = cloudKey < 0 ? 0 : cloudKey;
                String[] entryValues = context.getResources()
                        .getStringArray(R.array.handwrite_cloud_setting_entry_values);
                int index = indexOfValue(String.valueOf(selected), entryValues);
                Dialog dialog = DialogUtil.createSingleChoiceDialog(context,
                        context.getString(R.string.setting_pinyin_cloud),
                        R.array.handwrite_cloud_setting_entries, index, new ChoiceClickListener(this, entryValues));
                uiHelper.showDialog((AlertDialog) dialog, true);
                return true;
            }
            case -38: {
                // The handwrite cloud dialog uses the stored value as is, with indexOfValue
                // falling back to index 0 for unknown values; both cloud dialogs share the same
                // entry arrays.
                int cloudKey = settings.handwriteCloudKey;
                String[] entryValues = context.getResources()
                        .getStringArray(R.array.handwrite_cloud_setting_entry_values);
                int index = indexOfValue(String.valueOf(cloudKey), entryValues);
                Dialog dialog = DialogUtil.createSingleChoiceDialog(context,
                        context.getString(R.string.handwrite_cloud_setting_title),
                        R.array.handwrite_cloud_setting_entries, index, new CloudChoiceListener(this, entryValues));
                uiHelper.showDialog((AlertDialog) dialog, true);
                return true;
            }
            case -36: {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.setting_keyboard_alpha_dialog_layout, null);
                int savedAlpha = settings.getThemeAlpha(settings.themeId);
                // A saved alpha of -1 falls back to the composer's mode value. Progress is 255
                // minus alpha, so alpha 200 gives progress 55. The listener is attached after
                // setProgress, so opening the dialog saves nothing.
                int alpha = savedAlpha == -1 ? composer.getMode() : savedAlpha;
                SeekBar bar = (SeekBar) layout.findViewById(R.id.setting_keyboard_alpha_seekbar);
                bar.setMax(229);
                bar.setProgress(255 - alpha);
                bar.setOnSeekBarChangeListener(new AlphaSeekListener(this));
                // The dialog is kept in settingsDialog so that AutoHideHandler can later dismiss
                // it.
                settingsDialog = DialogUtil.createViewDialog(context, layout, null);
                settingsDialog.setTitle(R.string.setting_keyboard_alpha_dialog_title);
                settingsDialog.setOnCancelListener(new AlphaCancelListener(this));
                int[] size = new int[2];
                DisplayUtils.getScreenSize(context, size);
                View inputView = keyboardView.getInputView();
                Window window = settingsDialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (inputView != null) {
                    // Moves the dialog by a third of the height difference: with an input view 800
                    // high on a 2400 screen, y = -1600 / 3 = -533 after integer division. Without
                    // an input view the dialog is stored but never shown.
                    attributes.y = (inputView.getHeight() - size[1]) * 1 / 3;
                    window.setAttributes(attributes);
                    uiHelper.showDialog(settingsDialog);
                }
                return true;
            }
            case -34: {
                boolean enabled;
                // Night mode flips; the view's visibility follows the new value, and two events
                // carry data.
                if (settings.nightMode) {
                    settings.setNightMode(false);
                    enabled = false;
                } else {
                    settings.setNightMode(true);
                    enabled = true;
                }
                keyboardView.setVisible(enabled);
                keyboardView.onEvent(8388608, Integer.valueOf(data));
                keyboardView.onEvent(2097152, Integer.valueOf(data));
                return true;
            }
            case -33: {
                // The stored duration is copied into vibrateDuration. The choice listener
                // overwrites it on each tap and the confirm listener saves it. Cancel saves
                // nothing, and the next opening reloads the value from settings.
                vibrateDuration = settings.vibrateDuration;
                String current = String.valueOf(vibrateDuration);
                String[] entryValues = context.getResources()
                        .getStringArray(R.array.vibrate_duration_entry_values);
                int index = indexOfValue(current, entryValues);
                Context ctx = context;
                String title = ctx.getString(R.string.setting_vibrate_duration_title);
                VibrateChoiceListener choiceListener = new VibrateChoiceListener(this, entryValues);
                VibrateConfirmListener confirmListener = new VibrateConfirmListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(title);
                builder.setSingleChoiceItems(R.array.vibrate_duration_entries, index, choiceListener);
                builder.setPositiveButton(ctx.getString(R.string.button_text_confirm), confirmListener);
                builder.setNegativeButton(ctx.getString(R.string.button_text_cancel),
                        new DialogUtil.NoOpClickListener());
                Dialog dialog = builder.create();
                uiHelper.showDialog((AlertDialog) dialog, true);
                return true;
            }
            case -32: {
                SoundAdjustView adjustView = new SoundAdjustView(context, resourceManager, viewState, assistService);
                // The dialog is stored in alertDialog before DialogDismissListener is attached,
                // because that listener closes whatever this field holds.
                alertDialog = (AlertDialog) DialogUtil.createViewDialog(context, adjustView.getView(),
                        context.getString(R.string.candidate_text_tip_confirm));
                alertDialog.setTitle(R.string.setting_sound_type_adjust);
                uiHelper.showDialog(alertDialog, true);
                adjustView.setOnDialogDismissListener(new DialogDismissListener(this));
                return true;
            }
            case -31: {
                String[] entryValues = context.getResources()
                        .getStringArray(R.array.candidate_text_size_entry_values);
                // Entry values become the sizes array, and the seek bar spans its indexes.
                // midIndex is length / 2, so 5 sizes give index 2, and so do 4 sizes.
                int[] sizes = IntArrayUtils.parseIntArray(entryValues);
                float screenScale = ScreenUtils.getTextSize(context);
                int midIndex = sizes.length / 2;
                // Preview pixels are size × scale / 100, where scale is the screen text size times
                // the height scale.
                float scale = screenScale * 1.0F * ScreenUtils.getHeightScale(context);
                View view = LayoutInflater.from(context).inflate(R.layout.menu_adjust_font_size, null);
                CheckBox box = (CheckBox) view.findViewById(R.id.candidate_font_size_preview_checkbox);
                TextView preview = (TextView) view.findViewById(R.id.candidate_font_size_preview_text);
                SeekBar bar = (SeekBar) view.findViewById(R.id.candidate_font_size_preview_seekbar);
                bar.setMax(entryValues.length - 1);
                int currentSize = settings.candidateTextSizeRatio;
                int index = IntArrayUtils.indexOf(currentSize, sizes);
                // The box is changed before the check listener is attached, and the progress is
                // set before the seek listener, so setting up the dialog saves nothing.
                if (index != midIndex) {
                    box.setChecked(false);
                }
                bar.setProgress(index);
                preview.setTextSize(0, currentSize * scale / 100.0F);
                bar.setOnSeekBarChangeListener(new FontSizeSeekListener(this, sizes, preview, scale,
                        midIndex, box));
                box.setOnCheckedChangeListener(new FontSizeCheckListener(this, bar, midIndex, preview, sizes, scale));
                AlertDialog dialog = (AlertDialog) DialogUtil.createViewDialog(context, view,
                        context.getString(R.string.button_text_confirm));
                dialog.setTitle(R.string.candidate_text_tip_title);
                uiHelper.showDialog(dialog, true);
                return true;
            }
            case -21: {
                // traditional is the new value; the toast, the saved setting and the editor all
                // use it before the two events are sent.
                boolean traditional = !settings.traditionalChinese;
                if (traditional) {
                    uiHelper.showToastTip(R.string.toast_settings_traditional_chinese_opened);
                } else {
                    uiHelper.showToastTip(R.string.toast_settings_traditional_chinese_closed);
                }
                settings.setTraditionalChinese(traditional);
                editor.setTraditional(traditional);
                keyboardView.onEvent(2097152, null);
                keyboardView.onEvent(8388608, Integer.valueOf(data));
                return true;
            }
            case -20:
                keyboardView.showPopup(10);
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u9762\u677f_\u5e38\u7528\u8bedicon\u70b9\u51fb"));
                return true;
            case -19:
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u952e\u76d8\u8bbe\u7f6e\u6309\u94ae\u70b9\u51fb"));
                keyboardView.showPopup(2);
                return true;
            case -13:
                imeService.finishInput();
                EventTracker.trackClick(createMenuEvent()
                        .setEventName("\u8f93\u5165\u6cd5\u4e3b\u754c\u9762_\u610f\u89c1\u53cd\u9988\u6309\u94ae\u70b9\u51fb"));
                WebViewInputActivity.start(context, "https://shurufa.example/service/appInput/feedback.html",
                        getResourceString(R.string.setting_suggestion_feedback), false);
                return true;
            case -9: {
                // Each press builds a new UpdatePresenter and keeps it in candidateMenu, giving it
                // the dialog host before checkUpdate runs.
                candidateMenu = new UpdatePresenter(context.getApplicationContext(), composer.getCandidates());
                UpdatePresenter presenter = candidateMenu;
                presenter.dialogHost = uiHelper;
                presenter.checkUpdate(true, true, true);
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Creates the emoticon action handler on first use; the event result is the helper's own return value.
     */
    public final boolean handleDisplayEvent(KeyAction k) {
        initEmoticonActionHandler();
        return emoticonActionHandler.handleEvent(k.keyCode, k.flags, k.data);
    }

    /**
     * Handles Expression event.
     */
    public final boolean handleExpressionEvent(EmojiPack k) {
        // The toast appears at most once per handler, for the first pack that does not need an
        // update. Without storage write permission it shows a load-failure message; otherwise it
        // shows the unsupported message for the pack's position. The pack is loaded and events
        // 32768 and 65536 are sent every time, and the result is always true.
        EmojiPack entry = k;
        PhraseManager phraseComposer = composer.getPhrases();
        if (!entry.needsUpdate && !toastShown) {
            if (!PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                uiHelper.showToastTip(R.string.expression_load_failed_toast_tip);
            } else {
                uiHelper.showToastTip(ExpressionSupport.getUnsupportedMessageId(entry.position));
            }
            toastShown = true;
        }
        phraseComposer.loadEntry(entry);
        keyboardView.onEvent(32768, k);
        keyboardView.onEvent(65536, k);
        return true;
    }

    /**
     * Created lazily by the alpha listeners; only message 0 is used, sent two seconds after a drag
     * ends.
     */
    AutoHideHandler autoHideHandler;
    /**
     * Holds the pending vibrate duration shared by the vibrate dialog listeners until it is
     * confirmed.
     */
    int vibrateDuration;
    /**
     * The keyboard alpha dialog; AutoHideHandler dismisses it and sets the field to null.
     */
    private Dialog settingsDialog;
    /**
     * The collaborators below are public and assigned from outside. The constructor sets only
     * context and keyLogger, so the others must be set before processKey or the event handlers
     * run.
     */
    public UserSettings settings;
    public ActionCallback composer;
    public InputState resourceManager;
    public InputModeController keyState;
    public ShopRecommendHelper keyLogger;
    public InputEngineProxy editor;
    private EmoticonActionHandler emoticonActionHandler;
    /**
     * The sound adjust dialog, set by -32 and closed by DialogDismissListener.
     */
    AlertDialog alertDialog;
    /**
     * Limits handleExpressionEvent to one toast over the handler's lifetime.
     */
    private boolean toastShown;
    Context context;
    private UpdatePresenter candidateMenu;
    public DialogHost uiHelper;
    public AssistClient assistService;
    private TextSelectionController handwriteHelper;
    /**
     * 0 for a keyId of 4000 or more and 1 otherwise, set at the start of each processKey call.
     */
    private int keyType;

    public PanelHost keyboardView;
    public ImeContext imeService;
    public InnerPreferences viewState;

    /**
     * Dismisses the keyboard alpha dialog when message 0 arrives.
     */
    static final class AutoHideHandler extends Handler {

        /**
         * The weak reference lets a delayed message stay queued without keeping the handler object
         * alive; a cleared reference turns the message into a no-op.
         */
        private WeakReference<KeyActionHandler> controllerRef;

        public AutoHideHandler(KeyActionHandler controller) {
            // Bound to the main looper, so the dismissal runs on the UI thread wherever this
            // handler is created.
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            KeyActionHandler controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The null check covers a message that arrives after an earlier dismissal has
                    // already cleared the field.
                    if (controller.settingsDialog != null) {
                        controller.settingsDialog.dismiss();
                        controller.settingsDialog = null;
                    }
                    break;
            }
        }
    }

}
