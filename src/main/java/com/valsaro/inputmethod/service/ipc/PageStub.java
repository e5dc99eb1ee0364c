package com.valsaro.inputmethod.service.ipc;

import android.os.RemoteException;

import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseConfig;
import com.valsaro.inputmethod.service.aidl.EmojiSource;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.RemoteNewUserPhraseData;
import com.valsaro.inputmethod.service.aidl.RemoteUserGroupItem;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseListener;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseOperaterListener;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;

/**
 * 短语界面与远程service交互转换的类
 */
public final class PageStub extends RemoteUserPhrase.Stub implements FinishCallback, SingleCallback {
    /**
     * Shared by every operation: each call replaces it, so a result still pending from an earlier
     * call is delivered to the most recently supplied listener.
     */
    public RemoteUserPhraseOperaterListener callback;
    public RemoteUserPhraseListener listener;
    public EmojiSource source;

    public PageStub(EmojiSource sv) {
        source = sv;
    }

    @Override
    public final void registerSyncCallback(RemoteNewUserPhraseData s) {
        // The argument must be a MenuItemAdapter; any other implementation throws
        // ClassCastException here.
        if (source != null)
            source.setEmoji(((MenuItemAdapter) s).item);
    }

    @Override
    public final void registerSyncCallback(RemoteUserGroupItem w) {
        // The argument must be an ItemInfoAdapter, or the cast throws.
        if (source != null)
            source.setGroup(((ItemInfoAdapter) w).info);
    }

    /**
     * 导入短语本
     */
    @Override
    public final void addPhraseGroup(RemoteUserPhraseGroupData n, RemoteUserPhraseOperaterListener w) {
        // Returns before the stored callback is touched, so a null group keeps the previous
        // listener.
        if(n == null){
            return;
        }
        if (source != null) {
            callback = w;
            // Without a listener the group is loaded with no completion callback, so no result is
            // reported.
            if (w != null)
                source.loadGroup(((PhraseStub) n).file, new SingleCallback() {
                    @Override
                    public final void onFinish(Object x) {
                        Integer i = (Integer) x;
                        // Reads the field at completion time, so a later call may have replaced
                        // it.
                        if (callback != null)
                            try {
                                // A RemoteException means the client is gone; the result is
                                // dropped.
                                callback.onOperationResult(i, null);
                            } catch (RemoteException e) {
                            }
                    }
                });
            else
                source.loadGroup(((PhraseStub) n).file, null);
        }
    }

    @Override
    public final void registerListener(RemoteUserPhraseListener x) {
        // Stored before loading so the single-argument onFinish triggered by the load finds it.
        listener = x;
        if (source != null)
            source.loadEmojis(this);
    }

    @Override
    public final void removePhrase(String n, int x, RemoteUserPhraseOperaterListener w) {
        if (source != null) {
            callback = w;
            UserPhraseConfig.FileFormat f = (x == 1) ? UserPhraseConfig.FileFormat.eIniFile : UserPhraseConfig.FileFormat.eCsvFile;
            source.queryCount(n, this);
        }
    }

    @Override
    public final void updatePhrase(String n, int x, boolean y, RemoteUserPhraseOperaterListener w) {
        if (source != null) {
            UserPhraseConfig.FileFormat f = (x == 1) ? UserPhraseConfig.FileFormat.eIniFile : UserPhraseConfig.FileFormat.eCsvFile;
            callback = w;
            // The outcome arrives through the three-argument onFinish of this object.
            source.saveUserPhrase(n, f, y, this);
        }
    }

    @Override
    public final void onFinish(Object x) {
        UserPhraseGroupList l = (UserPhraseGroupList) x;
        try {
            if (listener != null) {
                // A null list is forwarded as null instead of being wrapped.
                if (l != null)
                    listener.onPhraseGroupLoaded(new PhraseStub(l));
                else
                    listener.onPhraseGroupLoaded(null);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void onFinish(boolean f, Object s, Object r) {
        Integer i = (Integer) s;
        if (callback != null) {
            UserPhraseGroupList l = (UserPhraseGroupList) r;
            try {
                // The list is wrapped even when null; such a wrapper reports 0 groups.
                callback.onOperationResult(i, new PhraseStub(l));
            } catch (RemoteException e) {
            }
        }
    }
}
