/*
 * Lists the user's installed emoji packs and supports drag reordering, multi-select and delete.
 * Pack additions, updates, removals and resets arrive through the service listener callbacks,
 * which only post messages to LocalExpressionHandler, so expressions, expressionsById and selected
 * change on the main thread. Edit mode is toggled by the host MyExpressionActivity; it shows the
 * edit bar and tip and lets drop reorder the list. Leaving edit mode or destroying the fragment
 * sends the ordered list back to the service through saveExpressions, but only after a reset has
 * set needsSave. Deletion asks the remote service to remove each selected pack, then waits for its
 * removal callbacks to empty the selection.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.base.list.NetListView;
import com.valsaro.inputmethod.setting.base.list.dslv.DragSortController;
import com.valsaro.inputmethod.setting.base.list.dslv.DragSortListView;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的表情包列表
 */
public class LocalExpressionFragment extends Fragment implements ConnectionListener, EmojiUpdateListener,
        DragSortListView.DropListener, LocalExpressionAdapter.OnItemCheckListener {
    private static final String TAG = LocalExpressionFragment.class.getSimpleName();

    private NetListView listView;
    private DragSortListView dragListView;
    private LocalExpressionAdapter adapter;
    private LinearLayout editBar;//编辑状态下的操作栏
    private TextView selectAllView;//全选按钮
    private TextView tipView;

    // 全选按钮的状态
    private boolean allSelected = false;
    /**
     * Package-private because MyExpressionActivity flips it directly and then calls the update
     * methods itself; nothing here reacts to the change.
     */
    boolean editMode = false;//正在编辑

    private LocalExpressionHandler handler;

    private LinearLayout bottomBar;
    private LinearLayout emptyView;//空白提示view
    private TextView goToDownloadView;//空白提示view上的去下载按钮
    private TextView deleteView;//编辑状态下的删除按钮
    /**
     * 表情包列表（展示用）
     */
    private List<EmojiPack> expressions;
    /**
     * 按id索引的表情包
     */
    private TreeMap<String, EmojiPack> expressionsById;
    /**
     * 当前选中的表示表情包
     */
    private List<EmojiPack> selected;

    /**
     * 是否需要保存表情包列表
     */
    private boolean needsSave;

    /**
     * Both clients are acquired in onViewCreated and released in onDestroy with matching ids;
     * MyExpressionActivity also reads serviceManager directly.
     */
    AssistClient assistService;
    ServiceClient serviceManager;
    private Dialog waitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_expression, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selected = new ArrayList<EmojiPack>();
        handler = new LocalExpressionHandler(this);
        listView = (NetListView) view.findViewById(R.id.expression_list_view);
        goToDownloadView = (TextView) view.findViewById(R.id.go_to_download);
        goToDownloadView.setOnClickListener(this::onGoToDownloadClick);

        tipView = (TextView) view.findViewById(R.id.expression_tip);
        dragListView = new DragSortListView(getContext(), null);
        dragListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dragListView.setDragEnabled(true);
        dragListView.setDragScrollStart(0.33f);
        DragSortController controller = new DragSortController(dragListView, R.id.drag_handle,
                0, 1, 0, 0);
        // Removal by gesture is off and sorting is on, so items can be dragged to new positions
        // but not removed by dragging; drop ignores moves made outside edit mode.
        controller.removeEnabled = false;
        controller.sortEnabled = true;
        controller.backgroundColor = getResources().getColor(R.color.gray_f5f5f5);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
        dragListView.setDropListener(this);
        listView.setBaseListView(dragListView);
        listView.setState(4);
        adapter = new LocalExpressionAdapter(getContext(), this);
        dragListView.setAdapter(adapter);

        // 添加分割线
        dragListView.setDivider(getContext().getResources().getDrawable(R.drawable.divider));

        emptyView = (LinearLayout) view.findViewById(R.id.rlEmpty);
        editBar = (LinearLayout) view.findViewById(R.id.expression_edit_parent);
        selectAllView = (TextView) view.findViewById(R.id.expression_all_select);
        deleteView = (TextView) view.findViewById(R.id.expression_delete);
        bottomBar = (LinearLayout) view.findViewById(R.id.expression_bottom_parent);

        expressionsById = new TreeMap<String, EmojiPack>();
        expressions = new ArrayList<EmojiPack>();
        // The adapter shares this list instance, so later in-place changes to expressions show
        // after notifyDataSetChanged without reassigning items.
        adapter.items = expressions;

        assistService = (AssistClient) AppServiceRegistry.acquireService(getContext(), 48);

        serviceManager = (ServiceClient) AppServiceRegistry.acquireService(getContext(), 16);

        // Both clients report to this fragment; onConnected adds the key listener once both are
        // connected.
        assistService.addListener(this);
        serviceManager.addListener(this);

        updateEditMode();
        selectAllView.setOnClickListener(this::onSelectAllClick);
        deleteView.setOnClickListener(this::onDeleteClick);

        // The bottom bar and empty view stay hidden until a reset or removal message calls
        // updateEmptyState.
        bottomBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        updateDeleteButton();
        updateTipVisibility();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteClick(View view) {
        if (selected.isEmpty()) {
            return;
        }

        DialogUtil
                .createAlertDialog(getActivity(), "温馨提示", "确认删除当前选中的表情吗？", "删除", this::confirmDelete, "取消",
                        LocalExpressionFragment::dismissDialog).show();
    }

    /**
     * One removal request is sent for each selected pack while the main service is connected.
     * Packs are not taken off the list here but when the matching onUpdate callback arrives. The
     * wait dialog is shown only if no request threw, and the handler dismisses it once the
     * selection is empty.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
        waitDialog = DialogUtil.createProgressDialog(getActivity(),
                getContext().getString(R.string.setting_expression_delete_wait_dialog_title),
                getContext().getString(R.string.setting_expression_delete_wait_dialog_content),
                null,
                getContext().getString(R.string.button_text_cancel));
        boolean failed = false;
        for (EmojiPack select : selected) {
            if (serviceManager.checkConnected()) {
                try {
                    serviceManager.service.removeEmojiPack(select.emojiId);
                } catch (RemoteException ignored) {
                    failed = true;
                }
            }
        }
        if (waitDialog != null && !failed) {
            waitDialog.show();
        }
    }

    /**
     * Toggles between selecting every pack and selecting none. The adapter's isLocal flag serves
     * as each row's checked mark, so it is rewritten for all packs before the rows redraw. For
     * example, with three packs and nothing selected, one click leaves selected holding all three
     * and sets the label to cancel.
     */
    private void onSelectAllClick(View view) {
        if (expressions == null || expressions.isEmpty()) {
            return;
        }
        allSelected = !allSelected;
        selected.clear();
        selectAllView.setText(allSelected ? "取消全选" : "全选");
        for (EmojiPack expressionNetInfo : expressions) {
            expressionNetInfo.isLocal = allSelected;
            if (allSelected) {
                selected.add(expressionNetInfo);
            }
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    private void onGoToDownloadClick(View view) {
        getActivity().finish();
    }

    /**
     * saveExpressions runs last and sends something only if a reset has set needsSave and edit
     * mode is off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceManager.removeKeyListener(this);
        serviceManager.removeListener(this);
        assistService.removeListener(this);
        AppServiceRegistry.releaseService(getContext(), 16);
        AppServiceRegistry.releaseService(getContext(), 48);

        saveExpressions();
    }

    @Override
    public void onConnected() {
        if (assistService.checkConnected() && serviceManager.checkConnected()) {
            serviceManager.addKeyListener(this);
        }
    }

    @Override public void onDisconnected() {
    }

    /**
     * Each service callback only posts a message, so list changes are applied on the main looper,
     * where the handler runs.
     */
    @Override public final void onReset() {
        handler.sendEmptyMessage(LocalExpressionHandler.TYPE_RESET);
    }

    @Override public final void onAdd(EmojiPack emptyPack) {
        if (emptyPack != null) {
            handler.sendMessage(handler.obtainMessage(LocalExpressionHandler.TYPE_ON_UPDATE_OR_ADD_EMOJI, emptyPack));
        }
    }

    @Override public final void onRemove(EmojiPack emptyPack) {
        if (emptyPack != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "onUpdate" + emptyPack.name);
            }
            handler.sendMessage(handler.obtainMessage(LocalExpressionHandler.TYPE_ON_UPDATE_OR_ADD_EMOJI, emptyPack));
        }
    }

    /**
     * Moves the pack at from to position to, then renumbers updateTime as 0, -1, -2 and so on down
     * the list, so the stored order follows display position. Equal indices, indices outside the
     * list and moves outside edit mode are ignored. For example, dropping A from 0 to 2 in A,B,C
     * gives B,C,A with times 0, -1, -2.
     */
    @Override
    public final void drop(int from, int to) {
        if (from == to || !editMode) {
            return;
        }

        if (expressions == null || expressions.isEmpty()) {
            return;
        }

        int size = expressions.size();

        if (from >= size || to >= size || from < 0 || to < 0) {
            return;
        }

        EmojiPack fromEmoji = expressions.get(from);
        EmojiPack toEmoji = expressions.get(to);

        long old = fromEmoji.updateTime;

        fromEmoji.updateTime = toEmoji.updateTime;

        toEmoji.updateTime = old;

        expressions.remove(fromEmoji);
        expressions.add(to, fromEmoji);

        for (int i = 0; i < size; i++) {
            EmojiPack info = expressions.get(i);
            info.updateTime = -i;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The id is posted as a removal message, and the handler drops that pack from the list, the id
     * index and the selection.
     */
    @Override public final void onUpdate(String emojiId, int progress) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onFinish");
        }
        handler.sendMessage(handler.obtainMessage(LocalExpressionHandler.TYPE_ON_ID_EMOJI, emojiId));
    }

    final void updateTipVisibility() {
        tipView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    final void updateDeleteButton() {
        deleteView.setEnabled(!selected.isEmpty());
    }

    final void updateEditMode() {
        editBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.editMode = editMode;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a copy of the current order to the service. It is skipped until a reset has set
     * needsSave and while editing, so reorders made during editing are sent when edit mode ends.
     */
    final void saveExpressions() {
        if (!needsSave) {
            return;
        }
        if (editMode) {
            return;
        }
        ArrayList<EmojiPack> emojis = new ArrayList<EmojiPack>();
        emojis.addAll(expressions);

        if (serviceManager != null) {
            serviceManager.sendKeyEvents(emojis);
        }
    }

    /**
     * MyExpressionActivity uses this to refuse to enter edit mode when there are no packs.
     */
    public final boolean isEmpty() {
        return expressions == null || expressions.isEmpty();
    }

    /**
     * 处理我的表情包的操作
     */
    static final class LocalExpressionHandler extends Handler {
        private static final int TYPE_RESET = 3;
        private static final int TYPE_ON_UPDATE_OR_ADD_EMOJI = 1;
        private static final int TYPE_ON_ID_EMOJI = 2;

        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive; handleMessage
         * drops messages once the fragment has been collected.
         */
        private WeakReference<LocalExpressionFragment> fragmentRef;

        public LocalExpressionHandler(LocalExpressionFragment fragment) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // posts the message.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<LocalExpressionFragment>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            LocalExpressionFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case TYPE_RESET:
                    // After the first reset the list counts as loaded: needsSave allows saving,
                    // and new packs go to the top instead of the bottom.
                    fragment.needsSave = true;
                    fragment.updateEmptyState();
                    break;
                case TYPE_ON_UPDATE_OR_ADD_EMOJI:
                    EmojiPack emptyPack = (EmojiPack) msg.obj;
                    EmojiPack oldEmptyPack = fragment.expressionsById.get(emptyPack.emojiId);

                    // A known id is replaced at its old index, so its position is kept. An unknown
                    // id is appended before the first reset and put first after it. For example,
                    // with A,B shown and no reset yet, new pack C gives A,B,C; after a reset it
                    // gives C,A,B.
                    if (oldEmptyPack != null) {
                        int index = fragment.expressions.indexOf(oldEmptyPack);
                        fragment.expressions.remove(oldEmptyPack);
                        fragment.expressions.add(index, emptyPack);
                    } else if (!fragment.needsSave) {
                        fragment.expressions.add(emptyPack);
                    } else {
                        fragment.expressions.add(0, emptyPack);
                    }
                    fragment.listView.setState(2);
                    fragment.expressionsById.put(emptyPack.emojiId, emptyPack);
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case TYPE_ON_ID_EMOJI:
                    String emojiId = (String) msg.obj;

                    EmojiPack thePack = fragment.expressionsById.get(emojiId);
                    fragment.expressions.remove(thePack);
                    fragment.expressionsById.remove(emojiId);
                    fragment.selected.remove(thePack);

                    // The selection UI and the wait dialog are reset only once the selection is
                    // empty, so deleting three selected packs keeps the dialog up until the third
                    // removal arrives.
                    if (fragment.selected.isEmpty()) {
                        fragment.adapter.notifyDataSetChanged();
                        fragment.selectAllView.setText("全选");
                        fragment.allSelected = false;
                        fragment.selected.clear();
                        fragment.updateDeleteButton();
                        if (fragment.waitDialog != null) {
                            fragment.waitDialog.dismiss();
                        }
                    }
                    fragment.updateEmptyState();
                    break;
            }
        }
    }

    /**
     * With no packs, the list, bottom bar and tip are hidden, and so is the host's right text
     * button; the cast requires this fragment to be hosted by MyExpressionActivity.
     */
    private void updateEmptyState() {
        if (isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);

            MyExpressionActivity activity = (MyExpressionActivity) getActivity();

            if (activity.mRightTextView != null && activity.mRightTextView.getVisibility() == View.VISIBLE) {
                activity.mRightTextView.setVisibility(View.GONE);
            }

            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter has already set isLocal to the row's new checked state. This method keeps
     * selected in step with it without duplicates, then sets the select-all label by comparing the
     * selection size with the number of packs by id.
     */
    @Override
    public final void onItemChecked(EmojiPack emoji) {
        if (emoji.isLocal && !selected.contains(emoji)) {
            selected.add(emoji);
        } else if (!emoji.isLocal && selected.contains(emoji)) {
            selected.remove(emoji);
        }
        updateDeleteButton();

        if (selected.size() == expressionsById.size()) {
            allSelected = true;
            selectAllView.setText(allSelected ? "取消全选" : "全选");
        } else {
            allSelected = false;
            selectAllView.setText(allSelected ? "取消全选" : "全选");
        }
    }
}
