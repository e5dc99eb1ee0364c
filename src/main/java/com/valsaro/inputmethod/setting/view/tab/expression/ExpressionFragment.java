/*
 * Fetches a paged list of expression packs from an assist service and shows it in a
 * pull-to-refresh list, from which packs can be opened or downloaded through a download service.
 * The first request waits until both services acquired in onViewCreated report connected: the
 * fragment registers itself as connection listener and onConnected starts the request and
 * downloader. Responses arrive in onResult, which appends converted entries to expressions.
 * showExpressions then merges download-task state and the map of loaded packs into each entry's
 * index, total and enabled fields before giving the list to the adapter. Pack add and remove
 * callbacks are posted to a main-looper handler that updates loadedPackages and redraws the list.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.common.util.widget.RefreshLayout;
import com.valsaro.inputmethod.permission.PermissionDialogs;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskDispatcher;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.PageInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionNetInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionNetInfoItem;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionResponseInfo;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.setting.base.list.NetListView;
import com.valsaro.inputmethod.setting.view.tab.expression.model.ExpressionNetInfoDetail;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements the refresh, connection, emoji-update and result callbacks itself, so each service
 * registration passes this and all callbacks land in the methods below.
 */
public class ExpressionFragment extends Fragment implements
        RefreshLayout.RefreshListener, ConnectionListener, EmojiUpdateListener, ResultListener {

    private static final String TAG = "f";

    private NetListView listView;
    private RefreshLayout refreshLayout;
    /**
     * Assist API handle for the latest list request; requestExpressions replaces it on every
     * request and onDestroy nulls it.
     */
    private DownloadService expressionRequest;

    private NetExpressionAdapter adapter;

    /**
     * Entries accumulated across pages; cleared only when a page-1 response arrives, so refresh
     * replaces the list while load-more appends to it.
     */
    private List<ExpressionNetInfoDetail> expressions;
    private LinearLayout emptyView;
    private boolean hasResult;
    /**
     * Paging info from the last non-empty response; while null, onLoadMore treats the list as
     * having a single page.
     */
    private PageInfo pageInfo;
    /**
     * One-based page number passed to startTask; reset to 1 by refresh and retry, raised by one on
     * each load-more.
     */
    private int currentPage = 1;
    // 表情下载器
    private DownloadTaskService downloader;

    // 表情下载任务列表
    private List<DownloadTaskInfo> downloadTasks;

    /**
     * Set to true when the handler processes MSG_READ_FINISHED, which onReset posts.
     */
    private boolean finished;

    private AssistClient externalService;

    private ServiceClient inputService;

    private ExpressionHandler handler;
    /**
     * Loaded packs keyed by emojiId; showExpressions looks them up by each entry's rid.
     */
    private TreeMap<String, EmojiPack> loadedPackages;

    public static ExpressionFragment newInstance() {
        Bundle args = new Bundle();
        ExpressionFragment fragment = new ExpressionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated so the list and pack map outlive view
        // recreation; onViewCreated relies on this to redisplay existing data without a new
        // request.
        expressions = new ArrayList<>();
        loadedPackages = new TreeMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expression, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new handler is created per view and bound to the main looper, so handler work runs on
        // the UI thread.
        handler = new ExpressionHandler(this);
        listView = (NetListView) view.findViewById(R.id.expression_list_view);
        refreshLayout = new RefreshLayout(getContext());
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        refreshLayout.setOnDropRefreshListener(this);
        // The list view hosts the refresh layout, which owns the adapter and the item click
        // handling.
        listView.setBaseListView(refreshLayout);
        listView.setState(4);
        adapter = new NetExpressionAdapter(getContext());
        refreshLayout.setAdapter(adapter);
        // Download buttons in adapter rows call startDownload with their entry.
        adapter.listener = this::startDownload;
        refreshLayout.setOnItemClickListener((adapterView, itemView, position, id) -> onExpressionClick(adapterView, itemView, position, id));
        emptyView = (LinearLayout) view.findViewById(R.id.rlEmpty);
        // Services are acquired only once per fragment instance, because these fields survive view
        // recreation; ids 48 and 16 are also released by those ids in onDestroy.
        if (externalService == null) {
            externalService = (AssistClient) AppServiceRegistry.acquireService(getContext(), 48);
            inputService = (ServiceClient) AppServiceRegistry.acquireService(getContext(), 16);
        }
        if (!expressions.isEmpty()) {
            // 已有数据， 更新列表
            showExpressions(expressions);
        } else {
            // 没有数据，请求表情列表
            hasResult = false;
            // A listener is added only for a service not yet connected. When both already are, the
            // request runs right away; otherwise onConnected starts it once the second service
            // connects.
            if (!externalService.checkConnected()) {
                externalService.addListener(this);
            }
            if (!inputService.checkConnected()) {
                inputService.addListener(this);
            }
            if (externalService.checkConnected() && inputService.checkConnected()) {
                requestExpressions();
                initDownloader();
            }
        }
    }

    /**
     * Triggered from the empty view; restarts from page 1 and shows the list in state 4 while the
     * request runs.
     */
    private void onRetryClick(View view) {
        currentPage = 1;
        showListView();
        listView.setState(4);
        requestExpressions();
    }

    private void onExpressionClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position is one ahead of the index in expressions: position 1 reads
        // expressions.get(0).
        ExpressionNetInfoDetail detail = expressions.get(position - 1);
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("e_name", "输入法_表情页_详情点击");
        maps.put("title", detail.getName());
        // Records a click event with the pack name before opening the detail screen.
        MineBexAnalyzer.getInstance().setEvent("event_click", maps);
        ExpressionDetailActivity.launch(getContext(), detail);
    }

    private void startDownload(ExpressionNetInfoDetail item) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("e_name", "输入法_表情页_下载按钮点击");
        maps.put("title", item.getName());
        MineBexAnalyzer.getInstance().setEvent("event_click", maps);
        // Without storage write permission, a permission dialog is shown and nothing is queued;
        // the user must tap download again after granting it.
        if (!PermissionUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionDialogs.checkStoragePermission(
                    (Activity) getContext(),
                    getContext().getString(R.string.request_external_storage_permission_title),
                    getContext().getString(R.string.request_external_storage_permission_download_expression),
                    getContext().getString(R.string.request_permission_button_text),
                    getContext().getString(R.string.request_external_storage_permission_again_download_expression),
                    1,
                    0,
                    null
            );
            return;
        }
        // Gets the download API here if initDownloader has not run yet or got null, and registers
        // downloadListener for task group 15 before the first task.
        if (downloader == null) {
            downloader = externalService.getDownloadApi();
            if (downloader != null) {
                downloader.startTask(15, downloadListener);
            }
        }
        // A null downloader or an empty download URL ends in a failure toast instead of a task.
        if (downloader == null || TextUtils.isEmpty(item.getDownloadUrl())) {
            // 下载器为空或者下载地址为空
            ToastUtil.showToastText(getContext(), "下载失败", false);
        } else {
            if (expressionRequest != null)
                expressionRequest.deleteUrl(item.getRid());
            // Saves to the download directory plus the rid and ".exp"; for rid "abc" the file is
            // the download directory followed by abc.exp.
            downloader.addTask(15,
                    item.getName(), item.getDesc(), item.getDownloadUrl(),
                    (ExpressionPaths.downloadDir() + item.getRid() + ".exp"));
        }

    }


    /**
     * Rewrites the display fields of every entry in place and hands the same list to the adapter,
     * so it can be called again whenever tasks or loaded packs change.
     */
    private void showExpressions(List<ExpressionNetInfoDetail> detail) {
        showListView();
        for (ExpressionNetInfoDetail item : detail) {
            boolean downloading = false;
            if (downloadTasks != null) {
                // Task ids are compared with the entry's download URL; when several tasks match,
                // the last one in the list sets the values.
                for (DownloadTaskInfo info : downloadTasks) {
                    // 找到下载任务
                    if (item.getDownloadUrl().equals(info.id)) {
                        DebugLog.debug(TAG, "download info status: " + info.status + " item: " + item.getName());
                        // 下载状态
                        item.index = info.status;
                        // 下载的百分比
                        item.total = info.getProgress();
                        // A task with status 4 or 8 does not count as downloading, so the
                        // loaded-pack check below may overwrite its index with -1.
                        downloading = info.status != 4 && info.status != 8;
                    }
                }
            }

            // This runs after the download-task match, so the applied-package check sets index
            // last: 4 when the pack is loaded; when it is not, -1 unless a download of it is still
            // queued, running or failed, which keeps the task's status.
            EmojiPack emojiPackInfo = loadedPackages.get(item.getRid());
            if (emojiPackInfo == null) {
                // 包还没有应用
                if (!downloading)
                    item.index = -1;
            } else {

                // When the loaded version is lower than the server version, the entry is also
                // marked enabled: loaded version 2 against server version 3 gives index 4 with
                // enabled true.
                if (emojiPackInfo != null
                        && emojiPackInfo.version < item.getVersion()) {
                    item.index = 4;
                    // 有新版本
                    item.enabled = true;
                } else {
                    item.index = 4;
                }
            }
        }
        // The adapter takes this list directly, and the list view is then set to state 2.
        adapter.items = detail;
        listView.setState(2);
    }


    @Override
    public void onReset() {
        // Posted to the main thread like the other pack callbacks, so fragment fields are changed
        // only in handleMessage.
        handler.sendEmptyMessage(ExpressionHandler.MSG_READ_FINISHED);
    }

    @Override
    public void onAdd(EmojiPack pack) {
        if (pack == null) {
            return;
        }
        // A null pack is ignored; otherwise the pack is added to loadedPackages on the main
        // thread.
        handler.sendMessage(handler.obtainMessage(ExpressionHandler.MSG_ADD, pack));
    }

    @Override
    public void onUpdate(String emojiId, int status) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onFinish");
        }
        // Removes the pack with this emojiId from loadedPackages via MSG_REMOVE.
        handler.sendMessage(handler.obtainMessage(ExpressionHandler.MSG_REMOVE, emojiId));
    }

    @Override
    public void onLoadMore() {
        // With currentPage 3 and three total pages, a toast is shown and nothing is requested;
        // with currentPage 2, page 3 is requested.
        int totalPage = pageInfo == null ? 1 : (int) pageInfo.getTotalPage();
        if (currentPage >= totalPage) {
            ToastUtil.showToastText(getContext(), "暂无更多表情", false);
            return;
        }
        currentPage = currentPage + 1;
        requestExpressions();
    }


    @Override
    public void onRemove(EmojiPack pack) {
        if (pack == null) {
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onUpdate" + pack.name);
        }
        handler.sendMessage(handler.obtainMessage(ExpressionHandler.MSG_ADD, pack));
    }

    /**
     * 显示空view
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The retry click listener is reset each time the empty view is shown.
        emptyView.setOnClickListener((View v) -> onRetryClick(v));
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    @Override
    public void onResult(int type, ApiResponse apiResponse, int status, long dispatchSn) {
        // Only status 20 is handled; any other status takes no action, including leaving the
        // refresh indicator running.
        switch (status) {
            case 20:
                hasResult = true;
                ExpressionResponseInfo info = (ExpressionResponseInfo) apiResponse;
                // 停止刷新或加载更多
                refreshLayout.stopRefresh();
                // A missing response only leads to the empty view while no entries are loaded.
                if (info == null && expressions.isEmpty()) {
                    // 无数据, 显示无数据
                    showEmptyView();
                    break;
                }
                ExpressionNetInfo data = info == null ? null : info.data;
                // 服务端返回数据异常
                if ((data == null || data.isEmpty()) && expressions.isEmpty()) {
                    showEmptyView();
                    break;
                }

                // An empty page after earlier pages keeps the current list and just shows a
                // failure toast.
                if ((data == null || data.isEmpty()) && !expressions.isEmpty()) {
                    ToastUtil.showToastText(getContext(), "加载更多表情失败", false);
                    break;
                }

                // A page-1 response clears earlier entries before the new ones are appended, so a
                // drop refresh does not duplicate items.
                if (data.getPageInfo().getPageNo() == 1) {
                    expressions.clear();
                }
                pageInfo = data.getPageInfo();
                List<ExpressionNetInfoItem> items = data.getExpressionNetInfoItems();
                List<ExpressionNetInfoDetail> details = new ArrayList<>();
                // Each item is copied field by field into a detail entry, whose extra index, total
                // and enabled fields are then filled by showExpressions.
                for (ExpressionNetInfoItem item : items) {
                    ExpressionNetInfoDetail detail = new ExpressionNetInfoDetail();
                    detail.setDetail(item.getDetail());
                    detail.setImgUrls(item.getImgUrls());
                    detail.setDownloadCount(item.getDownloadCount());
                    detail.setPackageSize(item.getPackageSize());
                    detail.setSource(item.getSource());
                    detail.setTime(item.getTime());
                    detail.setDownloadUrl(item.getDownloadUrl());
                    detail.setRid(item.getRid());
                    detail.setName(item.getName());
                    detail.setPreUrl(item.getPreUrl());
                    detail.setAuthorUrl(item.getAuthorUrl());
                    detail.setDesc(item.getDesc());
                    detail.setAuthor(item.getAuthor());
                    detail.setPlatform(item.getPlatform());
                    detail.setVersion(item.getVersion());
                    detail.setGif(item.isGif());
                    detail.setNew(item.isNew());
                    details.add(detail);
                }
                expressions.addAll(details);
                showListView();
                showExpressions(expressions);
                break;
        }
    }

    @Override
    public void onConnected() {
        // Called as each service connects; it returns until both are connected, so the request and
        // downloader start once the second one connects.
        if (!inputService.checkConnected() || !externalService.checkConnected()) {
            return;
        }
        requestExpressions();
        initDownloader();
    }

    /**
     * Both callbacks find the first entry whose download URL equals the task id, copy its status
     * and progress, clear enabled and redraw the adapter. loadedPackages is not read here, so the
     * pack-based index comes back on the next showExpressions.
     */
    private DownloadTaskDispatcher downloadListener = new DownloadTaskDispatcher() {

        @Override
        public void onStatusChanged(DownloadTaskInfo task) {
            DebugLog.debug(TAG, "onStatusChanged: " + task.status);
            for (ExpressionNetInfoDetail detail : expressions) {
                if (detail.getDownloadUrl().equals(task.id)) {
                    detail.index = task.status;
                    detail.total = task.getProgress();
                    detail.enabled = false;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFinished(DownloadTaskInfo task) {
            DebugLog.debug(TAG, "onProgress: " + task.downloadedBytes
                    + " percent: " + task.getProgress());
            for (ExpressionNetInfoDetail detail : expressions) {
                if (detail.getDownloadUrl().equals(task.id)) {
                    detail.index = task.status;
                    detail.total = task.getProgress();
                    detail.enabled = false;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDropRefresh() {
        currentPage = 1;
        requestExpressions();
    }

    private void requestExpressions() {
        // The previous handle is cleared before a new one is fetched; if getAssistApi returns
        // null, no request is sent and onResult is never called.
        if (expressionRequest != null) {
            expressionRequest.clearAll();
        }
        expressionRequest = externalService.getAssistApi();
        if (expressionRequest != null) {
            // Registering this routes the result to onResult with the page given to startTask.
            expressionRequest.registerListener(this);
            // 请求数据
            expressionRequest.startTask(currentPage);
        }
    }

    /**
     * Registers the task listener, takes a one-time snapshot of existing tasks for showExpressions
     * to match against, and registers for pack add and remove callbacks from the input service.
     */
    private void initDownloader() {
        // 获取表情下载服务
        downloader = externalService.getDownloadApi();
        if (downloader != null) {
            downloader.startTask(15, downloadListener);
            // 获取下载任务
            downloadTasks = downloader.getTasks(15);
        }
        inputService.addKeyListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending list request and unregisters the task listener, the pack callbacks
        // and both connection listeners before releasing the services acquired in onViewCreated.
        if (expressionRequest != null) {
            expressionRequest.clearAll();
            expressionRequest = null;
        }
        if (downloader != null) {
            downloader.cancelTask(downloadListener);
        }
        inputService.removeKeyListener(this);
        inputService.removeListener(this);
        externalService.removeListener(this);
        AppServiceRegistry.releaseService(getContext(), 48);
        AppServiceRegistry.releaseService(getContext(), 16);
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep it reachable; a message whose
     * fragment is gone is dropped.
     */
    static final class ExpressionHandler extends Handler {

        static final int MSG_ADD = 1;
        static final int MSG_REMOVE = 2;
        static final int MSG_READ_FINISHED = 3;

        private WeakReference<ExpressionFragment> fragment;

        public ExpressionHandler(ExpressionFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ExpressionFragment fragment = this.fragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADD:
                    EmojiPack addPack = (EmojiPack) msg.obj;
                    // put replaces any earlier pack with the same emojiId.
                    fragment.loadedPackages.put(addPack.emojiId, addPack);
                    // The list is redrawn only when entries exist; otherwise the next response's
                    // showExpressions call picks up the updated map.
                    if (!fragment.expressions.isEmpty()) {
                        fragment.showExpressions(fragment.expressions);
                    }
                    break;
                case MSG_REMOVE:
                    String removeId = (String) msg.obj;
                    // Removing an id that is not in the map changes nothing but still triggers a
                    // redraw when entries exist.
                    fragment.loadedPackages.remove(removeId);
                    if (!fragment.expressions.isEmpty()) {
                        fragment.showExpressions(fragment.expressions);
                    }
                    break;
                case MSG_READ_FINISHED:
                    fragment.finished = true;
                    break;
            }
        }
    }
}
