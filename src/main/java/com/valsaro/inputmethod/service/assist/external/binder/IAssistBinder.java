package com.valsaro.inputmethod.service.assist.external.binder;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.service.assist.callback.OperationResultListener;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskObserver;
import com.valsaro.inputmethod.service.assist.notice.NoticeListener;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.main.ClientCallback;

import java.util.List;

/**
 * The assist process's binder: settings store, API requests, downloads, notices and account info.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface IAssistBinder extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.assist.blc.interfaces.IAssistBinder";

    void disconnect() throws RemoteException;

    boolean isMenuEnabled() throws RemoteException;

    void release() throws RemoteException;

    int refreshAndCount() throws RemoteException;

    DownloadTask takeNextPending() throws RemoteException;

    String getToken() throws RemoteException;

    int getLaunchCount() throws RemoteException;

    String getSessionId() throws RemoteException;

    String getChannel() throws RemoteException;

    String getDeviceId() throws RemoteException;

    int getVersionCode() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    String getPhone() throws RemoteException;

    String getAvatarUrl() throws RemoteException;

    String getCountry() throws RemoteException;

    String getLoginSid() throws RemoteException;

    String getEmail() throws RemoteException;

    String getAddress() throws RemoteException;

    String getSecret() throws RemoteException;

    String getUserAccount() throws RemoteException;

    String getChannelId() throws RemoteException;

    String getStoredUserId() throws RemoteException;

    String getUserId() throws RemoteException;

    String getNickname() throws RemoteException;

    long requestConvertRecords(int page, int pageSize) throws RemoteException;

    long requestCoinTask(int opType, long missionId) throws RemoteException;

    long requestBindUser(String token, int bindType) throws RemoteException;

    long requestByClassName(String className, String params) throws RemoteException;

    long requestLogin(String mobile, String code, int loginType, String thirdToken) throws RemoteException;

    void recoverAllTasks() throws RemoteException;

    void removeTasksByType(int type) throws RemoteException;

    void startSession(int type, String id, String filePath, int category) throws RemoteException;

    void submitTask(int type, String title, String description, String url, String path, Bundle extras, int flags) throws RemoteException;

    void cancelNotification(long id) throws RemoteException;

    void launchIntents(long id, Intent intent, Intent completeIntent, String title, String summary, String detail, boolean wakeScreen) throws RemoteException;

    void sendIntents(long id, Intent intent, Intent completeIntent, String title, String summary, boolean wakeScreen) throws RemoteException;

    void restartInput(EditorInfo config) throws RemoteException;

    void registerCallback(OperationResultListener listener) throws RemoteException;

    void registerListener(DownloadTaskObserver callback) throws RemoteException;

    void onCompleted(DownloadTaskInfo baseAdInfo) throws RemoteException;

    void registerObserver(NoticeListener client) throws RemoteException;

    void registerInstallListener(ClientCallback callback) throws RemoteException;

    void resumeTask(String url) throws RemoteException;

    void setLong(String key, long value) throws RemoteException;

    void setTaskPausable(String url, boolean pausable) throws RemoteException;

    void setAllTasksPausable(boolean pausable) throws RemoteException;

    boolean addItem(DownloadTask task) throws RemoteException;

    long requestCoinDetails(int page, int pageSize) throws RemoteException;

    List<DownloadTaskInfo> getDownloadInfosByType(int type) throws RemoteException;

    void resetAllTasks() throws RemoteException;

    void startInput(EditorInfo config) throws RemoteException;

    void unregisterCallback(OperationResultListener listener) throws RemoteException;

    void unregisterListener(DownloadTaskObserver callback) throws RemoteException;

    void onPaused(DownloadTaskInfo baseAdInfo) throws RemoteException;

    void unregisterObserver(NoticeListener clientCallback) throws RemoteException;

    void restartTask(String url) throws RemoteException;

    void putIntConfig(String key, int amount) throws RemoteException;

    void setString(String key, String value) throws RemoteException;

    boolean getBoolean(String key, boolean def) throws RemoteException;

    long requestCoinBalance(int coinExchange) throws RemoteException;

    long requestAccountList(int page, int pageSize) throws RemoteException;

    void stopAllTasks() throws RemoteException;

    void onUpdated(DownloadTaskInfo baseAdInfo) throws RemoteException;

    void pauseTask(String url) throws RemoteException;

    void saveConfig(String key, int value) throws RemoteException;

    void setBoolean(String key, boolean value) throws RemoteException;

    long requestUnbind(int bindType) throws RemoteException;

    long requestPagedList(int page, int pageSize) throws RemoteException;

    void deleteAllDownloads() throws RemoteException;

    void onAdded(DownloadTaskInfo baseAdInfo) throws RemoteException;

    void deleteTask(String url) throws RemoteException;

    void setInt(String key, int value) throws RemoteException;

    DownloadTaskInfo getDownloadObserverInfo(String url) throws RemoteException;

    List<DownloadTaskInfo> getAllDownloadInfos() throws RemoteException;

    List<DownloadTask> findByType(int type) throws RemoteException;

    int getIntConfig(String key) throws RemoteException;

    void save() throws RemoteException;

    boolean hasItemOfType(int type) throws RemoteException;

    long requestCoinTasks() throws RemoteException;

    String getUrlAddress(String type) throws RemoteException;

    boolean hasSpecialItem(int code) throws RemoteException;

    long requestAnonymousLogin() throws RemoteException;

    long requestUserDetail(String userId) throws RemoteException;

    DownloadTask findItemByUid(int id) throws RemoteException;

    long requestConvertInfo() throws RemoteException;

    long requestConvert(String convertCode) throws RemoteException;

    boolean hasItemByUid(int id) throws RemoteException;

    long requestAccountInfo() throws RemoteException;

    long requestDeviceCheck(String deviceCode) throws RemoteException;

    void setSlot(int index) throws RemoteException;

    long requestHotStyles() throws RemoteException;

    String getString(String key) throws RemoteException;

    void setLevel(int group) throws RemoteException;

    long requestPersonalInfo() throws RemoteException;

    long getLong(String key) throws RemoteException;

    void setPriority(int index) throws RemoteException;

    int getInt(String key) throws RemoteException;

    long requestWalletInfo() throws RemoteException;

    long requestTaskList() throws RemoteException;

    long requestSessionInfo() throws RemoteException;

    void start() throws RemoteException;

    void prepare() throws RemoteException;

    void finish() throws RemoteException;

    DownloadTask getLastSession() throws RemoteException;

    List<DownloadTask> getSessions() throws RemoteException;

    List<DownloadTask> getRecentSessions() throws RemoteException;

    List<DownloadTask> getPendingSessions() throws RemoteException;

    List<DownloadTask> getHistory() throws RemoteException;

    List<DownloadTask> getSecondaryItems() throws RemoteException;

    DownloadTask findActiveItem() throws RemoteException;

    DownloadTask findActiveItemByCode() throws RemoteException;

    abstract class AssistBinderStub extends Binder implements IAssistBinder {
        static final int TRANSACTION_disconnect_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isMenuEnabled_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_release_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_refreshAndCount_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_takeNextPending_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getToken_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getLaunchCount_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getSessionId_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getChannel_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getDeviceId_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getVersionCode_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isEnabled_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getPhone_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getAvatarUrl_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getCountry_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getLoginSid_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getEmail_16 = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getAddress_17 = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getSecret_18 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getUserAccount_19 = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getChannelId_20 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getStoredUserId_21 = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getUserId_22 = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getNickname_23 = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_requestConvertRecords_24 = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_requestCoinTask_25 = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_requestBindUser_26 = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_requestByClassName_27 = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_requestLogin_28 = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_recoverAllTasks_29 = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_removeTasksByType_30 = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_startSession_31 = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_submitTask_32 = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_cancelNotification_33 = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_launchIntents_34 = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_sendIntents_35 = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_restartInput_36 = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_registerCallback_37 = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_registerListener_38 = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_onCompleted_39 = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_registerObserver_40 = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_registerInstallListener_41 = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_resumeTask_42 = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_setLong_43 = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_setTaskPausable_44 = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_setAllTasksPausable_45 = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_addItem_46 = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_requestCoinDetails_47 = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_getDownloadInfosByType_48 = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_resetAllTasks_49 = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_startInput_50 = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_unregisterCallback_51 = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_unregisterListener_52 = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_onPaused_53 = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_unregisterObserver_54 = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_restartTask_55 = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_putIntConfig_56 = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_setString_57 = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_getBoolean_58 = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_requestCoinBalance_59 = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_requestAccountList_60 = IBinder.FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_stopAllTasks_61 = IBinder.FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_onUpdated_62 = IBinder.FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_pauseTask_63 = IBinder.FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_saveConfig_64 = IBinder.FIRST_CALL_TRANSACTION + 64;
        static final int TRANSACTION_setBoolean_65 = IBinder.FIRST_CALL_TRANSACTION + 65;
        static final int TRANSACTION_requestUnbind_66 = IBinder.FIRST_CALL_TRANSACTION + 66;
        static final int TRANSACTION_requestPagedList_67 = IBinder.FIRST_CALL_TRANSACTION + 67;
        static final int TRANSACTION_deleteAllDownloads_68 = IBinder.FIRST_CALL_TRANSACTION + 68;
        static final int TRANSACTION_onAdded_69 = IBinder.FIRST_CALL_TRANSACTION + 69;
        static final int TRANSACTION_deleteTask_70 = IBinder.FIRST_CALL_TRANSACTION + 70;
        static final int TRANSACTION_setInt_71 = IBinder.FIRST_CALL_TRANSACTION + 71;
        static final int TRANSACTION_getDownloadObserverInfo_72 = IBinder.FIRST_CALL_TRANSACTION + 72;
        static final int TRANSACTION_getAllDownloadInfos_73 = IBinder.FIRST_CALL_TRANSACTION + 73;
        static final int TRANSACTION_findByType_74 = IBinder.FIRST_CALL_TRANSACTION + 74;
        static final int TRANSACTION_getIntConfig_75 = IBinder.FIRST_CALL_TRANSACTION + 75;
        static final int TRANSACTION_save_76 = IBinder.FIRST_CALL_TRANSACTION + 76;
        static final int TRANSACTION_hasItemOfType_77 = IBinder.FIRST_CALL_TRANSACTION + 77;
        static final int TRANSACTION_requestCoinTasks_78 = IBinder.FIRST_CALL_TRANSACTION + 78;
        static final int TRANSACTION_getUrlAddress_79 = IBinder.FIRST_CALL_TRANSACTION + 79;
        static final int TRANSACTION_hasSpecialItem_80 = IBinder.FIRST_CALL_TRANSACTION + 80;
        static final int TRANSACTION_requestAnonymousLogin_81 = IBinder.FIRST_CALL_TRANSACTION + 81;
        static final int TRANSACTION_requestUserDetail_82 = IBinder.FIRST_CALL_TRANSACTION + 82;
        static final int TRANSACTION_findItemByUid_83 = IBinder.FIRST_CALL_TRANSACTION + 83;
        static final int TRANSACTION_requestConvertInfo_84 = IBinder.FIRST_CALL_TRANSACTION + 84;
        static final int TRANSACTION_requestConvert_85 = IBinder.FIRST_CALL_TRANSACTION + 85;
        static final int TRANSACTION_hasItemByUid_86 = IBinder.FIRST_CALL_TRANSACTION + 86;
        static final int TRANSACTION_requestAccountInfo_87 = IBinder.FIRST_CALL_TRANSACTION + 87;
        static final int TRANSACTION_requestDeviceCheck_88 = IBinder.FIRST_CALL_TRANSACTION + 88;
        static final int TRANSACTION_setSlot_89 = IBinder.FIRST_CALL_TRANSACTION + 89;
        static final int TRANSACTION_requestHotStyles_90 = IBinder.FIRST_CALL_TRANSACTION + 90;
        static final int TRANSACTION_getString_91 = IBinder.FIRST_CALL_TRANSACTION + 91;
        static final int TRANSACTION_setLevel_92 = IBinder.FIRST_CALL_TRANSACTION + 92;
        static final int TRANSACTION_requestPersonalInfo_93 = IBinder.FIRST_CALL_TRANSACTION + 93;
        static final int TRANSACTION_getLong_94 = IBinder.FIRST_CALL_TRANSACTION + 94;
        static final int TRANSACTION_setPriority_95 = IBinder.FIRST_CALL_TRANSACTION + 95;
        static final int TRANSACTION_getInt_96 = IBinder.FIRST_CALL_TRANSACTION + 96;
        static final int TRANSACTION_requestWalletInfo_97 = IBinder.FIRST_CALL_TRANSACTION + 97;
        static final int TRANSACTION_requestTaskList_98 = IBinder.FIRST_CALL_TRANSACTION + 98;
        static final int TRANSACTION_requestSessionInfo_99 = IBinder.FIRST_CALL_TRANSACTION + 99;
        static final int TRANSACTION_start_100 = IBinder.FIRST_CALL_TRANSACTION + 100;
        static final int TRANSACTION_prepare_101 = IBinder.FIRST_CALL_TRANSACTION + 101;
        static final int TRANSACTION_finish_102 = IBinder.FIRST_CALL_TRANSACTION + 102;
        static final int TRANSACTION_getLastSession_103 = IBinder.FIRST_CALL_TRANSACTION + 103;
        static final int TRANSACTION_getSessions_104 = IBinder.FIRST_CALL_TRANSACTION + 104;
        static final int TRANSACTION_getRecentSessions_105 = IBinder.FIRST_CALL_TRANSACTION + 105;
        static final int TRANSACTION_getPendingSessions_106 = IBinder.FIRST_CALL_TRANSACTION + 106;
        static final int TRANSACTION_getHistory_107 = IBinder.FIRST_CALL_TRANSACTION + 107;
        static final int TRANSACTION_getSecondaryItems_108 = IBinder.FIRST_CALL_TRANSACTION + 108;
        static final int TRANSACTION_findActiveItem_109 = IBinder.FIRST_CALL_TRANSACTION + 109;
        static final int TRANSACTION_findActiveItemByCode_110 = IBinder.FIRST_CALL_TRANSACTION + 110;

        public AssistBinderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static IAssistBinder asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAssistBinder) return (IAssistBinder) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_disconnect_0: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isMenuEnabled_1: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isMenuEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_release_2: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshAndCount_3: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = refreshAndCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_takeNextPending_4: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask result = takeNextPending();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getToken_5: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getLaunchCount_6: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getLaunchCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSessionId_7: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSessionId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getChannel_8: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getChannel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDeviceId_9: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getVersionCode_10: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isEnabled_11: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPhone_12: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPhone();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAvatarUrl_13: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getAvatarUrl();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCountry_14: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCountry();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getLoginSid_15: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getLoginSid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getEmail_16: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getEmail();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAddress_17: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getAddress();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getSecret_18: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSecret();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUserAccount_19: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserAccount();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getChannelId_20: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getChannelId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getStoredUserId_21: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getStoredUserId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUserId_22: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getNickname_23: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNickname();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_requestConvertRecords_24: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    long result = requestConvertRecords(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestCoinTask_25: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    long arg1 = data.readLong();
                    long result = requestCoinTask(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestBindUser_26: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    long result = requestBindUser(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestByClassName_27: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    long result = requestByClassName(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestLogin_28: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    int arg2 = data.readInt();
                    String arg3 = data.readString();
                    long result = requestLogin(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_recoverAllTasks_29: {
                    data.enforceInterface(DESCRIPTOR);
                    recoverAllTasks();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTasksByType_30: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    removeTasksByType(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startSession_31: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    int arg3 = data.readInt();
                    startSession(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_submitTask_32: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    String arg3 = data.readString();
                    String arg4 = data.readString();
                    Bundle arg5 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int arg6 = data.readInt();
                    submitTask(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelNotification_33: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg0 = data.readLong();
                    cancelNotification(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_launchIntents_34: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg0 = data.readLong();
                    Intent arg1 = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    Intent arg2 = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String arg3 = data.readString();
                    String arg4 = data.readString();
                    String arg5 = data.readString();
                    boolean arg6 = data.readInt() != 0;
                    launchIntents(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendIntents_35: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg0 = data.readLong();
                    Intent arg1 = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    Intent arg2 = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String arg3 = data.readString();
                    String arg4 = data.readString();
                    boolean arg5 = data.readInt() != 0;
                    sendIntents(arg0, arg1, arg2, arg3, arg4, arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartInput_36: {
                    data.enforceInterface(DESCRIPTOR);
                    EditorInfo arg0 = data.readInt() != 0 ? EditorInfo.CREATOR.createFromParcel(data) : null;
                    restartInput(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback_37: {
                    data.enforceInterface(DESCRIPTOR);
                    OperationResultListener arg0 = OperationResultListener.OperationResultListenerStub.asInterface(data.readStrongBinder());
                    registerCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener_38: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskObserver arg0 = DownloadTaskObserver.Stub.asInterface(data.readStrongBinder());
                    registerListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCompleted_39: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo arg0 = data.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(data) : null;
                    onCompleted(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerObserver_40: {
                    data.enforceInterface(DESCRIPTOR);
                    NoticeListener arg0 = NoticeListener.NoticeListenerStub.asInterface(data.readStrongBinder());
                    registerObserver(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerInstallListener_41: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientCallback arg0 = ClientCallback.Stub.asInterface(data.readStrongBinder());
                    registerInstallListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeTask_42: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    resumeTask(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLong_43: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long arg1 = data.readLong();
                    setLong(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTaskPausable_44: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean arg1 = data.readInt() != 0;
                    setTaskPausable(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAllTasksPausable_45: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    setAllTasksPausable(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addItem_46: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask arg0 = data.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(data) : null;
                    boolean result = addItem(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_requestCoinDetails_47: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    long result = requestCoinDetails(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getDownloadInfosByType_48: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    List<DownloadTaskInfo> result = getDownloadInfosByType(arg0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_resetAllTasks_49: {
                    data.enforceInterface(DESCRIPTOR);
                    resetAllTasks();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startInput_50: {
                    data.enforceInterface(DESCRIPTOR);
                    EditorInfo arg0 = data.readInt() != 0 ? EditorInfo.CREATOR.createFromParcel(data) : null;
                    startInput(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback_51: {
                    data.enforceInterface(DESCRIPTOR);
                    OperationResultListener arg0 = OperationResultListener.OperationResultListenerStub.asInterface(data.readStrongBinder());
                    unregisterCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener_52: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskObserver arg0 = DownloadTaskObserver.Stub.asInterface(data.readStrongBinder());
                    unregisterListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaused_53: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo arg0 = data.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(data) : null;
                    onPaused(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterObserver_54: {
                    data.enforceInterface(DESCRIPTOR);
                    NoticeListener arg0 = NoticeListener.NoticeListenerStub.asInterface(data.readStrongBinder());
                    unregisterObserver(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartTask_55: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    restartTask(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putIntConfig_56: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    putIntConfig(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setString_57: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    setString(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBoolean_58: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean arg1 = data.readInt() != 0;
                    boolean result = getBoolean(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_requestCoinBalance_59: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    long result = requestCoinBalance(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestAccountList_60: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    long result = requestAccountList(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_stopAllTasks_61: {
                    data.enforceInterface(DESCRIPTOR);
                    stopAllTasks();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUpdated_62: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo arg0 = data.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(data) : null;
                    onUpdated(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseTask_63: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    pauseTask(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveConfig_64: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    saveConfig(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBoolean_65: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean arg1 = data.readInt() != 0;
                    setBoolean(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestUnbind_66: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    long result = requestUnbind(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestPagedList_67: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    long result = requestPagedList(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_deleteAllDownloads_68: {
                    data.enforceInterface(DESCRIPTOR);
                    deleteAllDownloads();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAdded_69: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo arg0 = data.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(data) : null;
                    onAdded(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteTask_70: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    deleteTask(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setInt_71: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    setInt(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDownloadObserverInfo_72: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    DownloadTaskInfo result = getDownloadObserverInfo(arg0);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAllDownloadInfos_73: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadTaskInfo> result = getAllDownloadInfos();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_findByType_74: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    List<DownloadTask> result = findByType(arg0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getIntConfig_75: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int result = getIntConfig(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_save_76: {
                    data.enforceInterface(DESCRIPTOR);
                    save();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasItemOfType_77: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = hasItemOfType(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_requestCoinTasks_78: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestCoinTasks();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getUrlAddress_79: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String result = getUrlAddress(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_hasSpecialItem_80: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = hasSpecialItem(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_requestAnonymousLogin_81: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestAnonymousLogin();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestUserDetail_82: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long result = requestUserDetail(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_findItemByUid_83: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    DownloadTask result = findItemByUid(arg0);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_requestConvertInfo_84: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestConvertInfo();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestConvert_85: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long result = requestConvert(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_hasItemByUid_86: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = hasItemByUid(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_requestAccountInfo_87: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestAccountInfo();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestDeviceCheck_88: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long result = requestDeviceCheck(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_setSlot_89: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    setSlot(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestHotStyles_90: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestHotStyles();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getString_91: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String result = getString(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setLevel_92: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    setLevel(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestPersonalInfo_93: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestPersonalInfo();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getLong_94: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    long result = getLong(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_setPriority_95: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    setPriority(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInt_96: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int result = getInt(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_requestWalletInfo_97: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestWalletInfo();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestTaskList_98: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestTaskList();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_requestSessionInfo_99: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = requestSessionInfo();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_start_100: {
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prepare_101: {
                    data.enforceInterface(DESCRIPTOR);
                    prepare();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finish_102: {
                    data.enforceInterface(DESCRIPTOR);
                    finish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLastSession_103: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask result = getLastSession();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSessions_104: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadTask> result = getSessions();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getRecentSessions_105: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadTask> result = getRecentSessions();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getPendingSessions_106: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadTask> result = getPendingSessions();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getHistory_107: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadTask> result = getHistory();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getSecondaryItems_108: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadTask> result = getSecondaryItems();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_findActiveItem_109: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask result = findActiveItem();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_findActiveItemByCode_110: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask result = findActiveItemByCode();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IAssistBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnect_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isMenuEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isMenuEnabled_1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_release_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int refreshAndCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refreshAndCount_3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DownloadTask takeNextPending() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_takeNextPending_4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getToken_5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLaunchCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLaunchCount_6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessionId_7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getChannel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getChannel_8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDeviceId_9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersionCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersionCode_10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEnabled_11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPhone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPhone_12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAvatarUrl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAvatarUrl_13, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCountry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCountry_14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getLoginSid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginSid_15, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getEmail() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getEmail_16, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAddress_17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSecret() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSecret_18, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUserAccount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUserAccount_19, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getChannelId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getChannelId_20, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getStoredUserId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStoredUserId_21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUserId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUserId_22, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getNickname() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getNickname_23, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestConvertRecords(int page, int pageSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(pageSize);
                    remote.transact(TRANSACTION_requestConvertRecords_24, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestCoinTask(int opType, long missionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(opType);
                    _data.writeLong(missionId);
                    remote.transact(TRANSACTION_requestCoinTask_25, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestBindUser(String token, int bindType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeInt(bindType);
                    remote.transact(TRANSACTION_requestBindUser_26, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestByClassName(String className, String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeString(params);
                    remote.transact(TRANSACTION_requestByClassName_27, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestLogin(String mobile, String code, int loginType, String thirdToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mobile);
                    _data.writeString(code);
                    _data.writeInt(loginType);
                    _data.writeString(thirdToken);
                    remote.transact(TRANSACTION_requestLogin_28, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void recoverAllTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_recoverAllTasks_29, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTasksByType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_removeTasksByType_30, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startSession(int type, String id, String filePath, int category) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    _data.writeString(filePath);
                    _data.writeInt(category);
                    remote.transact(TRANSACTION_startSession_31, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void submitTask(int type, String title, String description, String url, String path, Bundle extras, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(title);
                    _data.writeString(description);
                    _data.writeString(url);
                    _data.writeString(path);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_submitTask_32, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelNotification(long id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    remote.transact(TRANSACTION_cancelNotification_33, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void launchIntents(long id, Intent intent, Intent completeIntent, String title, String summary, String detail, boolean wakeScreen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (completeIntent != null) {
                        _data.writeInt(1);
                        completeIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(title);
                    _data.writeString(summary);
                    _data.writeString(detail);
                    _data.writeInt(wakeScreen ? 1 : 0);
                    remote.transact(TRANSACTION_launchIntents_34, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendIntents(long id, Intent intent, Intent completeIntent, String title, String summary, boolean wakeScreen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (completeIntent != null) {
                        _data.writeInt(1);
                        completeIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(title);
                    _data.writeString(summary);
                    _data.writeInt(wakeScreen ? 1 : 0);
                    remote.transact(TRANSACTION_sendIntents_35, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartInput(EditorInfo config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_restartInput_36, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(OperationResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback_37, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(DownloadTaskObserver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener_38, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCompleted(DownloadTaskInfo baseAdInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (baseAdInfo != null) {
                        _data.writeInt(1);
                        baseAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onCompleted_39, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerObserver(NoticeListener client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    remote.transact(TRANSACTION_registerObserver_40, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerInstallListener(ClientCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerInstallListener_41, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeTask(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    remote.transact(TRANSACTION_resumeTask_42, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLong(String key, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeLong(value);
                    remote.transact(TRANSACTION_setLong_43, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTaskPausable(String url, boolean pausable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(pausable ? 1 : 0);
                    remote.transact(TRANSACTION_setTaskPausable_44, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAllTasksPausable(boolean pausable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pausable ? 1 : 0);
                    remote.transact(TRANSACTION_setAllTasksPausable_45, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean addItem(DownloadTask task) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (task != null) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addItem_46, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestCoinDetails(int page, int pageSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(pageSize);
                    remote.transact(TRANSACTION_requestCoinDetails_47, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTaskInfo> getDownloadInfosByType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_getDownloadInfosByType_48, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTaskInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetAllTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resetAllTasks_49, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startInput(EditorInfo config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_startInput_50, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(OperationResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback_51, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(DownloadTaskObserver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterListener_52, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPaused(DownloadTaskInfo baseAdInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (baseAdInfo != null) {
                        _data.writeInt(1);
                        baseAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onPaused_53, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(NoticeListener clientCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(clientCallback != null ? clientCallback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterObserver_54, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartTask(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    remote.transact(TRANSACTION_restartTask_55, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void putIntConfig(String key, int amount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(amount);
                    remote.transact(TRANSACTION_putIntConfig_56, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setString(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    remote.transact(TRANSACTION_setString_57, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getBoolean(String key, boolean def) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(def ? 1 : 0);
                    remote.transact(TRANSACTION_getBoolean_58, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestCoinBalance(int coinExchange) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(coinExchange);
                    remote.transact(TRANSACTION_requestCoinBalance_59, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestAccountList(int page, int pageSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(pageSize);
                    remote.transact(TRANSACTION_requestAccountList_60, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopAllTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopAllTasks_61, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUpdated(DownloadTaskInfo baseAdInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (baseAdInfo != null) {
                        _data.writeInt(1);
                        baseAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onUpdated_62, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseTask(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    remote.transact(TRANSACTION_pauseTask_63, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void saveConfig(String key, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_saveConfig_64, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBoolean(String key, boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(value ? 1 : 0);
                    remote.transact(TRANSACTION_setBoolean_65, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestUnbind(int bindType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bindType);
                    remote.transact(TRANSACTION_requestUnbind_66, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestPagedList(int page, int pageSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(pageSize);
                    remote.transact(TRANSACTION_requestPagedList_67, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteAllDownloads() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_deleteAllDownloads_68, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAdded(DownloadTaskInfo baseAdInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (baseAdInfo != null) {
                        _data.writeInt(1);
                        baseAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onAdded_69, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteTask(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    remote.transact(TRANSACTION_deleteTask_70, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setInt(String key, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_setInt_71, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DownloadTaskInfo getDownloadObserverInfo(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    remote.transact(TRANSACTION_getDownloadObserverInfo_72, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTaskInfo> getAllDownloadInfos() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAllDownloadInfos_73, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTaskInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTask> findByType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_findByType_74, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTask.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getIntConfig(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(TRANSACTION_getIntConfig_75, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void save() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_save_76, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasItemOfType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_hasItemOfType_77, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestCoinTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestCoinTasks_78, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUrlAddress(String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    remote.transact(TRANSACTION_getUrlAddress_79, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasSpecialItem(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    remote.transact(TRANSACTION_hasSpecialItem_80, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestAnonymousLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestAnonymousLogin_81, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestUserDetail(String userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    remote.transact(TRANSACTION_requestUserDetail_82, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DownloadTask findItemByUid(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    remote.transact(TRANSACTION_findItemByUid_83, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestConvertInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestConvertInfo_84, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestConvert(String convertCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(convertCode);
                    remote.transact(TRANSACTION_requestConvert_85, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasItemByUid(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    remote.transact(TRANSACTION_hasItemByUid_86, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestAccountInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestAccountInfo_87, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestDeviceCheck(String deviceCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceCode);
                    remote.transact(TRANSACTION_requestDeviceCheck_88, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSlot(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    remote.transact(TRANSACTION_setSlot_89, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestHotStyles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestHotStyles_90, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getString(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(TRANSACTION_getString_91, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLevel(int group) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(group);
                    remote.transact(TRANSACTION_setLevel_92, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestPersonalInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestPersonalInfo_93, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getLong(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(TRANSACTION_getLong_94, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPriority(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    remote.transact(TRANSACTION_setPriority_95, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getInt(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(TRANSACTION_getInt_96, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestWalletInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestWalletInfo_97, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestTaskList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestTaskList_98, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long requestSessionInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestSessionInfo_99, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start_100, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prepare() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_prepare_101, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_finish_102, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DownloadTask getLastSession() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLastSession_103, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTask> getSessions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessions_104, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTask.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTask> getRecentSessions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRecentSessions_105, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTask.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTask> getPendingSessions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPendingSessions_106, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTask.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTask> getHistory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHistory_107, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTask.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadTask> getSecondaryItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSecondaryItems_108, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DownloadTask.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DownloadTask findActiveItem() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_findActiveItem_109, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DownloadTask findActiveItemByCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_findActiveItemByCode_110, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
