/*
 * Builds a settings tab that shows a two-row list. The type-1 row checks external storage and the
 * network, and shows an error dialog when a check fails. The type-2 row shows the integer stored
 * under key 4119 on the main service and lets the user change it. initialize gets two services
 * from AppServiceRegistry and builds the rows and the view, and destroy undoes that. The list
 * reads its rows back through the overridden getCount, getItem, getTitle and getSummary, and the
 * dialog field tracks one dialog at a time.
 */
package com.valsaro.inputmethod.setting.view.tab.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputmethod.setting.base.list.data.ListActionListener;
import com.valsaro.inputmethod.setting.base.list.item.ListItemHelper;
import com.valsaro.inputmethod.setting.base.list.SettingListView;
import com.valsaro.inputmethod.setting.base.list.SettingListAdapter;
import com.valsaro.inputx.R;

import java.util.ArrayList;

public final class VersionUpdateTab extends BaseSettingView implements AdapterView.OnItemClickListener, ConnectionListener, UiHost, ListActionListener {
    /**
     * Row model: type 1 marks the update row and type 2 the row whose summary mirrors the stored
     * choice.
     */
    private final class ListItem {
        String title;
        String summary;
        int type;

        private ListItem() {
        }
    }

    private AssistClient assistService;
    private ViewGroup container;
    private Dialog dialog;
    /**
     * Set by destroy so that later onConnected and showDialog calls do nothing.
     */
    private boolean destroyed;
    /**
     * Null until initialize builds it, which setCheckSummary checks for.
     */
    private ArrayList<ListItem> items;
    private ServiceClient mainService;
    private SettingListView listView;

    public VersionUpdateTab(Activity activity) {
        super(activity);
    }

    /**
     * Changes the summary of the first type-2 row and redraws the list. Before initialize, or with
     * no type-2 row, nothing changes.
     */
    private void setCheckSummary(String summary) {
        if (this.items == null) {
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).type == 2) {
                this.items.get(i).summary = summary;
                this.listView.notifyDataChanged();
                return;
            }
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final void initialize(Intent intent) {
        // The ids 48 and 16 must match the releaseService calls in destroy, or the services stay
        // acquired.
        this.assistService = (AssistClient) AppServiceRegistry.acquireService(this.activity, 48);
        this.mainService = (ServiceClient) AppServiceRegistry.acquireService(this.activity, 16);
        // Registers only while the main service is not connected; onConnected then calls show to
        // reread the stored value into the summary.
        if (!this.mainService.checkConnected()) {
            this.mainService.addListener(this);
        }
        ListItem button = new ListItem();
        button.title = this.activity.getString(R.string.setting_version_update);
        button.summary = this.activity.getString(R.string.setting_update_summary);
        button.type = 1;
        ListItem menu = new ListItem();
        Resources resources = this.activity.getResources();
        String[] entries = resources.getStringArray(R.array.setting_check_new_version_entries);
        String[] values = resources.getStringArray(R.array.setting_check_new_version_values);
        // Finds the entry for the stored int by matching it against the parallel values array,
        // falling back to index 0 when nothing matches. For example, with values {"0","1","7"} and
        // a stored 7, selectedIndex is 2 and entries[2] becomes the summary.
        int selectedIndex = 0;
        int storedValue = this.mainService.getInt(4119);
        for (int i = 0; i < values.length; i++) {
            if (storedValue == Integer.valueOf(values[i]).intValue()) {
                selectedIndex = i;
                break;
            }
        }
        menu.title = this.activity.getString(R.string.setting_check_new_version);
        menu.summary = entries[selectedIndex];
        menu.type = 2;
        // Insertion order sets list positions: 0 is the type-1 row and 1 the type-2 row, which
        // getItem and onItemClick index directly.
        this.items = new ArrayList();
        this.items.add(button);
        this.items.add(menu);
        this.listView = new SettingListView(this.activity);
        this.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.listView.setOnItemClickListener(this);
        this.listView.setBackgroundColor(this.activity.getResources().getColor(R.color.setting_tab_background_color));
        // Passing this to ListItemHelper lets the adapter pull titles and summaries from this
        // tab's rows.
        this.listView.setAdapter(new SettingListAdapter(this.activity, new ListItemHelper(this.activity, this)));
        String title = this.activity.getString(R.string.app_name);
        // Inflated without a parent, so this title layout becomes the root that getView returns,
        // and the list is added after its existing children.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.activity_default_title, null);
        ((TextView) viewGroup.findViewById(R.id.activity_default_title_text)).setText(title);
        this.container = viewGroup;
        this.container.addView(this.listView);
    }

    @Override
    public final String getTitle(int position) {
        return this.items.get(position).title;
    }

