/*
 * Shows the saved signatures held by a remote service and lets the user open, add or delete them.
 * onCreate acquires the service client and registers this activity as its listener, and
 * onConnected registers remoteCallback with the remote interface. Each onDataReady is packed into
 * a message with `what` 5 and sent through handler, and handleMessage copies the items into signs,
 * the same list the adapter displays. Adding or tapping a row opens SignForPasteEditActivity with
 * request code 10086, and when it returns the callback is registered again. Deleting removes the
 * item from signData first and then from the local list.
 */
package com.valsaro.inputmethod.setting.view.sign;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.WeakHandler;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPaste;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteData;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteListener;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.CustomRecycleView;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

@PageTag(value = "SignForPasteActivity", id = true)
@AnalyseName(description = "settings/signlist")
public class SignForPasteActivity extends BaseInputActivity implements ConnectionListener, CustomRecycleView.Callback,
        SignListAdapter.OnItemDeleteListener {
    /**
     * Null until onConnected and again after onDisconnected; registerCallback checks for null
     * before using it.
     */
    private RemoteSignForPaste remoteService;

    private ServiceClient mainService;

    private WeakHandler handler = new WeakHandler(this);
    private RelativeLayout contentLayout;
    private CustomRecycleView signListView;
    private SignListAdapter adapter;
    /**
     * The adapter is built with this exact list, so it must be cleared and refilled in place,
     * never replaced, or the adapter would keep showing the old list.
     */
    private List<SignForPaste> signs;
    /**
     * Last data object pushed by the service; it stays null until the first message arrives, and
     * onItemDelete removes items through it.
     */
    private RemoteSignForPasteData signData;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_settings_sign_for_paste;
    }

    @Override
    public void onConnected() {
        remoteService = mainService.getKeyboard();
        registerCallback();
    }

    @Override
    public void onDisconnected() {
        remoteService = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 5 is the `what` value that remoteCallback sets, so only service data reaches this
        // branch.
        if (msg.what == 5) {
            signData = (RemoteSignForPasteData) msg.obj;
            try {
                List<SignForPaste> signList = signData.getItems();
                // A null or empty item list leaves the current rows unchanged instead of clearing
                // them.
                if (signList != null && signList.size() > 0) {
                    signs.clear();
                    signs.addAll(signList);
                    // The adapter is attached only when the first non-empty data arrives, so the
                    // list stays blank until then; later updates only refresh it.
                    if (signListView.getAdapter() == null) {
                        signListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("不折叠签名");
        // init service
        mainService = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        // Registers this activity for the onConnected and onDisconnected callbacks that obtain and
        // drop remoteService.
        mainService.addListener(this);


        signListView = (CustomRecycleView) findViewById(R.id.rvSignList);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        signListView.setLayoutManager(layoutManager);
        signs = new ArrayList<>();
        adapter = new SignListAdapter(signs, mContext);
        // The adapter's listener fields are set directly: delete taps reach onItemDelete, and
        // content taps reach accept.
        adapter.deleteListener = this;
        adapter.itemClickListener = this;

        setRightTextButton("新增");
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_add_top);

        mRightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mRightTextView.setCompoundDrawablePadding(NumberUtils.dpToPx(mContext, 2));


        // Any scroll clears the long-press selection, which hides the delete button on the
        // selected row.
        signListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                adapter.clearSelection();
            }
        });

        // Tapping the content area outside the rows only clears the selection.
        contentLayout.setOnClickListener(v -> onAddButtonClick(v));

    }

    @Override
    public void onClickRightButton(View v) {
        super.onClickRightButton(v);
        EventTracker.trackClick(new EventParams().setEventName("不折叠签名_新增按钮点击"));

        Intent intent = new Intent();
        intent.setClass(mContext, SignForPasteEditActivity.class);
        // No KEY_INDEX extra is sent, so the edit screen reads -1 and creates a new signature.
        mContext.startActivityForResult(intent, 10086);
    }

    private void registerCallback() {
        if (remoteService != null) {
            try {
                remoteService.registerListener(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs as a binder stub. It drops data once the activity is destroyed and otherwise hands the
     * data to handleMessage instead of touching views here.
     */
    private RemoteSignForPasteListener remoteCallback = new RemoteSignForPasteListener.Stub() {
        @Override
        public void onDataReady(RemoteSignForPasteData data) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            Message message = Message.obtain();
            message.obj = data;
            message.what = 5;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainService != null) {
            mainService.flush();
        }
        AppServiceRegistry.releaseService(this, 16);
    }


    private void onAddButtonClick(View v) {
        adapter.clearSelection();
    }

    @Override
    public void accept(int position) {
        Intent intent = new Intent();
        intent.setClass(mContext, SignForPasteEditActivity.class);
        intent.putExtra("KEY_INDEX", position);
        mContext.startActivityForResult(intent, 10086);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload the list after the edit screen returns
        if (requestCode == 10086) {
            registerCallback();
        }
    }

    @Override
    public void onItemDelete(int position) {
        // The remote removal comes first. If it throws, the local list is left as it was, so both
        // stay in step. For example, position 2 removes signs.get(2) from signData, and only then
        // index 2 from signs.
        try {
            signData.removeItem(signs.get(position));
            signs.remove(position);
            adapter.notifyDataSetChanged();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout() {

    }
}
