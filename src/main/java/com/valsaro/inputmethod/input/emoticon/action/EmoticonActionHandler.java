/*
 * Routes emoticon panel events that need dialogs, toasts or activities. handleEvent switches on an
 * event code to select a category through the candidate manager, open the delete confirmation,
 * launch the add screen or change the popup alpha. The delete path chains a two-button dialog to
 * an asynchronous verifyWord call. Its callback shows a toast and, when the status is true,
 * reloads the panel and passes event 4194304 to the panel host. showEmoticonPanel records the
 * origin with the candidate manager before showing popup 6, so later commits can read it back.
 */
package com.valsaro.inputmethod.input.emoticon.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.view.display.emoticon.entities.EmoticonAddActivity;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.ime.DialogHost;

/**
 * 表情相关点击事件的处理类
 *
 */
public final class EmoticonActionHandler {
    private static final String[] mimeTypes = {
            "text/plain"
    };
    private Context context;
    private ActionCallback inputCore;
    private PanelHost dialogHelper;
    public AssistClient assistant;
    private DialogHost inputWindow;
    private int state = 0;

    /**
     * 初始化点击事件处理类
     *
     * @param ctx          上下文
     * @param inputWindow  用于显示对话框和提示的对象
     * @param dialogHelper 表情面板
     * @param inputCore    事件处理总控制类
     */
    public EmoticonActionHandler(Context ctx, DialogHost inputWindow, PanelHost dialogHelper,
                                 ActionCallback inputCore) {
        this.context = ctx;
        this.inputCore = inputCore;
        this.dialogHelper = dialogHelper;
        this.inputWindow = inputWindow;
    }

    /**
     * 显示删除emoticon对话框的方法
     *
     * @param entry 需要显示的emoticon
     */
    private void showDeleteDialog(final SymbolConfig.SymbolEntry entry) {
        // Builds the confirm dialog with the entry's text filled into the tip message. The
        // listener runs for either button and dismisses the dialog after handling it, so cancel
        // only closes it.
        final Dialog dialog = DialogUtil.createDialogWithTwoButtons(
                context, context.getString(R.string.emoticon_delete_title),
                context.getString(R.string.emoticon_delete_tip, entry.data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts a deletion. The removal is done by
                        // verifyWord, and its outcome comes back later through the SingleCallback.
                        if (which == DialogInterface.BUTTON_POSITIVE) // 删除表情
                        {
                            inputCore.getCandidateManager().verifyWord(entry.data,
                                    new SingleCallback() {
                                        @Override
                                        public void onFinish(Object status) {
                                            // Boolean.TRUE.equals treats a null status as the
                                            // non-success branch instead of throwing.
                                            if (Boolean.TRUE.equals((Boolean) status)) {
                                                inputWindow.showToastTip(R.string.
                                                        emoticon_custom_delete_success);
                                                // The panel reloads its items first; then event
                                                // 4194304 goes to the host with no data.
                                                dialogHelper.getEmoticonPanel().reload();
                                                dialogHelper.onEvent(
                                                        4194304, null);
                                            } else {
                                                inputWindow.showToastTip(R.string
                                                        .emoticon_custom_delete_success);
                                            }
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }
                }, context.getString(R.string.emoticon_delete),
                context.getString(R.string.emoticon_cancel));
        // The dialog is handed to the host window to show. Nothing above runs until the user
        // presses a button.
        inputWindow.showDialog(dialog, false);
    }

    /**
     * Opens the emoticon panel (popup 6). KeyActionHandler passes where it was opened from: 1 from
     * the symbol panel, 0 from the keyboard.
     *
     * @param origin where the panel was opened from
     */
    public void showEmoticonPanel(int origin) {
        // The origin is stored in the manager before the panel shows; commits read it back.
        inputCore.getCandidateManager().removeCandidate(origin);
        // Popup 6 opens only after the origin has been stored, so anything reading the origin
        // during the panel's life sees the current value.
        dialogHelper.showPopup(6);
    }

    /**
     * 表情操作的主事件处理入口
     *
     * @param code 相应表情中的事件号
     * @param arg1 事件的第一个参数
     * @param arg2 事件的第二个参数
     * @return 始终返回 true
     */
    public boolean handleEvent(int code, int arg1, Object arg2) {
        switch (code) {
            // 选择一项
            case 0:
                // arg1 is the category index passed to the candidate manager. Index 10 is the
                // custom category, and its items are reloaded right after it is selected.
                inputCore.getCandidateManager().selectCandidate(arg1);
                if (arg1 == 10) // 自定义表情
                {
                    dialogHelper.getEmoticonPanel().reloadCustomItems();
                }
                break;
            // 删除一个表情
            case 2:
                // arg2 must be a SymbolConfig.SymbolEntry; any other non-null type throws
                // ClassCastException here.
                showDeleteDialog((SymbolConfig.SymbolEntry) arg2);
                break;
            // 新建或者编辑表情
            case 3:
                // Creating and editing both start EmoticonAddActivity, and the intent carries no
                // extras.
                inputWindow.launchActivity(
                        new Intent(context, EmoticonAddActivity.class));
                break;
            case 5:
                // This code only sets the alpha of popup 6 through the panel host.
                dialogHelper.setDialogAlpha(6);
                break;
            case 1:
                // arg2 is unboxed here, so a null arg2 throws NullPointerException.
                boolean downloadSuccess = ((Boolean) arg2).booleanValue();
                break;
            default:
                break;
        }
        // Every code, known or not, returns true.
        return true;
    }
}
