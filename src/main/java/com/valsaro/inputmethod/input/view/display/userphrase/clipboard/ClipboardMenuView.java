/*
 * Builds the clipboard panel body: a list of saved clipboard entries plus header controls (title,
 * copy switch, delete-all) that live in the parent layout passed in. Entries come from the
 * DataStore: register() calls loadAll with this view as the SingleCallback, and onFinish either
 * fills the adapter or shows the empty tip. Deletions go to the store and, on success, edit the
 * adapter's list in place before refreshList redraws the count and empty state. The copy and
 * signature-paste switches store their on/off state through the keyboard object from FeatureHost,
 * and confirmations are shown through the DialogHost.
 */
package com.valsaro.inputmethod.input.view.display.userphrase.clipboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.aidl.DataStore;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardEntry;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardItems;
import com.valsaro.inputmethod.setting.view.sign.SignForPasteActivity;
import com.valsaro.inputmethod.setting.view.dialog.TitledChoiceDialog;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

/**
 * Acts as its own SingleCallback, so the store's full load lands in onFinish.
 */
public final class ClipboardMenuView extends LinearLayout implements SingleCallback {
    private FeatureHost inputManager;
    private DialogHost viewController;
    private ImeContext inputContext;
    private final UiHost toastHost;
    private Context context;
    private TextView titleView;
    private TextView emptyView;
    private ImageView deleteAllButton;
    private ListView listView;
    private ClipboardMenuAdapter adapter;
    private CheckBox enableCheckBox;
    /**
     * Taken from inputManager.getInput(); every load and delete goes through it.
     */
    private DataStore clipboardService;
    /**
     * Holds only the item-delete and copy-disable confirmations, so hideDialog can close them; the
     * other dialogs live in locals.
     */
    private Dialog dialog;

    public ClipboardMenuView(Context context, ImeContext inputContext, DialogHost viewController, ScreenInfo screenInfo, FeatureHost inputManager, UiHost toastHost, ViewGroup parent) {
        super(context);
        this.context = context;
        clipboardService = inputManager.getInput();
        this.inputManager = inputManager;
        this.viewController = viewController;
        this.inputContext = inputContext;
        this.toastHost = toastHost;

        // This LinearLayout takes the bar height as its width, while the inflated child below is
        // sized to the full display width.
        setLayoutParams(new FrameLayout.LayoutParams(screenInfo.getBarHeight(), ViewGroup.LayoutParams.MATCH_PARENT));

        View clipboardView = LayoutInflater.from(getContext()).inflate(R.layout.clipboard_menu, null);
        int screenWidth = DisplayUtils.getDisplayMetrics(context).widthPixels;
        screenInfo.getScreenHeight();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        clipboardView.setLayoutParams(layoutParams);
        addView(clipboardView);

        // Header widgets are looked up in parent, not in this view, because they belong to the
        // surrounding title layout.
        final ImageView copyEnableButton = (ImageView) parent.findViewById(R.id.clipboard_btn_switch);
        // The icon starts from the stored keyClipboardOpen flag and is swapped again whenever the
        // flag is changed here.
        copyEnableButton.setImageResource(inputManager.getKeyboard().keyClipboardOpen ? R.drawable.ic_copy_enable : R.drawable.ic_copy_disable);
        copyEnableButton.setOnClickListener((v) -> toggleCopyEnable(copyEnableButton, inputManager, v));

        deleteAllButton = (ImageView) parent.findViewById(R.id.clipboard_btn_delete_all);
        // Stays hidden until onFinish receives at least one entry.
        deleteAllButton.setVisibility(GONE);
        deleteAllButton.setOnClickListener((v) -> confirmDeleteAll(v));

        titleView = (TextView) parent.findViewById(R.id.clipboard_title);

        listView = (ListView) clipboardView.findViewById(R.id.clipboard_menu_listview);
        emptyView = (TextView) clipboardView.findViewById(R.id.clipboard_no_content_tip);
        adapter = new ClipboardMenuAdapter(this.context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, v, i, l) -> onItemClick(adapterView, v, i, l));
        listView.setOnItemLongClickListener((adapterView, v, i, l) -> onItemLongClick(adapterView, v, i, l));

        // 签名防折叠入口
        enableCheckBox = (CheckBox) findViewById(R.id.cbEnable);

        clipboardView.findViewById(R.id.tvSetting).setOnClickListener((v) -> openSignSetting(context, v));
        clipboardView.findViewById(R.id.tvSignTips).setOnClickListener((v) -> openSignTips(v));

