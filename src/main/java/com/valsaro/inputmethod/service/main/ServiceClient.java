/*
 * Binds to MainAbilityServiceImpl and wraps its IMainAbility binder in plain methods that swallow
 * RemoteException. onBind starts the binding. Once the connection delivers a binder, it becomes
 * the public service field. Each call then checks checkConnected() first and falls back to a
 * default (false, null, 0 or 1F) when that check fails or the remote call throws. Three nested
 * stub classes each register once with the service and fan remote callbacks out to local listener
 * lists. releaseListeners unregisters and drops them on rebind and on unbind.
 */
package com.valsaro.inputmethod.service.main;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.valsaro.inputmethod.serviceconn.RemoteService;
import com.valsaro.inputmethod.service.aidl.CustomCandFinishListener;
import com.valsaro.inputmethod.service.aidl.EmojiListener;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.SettingsListener;
import com.valsaro.inputmethod.service.aidl.SkinOperationListener;
import com.valsaro.inputmethod.service.aidl.TaskListener;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPaste;

import java.util.ArrayList;
import java.util.List;

public final class ServiceClient extends RemoteService {

    /**
     * Builds the bind Intent and is also used for both bindService and unbindService, so the same
     * context must bind and unbind.
     */
    private Context context;
    private ServiceConnection connection = new RemoteServiceConnection() {

        @Override
        public final void onServiceLost() {
            // Clears only the outer field. The listener wrappers stay in place until a rebind or
            // onUnbind releases them.
            service = null;
        }

        @Override
        public final void onServiceBound(IBinder service) {
            // Runs before the new proxy is stored, so unregistering goes to the previous proxy, if
            // any. The lists are emptied, so callers must add their listeners again after every
            // rebind.
            releaseListeners();
            // The parameter is also named service and hides the field, hence the qualified outer
            // reference.
            ServiceClient.this.service = IMainAbility.Stub.asInterface(service);
        }
    };

    /**
     * Null before the first bind and after a lost connection; it is public, so outside code reads
     * it directly.
     */
    public IMainAbility service;
    /**
     * Each wrapper is created lazily by the first add and registered with the service at that
     * moment; null means no wrapper is registered.
     */
    private TextListenerList textListener;
    public CandidateListenerList candidateListener;
    private KeyListenerList keyListener;

    public ServiceClient(Context context) {
        this.context = context;
    }

    /**
     * For each wrapper present, it asks the service to remove it when a proxy exists and ignores
     * remote failures. It then empties and nulls the wrapper, so local cleanup happens even when
     * the removal throws and the next add creates and registers a fresh wrapper.
     */
    final void releaseListeners() {
        if (textListener != null) {
            if (service != null) try {
                service.removeCallback(textListener);
            } catch (RemoteException e) {}
            textListener.clear();
            textListener = null;
        }

        if (candidateListener != null) {
            if (service != null) try {
                service.removeListener(candidateListener);
            } catch (RemoteException e) {}
            candidateListener.clear();
            candidateListener = null;
        }

        if (keyListener != null) {
            if (service != null) try {
                service.removeStatusListener(keyListener);
            } catch (RemoteException e) {}
            keyListener.clear();
            keyListener = null;
        }
    }

    @Override
    public final void onConnecting() {

    }

