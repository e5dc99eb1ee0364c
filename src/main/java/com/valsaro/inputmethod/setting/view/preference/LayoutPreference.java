/*
 * Lists the available skins as clickable entries under one preference screen and switches the
 * engine to the clicked skin. Once both service clients report a connection, skinItems is cleared
 * and the loader's loadSkins runs. Each skin it finds is appended, and a refresh message makes
 * refreshPreferences add any missing entry and mark the current skin's title. A click starts the
 * switch, shows a progress dialog and sets pendingTry; the engine's onSkinChanged callback then
 * posts MSG_TRY_FINISH, which clears that state and refreshes the titles. All list and title
 * updates run through LayoutHandler.
 */
package com.valsaro.inputmethod.setting.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.aidl.SettingsListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinListener;
import com.valsaro.inputmethod.setting.view.tab.skin.model.NumberedSkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.task.DownloadSkinTask;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class LayoutPreference extends BasePreference implements
        Preference.OnPreferenceClickListener, ConnectionListener, SkinListener {

    private Context context;
    /**
     * Engine.
     */
    private ServiceClient imeService;

    private AssistClient externalService;
    /**
     * Created on the first click that starts a switch and reused after that; destroy unregisters
     * it from the engine and clears it.
     */
    private SettingsListener stateListener;
    /**
     * Bound to the looper of the thread that constructs this object; refresh and finish handling
     * are posted here.
     */
    private LayoutHandler handler;
    private DownloadSkinTask skinLoader;

    private PreferenceScreen screen;
    /**
     * Skins in the order onSkinFound reports them; cleared before each reload in onConnected.
     */
    private ArrayList<NumberedSkinInfo> skinItems;

    /**
     * 应用皮肤需要等待完成，这里用来标记
     */
    boolean pendingTry;
    /**
     * Built on the first switch and reused afterward; dismissed by MSG_TRY_FINISH, or by destroy
     * if it is still showing.
     */
    Dialog progressDialog;

    public LayoutPreference(Context context) {
        this.context = context;
        skinLoader = new DownloadSkinTask(this.context, this);
        skinLoader.setListener(this);
        skinItems = new ArrayList<>();
        // LayoutHandler keeps only a weak reference to this object, so queued messages do not keep
        // it reachable.
        handler = new LayoutHandler(this);

        imeService = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
        externalService = (AssistClient) AppServiceRegistry.acquireService(this.context, 48);
        imeService.addListener(this);
        externalService.addListener(this);
    }

    @Override
    public int getViewType() {
        return 3840;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void initialize(Intent intent) {
    }

    @Override
    public void show(Intent intent) {
        // screen is set only here, and refreshPreferences reads it, so show must run before a
        // refresh with a non-empty skin list.
        screen = (PreferenceScreen) ((PreferenceActivity) context).findPreference(context
                .getString(R.string.setting_layout_key));
        // The refresh is queued instead of run now. With no skins found yet, refreshPreferences
        // returns at once, and each later onSkinFound queues its own refresh.
        handler.sendEmptyMessage(LayoutHandler.MSG_REFRESH);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void pause() {
        if (!imeService.checkConnected()) {
        }
    }

    @Override
    public void destroy() {
        if (stateListener != null) {
            imeService.removeTextListener(stateListener);
            stateListener = null;
        }
        // Drops queued refresh and finish messages so none reach refreshPreferences after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        pendingTry = false;
        imeService.removeListener(this);
        externalService.removeListener(this);
        AppServiceRegistry.releaseService(context, 16);
        AppServiceRegistry.releaseService(context, 48);
    }

    @Override
    public int getSubType() {
        return R.xml.layout_settings;
    }

    @Override
    public void onWindowFocusChanged(boolean layoutChanged) {
    }

    @Override
    public void onConnected() {
        // onConnected may run once per client, so the reload starts only when both report
        // connected. Clearing the list first keeps a second reload from appending the same skins
        // again.
        if (imeService.checkConnected() && externalService.checkConnected()) {
            skinItems.clear();
            skinLoader.loadSkins();
        }
    }

    @Override
    public void onDisconnected() {
    }

    static final class LayoutHandler extends Handler {

        private WeakReference<LayoutPreference> owner;

        public LayoutHandler(LayoutPreference owner) {
            this.owner = new WeakReference<LayoutPreference>(owner);
        }

        public static final int MSG_REFRESH = 1;
        public static final int MSG_TRY_FINISH = 2;

        @Override
        public void handleMessage(Message msg) {
            // The owner may already have been garbage-collected; in that case queued messages are
            // ignored.
            LayoutPreference preference = owner.get();
            if (preference == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH: {
                    // The current skin id is read again from the engine on every refresh rather
                    // than cached.
                    int id = preference.imeService.getInt(4118);
                    preference.refreshPreferences(id);
                }
                break;

                case MSG_TRY_FINISH: {
                    int id = preference.imeService.getInt(4118);
                    // Only a switch started by onPreferenceClick dismisses the dialog. In every
                    // case the titles are refreshed, so the enabled marker follows the engine's
                    // current id.
                    if (preference.pendingTry) {
                        if (preference.progressDialog != null) {
                            preference.progressDialog.dismiss();
                            preference.pendingTry = false;
                        }
                        preference.pendingTry = false;
                    }
                    preference.refreshPreferences(id);
                }
                break;

                default:
                    break;

            }
        }
    }

    /*
    * 开始切换皮肤【id】
    */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys are the numeric ids set in refreshPreferences; a key that is not a decimal integer
        // throws NumberFormatException here.
        final int id = Integer.valueOf(preference.getKey());
        int currentSkinId = imeService.getInt(4118);
        // Clicking the skin already in use starts nothing and shows no dialog.
        if (id == currentSkinId) {
            return false;
        }

        if (stateListener == null) {
            stateListener = new SettingsListener() {
                @Override
                public void onItemUpdated(String key, int value, String valueStr) {
                }

                @Override
                public void onToggled(String key, boolean value) {

                }

                @Override
                public void onModeChanged(boolean status) {

                }

                @Override
                public void onSkinChanged(boolean success, int skinId) {
                    // Posts MSG_TRY_FINISH whether or not success is true, so the dialog is closed
                    // and the titles refreshed in both cases; the handler runs this follow-up on
                    // its own looper.
                    handler.sendEmptyMessage(LayoutHandler.MSG_TRY_FINISH);
                }
            };
        }

        // Registers stateListener with the engine under the id as text; destroy later removes it
        // with removeTextListener.
        imeService.queryText(String.valueOf(id), stateListener);

        ServiceClient client = imeService;
        if (client.checkConnected()) {
            try {
                client.service.switchLayout(id);
            } catch (RemoteException e) {
                e.printStackTrace();
                // When the remote call fails, this returns before the dialog appears and before
                // pendingTry is set.
                return false;
            }
        }

        if (progressDialog == null) {
            progressDialog = DialogUtil.createProgressDialog(context, context.getString(R.string.layout_try),
                    context.getString(R.string.setting_layoutshop_waiting_text),
                    null, context.getString(R.string.button_text_cancel));
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        pendingTry = true;
        // Returns false even when a switch has started; the outcome arrives later through
        // stateListener.
        return false;
    }

    // 通知列表刷新皮肤
    @Override
    public void onSkinFound(SkinInfo info) {
        // Each skin must be a NumberedSkinInfo, or the cast throws ClassCastException. Every found
        // skin queues its own refresh.
        skinItems.add((NumberedSkinInfo) info);
        handler.sendEmptyMessage(LayoutHandler.MSG_REFRESH);
    }

    /**
     * Adds an entry for each skin whose id has none yet, keyed by the id as a decimal string, then
     * sets titles: the skin matching currentId gets its name plus the enabled text, and all others
     * get just the name. Existing entries are neither duplicated nor removed, so repeated calls
     * are harmless. For skins with ids 3 and 7 and currentId 7, the first call adds entries keyed
     * 3 and 7 and gives 7 the suffix; a later call with currentId 3 moves the suffix to 3.
     */
    void refreshPreferences(int currentId) {
        // An empty list leaves the screen untouched, so screen may still be unset when this
        // returns early.
        if (skinItems == null || skinItems.size() <= 0) {
            return;
        }

        int i = 0;
        while (i < skinItems.size()) {
            if (screen.findPreference(Integer.toString(skinItems.get(i).getNumericId())) == null) {
                /*
                 *  add preference if not existed.
                 */
                Preference onePref = null;
                PreferenceScreen preferenceScreen = screen;
                NumberedSkinInfo info = skinItems.get(i);
                if (info != null) {
                    onePref = new Preference(context);
                    onePref.setKey(Integer.toString(info.getNumericId()));
                    onePref.setTitle(info.getName());
                    String summary = info.getDescription();
                    onePref.setSummary(summary);
                    onePref.setOnPreferenceClickListener(this);
                }
                preferenceScreen.addPreference(onePref);
            }

            Preference pref;
            String title;
            if (skinItems.get(i).getNumericId() == currentId) {
                pref = screen.findPreference(Integer.toString(currentId));
                if (pref == null) {
                    i++;
                    continue;
                }
                String info = context.getString(R.string.layout_enabled_text);
                title = skinItems.get(i).getName() + info;
            } else {
                pref = screen.findPreference(Integer.toString(skinItems.get(i).getNumericId()));
                if (pref == null) {
                    i++;
                    continue;
                }
                title = skinItems.get(i).getName();
            }

            pref.setTitle(title);
            i++;
        }
    }
}