        // The findViewById above searches this view's children, so it only works after addView.
        // The checked state is set before the listener is attached so the stored value does not
        // open the confirm dialog or log a click.
        enableCheckBox.setChecked(inputManager.getKeyboard().keySignPasteOpen);
        enableCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> onSignSwitchChanged(inputManager, buttonView, isChecked)));
    }

    public void hideDeleteButton(){
        deleteAllButton.setVisibility(GONE);
    }

    /**
     * Results come back through onFinish on this view.
     */
    public void register() {
        clipboardService.loadAll(this);
    }

    /**
     * Clearing the field makes repeated calls do nothing, which matters because ClipboardPanel
     * calls this from both of its dismiss paths.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onFinish(Object o) {
        // A null or empty result shows the empty tip and leaves any earlier adapter list
        // untouched.
        ClipboardItems items = (ClipboardItems) o;

        if (items == null || items.isEmpty()) {
            showEmptyState();
        } else {
            // For example, three entries give the title text followed by (3/100).
            titleView.setText(context.getResources().getText(R.string.clipboard_title)
                    + "(" + (items.isEmpty() ? 0 : items.items.size()) + "/100)");
            emptyView.setVisibility(GONE);
            listView.setVisibility(VISIBLE);
            deleteAllButton.setVisibility(VISIBLE);

            // The adapter gets this list object itself, not a copy, so later removals through
            // adapter.items change it directly.
            adapter.items = items.items;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 去开启或关闭 不折叠签名
     * @param inputManager 输入框管理
     * @param buttonView 按钮
     * @param isChecked 是否选中
     */
    private void onSignSwitchChanged(final FeatureHost inputManager, CompoundButton buttonView, boolean isChecked) {
        // Turning on needs confirmation; turning off is applied at once and logs a close click.
        if (isChecked) {
            DialogInterface.OnClickListener confirmListener = (dialog, which) ->
                    enableSignPaste(inputManager, dialog, which);
            DialogInterface.OnClickListener cancelListener = (dialog, which) -> onCancelSignSwitch(dialog, which);
            TitledChoiceDialog dialog = new TitledChoiceDialog(context);
            dialog.setTitle("确认开启？")
                    .setMessage("开启后，发送朋友圈的粘贴文案尾部会随机展示签名内容，您可以在蓝鲸输入法APP中预置好签名内容哦~")
                    .setPositiveText("确认开启")
                    .setNegativeText("暂不开启")
                    .setPositiveListener(confirmListener)
                    .setNegativeListener(cancelListener);
            // Not cancelable, so the checkbox state is settled by one of the two buttons.
            dialog.setCancelable(false);
            viewController.showDialog(dialog, false);
        } else {
            EventTracker.trackClick(getInputMenuMap().setTypeName("close").setEventName("输入法主界面_开启不折叠签名点击"));
            inputManager.getKeyboard().setKeySignPasteOpen(false);
        }
    }

    /**
     * Unchecking fires onSignSwitchChanged again with false, which logs a close click and stores
     * false, so the stored flag ends up off.
     */
    private void onCancelSignSwitch(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 重置为false
        enableCheckBox.setChecked(false);
    }

    private void enableSignPaste(FeatureHost inputManager, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The box is already checked at this point, so this causes no change event; the stored
        // flag is written on the next line.
        enableCheckBox.setChecked(true);
        EventTracker.trackClick(getInputMenuMap().setTypeName("open").setEventName("输入法主界面_开启不折叠签名点击"));
        inputManager.getKeyboard().setKeySignPasteOpen(true);
    }

    /**
     * This dialog stays in a local, so hideDialog cannot close it.
     */
    private void confirmDeleteAll(View v) {
        Dialog dialog = DialogUtil.createAlertDialog(context, "温馨提示", "请确认是否删除所有粘贴记录？", "删除",
                (d, which) -> deleteAllConfirmed(d, which), "取消", (d, which) -> cancelDeleteAll(d, which));

        viewController.showDialog(dialog, false);
    }

    private void deleteAllConfirmed(DialogInterface dialog, int which) {
        // The store reports a Boolean; only true clears the local list, otherwise a failure toast
        // appears and the rows are kept.
        clipboardService.checkEmpty(new SingleCallback() {
            @Override
            public void onFinish(Object o){
                Boolean result = (Boolean) o;

                if (result) {
                    if (adapter.items != null && !adapter.items.isEmpty()) {
                        adapter.items.clear();
                    }
                    refreshList();
                } else {
                    toastHost.showToastTip("删除失败");
                }
            }
        });

        // The confirm dialog closes without waiting for the store's callback.
        dialog.dismiss();
    }

    private static void cancelDeleteAll(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The pressed position is captured now and used after confirmation to find the entry's rowId.
     */
    private boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        dialog = DialogUtil.createAlertDialog(context, "温馨提示", "确定删除剪贴板内容么？", "确认",
                (d, which) -> deleteItem(position, d, which), "取消", (d, which) -> cancelDialog(d, which));
        viewController.showDialog(dialog, false);
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private void deleteItem(int position, DialogInterface dialog, int which) {
        dialog.dismiss();

        // The entry's rowId goes to the store; the Boolean it returns decides in onDeleteResult
        // whether the row is removed.
        clipboardService.queryWithTimeout(adapter.getClipboardItem(position).rowId, new SingleCallback() {
            @Override
            public void onFinish(Object o) {
                onDeleteResult(position, (Boolean) o);
            }
        });
    }

    /**
     * On success the row is removed by the same position: deleting position 2 of 5 leaves 4 rows
     * and the title reads (4/100). On failure a toast appears and nothing changes.
     */
    private void onDeleteResult(int position, Boolean result) {
        if (result) {
            if (adapter.items != null && !adapter.items.isEmpty()) {
                adapter.items.remove(position);
            }
            refreshList();
        } else {
            toastHost.showToastTip("删除失败");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Redraws the rows and recomputes the title from the adapter count; it only switches to the
     * empty state, because the list was made visible in onFinish while rows remain.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        String count = context.getResources().getText(R.string.clipboard_title) + "(" + adapter.getCount() + "/100)";
        titleView.setText(count);

        if (adapter.getCount() == 0) {
            showEmptyState();
        }
    }

    /**
     * Shows the no-content tip and hides both the list and delete-all, which has nothing left to
     * act on.
     */
    private void showEmptyState() {
        emptyView.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
        deleteAllButton.setVisibility(GONE);
    }

    /**
     * item 点击时，将内容填入编辑框
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ClipboardEntry item = adapter.getClipboardItem((int) position);
        // The focused editor's package name decides how the text is delivered.
        String source = inputContext.getEditorInfo().packageName;

        // For a WeChat editor the text is stored on the record object and popup 19 is shown,
        // instead of writing into the field.
        if(AppInfoUtils.isWeChat(source)) {
            inputManager.getRecord().setName(item.content);
            viewController.showPopup(19);
        } else {
            // Elsewhere the entry text becomes composing text and the hosting dialog is closed.
            inputContext.setComposingText(item.content, 0);
            viewController.dismissDialog();
        }
    }

    /**
     * 关闭或开启剪切板功能
     * @param copyEnableButton C按钮
     * @param inputManager 输入框管理
     * @param v C按钮点击
     */
    private void toggleCopyEnable(final ImageView copyEnableButton, final FeatureHost inputManager, View v) {
        // Stopping recording asks first; starting it applies immediately, with no dialog.
        if (inputManager.getKeyboard().keyClipboardOpen) {
            String message = "停用后，粘贴板中将不能再记录您复制和剪切的内容";
            dialog = DialogUtil.createAlertDialog(context, "您确认停用此功能吗？", message, "停用",
                    (d, which) -> setCopyEnabled(false, copyEnableButton, d, which), "取消", (d, which) -> dismissDialog(d, which));
            viewController.showDialog(dialog, false);
        } else {
            this.inputManager.getKeyboard().setKeyClipboardOpen(true);
            copyEnableButton.setImageResource(R.drawable.ic_copy_enable);
        }
    }

    private static void dismissDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    /**
     * Only the confirm button calls this, with false, but the stored flag and the icon follow
     * whichever value is passed.
     */
    private void setCopyEnabled(boolean enable, ImageView copyEnableButton, DialogInterface dlg, int which) {
        inputManager.getKeyboard().setKeyClipboardOpen(enable);
        dlg.dismiss();
        copyEnableButton.setImageResource(enable ? R.drawable.ic_copy_enable : R.drawable.ic_copy_disable);
    }

    /**
     * 前往防折叠说明页
     */
    private void openSignTips(View v) {
        // Both ways out of the panel call setDialogAlpha(10) before opening another page, then log
        // the click.
        viewController.setDialogAlpha(10);
        EventTracker.trackClick(getInputMenuMap().setEventName("输入法主界面_查看防折叠说明点击"));
        WebViewInputActivity.start(context,"https://ime.example/service/input/no_fold.html",
                context.getString(R.string.sign_paste_tips), false);
    }

    /**
     * 前往签名设置页
     */
    private void openSignSetting(Context context, View v) {
        viewController.setDialogAlpha(10);
        // 设置签名并开启
        Intent intent = new Intent();
        // NEW_TASK is needed because the context here may not be an Activity; SINGLE_TOP with
        // CLEAR_TOP reuses an open settings page instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, SignForPasteActivity.class);
        context.startActivity(intent);
        EventTracker.trackClick(getInputMenuMap().setEventName("输入法主界面_设置签名点击"));
    }

    /**
     * Returns a fresh EventParams on each call, so the type and event names set for one click do
     * not carry into the next.
     */
    private EventParams getInputMenuMap() {
        return new EventParams().setRouter("input/clipboard");
    }

}