    @Override
    public final void onBind() {
        Intent intent = new Intent(context, MainAbilityServiceImpl.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through onServiceBound, not on return.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onUnbind() {
        context.unbindService(connection);
        // Runs after unbinding, so the removal calls go to whatever proxy the service field still
        // holds.
        releaseListeners();
    }

    public final void flush() {
        if (checkConnected()) try {
            service.release();
        } catch (RemoteException e) {}
    }

    public final boolean hasPermissions(String pkg, String[] permissions) {
        try {
            // Short-circuits: without a connection the remote call is skipped and false is
            // returned, and a RemoteException also gives false.
            return checkConnected() && service.matchesAny(pkg, permissions);
        } catch (RemoteException e) {}
        return false;
    }

    public final boolean applyConfig(CandidateSet data) {
        try {
            return checkConnected() && service.applyConfig(data);
        } catch (RemoteException e) {}
        return false;
    }

    public final boolean isActive() {
        try {
            return checkConnected() && service.isActive();
        } catch (RemoteException e) {}
        return false;
    }

    /**
     * Falls back to 1F rather than 0, so a caller that multiplies by the result keeps sizes
     * unchanged when disconnected, e.g. 48 × 1F = 48.
     */
    public final float getScale() {
        try {
            if (checkConnected()) return service.getScale();
        } catch (RemoteException e) {}
        return 1F;
    }

    public final void setInt(int key, int value) {
        if (checkConnected()) try {
            service.setIntParam(key, value);
        } catch (RemoteException e) {}
    }

    public final void setLong(int key, long value) {
        if (checkConnected()) try {
            service.setLongParam(key, value);
        } catch (RemoteException e) {}
    }

    /**
     * Reads through getNameAt and returns null both when disconnected and on a RemoteException, so
     * the two cases cannot be told apart.
     */
    public final String getString(int key) {
        try {
            return checkConnected() ? service.getNameAt(key) : null;
        } catch (RemoteException e) {}
        return null;
    }

    public final void setString(int key, String value) {
        if (checkConnected()) try {
            service.setStringParam(key, value);
        } catch (RemoteException e) {}
    }

    public final long getLong(int key) {
        try {
            // Reads through getTimestamp; 0L stands for both no connection and a failed call.
            return checkConnected() ? service.getTimestamp(key) : 0L;
        } catch (RemoteException e) {}
        return 0L;
    }

    public final void clearValue(int key) {
        if (checkConnected()) try {
            // Clearing is done as a float write of 0 for the key through setFloatParam.
            service.setFloatParam(key, 0);
        } catch (RemoteException e) {}
    }

    public final int getInt(int key) {
        try {
            // Reads through getIndexOf, with 0 as the fallback.
            return checkConnected() ? service.getIndexOf(key) : 0;
        } catch (RemoteException e) {}
        return 0;
    }

    public final void setBoolean(int key, boolean value) {
        if (checkConnected()) try {
            service.setBoolParam(key, value);
        } catch (RemoteException e) {}
    }

    public final float getFloat(int key) {
        try {
            // Reads through getWeight, with 0F as the fallback.
            return checkConnected() ? service.getWeight(key) : 0F;
        } catch (RemoteException e) {}
        return 0F;
    }

    public final RemoteUserPhrase getConfig() {
        try {
            // Returns the object from the remote getController() typed as RemoteUserPhrase, or
            // null.
            return checkConnected() ? service.getController() : null;
        } catch (RemoteException e) {}
        return null;
    }

    public final RemoteSignForPaste getKeyboard() {
        try {
            // Returns the object from the remote getHost() typed as RemoteSignForPaste, or null.
            return checkConnected() ? service.getHost() : null;
        } catch (RemoteException e) {}
        return null;
    }

    public final void addCandidateListener(TaskListener listener) {
        // When disconnected, the listener is dropped without notice and is not registered by a
        // later bind. Null listeners are ignored too.
        if (!checkConnected() || listener == null) return;
        if (candidateListener == null) {
            candidateListener = new CandidateListenerList();
            // If addListener throws, the wrapper stays set and is never registered again, so later
            // adds only grow the local list.
            try {
                service.addListener(candidateListener);
            } catch (RemoteException e) {}
        }
        candidateListener.add(listener);
    }

    public final void addKeyListener(EmojiUpdateListener listener) {
        // Unlike addCandidateListener, a null listener is not filtered out here.
        if (!checkConnected()) return;
        if (keyListener == null) {
            keyListener = new KeyListenerList();
            try {
                service.addStatusListener(keyListener);
            } catch (RemoteException e) {}
        }
        keyListener.add(listener);
        try {
            // Every add calls the remote pause(), including adds that reuse an existing wrapper.
            service.pause();
        } catch (RemoteException e) {}
    }

    public final void removeKeyListener(EmojiUpdateListener listener) {
        if (!checkConnected() || keyListener == null) return;
        // This list allows duplicates, and ArrayList.remove drops only the first matching entry.
        keyListener.remove(listener);
    }

    public final void queryText(String name, SettingsListener listener) {
        if (listener == null) return;
        // When disconnected, the listener gets an immediate onToggled(name, false) and is not
        // kept. When connected, name is not sent anywhere, and the listener only receives later
        // broadcasts from the text wrapper.
        if (!checkConnected()) {
            listener.onToggled(name, false);
            return;
        }
        if (textListener == null) {
            textListener = new TextListenerList();
            try {
                service.addCallback(textListener);
            } catch (RemoteException e) {}
        }
        textListener.add(listener);
    }

    public final void removeTextListener(SettingsListener listener) {
        if (!checkConnected() || listener == null) return;
        if (textListener != null) textListener.remove(listener);
    }

    public final void commitText(String key, String word, boolean isFullText, boolean cursor) {
        if (checkConnected()) try {
            service.updateSetting(key, word, isFullText, cursor);
        } catch (RemoteException e) {}
    }

    public final void sendKeyEvents(List<EmojiPack> data) {
        if (checkConnected()) try {
            service.submitSuggestions(data);
        } catch (RemoteException e) {}
    }

    // The speech personal dictionary upload (settings' UserWordUploadView): a name and its words.
    public final boolean addUserWords(String name, String[] words) {
        if (checkConnected()) try {
            // Calls the same remote matchesAny as hasPermissions, passing the name and words where
            // that method passes a package and permissions.
            return service.matchesAny(name, words);
        } catch (RemoteException e) {}
        return false;
    }

    /**
     * Binder stub that the service calls back. Each callback is forwarded, in list order, to every
     * registered EmojiUpdateListener. All methods share the instance lock, so adds and removes
     * from other threads wait for a broadcast to finish. A listener must not add or remove from
     * inside a callback, because the lock is reentrant and the list is being iterated.
     */
    static final class KeyListenerList extends EmojiListener.Stub {
        /**
         * Created by the first add and set back to null by clear; while null, every broadcast
         * returns at once.
         */
        private List<EmojiUpdateListener> keyListeners;

        private KeyListenerList() {
        }

        public final synchronized void add(EmojiUpdateListener listener) {
            if (keyListeners == null) keyListeners = new ArrayList<>();
            // Duplicates are kept, so a listener added twice gets each event twice.
            keyListeners.add(listener);
        }

        public final synchronized void remove(EmojiUpdateListener listener) {
            if (keyListeners == null) return;
            keyListeners.remove(listener);
        }

        public final synchronized void clear() {
            if (keyListeners == null) return;
            keyListeners.clear();
            keyListeners = null;
        }

        @Override
        public final synchronized void onUpdate(String original, int currentPos) {
            if (keyListeners == null) return;
            for (EmojiUpdateListener listener : keyListeners)
                listener.onUpdate(original, currentPos);
        }

        @Override
        public final synchronized void onReset() {
            if (keyListeners == null) return;
            for (EmojiUpdateListener listener : keyListeners) listener.onReset();
        }

        @Override
        public final synchronized void onAdd(EmojiPack packet) {
            if (keyListeners == null) return;
            for (EmojiUpdateListener listener : keyListeners) listener.onAdd(packet);
        }

        @Override
        public final synchronized void onRemove(EmojiPack packet) {
            if (keyListeners == null) return;
            for (EmojiUpdateListener listener : keyListeners) listener.onRemove(packet);
        }
    }

    public final boolean isRunning(int key) {
        try {
            // Reads through isFeatureEnabled; false also covers no connection and remote failure.
            return checkConnected() && service.isFeatureEnabled(key);
        } catch (RemoteException ignored) {}
        return false;
    }

    /**
     * Public stub with the same lock and lazy-list pattern as KeyListenerList, fanning candidate
     * callbacks out to TaskListeners.
     */
    public static final class CandidateListenerList extends CustomCandFinishListener.Stub {
        private List<TaskListener> candidates;

        private CandidateListenerList() {
        }

        public final synchronized void add(TaskListener listener) {
            if (candidates == null) candidates = new ArrayList<>();
            candidates.add(listener);
        }

        public final synchronized void remove(TaskListener listener) {
            if (candidates == null) return;
            candidates.remove(listener);
        }

        public final synchronized void clear() {
            if (candidates == null) return;
            candidates.clear();
            candidates = null;
        }

        @Override
        public final synchronized void onSelected(CandidateSet result) {
            if (candidates == null) return;
            // Passes the received CandidateSet to each listener's onResult.
            for (TaskListener listener : candidates) listener.onResult(result);
        }

        @Override
        public final synchronized void onCancelled(CandidateSet result) {
            if (candidates == null) return;
            // A cancel arrives at each listener as onStart, and the CandidateSet is not passed on.
            for (TaskListener listener : candidates) listener.onStart();
        }
    }

    /**
     * Same pattern as the other wrappers, except that each SettingsListener is kept at most once.
     */
    static final class TextListenerList extends SkinOperationListener.Stub {
        private List<SettingsListener> listeners;

        private TextListenerList() {
        }

        public final synchronized void add(SettingsListener listener) {
            if (listeners == null) listeners = new ArrayList<>();
            // contains uses equals, so adding a listener twice leaves one entry and each event
            // reaches it once.
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public final synchronized void remove(SettingsListener listener) {
            if (listeners == null) return;
            if (listeners.contains(listener)) listeners.remove(listener);
        }

        public final synchronized void clear() {
            if (listeners == null) return;
            listeners.clear();
            listeners = null;
        }

        @Override
        public final synchronized void onItemUpdated(String name, int type, String value) {
            if (listeners == null) return;
            for (SettingsListener listener : listeners)
                listener.onItemUpdated(name, type, value);
        }

        @Override
        public final synchronized void onToggled(String name, boolean show) {
            if (listeners == null) return;
            for (SettingsListener listener : listeners)
                listener.onToggled(name, show);
        }

        @Override
        public final synchronized void onModeChanged(boolean orientalMode) {
            if (listeners == null) return;
            for (SettingsListener listener : listeners)
                listener.onModeChanged(orientalMode);
        }

        @Override
        public final synchronized void onSkinChanged(boolean isCustom, int skinId) {
            if (listeners == null) return;
            for (SettingsListener listener : listeners)
                listener.onSkinChanged(isCustom, skinId);
        }
    }

}
