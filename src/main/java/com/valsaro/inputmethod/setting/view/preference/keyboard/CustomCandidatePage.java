/*
 * Lets the user pick and reorder custom candidate items that come from the input service. The
 * constructor gets service 16 and listens for connection events. onConnected registers a
 * TaskListener and asks the service to refresh, and the result is passed through the handler to
 * showItems on the handler's thread. Taps toggle selection, with at most four selected, drops
 * reorder the list, and the preview button or pause sends the edited set back with applyConfig.
 * destroy undoes the registrations and releases the service.
 */
package com.valsaro.inputmethod.setting.view.preference.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.service.aidl.TaskListener;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet.CandidateItem;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.setting.base.list.dslv.DragSortListView;
import com.valsaro.inputmethod.setting.view.manager.SettingViewManager;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义候选行
 */
public final class CustomCandidatePage extends BaseSettingView
    implements View.OnClickListener, AdapterView.OnItemClickListener, ConnectionListener,
    DragSortListView.DropListener, CandidateListAdapter.FontScaleProvider {

    private SettingViewManager navigator;

    private ServiceClient service;

    private Button previewButton;

    private Button backspaceButton;

    private DragSortListView listView;

    private View rootView;

    private CandidateListAdapter adapter;

    private TaskListener candidateListener;

    /**
     * Both TaskListener callbacks are ignored while this is false. It is cleared in pause and set
     * in the constructor and in show.
     */
    private boolean visible;

    private CandidateSet candidateList;

    /**
     * Only the first result fills the list and adds the footer. Later results are dropped, so
     * adding the footer and setting the adapter happen once.
     */
    private boolean loaded;

    /**
     * Set by the constructor and by show, and cleared once the service reports onStart. pause
     * applies the current set only while it is still true.
     */
    private boolean needsReload;

    /**
     * The default constructor ties the handler to the looper of the thread that builds the page.
     * Messages other than what 1 are ignored.
     */
    private Handler handler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showItems((CandidateSet) msg.obj);
                    break;
            }
        }
    };

    private void showMessage(int resId) {
        ToastUtil.showToastRes(activity, resId, true);
    }

    public CustomCandidatePage(Activity activity, SettingViewManager nav) {
        super(activity);
        navigator = nav;
        needsReload = true;
        service = (ServiceClient) AppServiceRegistry.acquireService(this.activity, 16);
        visible = true;
        service.addListener(this);
    }

    private void showItems(CandidateSet candidate) {
        if (loaded)
            return;
        loaded = true;
        CandidateSet copy = candidate.copy();
        // The filtered list keeps only non-null items whose valid flag is set, so [A valid, B
        // invalid, null] becomes [A]. If the incoming set has no list, the page holds null and the
        // adapter shows nothing.
        List<CandidateItem> candidates = candidate.items;
        if (candidates == null) {
            copy = null;
        } else {
            List<CandidateItem> items = new ArrayList<CandidateItem>();
            for (CandidateItem item : candidates)
                if (item != null && item.valid)
                    items.add(item);

            copy.items = items;
        }
        candidateList = copy;
        adapter.candidates = candidateList;
        // A 30 px spacer in the page background colour is added before setAdapter. Its row
        // position equals the adapter count, which onItemClick skips.
        ImageView itemPader = new ImageView(activity);
        itemPader.setBackgroundColor(activity.getResources().getColor(
            R.color.setting_tab_background_color));
        itemPader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30));
        listView.addFooterView(itemPader);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers one listener per page. The field stays set until destroy clears it.
     */
    private void registerListener() {
        if (candidateListener != null)
            return;

        candidateListener = new TaskListener() {

            public  void onStart() {
                if (!visible)
                    return;
                needsReload = false;
            }

            public  void onResult(CandidateSet candidate) {
                if (!visible)
                    return;
                // The result is sent through the handler so that showItems and the list updates
                // run on the handler's thread.
                handler.sendMessage(handler.obtainMessage(1, candidate));
            }
        };
        service.addCandidateListener(candidateListener);
    }

    /**
     * Moves an item by removing it and reinserting it at the target index. For example, [A,B,C]
     * with drop(0,2) becomes [B,C] and then [B,C,A]. Equal indices, invalid items and out-of-range
     * indices leave the list unchanged.
     */
    public void drop(int from, int to) {
        if (from == to)
            return;

        CandidateItem remItem = candidateList.getItem(from);
        if (!remItem.valid) {
            showMessage(R.string.validcustomCand);
            return;
        }
        if (from < candidateList.getCount() && to < candidateList.getCount() && from >= 0
            && to >= 0) {
            if (remItem != null && !candidateList.isEmpty())
                candidateList.items.remove(remItem);
            if (candidateList.items == null)
                candidateList.items = new ArrayList<CandidateItem>();
            candidateList.items.add(to, remItem);
            adapter.notifyDataSetChanged();
        }
    }

    public void initialize(Intent args) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.custom_cand, null);
        listView = (DragSortListView) rootView.findViewById(R.id.custom_cand_listview);
        listView.setDropListener(this);
        listView.setOnItemClickListener(this);
        adapter = new CandidateListAdapter(activity, this);
        previewButton = (Button) rootView.findViewById(R.id.custom_preview);
        backspaceButton = (Button) rootView.findViewById(R.id.custom_backspace);
        previewButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
    }

    /**
     * The candidate listener is removed only when connected. Pending handler messages are dropped
     * so that a late result does not reach a torn-down view. The service release matches the
     * acquire in the constructor.
     */
    public void destroy() {
        TaskListener listener = candidateListener;
        if (listener != null) {
            ServiceClient service = this.service;
            if (service.checkConnected() && listener != null && service.candidateListener != null)
                service.candidateListener.remove(listener);
            candidateListener = null;
        }
        handler.removeCallbacksAndMessages(null);
        service.removeListener(this);
        AppServiceRegistry.releaseService(activity, 16);
    }

    public float getFontScale() {
        return service.getScale();
    }

    public void show(Intent args) {
        visible = true;
        // Being shown again makes pause apply the set once more, unless the service reports
        // onStart before then.
        needsReload = true;
    }

    public View getView() {
        return rootView;
    }

    public int getViewType() {
        return 0x1000;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_backspace:
                navigator.goBack();
                break;
            // When the service is not active, a hint is shown but the set is still applied.
            // Registering first means the service's onStart and onResult reach this page.
            case R.id.custom_preview:
                ServiceClient service = this.service;
                if (!service.isActive())
                    ToastUtil.showToastRes(activity, R.string.setting_custom_cand_summary, true);
                registerListener();
                service.applyConfig(candidateList);
                break;
        }
    }

    public void onConnected() {
        if (visible) {
            registerListener();
            ServiceClient service = this.service;
            if (!service.checkConnected()) {
                return;
            } else {
                try {
                    // refresh makes the service deliver the candidate set to the registered
                    // listener. A RemoteException is ignored, and the list then stays empty.
                    service.service.refresh();
                } catch (RemoteException e) {
                }
            }
        }
    }

    public void onDisconnected() {}

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the footer row, at position count or beyond, are ignored.
        if (position >= adapter.getCount())
            return;

        CandidateItem item = adapter.getCandidate(position);
        if (item == null)
            return;
        // Only selecting is limited. The count covers selected valid items, so with 4 already
        // selected a fifth tap shows a message, while tapping a selected item always deselects it.
        if (!item.select && candidateList != null && !candidateList.isEmpty()) {
            CandidateSet set = candidateList;
            int count = 0;
            if (!set.isEmpty()) {
                Iterator<CandidateItem> iterator = set.items.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    CandidateItem entry = iterator.next();
                    if (entry.select && entry.valid)
                        count++;
                } while (true);
            }

            if (count >= 4) {
                showMessage(R.string.max_custom_cand);
                return;
            }
        }
        item.select = !item.select;
        adapter.notifyDataSetChanged();
    }

    public void onWindowFocusChanged(boolean hasFocus) {}

    public void pause() {
        visible = false;

        // The set is applied only while no onStart has arrived since show. An inactive service
        // gets a hint and nothing is sent.
        if (needsReload) {
            ServiceClient service = this.service;
            if (!service.isActive()) {
                ToastUtil.showToastRes(activity, R.string.setting_custom_cand_summary, true);
                return;
            }
            if (candidateList != null)
                service.applyConfig(candidateList);
        }
    }
}
