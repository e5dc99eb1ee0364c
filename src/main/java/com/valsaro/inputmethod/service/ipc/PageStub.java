/*
 * Binder stub for the remote phrase page: it forwards each call to the EmojiSource, unwrapping the
 * adapter objects (MenuItemAdapter, ItemInfoAdapter, PhraseStub) to their inner data, and sends
 * results back through the remote listeners. The class is also its own completion callback.
 * onFinish(Object) delivers a loaded group list to the registered listener, wrapped in a new
 * PhraseStub. onFinish with three arguments delivers a result code and group list to the operation
 * listener. With no source, the operation calls do nothing, though registerListener still stores
 * its listener.
 */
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
     * Holds the listener from the latest addPhraseGroup, removePhrase or updatePhrase, and is read
     * only when an operation finishes. A newer call therefore replaces it before an older
     * operation reports its result.
     */
    public RemoteUserPhraseOperaterListener callback;
    public RemoteUserPhraseListener listener;
    public EmojiSource source;

    public PageStub(EmojiSource source) {
        this.source = source;
    }

    @Override
    public final void registerSyncCallback(RemoteNewUserPhraseData data) {
        // data must be a MenuItemAdapter, or the cast throws ClassCastException.
        if (source != null)
            source.setEmoji(((MenuItemAdapter) data).item);
    }

    @Override
    public final void registerSyncCallback(RemoteUserGroupItem group) {
        if (source != null)
            source.setGroup(((ItemInfoAdapter) group).info);
    }

    /**
     * 导入短语本
     */
    @Override
    public final void addPhraseGroup(RemoteUserPhraseGroupData groups, RemoteUserPhraseOperaterListener operationListener) {
        // Returning here happens before callback is stored, so operationListener never hears a
        // result.
        if(groups == null){
            return;
        }
        if (source != null) {
            callback = operationListener;
            // The anonymous callback reads the callback field when the load finishes, not
            // operationListener. It reports the Integer code with no group data.
            if (operationListener != null)
                source.loadGroup(((PhraseStub) groups).groupList, new SingleCallback() {
                    @Override
                    public final void onFinish(Object result) {
                        Integer code = (Integer) result;
                        if (callback != null)
                            try {
                                callback.onOperationResult(code, null);
                            } catch (RemoteException e) {
                            }
                    }
                });
            else
                source.loadGroup(((PhraseStub) groups).groupList, null);
        }
    }

    @Override
    public final void registerListener(RemoteUserPhraseListener listener) {
        // The listener is stored before loadEmojis so that onFinish(Object) can deliver the loaded
        // groups to it.
        this.listener = listener;
        if (source != null)
            source.loadEmojis(this);
    }

    @Override
    public final void removePhrase(String fileName, int format, RemoteUserPhraseOperaterListener operationListener) {
        if (source != null) {
            callback = operationListener;
            UserPhraseConfig.FileFormat fileFormat = (format == 1) ? UserPhraseConfig.FileFormat.eIniFile : UserPhraseConfig.FileFormat.eCsvFile;
            // This object is passed as the callback, so the query result comes back through one of
            // its onFinish methods.
            source.queryCount(fileName, this);
        }
    }

    @Override
    public final void updatePhrase(String fileName, int format, boolean isImport, RemoteUserPhraseOperaterListener operationListener) {
        if (source != null) {
            // Format 1 selects INI and any other value selects CSV. For example, 0 or 2 give
            // eCsvFile.
            UserPhraseConfig.FileFormat fileFormat = (format == 1) ? UserPhraseConfig.FileFormat.eIniFile : UserPhraseConfig.FileFormat.eCsvFile;
            callback = operationListener;
            source.saveUserPhrase(fileName, fileFormat, isImport, this);
        }
    }

    @Override
    public final void onFinish(Object result) {
        UserPhraseGroupList groups = (UserPhraseGroupList) result;
        try {
            // A RemoteException from the listener is ignored and the loaded groups are dropped.
            if (listener != null) {
                if (groups != null)
                    listener.onPhraseGroupLoaded(new PhraseStub(groups));
                else
                    listener.onPhraseGroupLoaded(null);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void onFinish(boolean success, Object result, Object tag) {
        // The result is an Integer code and the tag is the group list. A null tag is still
        // wrapped, and PhraseStub(null) reports 0 groups.
        Integer code = (Integer) result;
        if (callback != null) {
            UserPhraseGroupList groups = (UserPhraseGroupList) tag;
            try {
                callback.onOperationResult(code, new PhraseStub(groups));
            } catch (RemoteException e) {
            }
        }
    }
}
