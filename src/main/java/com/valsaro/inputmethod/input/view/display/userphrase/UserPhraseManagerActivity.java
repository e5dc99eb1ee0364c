/*
 * Manages the user's phrases in two views on one screen: a list of phrase groups (manage) and the
 * entries of one chosen group (modify), with manageType and groupIndex deciding which view the
 * adapter, counts and clicks apply to. After AppServiceRegistry reports a connection, a listener
 * is registered with the service, and its callback hands the loaded RemoteUserPhraseGroupData to
 * ActivityHandler on the main looper, which stores it in phraseStore and redraws. Adds and renames
 * are done in separate editor activities, and their results come back through onActivityResult as
 * delayed handler messages that change phraseStore and call refreshViews. Deletes and pinning
 * change phraseStore directly from the adapter callbacks. onStop writes phraseStore back to the
 * service, and onDestroy flushes, releases the service and drops pending messages.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.aidl.RemoteUserGroupItem;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseListener;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 常用语管理首页
 */
public class UserPhraseManagerActivity extends Activity implements
        android.view.View.OnClickListener, ConnectionListener,
        UserPhraseListAdapter.GroupActionListener, UserPhraseListAdapter.GroupDataSource {
    private static final String TAG = "UserPhraseManagerActivity";

    /**
     * Starts the screen with the phrase-sync type, which onCreate folds into the manage type, so
     * the screen opens on the group list.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UserPhraseManagerActivity.class);
        intent.putExtra(KEY_MANAGE_TYPE, TYPE_FROM_PHRASE_SYNC);
        context.startActivity(intent);
    }
    /*
     * key用于传参
     */

    /**
     * 管理类型
     */
    private static final String KEY_MANAGE_TYPE = "manage_type";
    /**
     * 编辑内容的key
     */
    private static final String EDIT_CONTENT_KEY = "edit_content_key";
    /**
     * 当前查看或者编辑的组号的key
     */
    private static final String GROUP_NO_KEY = "current_content_group_index";
    /**
     * 当前查看或者编辑的内容在组内的索引号
     */
    private static final String CONTENT_NO_KEY = "current_content_index_key";

    /**
     * 修改某项
     */
    private static final int TYPE_FROM_MODIFY = 0;
    /**
     * 进入管理常用语
     */
    private static final int TYPE_FROM_MANAGE = 1;
    /**
     * Only read from an intent: onCreate and onNewIntent turn it into TYPE_FROM_MANAGE right after
     * reading, so later branches test only for modify and manage.
     */
    private static final int TYPE_FROM_PHRASE_SYNC = 2;


    private ImageView backButton;
    private ImageView menuButton;
    private TextView titleView;
    private TextView footerButton;
    private TextView noPhraseTip;
    private LinearLayout bottomContainer;

    /**
     * Set from the service callback in MESSAGE_INIT_VIEW and null before that; countPhrases and
     * refreshViews treat null as zero items.
     */
    ExpandableListView listView;
    RemoteUserPhraseGroupData phraseStore;
    /**
     * Taken from mainService.getConfig() in onConnected, so it stays null until the service
     * connection is up, and every registration or write through it is skipped until then.
     */
    private RemoteUserPhrase syncService;

    private UserPhraseListAdapter adapter;

    /**
     * Either TYPE_FROM_MANAGE (group list) or TYPE_FROM_MODIFY (entries of groupIndex). It is
     * switched by onGroupClicked and handleBack, and each switch is followed by refreshViews.
     */
    private int manageType;
    /**
     * Group shown in the modify view; -1 means none, which handleBack restores when returning to
     * the group list.
     */
    private int groupIndex;
    /**
     * Entry index from the launching intent; 0 or more makes MESSAGE_INIT_VIEW rename that entry
     * instead of adding a new one.
     */
    private int contentIndex;
    /**
     * Text passed in by the launching intent; applied once when data first loads and then set to
     * null.
     */
    private String editContentKey;

    /**
     * Created lazily by whichever path first needs it, always bound to the main looper, so service
     * callbacks and editor results are applied on the UI thread.
     */
    private ActivityHandler handler;
    private ServiceClient mainService;

    /**
     * Checked by the service callback and by MESSAGE_INIT_VIEW, so data arriving after onDestroy
     * is dropped instead of touching dead views.
     */
    private boolean destroyed;
    /**
     * AIDL stub the service calls after registerListener; it may run off the main thread, so it
     * only wraps the data in a MESSAGE_INIT_VIEW message for the handler.
     */
    private RemoteUserPhraseListener callback = new RemoteUserPhraseListener.Stub() {
        @Override
        public final void onPhraseGroupLoaded(
                RemoteUserPhraseGroupData usp) {
            if (destroyed) {
                return;
            }

            if (handler == null) {
                handler = new ActivityHandler(UserPhraseManagerActivity.this);
            }

            Message msg = Message.obtain();
            msg.obj = usp;
            msg.what = ActivityHandler.MESSAGE_INIT_VIEW;
            handler.sendMessage(msg);
        }
    };

    /**
     * Missing extras fall back to the manage type and -1 indices, so a plain launch shows the
     * group list with no pending edit.
     */
    private void readIntent(Intent intent) {
        manageType = intent.getIntExtra(KEY_MANAGE_TYPE, TYPE_FROM_MANAGE);
        groupIndex = intent.getIntExtra(GROUP_NO_KEY, -1);
        editContentKey = intent.getStringExtra(EDIT_CONTENT_KEY);
        contentIndex = intent.getIntExtra(CONTENT_NO_KEY, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_phrase_manager_activity_view);

        readIntent(getIntent());

        // Acquired with the same argument that onDestroy passes to releaseService; adding this as
        // listener makes onConnected fire, which registers the phrase callback.
        mainService = (ServiceClient)
                AppServiceRegistry.acquireService(this, 16);
        mainService.addListener(this);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title_tv);
        noPhraseTip = (TextView) findViewById(R.id.no_user_phrase_tip);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_listview_container);

        // The list and the add button are looked up by numeric ids; the add button's clicks reach
        // onClick, where id 101 opens the add flow.
        listView = (ExpandableListView) findViewById(100);
        findViewById(101).setOnClickListener(this);
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setClickable(false);

        // Inflated without a parent and added as a list header, so the add button sits above the
        // rows; its label is switched between add-phrase and add-group by refreshViews.
        View footer = LayoutInflater.from(this).inflate(R.layout.user_phrase_list_foot_view, null);
        footerButton = (TextView) footer.findViewById(R.id.add_button_footer);
        footer.setOnClickListener(this::onFooterClick);

        listView.addHeaderView(footer);

        // This activity serves as both the action listener and the data source, so row counts and
        // texts always follow the current manageType and groupIndex; refreshViews later switches
        // groupMode.
        adapter = new UserPhraseListAdapter(getApplicationContext(),
                manageType == TYPE_FROM_MANAGE, this,
                false, this, UserPhraseListAdapter.ListDisplayMode.ACTIVITY, null);
        listView.setAdapter(adapter);

        // Keeps at most one group expanded: expanding a row collapses every other one. If the
        // remote count fails, len stays 0 and nothing is collapsed.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public final void onGroupExpand(int groupPosition) {
                int len = 0;
                try {
                    len = phraseStore.getGroupCount();
                } catch (RemoteException e) {
                }

                for (int i = 0; i < len; i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
        if (manageType == TYPE_FROM_PHRASE_SYNC) {
            manageType = TYPE_FROM_MANAGE;
        }

        hideMenuButton();

        destroyed = false;


    }

    /**
     * A new intent can carry a new edit. After resetting the tip and bottom bar, registering again
     * makes the service call back with data, and MESSAGE_INIT_VIEW then applies the edit and
     * redraws.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readIntent(intent);

        noPhraseTip.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);

        if (manageType == TYPE_FROM_PHRASE_SYNC) {
            manageType = TYPE_FROM_MANAGE;
        }

        // register the phrase callback again
        registerCallback();
    }

    private void onFooterClick(View view) {
        openAddPhrase();
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Back goes through handleBack, so in the modify view it returns to the group list instead of
     * finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The callback is registered only once the config interface is available; data reaches the
     * screen only after this point.
     */
    @Override
    public void onConnected() {
        syncService = mainService.getConfig();

        if (syncService != null) {
            registerCallback();
        }
    }

    /**
     * No-op before the connection, since syncService is still null; a failed remote call is
     * ignored and no data arrives.
     */
    private void registerCallback() {
        try {
            if (syncService != null) {
                syncService.registerListener(callback);
            }
        } catch (RemoteException e) {
            // noop
        }
    }

    /**
     * destroyed is set first so late service callbacks are ignored; removing all handler messages
     * stops the 200 ms delayed edits from running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        ServiceClient client = this.mainService;
        if (client != null && client.checkConnected()) {
            try {
                client.service.flush();
            } catch (RemoteException e) {
            }
        }

        AppServiceRegistry.releaseService(this, 16);

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Writes the in-memory phraseStore back to the service each time the screen stops, so changes
     * made here are saved even if the activity is not destroyed.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (syncService != null) {
                syncService.addPhraseGroup(phraseStore, null);
            }
        } catch (RemoteException e) {
            // noop
        }
    }

    private void hideMenuButton() {
        menuButton.setVisibility(View.GONE);
    }

    /**
     * One level of navigation: from the modify view it clears groupIndex and shows the group list
     * again; from the group list it closes the screen.
     */
    private void handleBack() {
        if (manageType == TYPE_FROM_MODIFY) {
            manageType = TYPE_FROM_MANAGE;
            groupIndex = -1;
            refreshViews();
        } else {
            finish();
        }
    }

    /**
     * Works out len (the group count in manage mode, the current group's entry count in modify
     * mode) and sets the adapter mode, title, footer label, tip and bottom bar to match. Example:
     * modify mode on a group with 0 entries shows the no-phrase tip and the bottom bar. A remote
     * error skips the view updates, but the menu button is still hidden.
     */
    private void refreshViews() {
        try {
            int len;
            if (phraseStore == null) {
                len = 0;
            } else if (manageType != TYPE_FROM_MODIFY) {
                len = phraseStore.getGroupCount();
            } else {
                RemoteUserGroupItem item = phraseStore.getGroupInfo(groupIndex);
                len = item == null ? 0 : item.getSize();
            }

            // In MODIFY the adapter switches to entry mode, and an empty group also shows the
            // no-phrase tip.
            if (manageType == TYPE_FROM_MODIFY) {
                if (groupIndex >= 0 && phraseStore != null &&
                        phraseStore.getGroupInfo(groupIndex) != null) {
                    titleView.setText(phraseStore.getGroupName(groupIndex));
                }
                footerButton.setText(R.string.user_phrase_add_btn_text);
                if (len == 0) {
                    adapter.groupMode = false;
                    adapter.notifyDataSetChanged();
                    noPhraseTip.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                } else {
                    adapter.groupMode = false;
                    adapter.notifyDataSetChanged();
                    noPhraseTip.setVisibility(View.GONE);
                    // Same result as setting it visible, and it undoes the GONE set by onNewIntent
                    // or updateEmptyState.
                    if (bottomContainer.getVisibility() == View.GONE) {
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                    collapseExpandedGroups(len);
                }
            } else {
                adapter.groupMode = true;
                adapter.notifyDataSetChanged();
                noPhraseTip.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.VISIBLE);
                titleView.setText(R.string.user_phrase_manage_activity_title);
                footerButton.setText(R.string.user_phrase_add_group_btn_text);
                collapseExpandedGroups(len);
            }
        } catch (RemoteException e) {
            // noop
        }

        hideMenuButton();
    }

    /**
     * Shows a one-time hint after text longer than 50 characters is saved, e.g. a 51-character
     * phrase with the 4142 counter at 0. It is skipped in compact mode, with no service client, or
     * once either dialog button has raised that counter above 0.
     */
    private void maybeShowLongTextTip(final String toAddStr) {
        if (isCompactMode()) {
            return;
        }

        ServiceClient client = this.mainService;
        if (client == null || client.getInt(4142) > 0) {
            return;
        }

        if (toAddStr.length() > 50) {
            if (bottomContainer != null) {
                // Posted 300 ms later on a view, so the dialog opens on the UI thread after the
                // editor has returned.
                bottomContainer.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        DialogUtil.createAlertDialog(
                                UserPhraseManagerActivity.this, null,
                                getResources().getString(
                                        R.string.user_phrase_long_text_dialog_content),
                                getResources().getString(
                                        R.string.button_text_iknown),
                                UserPhraseManagerActivity.this::disableLongTextTip,
                                getResources().getString(
                                        R.string.user_phrase_long_text_dialog_setting),
                                UserPhraseManagerActivity.this::disableLongTextTipAndExit).show();
                    }
                }, 300);
            }
        }
    }

    /**
     * The settings button of the long-text dialog: leaves the current level through handleBack,
     * then raises the counter so the hint is not shown again.
     */
    private void disableLongTextTipAndExit(DialogInterface dialog, int which) {
        handleBack();

        ServiceClient client = this.mainService;
        if (client != null) {
            client.setInt(
                    4142,
                    client.getInt(4142) + 1);
        }

        dialog.dismiss();
    }

    /**
     * The acknowledge button: raises the counter that maybeShowLongTextTip checks, so the hint
     * stays hidden from then on.
     */
    private void disableLongTextTip(DialogInterface dialog, int which) {
        ServiceClient client = this.mainService;
        if (client != null) {
            client.setInt(
                    4142,
                    client.getInt(4142) + 1);
        }

        dialog.dismiss();
    }

    /**
     * Collapses the first len rows that are expanded; a len of zero or less does nothing.
     */
    private void collapseExpandedGroups(int len) {
        if (listView != null) {
            if (len <= 0) {
                return;
            }

            for (int i = 0; i < len; i++) {
                boolean expanded = listView.isGroupExpanded(i);

                if (expanded) {
                    listView.collapseGroup(i);
                }
            }
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Builds the default name for a new group as the resource prefix plus one more than the
     * largest number found after that prefix in existing names. Example: with prefix P and names
     * P3, P10 and Pabc, Pabc fails to parse and counts as 0, so the result is P11. Once the
     * largest number reaches 99999999, the generic add-group title is used instead.
     */
    private String generateGroupName(int len) {
        String pre = getResources().getString(R.string.user_phrase_group_name);
        String name;
        int maxIndex = 0;
        if (len > 0) {
            name = null;
            for (int i = 0; i < len; i++) {
                int index = 0;
                try {
                    name = phraseStore.getGroupName(i);
                } catch (RemoteException e) {
                    // noop
                }

                if (name != null && name.startsWith(pre)) {
                    try {
                        index = Integer.valueOf(name.substring(pre.length()));
                    } catch (NumberFormatException e) {
                        // noop
                    }

                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                }
            }
        }

        if (maxIndex >= 99999999) {
            name = getString(R.string.user_phrase_add_group_title);
        } else {
            maxIndex = maxIndex + 1;
            name = pre + maxIndex;
        }

        return name;
    }

    /**
     * In modify mode it opens the phrase editor to add an entry to groupIndex, capped at 100
     * entries; in manage mode it opens the group editor with a generated name, capped at 20
     * groups. Nothing happens before the data has loaded.
     */
    private void openAddPhrase() {
        int count = countCurrentItems();
        if (phraseStore == null) {
            return;
        }

        if (manageType == TYPE_FROM_MODIFY) {
            EventTracker.trackClick(new EventParams().setEventName("输入法_设置页_添加常用语按钮点击"));

            if (count >= 100) {
                ToastUtil.showToastRes(this, R.string.user_phrase_limit_toast, true);
                return;
            }

            Intent phrase = new Intent(this, UserPhraseEditActivity.class);
            phrase.putExtra("edit_start_up_from", 3);
            phrase.putExtra("key_from_manager", true);
            phrase.putExtra(UserPhraseManagerActivity.GROUP_NO_KEY, groupIndex);
            phrase.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 100 marks phrase-editor results in onActivityResult; 300 marks
            // group-editor results.
            startActivityForResult(phrase, 100);
        } else if (manageType == TYPE_FROM_MANAGE) {
            EventTracker.trackClick(new EventParams().setEventName("输入法_设置页_新增常用语分组按钮点击"));

            if (count >= 20) {
                ToastUtil.showToastRes(this, R.string.user_phrase_group_limit_toast, true);
                return;
            }

            Intent intent = new Intent(this, UserPhraseGroupEditActivity.class);
            intent.putExtra("key_from_manager", true);
            intent.putExtra(CONTENT_NO_KEY, -1);
            String name = generateGroupName(count);
            intent.putExtra(EDIT_CONTENT_KEY, name);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Confirm action used when the last remaining group is deleted: countPhrases(0, 0) counts the
     * entries of group 0 (0 is TYPE_FROM_MODIFY), and the loop calls registerSyncCallback and
     * swapPhrases for each entry from the highest index down. The group itself is not removed.
     */
    private void deleteAllPhrases(DialogInterface di, int i) {
        int count = countPhrases(0, 0);
        for (int j = count - 1; j >= 0; j = j - 1) {
            try {
                syncService.registerSyncCallback(phraseStore.getPhraseGroup(0, j));
                phraseStore.swapPhrases(0, j);
                di.dismiss();
            } catch (RemoteException e) {
                di.dismiss();
            }
        }

        di.dismiss();
        updateEmptyState();
    }

    /**
     * Confirm action for one entry of the current group: hands the entry to registerSyncCallback,
     * then calls swapPhrases on it and updates the empty state.
     */
    private void deletePhrase(int i, DialogInterface di, int j) {
        try {
            syncService.registerSyncCallback(phraseStore.getPhraseGroup(groupIndex, i));
            phraseStore.swapPhrases(groupIndex, i);
            di.dismiss();
        } catch (RemoteException e) {
            di.dismiss();
        }

        updateEmptyState();
    }

    /**
     * Confirm action for a whole group: hands the group to registerSyncCallback before deleting
     * it.
     */
    private void deleteGroup(int groupNo, DialogInterface di, int id) {
        try {
            syncService.registerSyncCallback(phraseStore.getGroupInfo(groupNo));
            phraseStore.deleteGroup(groupNo);
            di.dismiss();
        } catch (RemoteException e) {
            di.dismiss();
        }

        updateEmptyState();
    }

    /**
     * Number of rows in the current view: entries of groupIndex in modify mode, groups otherwise.
     */
    private int countCurrentItems() {
        return countPhrases(manageType, groupIndex);
    }

    private void collapseGroup(int groupNo) {
        if (listView != null) {
            listView.collapseGroup(groupNo);
        }
    }

    private void editPhrase(int groupNo) {
        EventTracker.trackClick(new EventParams().setEventName("输入法_设置页_编辑常用语按钮点击"));

        Intent edit = new Intent(UserPhraseManagerActivity.this, UserPhraseEditActivity.class);
        edit.putExtra("edit_start_up_from", 2);
        edit.putExtra(UserPhraseManagerActivity.GROUP_NO_KEY, groupIndex);
        edit.putExtra(UserPhraseManagerActivity.CONTENT_NO_KEY, groupNo);
        edit.putExtra(EDIT_CONTENT_KEY, getGroupText(groupNo));
        edit.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(edit, 100);
    }



    /**
     * Only the empty case changes visibility, showing the tip and hiding the bottom bar; a
     * non-empty result just redraws the adapter.
     */
    private void updateEmptyState() {
        if (countCurrentItems() == 0) {
            noPhraseTip.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The parameters shadow the fields of the same names, so callers can count a group other than
     * the current one. A null store, a missing group or a remote error all give 0.
     */
    private int countPhrases(int manageType, int index) {
        if (phraseStore == null) {
            return 0;
        }
        try {
            if (manageType == TYPE_FROM_MODIFY) {
                RemoteUserGroupItem item = phraseStore.getGroupInfo(index);
                return item == null ? 0 : item.getSize();
            } else {
                return phraseStore.getGroupCount();
            }
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Row count for the adapter; the same as countCurrentItems, so in modify mode it is the entry
     * count of the open group.
     */
    @Override
    public final int countGroups() {
        return countPhrases(manageType, groupIndex);
    }

    /**
     * Collapses all rows first. In modify mode a click edits that entry; in manage mode it opens
     * the clicked group as the modify view.
     */
    @Override
    public final void onGroupClicked(int groupNo) {
        collapseExpandedGroups(countCurrentItems());
        if (manageType == TYPE_FROM_MODIFY) {
            editPhrase(groupNo);
        } else if (manageType == TYPE_FROM_MANAGE) {
            manageType = TYPE_FROM_MODIFY;
            groupIndex = groupNo;

            refreshViews();
        }
    }

    /**
     * In modify mode it edits the entry; otherwise it opens the group editor with the group's
     * index and current name, which onActivityResult reads back as a rename.
     */
    @Override
    public final void onModifyClicked(final int groupNo) {
        collapseGroup(groupNo);
        if (manageType == TYPE_FROM_MODIFY) {
            editPhrase(groupNo);
        } else {
            Intent intent = new Intent(this, UserPhraseGroupEditActivity.class);
            intent.putExtra(CONTENT_NO_KEY, groupNo);
            String name = getGroupText(groupNo);
            intent.putExtra(EDIT_CONTENT_KEY, name);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Picks the confirm dialog by case: in the group list with one group, confirming empties that
     * group; with several groups, an empty target group is deleted at once without a dialog, and a
     * non-empty one asks first; in modify mode, confirming deletes the entry.
     */
    @Override
    public final void onDeleteClicked(final int groupNo) {
        collapseGroup(groupNo);
        String title;
        String content;
        String btnText1;
        String btnText2;
        DialogInterface.OnClickListener btnListener1;
        DialogInterface.OnClickListener btnListener2;
        if (manageType == TYPE_FROM_MANAGE) {
            if (countCurrentItems() == 1) {
                title = getResources().getString(R.string.user_phrase_dialog_tip_title);
                content = getResources().getString(R.string.user_phrase_delete_last_group_tip);
                btnText2 = getString(R.string.button_text_confirm);
                btnListener2 = (di, id) ->
                                UserPhraseManagerActivity.this.deleteAllPhrases(di, id);
                btnText1 = getString(R.string.button_text_cancel);
                btnListener1 = (di, id) -> ignoreDialog(di, id);
            } else {
                int count = countPhrases(TYPE_FROM_MODIFY, groupNo);
                if (count == 0) {
                    try {
                        syncService.registerSyncCallback(phraseStore.getGroupInfo(groupNo));
                        phraseStore.deleteGroup(groupNo);
                    } catch (RemoteException e) {
                        // noop
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    title = getResources().getString(R.string.user_phrase_dialog_tip_title);
                    content = getResources().getString(R.string.user_phrase_delete_group_tip);
                    btnText2 = getString(R.string.button_text_confirm);
                    btnListener2 = (di, id) -> {
                                UserPhraseManagerActivity.this.deleteGroup(groupNo, di, id);
                            };
                    btnText1 = getString(R.string.button_text_cancel);
                    btnListener1 = (di, id) -> {
                                cancelDialog(di, id);
                            };
                }
            }
        } else {
            title = getResources().getString(R.string.user_phrase_dialog_tip_title);
            content = getResources().getString(R.string.user_phrase_delete_tip);
            btnText2 = getString(R.string.button_text_confirm);
            btnListener2 = (di, id) -> UserPhraseManagerActivity.this.deletePhrase(groupNo, di, id);
            btnText1 = getString(R.string.button_text_cancel);
            btnListener1 = (di, id) -> dismissDialog(di, id);
        }
        DialogUtil.createAlertDialog(UserPhraseManagerActivity.this, title, content,
                btnText2, btnListener2, btnText1, btnListener1).show();
    }

    /**
     * In modify mode it marks the entry as pinned on the current group's item; in manage mode it
     * moves the group to the front by removing it and inserting it again at index 0. Either way
     * the list scrolls back to the top.
     */
    @Override
    public final void onSetTopClicked(final int groupNo) {
        collapseGroup(groupNo);

        try {
            if (manageType == TYPE_FROM_MODIFY) {
                RemoteUserGroupItem usei = phraseStore.getGroupInfo(groupIndex);
                usei.setPinned(groupNo);
            } else {
                RemoteUserGroupItem usei = phraseStore.getGroupInfo(groupNo);
                phraseStore.deleteGroup(groupNo);
                phraseStore.setGroupData(0, usei);
            }
        } catch (RemoteException e) {
            // noop
        }

        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    /**
     * Row text for the adapter and editors: the entry text of groupIndex in modify mode, the group
     * name otherwise; null when the group is missing or a remote call fails.
     */
    @Override
    public final String getGroupText(int groupNo) {
        try {
            if (manageType == TYPE_FROM_MODIFY) {
                RemoteUserGroupItem usei = phraseStore.getGroupInfo(groupIndex);
                return usei == null ? null : usei.getName(groupNo);
            } else {
                return phraseStore.getGroupName(groupNo);
            }
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * False whenever no service client exists; otherwise it is the client's isRunning answer for
     * 8244.
     */
    @Override
    public final boolean isCompactMode() {
        ServiceClient client = mainService;
        return client != null && client.isRunning(8244);
    }

    /**
     * Editor results are applied 200 ms later through the handler. Request 100 with result 200
     * renames an entry (both indices must be 0 or more), 201 adds an entry to a group, and request
     * 300 with result 400 renames a group when a content index is given and otherwise creates a
     * new group.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (resultCode == 200) {
                // modify item, rename
                if (intent != null) {
                    String toAddStr = intent.getStringExtra(EDIT_CONTENT_KEY);
                    int groupIndex = intent.getIntExtra(GROUP_NO_KEY, -1);
                    int contentIndex = intent.getIntExtra(CONTENT_NO_KEY, -1);

                    if (contentIndex >= 0 && groupIndex >= 0) {
                        // rename
                        if (handler == null) {
                            handler = new ActivityHandler(this);
                        }

                        Message msg = Message.obtain();
                        msg.arg1 = groupIndex;
                        msg.arg2 = contentIndex;
                        msg.obj = toAddStr;
                        msg.what = ActivityHandler.MESSAGE_RENAME_ITEM;
                        handler.sendMessageDelayed(msg, 200);

                        // maybe show long text dialog
                        maybeShowLongTextTip(toAddStr);
                    }
                }
            } else if (resultCode == 201) {
                if (intent != null) {
                    String toAddStr = intent.getStringExtra(EDIT_CONTENT_KEY);
                    int groupIndex = intent.getIntExtra(UserPhraseManagerActivity.GROUP_NO_KEY, -1);

                    if (groupIndex >= 0) {
                        if (handler == null) {
                            handler = new ActivityHandler(this);
                        }

                        Message msg = Message.obtain();
                        msg.arg1 = groupIndex;
                        msg.obj = toAddStr;
                        msg.what = ActivityHandler.MESSAGE_ADD_ITEM;
                        handler.sendMessageDelayed(msg, 200);

                        // maybe show long text dialog
                        maybeShowLongTextTip(toAddStr);
                    }
                }
            }
        } else if (requestCode == 300) {
            if (resultCode == 400) {
                int conNo = intent.getIntExtra(UserPhraseManagerActivity.CONTENT_NO_KEY, -1);
                boolean rename = conNo >= 0;
                String name;
                name = intent.getStringExtra(EDIT_CONTENT_KEY);
                if (!rename) {
                    UserPhraseGroup ug = new UserPhraseGroup();
                    ug.dataContent = name;
                    long time = System.currentTimeMillis();
                    // The new group gets a random innerIndex drawn from a generator seeded with
                    // the current time.
                    ug.innerIndex = new Random(time).nextInt();

                    if (handler == null) {
                        handler = new ActivityHandler(this);
                    }

                    Message msg = Message.obtain();
                    msg.obj = ug;
                    msg.what = ActivityHandler.MESSAGE_ADD_GROUP;
                    handler.sendMessageDelayed(msg, 200);
                } else {
                    if (handler == null) {
                        handler = new ActivityHandler(this);
                    }

                    Message msg = Message.obtain();
                    msg.arg1 = conNo;
                    msg.obj = name;
                    msg.what = ActivityHandler.MESSAGE_RENAME_GROUP;
                    handler.sendMessageDelayed(msg, 200);
                }
            }
        }
    }


    /**
     * The back button goes up one level; both add buttons open the same add flow, which picks
     * phrase or group by mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                handleBack();
                break;

            case R.id.add_button_null:
                openAddPhrase();
                break;

            case 101:
                openAddPhrase();
                break;
        }
    }

    /**
     * Runs all data changes on the main looper. It holds the activity through a WeakReference so
     * delayed messages do not keep it alive, and each case changes phraseStore and then calls
     * refreshViews.
     */
    static final class ActivityHandler extends Handler {
        public static final int MESSAGE_RENAME_ITEM = 1;
        public static final int MESSAGE_ADD_ITEM = 2;
        public static final int MESSAGE_RENAME_GROUP = 3;
        public static final int MESSAGE_ADD_GROUP = 4; // add group
        public static final int MESSAGE_INIT_VIEW = 5;

        private WeakReference<UserPhraseManagerActivity> activityRef;

        public ActivityHandler(UserPhraseManagerActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<UserPhraseManagerActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The activity may already be collected when a delayed message runs; then the message
            // is dropped.
            UserPhraseManagerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_RENAME_ITEM: {
                    try {
                        activity.phraseStore.renamePhrase(msg.arg1, msg.arg2, (String) msg.obj);
                    } catch (RemoteException e) {
                        // noop
                    }

                    activity.refreshViews();
                    break;
                }

                // Adds the text as a new entry of group arg1 through setGroupName, which is also
                // how MESSAGE_INIT_VIEW adds a passed-in phrase.
                case MESSAGE_ADD_ITEM: {
                    try {
                        activity.phraseStore.setGroupName(msg.arg1, (String) msg.obj);
                    } catch (RemoteException e) {
                        // noop
                    }

                    activity.refreshViews();
                    break;
                }

                // Renames group arg1 through setGroupNote.
                case MESSAGE_RENAME_GROUP: {
                    try {
                        activity.phraseStore.setGroupNote(msg.arg1, (String) msg.obj);
                    } catch (RemoteException e) {
                        // noop
                    }

                    activity.refreshViews();
                    break;
                }

                // Registers the listener again so the service sends the group data again, and that
                // reload arrives as a new MESSAGE_INIT_VIEW.
                case MESSAGE_ADD_GROUP: {
                    Object group = msg.obj;
                    try {
                        if (activity.syncService != null) {
                            activity.syncService.registerListener(activity.callback);
                        }
                    } catch (RemoteException e) {
                        // noop
                    }

                    activity.refreshViews();
                    break;
                }

                case MESSAGE_INIT_VIEW: {
                    RemoteUserPhraseGroupData usp = (RemoteUserPhraseGroupData) msg.obj;
                    // Checked again here because the message may have been queued before onDestroy
                    // ran.
                    if (activity.destroyed) {
                        return;
                    }

                    activity.phraseStore = usp;

                    // Applies an edit passed in through the launching intent once the data exists:
                    // a content index of 0 or more renames that entry, otherwise the text is added
                    // to the group as a new phrase (setGroupName).
                    if (!TextUtils.isEmpty(activity.editContentKey) &&
                            activity.groupIndex >= 0) {
                        try {
                            if (activity.contentIndex >= 0) {
                                activity.phraseStore.renamePhrase(activity.groupIndex,
                                        activity.contentIndex, activity.editContentKey);
                            } else {
                                activity.phraseStore.setGroupName(activity.groupIndex,
                                        activity.editContentKey);
                            }
                        } catch (RemoteException e) {
                            // noop
                        }
                        // maybe show long text dialog
                        activity.maybeShowLongTextTip(activity.editContentKey);
                        // Cleared so later reloads, such as the one after adding a group, do not
                        // apply the same edit a second time.
                        activity.editContentKey = null;
                    }

                    // Redraws with the newly loaded data, which also clears the empty state shown
                    // before loading.
                    activity.refreshViews();
                }
            }
        }
    }
}
