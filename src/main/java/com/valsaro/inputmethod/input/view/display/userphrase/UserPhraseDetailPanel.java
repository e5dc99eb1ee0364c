/*
 * Runs the pull-to-refresh phrase list in a layout that also holds a wait view, an error view and
 * an empty view, and switches which of them is visible. Results reach the UI through handler:
 * message 1 carries a list of TitledItem that fills the first load or replaces the shown data when
 * its titles differ, and message 0 reports a failure. onResult posts message 0. Tapping the error
 * view or pulling the list first checks the network. Item taps go through callback, which the
 * owning view assigns after construction and which must be set before any tap.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.common.util.widget.RefreshLayout;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.device.TitledItem;
import com.valsaro.inputmethod.service.assist.external.binder.LoginProvider;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputx.R;

import java.util.ArrayList;

/**
 *  键盘中自定义短语二级详情页面
 */
public final class UserPhraseDetailPanel implements View.OnClickListener, ResultListener, RefreshLayout.RefreshListener {
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * panel, so handleMessage touches the views on that thread.
     */
    final Handler handler = new Handler() { // 自定义短语网络数据获取
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after mReleased is set are dropped without touching any view.
            if (mReleased) {
                return;
            }

            switch (msg.what) {
                case 1:
                    ArrayList<TitledItem> items = (ArrayList<TitledItem>) msg.obj;
                    listView.onRefreshComplete();
                    // A null phrases means nothing has been shown yet, which separates a first
                    // load from a later refresh; on a first load an empty or null result shows the
                    // error view.
                    if (phrases == null) { // 初始化数据
                        if (items != null && items.size() != 0) {
                            if (phrases == null) {
                                phrases = new ArrayList<>();
                            }
                            phrases.addAll(items);
                            showPhrases(phrases);
                        } else {
                            showErrorView();
                        }

                    } else {
                        // Size and every title are compared in order. Old [A,B] and new [A,C] count
                        // as new data and the list is updated.
                        if (items != null && items.size() != 0 && !sameTitles(phrases, items)) { // 新数据与旧数据不同，则更新列表
                            // The list is cleared and refilled in place because the adapter holds
                            // this same list object; assigning a new list would leave the adapter
                            // showing the old rows.
                            phrases.clear();
                            phrases.addAll(items);
                            showPhrases(phrases);
                            // The toast ToastUtil returns is kept and handed to the next ToastUtil
                            // call.
                            mToast = ToastUtil.showToast(context, mToast, R.string.get_latest_sms);
                        } else { // 没有新数据
                            mToast = ToastUtil.showToast(context, mToast, R.string.no_latest_sms);
                        }
                    }
                    break;

                case 0: // 下载失败
                    listView.onRefreshComplete();
                    // Without any data the empty view replaces the wait view; once data exists the
                    // list stays on screen and a failure only shows a toast.
                    if (phrases == null) { // 尚无数据时显示空页面
                        emptyView.setVisibility(View.VISIBLE);
                        waitView.setVisibility(View.GONE);//加载进度
                        errorView.setVisibility(View.GONE);
                    } else {
                        mToast = ToastUtil.showToast(context, mToast, R.string.http_error_network_exception);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    View root;
    MenuCallback callback;
    private Context context;
    private LoginProvider config;
    private UserPhraseAdapter adapter;
    private RefreshLayout listView;
    private View waitView;
    private LinearLayout errorView;
    private View emptyView;
    private ArrayList<TitledItem> phrases;
    private boolean mReleased;
    private Toast mToast;

    public UserPhraseDetailPanel(Context context, LoginProvider config) {
        this.config = config;
        this.context = context;

        // The footer is a spacer DIP_8 high in the list background colour, added below the last
        // row.
        root = LayoutInflater.from(context).inflate(R.layout.greetings_network_view, null);
        listView = (RefreshLayout) root.findViewById(R.id.userphrase_detail_listview);
        LinearLayout emotionFooterView = new LinearLayout(context);
        emotionFooterView
                .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources()
                        .getDimension(R.dimen.DIP_8)));
        emotionFooterView
                .setBackgroundColor(context.getResources().getColor(R.color.custom_listview_content_bg_color));
        listView.addFooterView(emotionFooterView);
        listView.setDivider(null);
        // The list stays hidden until showPhrases has data to show.
        listView.setVisibility(View.GONE);
        waitView = root.findViewById(R.id.userphrase_detail_waitview);
        errorView = (LinearLayout) root.findViewById(R.id.userphrase_detail_errview);
        emptyView = root.findViewById(R.id.userphrase_detail_nocontentview);
        errorView.setOnClickListener(this);
        listView.setOnDropRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onBack runs before the position is checked, so any tapped row, the footer
                // included, leaves the panel.
                callback.onBack();
                // The position is lowered by one before indexing phrases, so list position 1 reads
                // phrases[0]; a shifted position that reaches phrases.size() picks no item.
                position = position - 1;
                if (position < phrases.size()) {
                    TitledItem item = phrases.get(position);
                    if (item != null) {
                        callback.getFieldId();
                    }
                }

            }
        });
        // 无网络时显示错误页面
        if (!NetworkUtil.isNetworkConnected(this.context)) {
            showErrorView();
        }
    }

    @Override
    public void onStopRefresh() {
    }

    /**
     * 显示短语数据
     */
    private void showPhrases(ArrayList<TitledItem> datas) {
        // The first call creates the adapter on datas; later calls rely on handler having refilled
        // that same list in place.
        if (adapter == null) {
            adapter = new UserPhraseAdapter(context, datas);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Records the current time as the last refresh time and ends any running pull animation
        // before the list is shown.
        listView.setRefreshDate(System.currentTimeMillis());
        listView.onRefreshComplete();
        listView.setVisibility(View.VISIBLE);
        waitView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Lists match only when their sizes and every title at the same index are equal;
     * TextUtils.equals also counts two null titles as equal.
     */
    private static boolean sameTitles(ArrayList<TitledItem> a, ArrayList<TitledItem> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!TextUtils.equals(a.get(i).getTitle(), b.get(i).getTitle())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示错误信息View
     */
    private void showErrorView() {
        waitView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the error view is registered with this listener.
        if (v.getId() == R.id.userphrase_detail_errview) {
            if (!NetworkUtil.isNetworkConnected(context)) {
                mToast = ToastUtil.showToast(context, mToast, R.string.tip_connection_network_fail_dialog);
                return;
            } else {
                // Swaps the error view for the wait view, which stays until a message reaches
                // handler.
                waitView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                onStartToRefresh();
            }
        }
    }


    @Override
    public void onStartToRefresh() {
        // Without a network the pull animation is ended at once and a toast explains why.
        if (!NetworkUtil.isNetworkConnected(context)) {
            listView.onRefreshComplete();
            mToast = ToastUtil.showToast(context, mToast, R.string.tip_connection_network_fail_dialog);
        }
    }


    @Override
    public void onResult(int fieldId, ApiResponse response, int version, long params) {
        // Every result, whatever its arguments, is posted as message 0 and takes the failure
        // branch in handler.
        handler.sendEmptyMessage(0);
    }

}
