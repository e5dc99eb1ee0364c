package com.valsaro.inputmethod.service.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.aidl.CustomCandFinishListener;
import com.valsaro.inputmethod.service.aidl.EmojiListener;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.SkinOperationListener;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPaste;

import java.util.List;

/**
 * The main process's binder: settings, engine words, expression packs, candidate bar, skins and layouts.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface IMainAbility extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.main.IMainAbility";

    void setFloatParam(int key, float value) throws RemoteException;

    void setIntParam(int param, int value) throws RemoteException;

    void setLongParam(int param, long value) throws RemoteException;

    void setStringParam(int param, String value) throws RemoteException;

    void setBoolParam(int param, boolean value) throws RemoteException;

    float getScale() throws RemoteException;

    float getWeight(int param) throws RemoteException;

    String getNameAt(int param) throws RemoteException;

    int getIndexOf(int param) throws RemoteException;

    long getTimestamp(int param) throws RemoteException;

    boolean isFeatureEnabled(int param) throws RemoteException;

    boolean applyConfig(CandidateSet candidates) throws RemoteException;

    void dropName(String path) throws RemoteException;

    boolean isRegistered(String name) throws RemoteException;

    boolean hasOption(String path, int mode) throws RemoteException;

    int getOptionValue(String name, int mode) throws RemoteException;

    WordCandidate fetchWord(String padValue, boolean forceRefresh) throws RemoteException;

    WordCandidate loadWord(String afterValue, boolean forceRefresh) throws RemoteException;

    boolean checkOption(String name, int mode) throws RemoteException;

    boolean isSupported(String resid) throws RemoteException;

    void removeEmojiPack(String name) throws RemoteException;

    void updateSetting(String proxyName, String methodName, boolean isAsyncProxyMethod, boolean isProxyGetter) throws RemoteException;

    void updateCustomSymbol(String proxyName, String methodName, String jarPath) throws RemoteException;

    boolean isActive() throws RemoteException;

    List<WordCandidate> listCandidates() throws RemoteException;

    boolean isAllowed(String name) throws RemoteException;

    void submitSuggestions(List<EmojiPack> suggestions) throws RemoteException;

    void setNames(List<String> names) throws RemoteException;

    boolean containsAll(String[] srcArr) throws RemoteException;

    boolean matchesAny(String text, String[] desArr) throws RemoteException;

    int countEntries(String[] desArr) throws RemoteException;

    void addStatusListener(EmojiListener listener) throws RemoteException;

    void removeStatusListener(EmojiListener listener) throws RemoteException;

    void addCallback(SkinOperationListener callback) throws RemoteException;

    void removeCallback(SkinOperationListener callback) throws RemoteException;

    void addListener(CustomCandFinishListener callback) throws RemoteException;

    void removeListener(CustomCandFinishListener callback) throws RemoteException;

    RemoteUserPhrase getController() throws RemoteException;

    void restart() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void switchLayout(int profileId) throws RemoteException;

    boolean isModeEnabled(int mode) throws RemoteException;

    void setFuzzyFlags(int value) throws RemoteException;

    void setMode(int pinyinInputType) throws RemoteException;

    void flush() throws RemoteException;

    void clearAll() throws RemoteException;

    void selectPackage(String chars) throws RemoteException;

    boolean hasPendingInput() throws RemoteException;

    void refresh() throws RemoteException;

    boolean reset() throws RemoteException;

    RemoteSignForPaste getHost() throws RemoteException;

    void release() throws RemoteException;

    boolean recoverAllData() throws RemoteException;

    void clear() throws RemoteException;

    void uninstallSkin(String skinPath) throws RemoteException;

    abstract class Stub extends Binder implements IMainAbility {
        static final int TRANSACTION_setFloatParam_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setIntParam_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setLongParam_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setStringParam_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setBoolParam_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getScale_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getWeight_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getNameAt_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getIndexOf_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getTimestamp_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isFeatureEnabled_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_applyConfig_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_dropName_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isRegistered_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_hasOption_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getOptionValue_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_fetchWord_16 = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_loadWord_17 = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_checkOption_18 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_isSupported_19 = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_removeEmojiPack_20 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_updateSetting_21 = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_updateCustomSymbol_22 = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_isActive_23 = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_listCandidates_24 = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isAllowed_25 = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_submitSuggestions_26 = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_setNames_27 = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_containsAll_28 = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_matchesAny_29 = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_countEntries_30 = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_addStatusListener_31 = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_removeStatusListener_32 = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_addCallback_33 = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_removeCallback_34 = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_addListener_35 = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_removeListener_36 = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getController_37 = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_restart_38 = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_pause_39 = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_resume_40 = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_switchLayout_41 = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_isModeEnabled_42 = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_setFuzzyFlags_43 = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_setMode_44 = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_flush_45 = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_clearAll_46 = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_selectPackage_47 = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_hasPendingInput_48 = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_refresh_49 = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_reset_50 = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_getHost_51 = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_release_52 = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_recoverAllData_53 = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_clear_54 = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_uninstallSkin_55 = IBinder.FIRST_CALL_TRANSACTION + 55;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static IMainAbility asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMainAbility) return (IMainAbility) local;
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
                case TRANSACTION_setFloatParam_0: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    float arg1 = data.readFloat();
                    setFloatParam(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setIntParam_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    setIntParam(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLongParam_2: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    long arg1 = data.readLong();
                    setLongParam(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setStringParam_3: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    setStringParam(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBoolParam_4: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean arg1 = data.readInt() != 0;
                    setBoolParam(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScale_5: {
                    data.enforceInterface(DESCRIPTOR);
                    float result = getScale();
                    reply.writeNoException();
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_getWeight_6: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    float result = getWeight(arg0);
                    reply.writeNoException();
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_getNameAt_7: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String result = getNameAt(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getIndexOf_8: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int result = getIndexOf(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getTimestamp_9: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    long result = getTimestamp(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_isFeatureEnabled_10: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = isFeatureEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_applyConfig_11: {
                    data.enforceInterface(DESCRIPTOR);
                    CandidateSet arg0 = data.readInt() != 0 ? CandidateSet.CREATOR.createFromParcel(data) : null;
                    boolean result = applyConfig(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dropName_12: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    dropName(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRegistered_13: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = isRegistered(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasOption_14: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    boolean result = hasOption(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getOptionValue_15: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    int result = getOptionValue(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_fetchWord_16: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean arg1 = data.readInt() != 0;
                    WordCandidate result = fetchWord(arg0, arg1);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_loadWord_17: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean arg1 = data.readInt() != 0;
                    WordCandidate result = loadWord(arg0, arg1);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_checkOption_18: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    boolean result = checkOption(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSupported_19: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = isSupported(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeEmojiPack_20: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    removeEmojiPack(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSetting_21: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    boolean arg2 = data.readInt() != 0;
                    boolean arg3 = data.readInt() != 0;
                    updateSetting(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCustomSymbol_22: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    updateCustomSymbol(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isActive_23: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_listCandidates_24: {
                    data.enforceInterface(DESCRIPTOR);
                    List<WordCandidate> result = listCandidates();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_isAllowed_25: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = isAllowed(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_submitSuggestions_26: {
                    data.enforceInterface(DESCRIPTOR);
                    List<EmojiPack> arg0 = data.createTypedArrayList(EmojiPack.CREATOR);
                    submitSuggestions(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNames_27: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> arg0 = data.createStringArrayList();
                    setNames(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_containsAll_28: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] arg0 = data.createStringArray();
                    boolean result = containsAll(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_matchesAny_29: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String[] arg1 = data.createStringArray();
                    boolean result = matchesAny(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_countEntries_30: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] arg0 = data.createStringArray();
                    int result = countEntries(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addStatusListener_31: {
                    data.enforceInterface(DESCRIPTOR);
                    EmojiListener arg0 = EmojiListener.Stub.asInterface(data.readStrongBinder());
                    addStatusListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeStatusListener_32: {
                    data.enforceInterface(DESCRIPTOR);
                    EmojiListener arg0 = EmojiListener.Stub.asInterface(data.readStrongBinder());
                    removeStatusListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCallback_33: {
                    data.enforceInterface(DESCRIPTOR);
                    SkinOperationListener arg0 = SkinOperationListener.Stub.asInterface(data.readStrongBinder());
                    addCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCallback_34: {
                    data.enforceInterface(DESCRIPTOR);
                    SkinOperationListener arg0 = SkinOperationListener.Stub.asInterface(data.readStrongBinder());
                    removeCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addListener_35: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomCandFinishListener arg0 = CustomCandFinishListener.Stub.asInterface(data.readStrongBinder());
                    addListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener_36: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomCandFinishListener arg0 = CustomCandFinishListener.Stub.asInterface(data.readStrongBinder());
                    removeListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getController_37: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteUserPhrase result = getController();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_restart_38: {
                    data.enforceInterface(DESCRIPTOR);
                    restart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause_39: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resume_40: {
                    data.enforceInterface(DESCRIPTOR);
                    resume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchLayout_41: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    switchLayout(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isModeEnabled_42: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    boolean result = isModeEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFuzzyFlags_43: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    setFuzzyFlags(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMode_44: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    setMode(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush_45: {
                    data.enforceInterface(DESCRIPTOR);
                    flush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearAll_46: {
                    data.enforceInterface(DESCRIPTOR);
                    clearAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_selectPackage_47: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    selectPackage(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasPendingInput_48: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hasPendingInput();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_refresh_49: {
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset_50: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = reset();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getHost_51: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteSignForPaste result = getHost();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_release_52: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recoverAllData_53: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = recoverAllData();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clear_54: {
                    data.enforceInterface(DESCRIPTOR);
                    clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uninstallSkin_55: {
                    data.enforceInterface(DESCRIPTOR);
                    uninstallSkin(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IMainAbility {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setFloatParam(int key, float value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(key);
                    _data.writeFloat(value);
                    remote.transact(TRANSACTION_setFloatParam_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setIntParam(int param, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_setIntParam_1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLongParam(int param, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    _data.writeLong(value);
                    remote.transact(TRANSACTION_setLongParam_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStringParam(int param, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    _data.writeString(value);
                    remote.transact(TRANSACTION_setStringParam_3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBoolParam(int param, boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    _data.writeInt(value ? 1 : 0);
                    remote.transact(TRANSACTION_setBoolParam_4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getScale() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getScale_5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getWeight(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    remote.transact(TRANSACTION_getWeight_6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getNameAt(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    remote.transact(TRANSACTION_getNameAt_7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getIndexOf(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    remote.transact(TRANSACTION_getIndexOf_8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getTimestamp(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    remote.transact(TRANSACTION_getTimestamp_9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isFeatureEnabled(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    remote.transact(TRANSACTION_isFeatureEnabled_10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean applyConfig(CandidateSet candidates) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (candidates != null) {
                        _data.writeInt(1);
                        candidates.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_applyConfig_11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void dropName(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_dropName_12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRegistered(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_isRegistered_13, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasOption(String path, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_hasOption_14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getOptionValue(String name, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_getOptionValue_15, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public WordCandidate fetchWord(String padValue, boolean forceRefresh) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(padValue);
                    _data.writeInt(forceRefresh ? 1 : 0);
                    remote.transact(TRANSACTION_fetchWord_16, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? WordCandidate.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public WordCandidate loadWord(String afterValue, boolean forceRefresh) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(afterValue);
                    _data.writeInt(forceRefresh ? 1 : 0);
                    remote.transact(TRANSACTION_loadWord_17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? WordCandidate.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkOption(String name, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_checkOption_18, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupported(String resid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resid);
                    remote.transact(TRANSACTION_isSupported_19, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeEmojiPack(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_removeEmojiPack_20, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateSetting(String proxyName, String methodName, boolean isAsyncProxyMethod, boolean isProxyGetter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(proxyName);
                    _data.writeString(methodName);
                    _data.writeInt(isAsyncProxyMethod ? 1 : 0);
                    _data.writeInt(isProxyGetter ? 1 : 0);
                    remote.transact(TRANSACTION_updateSetting_21, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateCustomSymbol(String proxyName, String methodName, String jarPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(proxyName);
                    _data.writeString(methodName);
                    _data.writeString(jarPath);
                    remote.transact(TRANSACTION_updateCustomSymbol_22, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isActive_23, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<WordCandidate> listCandidates() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_listCandidates_24, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(WordCandidate.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAllowed(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_isAllowed_25, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void submitSuggestions(List<EmojiPack> suggestions) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(suggestions);
                    remote.transact(TRANSACTION_submitSuggestions_26, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setNames(List<String> names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(names);
                    remote.transact(TRANSACTION_setNames_27, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean containsAll(String[] srcArr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(srcArr);
                    remote.transact(TRANSACTION_containsAll_28, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean matchesAny(String text, String[] desArr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStringArray(desArr);
                    remote.transact(TRANSACTION_matchesAny_29, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int countEntries(String[] desArr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(desArr);
                    remote.transact(TRANSACTION_countEntries_30, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addStatusListener(EmojiListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addStatusListener_31, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeStatusListener(EmojiListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_removeStatusListener_32, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCallback(SkinOperationListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_addCallback_33, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeCallback(SkinOperationListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_removeCallback_34, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addListener(CustomCandFinishListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_addListener_35, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeListener(CustomCandFinishListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_removeListener_36, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RemoteUserPhrase getController() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getController_37, _data, _reply, 0);
                    _reply.readException();
                    return RemoteUserPhrase.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_restart_38, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause_39, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resume_40, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void switchLayout(int profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(profileId);
                    remote.transact(TRANSACTION_switchLayout_41, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isModeEnabled(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_isModeEnabled_42, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFuzzyFlags(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_setFuzzyFlags_43, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMode(int pinyinInputType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pinyinInputType);
                    remote.transact(TRANSACTION_setMode_44, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_flush_45, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearAll_46, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void selectPackage(String chars) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chars);
                    remote.transact(TRANSACTION_selectPackage_47, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasPendingInput() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hasPendingInput_48, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refresh_49, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset_50, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RemoteSignForPaste getHost() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHost_51, _data, _reply, 0);
                    _reply.readException();
                    return RemoteSignForPaste.Stub.asInterface(_reply.readStrongBinder());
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
                    remote.transact(TRANSACTION_release_52, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean recoverAllData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_recoverAllData_53, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clear_54, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uninstallSkin(String skinPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(skinPath);
                    remote.transact(TRANSACTION_uninstallSkin_55, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