    @Override
    public final void destroy() {
        // Set before teardown so that callbacks arriving afterwards are ignored.
        this.destroyed = true;
        dismissDialog();
        this.mainService.removeListener(this);
        AppServiceRegistry.releaseService(this.activity, 48);
        AppServiceRegistry.releaseService(this.activity, 16);
    }

    @Override
    public final String getSummary(int position) {
        return this.items.get(position).summary;
    }

    @Override
    public final void show(Intent intent) {
        // Repeats the lookup from initialize so the summary follows the current stored value each
        // time the tab is shown or the service connects.
        int index = 0;
        Resources resources = this.activity.getResources();
        String[] entries = resources.getStringArray(R.array.setting_check_new_version_entries);
        String[] values = resources.getStringArray(R.array.setting_check_new_version_values);
        int storedValue = this.mainService.getInt(4119);
        for (int i = 0; i < values.length; i++) {
            if (storedValue == Integer.valueOf(values[i]).intValue()) {
                index = i;
                break;
            }
        }
        setCheckSummary(entries[index]);
    }

    @Override
    public final void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public final View getView() {
        return this.container;
    }

    @Override
    public final int getViewType() {
        return 6400;
    }

    @Override
    public final void launchActivity(Intent intent) {
        this.activity.startActivity(intent);
    }

    /**
     * The fallback runs only when startActivity throws, for example ActivityNotFoundException when
     * nothing handles the intent.
     */
    @Override
    public final void launchActivity(Intent intent, Runnable r) {
        try {
            this.activity.startActivity(intent);
        } catch (Exception e) {
            if (r != null) {
                r.run();
            }
        }
    }

    @Override
    public final void onConnected() {
        // Refreshes the summary once stored values can be read, unless the tab was already
        // destroyed.
        if (!this.destroyed) {
            show(null);
        }
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position indexes items directly, so it relies on the adapter's order matching
        // items.
        int type = this.items.get(position).type;
        if (type == 1) {
            Dialog simpleDialog;
            // Storage is checked before the network, and the first failing check picks the
            // message. The dialog is kept in the field so dismissDialog can close it.
            if (!StorageUtils.isExternalStorageMounted()) {
                simpleDialog = DialogUtil.createSimpleDialog(this.activity, this.activity.getString(R.string.setting_version_and_update), this.activity.getString(R.string.error_sdcard_invalid), this.activity.getString(R.string.button_text_confirm));
            } else if (!NetworkUtil.isNetworkConnected(this.activity)) {
                simpleDialog = DialogUtil.createSimpleDialog(this.activity, this.activity.getString(R.string.setting_version_and_update), this.activity.getString(R.string.tip_connection_network_fail_dialog), this.activity.getString(R.string.button_text_confirm));
            } else {
                if (this.assistService.checkConnected() && !this.mainService.checkConnected()) {
                }
                return;
            }
            this.dialog = simpleDialog;
            this.dialog.show();
        } else if (type == 2) {
            int index = 0;
            Resources resources = this.activity.getResources();
            String[] entries = resources.getStringArray(R.array.setting_check_new_version_entries);
            // Declared final because the anonymous listener below reads it when a choice is
            // picked.
            final String[] values = resources.getStringArray(R.array.setting_check_new_version_values);
            int storedValue = this.mainService.getInt(4119);
            for (int i = 0; i < values.length; i++) {
                if (storedValue == Integer.valueOf(values[i]).intValue()) {
                    index = i;
                    break;
                }
            }
            // The current stored choice is preselected. On a pick, which indexes both parallel
            // arrays: the parsed value is written to key 4119, the summary is updated and the
            // dialog closes.
            this.dialog = DialogUtil.createListSingleChoiceDialog(this.activity, this.activity.getString(R.string.setting_check_new_version), entries, index, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    VersionUpdateTab.this.mainService.setInt(4119, Integer.valueOf(values[which]).intValue());
                    VersionUpdateTab.this.setCheckSummary(entries[which]);
                    dialog.dismiss();
                }
            });
            this.dialog.show();
        }
    }

    @Override
    public final void pause() {
    }

    @Override
    public final boolean showDialog(Dialog dialog) {
        // Refuses after destroy. Otherwise it closes any current dialog first, so the field always
        // refers to the newest one.
        if (this.destroyed) {
            return false;
        }
        dismissDialog();
        dialog.show();
        this.dialog = dialog;
        return true;
    }

    @Override
    public final void showToastTip(int tipRes) {
        Toast.makeText(this.activity, tipRes, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showToastTip(String tip) {
        Toast.makeText(this.activity, tip, Toast.LENGTH_LONG).show();
    }
}
