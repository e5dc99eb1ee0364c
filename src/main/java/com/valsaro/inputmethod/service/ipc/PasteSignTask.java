/*
 * Keeps the quick signatures offered for pasting, running all store work on TaskRunner at eDefault
 * priority. onDataReady schedules loadSigns, which seeds the default signatures once, then posts
 * message 1. dispatchMessage turns that message into a call on the caller's callback with this
 * task as the result. addSign and removeSign run upsert or delete on the same runner without a
 * callback, and all of these methods share signStore and signData.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.PhraseDataCallback;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.inputmethod.service.dao.CreateTimeDao;
import com.valsaro.inputx.R;

/**
 * 复制黏贴的快捷签名相关task。
 */
public final class PasteSignTask extends AsyncLoader implements PhraseDataCallback {

    public CreateTimeDao signStore;
    /**
     * Preferences holding the flag that records whether the default signatures were already
     * stored.
     */
    private InnerPreferences signData;

    public PasteSignTask(Context context, ServiceContext serviceContext, CreateTimeDao signTipsManager) {
        super(context, serviceContext);
        signData = serviceContext.getPreferences();
        this.signStore = signTipsManager;
    }

    private void addSignAndNotify(SignForPaste sign, SingleCallback callback) {
        signStore.upsert(sign);
        if (callback != null) {
            callback.onFinish(0);
        }
    }

    private void loadSigns(SingleCallback callback) {
        // Seeds the defaults only on a first load; the flag is set after every default is
        // upserted, so a failure part way leaves it unset and seeding runs again next time.
        if (!signData.hasInsertedDefaultSign) {
            String[] defaultSignTips = context.getResources().getStringArray(R.array.default_sign_for_paste);
            for (int i = 0; i < defaultSignTips.length; ++i) {
                SignForPaste sign = new SignForPaste();
                // createTime is the array index, so three defaults get 0, 1 and 2 in resource
                // order.
                sign.createTime = i;
                sign.content = defaultSignTips[i];
                signStore.upsert(sign);
            }

            signData.setInsertDefaultSign();
        }

        signStore.findAll();

        SingleResult holder = new SingleResult();
        holder.result = this;
        holder.callback = callback;
        // Message type 1 reaches dispatchMessage, which passes this task to the callback given to
        // onDataReady.
        postMessage(1, holder);
    }

    private void removeSignAndNotify(SignForPaste sign, SingleCallback callback) {
        signStore.delete(sign);
        if (callback != null) {
            callback.onFinish(Boolean.TRUE);
        }
    }

    @Override
    public Object get() {
        return this;
    }

    @Override
    protected void dispatchMessage(int type, Message msg) {
        switch (type) {
            case 1: {
                SingleResult result = (SingleResult) msg.obj;
                result.callback.onFinish(result.result);
                break;
            }
            case 2: {
                SingleResult result = (SingleResult) msg.obj;
                result.callback.onFinish(result.result);
                break;
            }
        }
    }

    @Override
    public void onDataReady(SingleCallback<PasteSignTask> callback) {
        TaskRunner.executeWithPriority(() -> loadSigns(callback), PanelType.eDefault);
    }

    @Override
    public void setListener(ValueHolder holder) {
    }

    public void removeSign(SignForPaste sign) {
        // A null callback means nothing is told when the delete finishes; addSign works the same
        // way.
        TaskRunner.executeWithPriority(() -> removeSignAndNotify(sign, null), PanelType.eDefault);
    }

    public void addSign(SignForPaste sign) {
        TaskRunner.executeWithPriority(() -> addSignAndNotify(sign, null), PanelType.eDefault);
    }
}
