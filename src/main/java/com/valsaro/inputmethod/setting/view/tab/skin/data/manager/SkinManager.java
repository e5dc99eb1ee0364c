package com.valsaro.inputmethod.setting.view.tab.skin.data.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.service.aidl.SettingsListener;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.assist.device.ScaledModel;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskDispatcher;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.ContextService;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.LoadCallback;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinListener;
import com.valsaro.inputmethod.setting.view.tab.skin.model.ResourceSkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinPackInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.pool.SkinItemPool;
import com.valsaro.inputmethod.setting.view.tab.skin.task.DownloadSkinTask;
import com.valsaro.inputmethod.setting.view.tab.skin.task.LocalSkinTask;
import com.valsaro.inputmethod.setting.view.tab.skin.task.ResultLogger;
import com.valsaro.inputmethod.setting.view.tab.skin.task.SkinTask;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinTypeMasks;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.SkinIniEditor;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Tracks local skins for settings. Most results pass through SkinHandler, which updates the pool
 * and notifies LoadCallback lists keyed by type group 256 or 512.
 */
public final class SkinManager extends ContextService implements SkinListener {

    Context context;

    /**
     * 加载状态：0 未加载，1 加载中，2 加载完成。
     */
    public int loadState = 0;

    public SkinItemPool skinData;

    /**
     * {@link SkinTask}对象缓存。
     */
    private SparseArray<SkinTask> tabCache;

    /**
     * {@link LoadCallback}回调缓存。
     */
    public SparseArray<ArrayList<LoadCallback>> skinListsByType;

    public ServiceClient serviceClient;

    public AssistClient assistExternal;

    /**
     * 设置项监听者。
     */
    public SettingsListener skinListener;

    HashMap<String, Boolean> pendingDownloads;

    SkinHandler handler;

    /**
     * 皮肤加载器。
     */
    public ResultLogger skinLoader;

    /**
     * 下载监听器。
     */
    private DownloadTaskDispatcher downloadListener = new DownloadTaskDispatcher() {

        @Override
        public void onFinished(DownloadTaskInfo task) {
        }

        @Override
        public void onStatusChanged(DownloadTaskInfo task) {
            // Only status 8 is handled. Category 0 with a file path installs the archive as type
            // 280; anything else shows the install-error toast.
            if (task != null && task.status == 8) {
                if (task.category == 0 && task.filePath != null) {
                    ThemeInfo theme = ThemeInfo.loadFromArchive(task.filePath);
                    if (theme != null) {
                        ResourceSkinInfo info = new ResourceSkinInfo(theme, task.filePath, 280);
                        info.setDescription(task.filePath);
                        // The pool is updated here directly, then what 0x012 makes local callbacks
                        // refresh.
                        skinData.addLocalSkinData(info);
                        int msgGroup = toMessageGroup(256);
                        handler.sendMessage(handler.obtainMessage(
                                msgGroup | SkinHandler.MSG_SKIN_INSTALLED, info));
                    }

                    if (pendingDownloads == null || task.id == null) {
                        return;
                    }
                    // A download whose id maps to true in pendingDownloads is installed but not
                    // enabled. A missing entry counts as false.
                    Boolean status = pendingDownloads.get(task.id);
                    boolean isDownloading = (status != null ? status : false);
                    if (isDownloading) {
                        return;
                    }

                    Bundle extras = task.extras;
                    enableSkinById(extras.getString("SettingSKinDataService.download.id"), 256);
                } else {
                    ToastUtil.showToastRes(context, R.string.setting_skin_install_error, true);
                }
            }
        }
    };

    @Override
    public final void onInit(Context context) {
        this.context = context;
        handler = new SkinHandler(this);
        skinData = new SkinItemPool();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valsaro.inputmethod.addskin.local");
        filter.addAction("com.valsaro.inputmethod.enableskin.local");
        filter.addAction("com.valsaro.inputmethod.add.userdefine.skin");
        // From API 33 the receiver is registered as not exported, below it with a permission
        // that only this app holds, so only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(skinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(skinReceiver, filter,
                    "com.valsaro.inputx.permission.INTERNAL_BROADCAST", null);
        }
    }

    protected BroadcastReceiver skinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.valsaro.inputmethod.addskin.local".equals(action)) {
                ArrayList<String> localSkins =
                        intent.getStringArrayListExtra("key_local_add_skin_paths");
                if (localSkins == null || localSkins.isEmpty()) {
                    return;
                }
                // Archives are parsed on a TaskRunner thread, and each result returns through
                // onSkinFound to the handler.
                addLocalSkinsAsync(localSkins);
            } else if ("com.valsaro.inputmethod.enableskin.local".equals(action)) {
                String id = intent.getStringExtra("key_local_enable_skin_id");
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                notifyItemEnabled(id, true);
            } else if ("com.valsaro.inputmethod.add.userdefine.skin".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String id = bundle.getString("id");
                    String path = bundle.getString("itpath");
                    if (path != null) {
                        ThemeInfo theme = ThemeInfo.loadFromArchive(path);
                        if (theme != null) {
                            // Type 275 is 0x113: group 0x100, code 19, the user-defined kind that
                            // loadSkinImagePath resolves through SkinIniEditor.
                            SkinPackInfo info = new ResourceSkinInfo(theme, path, 275);
                            info.setDescription(path);
                            info.setName(id);
                            // Sent without a group bit, so no callback list is notified. The
                            // handler adds the skin, stores its name and commits it.
                            handler.sendMessage(handler.obtainMessage(
                                    SkinHandler.MSG_ADD_USERDEFINE_SKIN, info));
                        }
                    }
                }
            }
        }
    };

    @Override
    public final void onSkinFound(SkinInfo localskin) {
        // The handler casts obj to ResourceSkinInfo, so callers must pass that type. Group 256
        // gives what 0x011. A group other than 256 or 512 gives -1, and -1 OR 1 is -1, which the
        // handler ignores.
        int tag = SkinTypeMasks.getTypeGroup(localskin.getPriority());
        int msgGroup = toMessageGroup(tag);
        handler.sendMessage(handler
                .obtainMessage(msgGroup | SkinHandler.MSG_ADD_NEW_RESULT, localskin));
    }

    @Override
    public final void onStateChanged(int state) {
        // Only states 0 and 1 map to the local group. Any other state leaves -1, and -1 OR 6 is
        // still -1, so the message is ignored and loadState stays 1.
        int msgGroup = -1;
        switch (state) {
            case 0:
            case 1:
                msgGroup = SkinHandler.MSG_GROUP_LOCAL_RESULT;
                break;
        }

        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(SkinHandler.MSG_LOAD_FINISHED | msgGroup,
                    null));
        }
    }

    protected final void addLocalSkinsAsync(final ArrayList<String> paths) {

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                addLocalSkins(paths, 280);
            }
        });

    }

    /**
     * 添加本地皮肤数据。
     */
    private void addLocalSkins(ArrayList<String> paths, int type) {
        for (String path : paths) {
            ThemeInfo theme = ThemeInfo.loadFromArchive(path);
            if (theme != null) {
                // Type 280 is 0x118: group 256, code 24. Archives that fail to load are skipped.
                ResourceSkinInfo info = new ResourceSkinInfo(theme, path, type);
                info.setDescription(path);
                onSkinFound(info);
            }
        }
    }

    /**
     * 加载皮肤。
     */
    public final void loadSkins() {
        // State 2 answers at once from the pool. In state 1 a load is running, and its
        // MSG_LOAD_FINISHED will notify callbacks.
        if (loadState == 2) {
            ArrayList<LoadCallback> list = getSkinItems(256);
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).onComplete();
                }
            }
            return;
        }
        SkinTask loader = getSkinLoader(256);
        if (loader == null) {
            return;
        }

        switch (loadState) {
            case 0:
                loader.execute();
                // The finished load reaches onStateChanged, which leads to state 2 on the handler
                // thread. Without a loader the state stays 0.
                loadState = 1;
                break;
        }
    }

    /**
     * 根据类型获取 {@link LoadCallback}列表。
     */
    final ArrayList<LoadCallback> getSkinItems(int type) {
        if (skinListsByType == null || skinListsByType.size() == 0) {
            return null;
        }
        return skinListsByType.get(type);
    }

    /**
     * 根据类型获取对应的加载器。
     *
     * @param type 皮肤类型
     */
    public final SkinTask getSkinLoader(int type) {
        // Keeps one loader per type group, created on first request. Only groups 256 and 512 get
        // one; others return null and nothing is cached. A type with zero group bits throws.
        int typeGroup = SkinTypeMasks.getTypeGroup(type);
        SkinTask loader = null;
        if (tabCache == null || tabCache.size() == 0) {
        } else {
            loader = tabCache.get(typeGroup);
        }
        if (loader != null) {
            return loader;
        }
        if (tabCache == null) {
            tabCache = new SparseArray<SkinTask>();
        }
        switch (typeGroup) {
            case 256:
                loader = new LocalSkinTask(context, this);
                ((LocalSkinTask) loader).setSettings(serviceClient);
                break;
            case 512:
                loader = new DownloadSkinTask(context, this);
                break;
        }
        if (loader != null) {
            tabCache.put(typeGroup, loader);
        }
        return loader;
    }

    /**
     * 删除皮肤。
     *
     * @param pkg 皮肤包
     */
    public final void removeSkin(SkinPackInfo pkg) {
        if (pkg == null) {
            return;
        }

        // Custom kinds (codes 21, 22) are not deleted. Their name is appended to the
        // comma-separated list under key 20498, so "a" plus "b" becomes "a,b", and names already
        // listed are not added twice.
        if (SkinTypeMasks.isCustomKind(pkg.getPriority())) {
            String skinName = pkg.getName();
            String ignores = serviceClient.getString(20498);

            if (skinName == null || TextUtils.isEmpty(skinName)) {
            } else {
                String[] igArray = StringUtil.splitEscaped(ignores, ',');
                if (igArray != null) {
                    boolean exist = false;
                    for (int i = 0; i < igArray.length; i++) {
                        if (igArray[i].equals(skinName)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        StringBuilder builder = new StringBuilder();
                        // Skipping the comma for an empty list avoids a leading separator.
                        if (!TextUtils.isEmpty(ignores)) {
                            builder.append(ignores).append(',');
                        }
                        ignores = builder.append(skinName).toString();
                        serviceClient.setString(20498, ignores);
                    }
                }
            }
        } else {
            // Other kinds lose their directory. They are uninstalled remotely only while the
            // service is connected, and a RemoteException leaves the local deletion in place.
            registerDownloadListener(pkg.getName());
            String directory = SkinIniEditor.getSkinPath(pkg.getVersion());
            FileUtil.delete(directory);

            ServiceClient client = serviceClient;
            String skinPath = pkg.getVersion();
            if (client.checkConnected()) {
                try {
                    client.service.uninstallSkin(skinPath);
                } catch (RemoteException e) {
                    // 远程服务调用失败时忽略
                }
            }
        }

        // 从本地皮肤数据中移除
        SkinItemPool pool = skinData;
        if (pkg != null && pool.localSkins != null) {
            int typeGroup = SkinTypeMasks.getTypeGroup(pkg.getPriority());
            TreeMap<String, SkinPackInfo> skins = pool.localSkins.get(typeGroup);
            if (skins != null) {
                SkinPackInfo stored = pkg.getName() != null ? skins.get(pkg.getName()) : pkg;
                if (pool.itemLists != null) {
                    ArrayList<SkinPackInfo> items = pool.itemLists.get(typeGroup);
                    if (items != null) {
                        // The stored instance is taken from the map first, because it must be
                        // removed from the ordered list before its map entry is gone.
                        items.remove(stored);
                    }
                }
                if (pkg.getName() != null) {
                    skins.remove(pkg.getName());
                }
            }
        }

        ArrayList<LoadCallback> list = getSkinItems(256);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onComplete();
            }
        }
    }

    /**
     * 获取当前所使用的皮肤id。
     */
    public final String getCurrentSkinId() {
        return serviceClient.getString(20496);
    }

    /**
     * 获取皮肤状态。
     *
     * @param typeGroup 皮肤所属类型组
     * @param skinId    皮肤id
     */
    public final int getSkinStatus(int typeGroup, String skinId) {
        // Returns -1 if unknown, 4 if only online, 5 if local and enabled with rating below 1 and
        // score below 7, 2 if current, 1 if installed, and 3 if the online scale exceeds the local
        // score (group 256 only).
        SkinPackInfo localPkg = skinData.getLocalSkinData(typeGroup, skinId);
        SkinItemPool pool = skinData;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SettingSkinItemPool", "getNetSkinData by dataType: "
                    + " id: " + skinId);
        }
        ScaledModel netInfo = null;
        if (pool.remoteSkins != null) {
            // The online entry is always looked up in group 256, whatever typeGroup is.
            TreeMap<String, ScaledModel> skins = pool.remoteSkins.get(256);
            if (skins != null) {
                netInfo = skins.get(skinId);
            }
        }

        if (localPkg == null) {
            if (netInfo == null) {
                return -1;
            } else {
                return 4;
            }
        }

        // This is checked before the current-skin test, so such a package reports 5 even while in
        // use.
        if (localPkg.getRating() < 1.0F && localPkg.getScore() < 7.0F && localPkg.isEnabled()) {
            return 5;
        }

        String curId = null;
        // Group 256 reads the current id from key 20496, and other groups read it from key 4118.
        // typeGroup must have group bits or this throws.
        if (SkinTypeMasks.isNetworkGroup(typeGroup)) {
            curId = getCurrentSkinId();
        } else {
            curId = serviceClient.getString(4118);
        }

        boolean isCurrent = false;
        if (curId != null && curId.equals(skinId)) {
            isCurrent = true;
        }

        if (netInfo == null) {
            return isCurrent ? 2 : 1;
        } else {
            if (typeGroup == 256) {
                if (netInfo.getScale() > localPkg.getScore()) {
                    return 3;
                }
            }
            return isCurrent ? 2 : 1;
        }
    }

    public final ArrayList<SkinPackInfo> getSkinDataList() {
        SkinItemPool pool = skinData;
        if (pool == null || pool.itemLists == null) {
            return null;
        }
        ArrayList<SkinPackInfo> list = pool.itemLists.get(256);
        return list;
    }

    /**
     * 启用皮肤。
     *
     * @param id 皮肤id。
     */
    public final boolean enableSkinById(String id, int typeGroup) {
        SkinPackInfo pkg = skinData.getLocalSkinData(typeGroup, id);
        if (pkg == null) {
            return false;
        }

        // Only non-custom skins need their package file at getVersion().
        if (!SkinTypeMasks.isCustomKind(pkg.getPriority())
                && !FileUtil.exists(pkg.getVersion())) {
            ToastUtil.showToastRes(context, R.string.skin_enable_failed_pkg_not_found, true);
            return false;
        }

        registerDownloadListener(id);
        serviceClient.commitText(id, pkg.getVersion(),
                SkinTypeMasks.isCustomKind(pkg.getPriority()),
                SkinTypeMasks.isSpecialKind(pkg.getPriority()));

        return true;
    }


    /**
     * Creates the listener once and reuses it for every id. Its callbacks post in the local group;
     * for example, onToggled sends what 0x013 with arg1 1 on success and 0 otherwise.
     */
    final void registerDownloadListener(String id) {
        if (skinListener == null) {
            skinListener = new SettingsListener() {

                @Override
                public void onToggled(String downloadId, boolean success) {
                    int msgGroup = toMessageGroup(256);
                    handler.sendMessage(handler.obtainMessage(msgGroup
                            | SkinHandler.MSG_TOGGLED_SUCCESSED, success ? 1 : 0, 0, downloadId));
                }

                @Override
                public void onModeChanged(boolean isDefault) {
                    int msgGroup = toMessageGroup(256);
                    handler.sendMessage(handler.obtainMessage(msgGroup
                            | SkinHandler.MSG_CHANGE_MODE_SUCCESSED, isDefault));
                }

                @Override
                public void onSkinChanged(boolean curIsExternal, int curSkinType) {
                }

                @Override
                public void onItemUpdated(String id, int position, String result) {
                }
            };
            serviceClient.queryText(id, skinListener);
        } else {
            serviceClient.queryText(id, skinListener);
        }
    }

    /**
     * 通知所有监听者该皮肤的启用状态。
     *
     * @param id        本地皮肤id。
     * @param isEnabled 启用状态。
     */
    final void notifyItemEnabled(String id, boolean isEnabled) {
        if (skinListsByType == null || skinListsByType.size() == 0) {
            return;
        }

        // Only group-256 callbacks are told, and null entries are skipped.
        ArrayList<LoadCallback> list = skinListsByType.get(256);
        if (list == null || list.size() == 0) {
            return;
        }
        for (LoadCallback callback : list) {
            if (callback != null) {
                callback.onItemLoaded(id, isEnabled);
            }
        }
    }

    /**
     * Holds the manager weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped. msg.what packs a group in bits 0xFF0 and a subtype in bits 0x0F.
     */
    static final class SkinHandler extends Handler {

        WeakReference<SkinManager> owner;

        /**
         * 添加一个新结果。
         */
        final static int MSG_ADD_NEW_RESULT = 1;

        /**
         * 皮肤安装完成。
         */
        final static int MSG_SKIN_INSTALLED = 2;

        /**
         * 切换成功。
         */
        final static int MSG_TOGGLED_SUCCESSED = 3;

        /**
         * 切换模式成功。
         */
        final static int MSG_CHANGE_MODE_SUCCESSED = 4;

        /**
         * 删除皮肤。
         */
        final static int MSG_REMOVE_SKIN = 5;

        /**
         * 加载完成。
         */
        final static int MSG_LOAD_FINISHED = 6;

        /**
         * 添加自定义皮肤。
         */
        final static int MSG_ADD_USERDEFINE_SKIN = 7;

        /**
         * 在线结果通知组。
         */
        final static int MSG_GROUP_REMOTE_RESULT = 0x100;

        /**
         * 本地结果通知组。
         */
        final static int MSG_GROUP_LOCAL_RESULT = 0x010;

        public SkinHandler(SkinManager target) {
            owner = new WeakReference<SkinManager>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            SkinManager target = owner.get();
            if (target == null) {
                return;
            }
            // Messages without a group bit, such as MSG_ADD_USERDEFINE_SKIN, leave loadCallbacks
            // null.
            int group = msg.what & 0xff0;
            ArrayList<LoadCallback> loadCallbacks = null;
            switch (group) {
                case MSG_GROUP_LOCAL_RESULT:
                    loadCallbacks = target.getSkinItems(256);
                    break;
                case MSG_GROUP_REMOTE_RESULT:
                    loadCallbacks = target.getSkinItems(512);
                    break;
            }

            int subType = msg.what & 0x0f;
            switch (subType) {
                case MSG_ADD_NEW_RESULT:
                    ResourceSkinInfo skinInfo = (ResourceSkinInfo) msg.obj;
                    int addedState = target.skinData.addLocalSkinData(skinInfo);

                    // Callbacks run only for add results 1 and 4.
                    if ((addedState == 1 || addedState == 4)
                            && loadCallbacks != null && !loadCallbacks.isEmpty()) {
                        for (int i = 0; i < loadCallbacks.size(); i++) {
                            loadCallbacks.get(i).onComplete();
                        }
                    }
                    break;
                case MSG_SKIN_INSTALLED:
                    if (loadCallbacks != null && !loadCallbacks.isEmpty()) {
                        for (int i = 0; i < loadCallbacks.size(); i++) {
                            loadCallbacks.get(i).onComplete();
                        }
                    }
                    break;
                case MSG_LOAD_FINISHED:
                    // From here on, loadSkins notifies callbacks directly instead of starting
                    // another load.
                    target.loadState = 2;
                    if (loadCallbacks != null && !loadCallbacks.isEmpty()) {
                        for (int i = 0; i < loadCallbacks.size(); i++) {
                            loadCallbacks.get(i).onComplete();
                        }
                    }
                    break;
                case MSG_TOGGLED_SUCCESSED:
                    boolean status = msg.arg1 == 1 ? true : false;
                    String id = (String) msg.obj;
                    target.notifyItemEnabled(id, status);
                    break;
                case MSG_CHANGE_MODE_SUCCESSED: {
                    boolean isDefault = (Boolean) msg.obj;
                    if (isDefault) {
                        return;
                    }
                }
                break;
                case MSG_REMOVE_SKIN:
                    target.removeSkin((SkinPackInfo) msg.obj);
                    break;
                case MSG_ADD_USERDEFINE_SKIN: {
                    SkinPackInfo userDefineSkin = (SkinPackInfo) msg.obj;
                    if (userDefineSkin != null && target.skinData != null) {
                        target.skinData.addLocalSkinData(userDefineSkin);
                        // The name is stored under key 20502, then committed as enableSkinById
                        // does, but without the file existence check.
                        target.serviceClient.setString(20502, userDefineSkin.getName());
                        target.registerDownloadListener(userDefineSkin.getName());
                        target.serviceClient.commitText(userDefineSkin.getName(),
                                userDefineSkin.getVersion(),
                                SkinTypeMasks.isCustomKind(userDefineSkin.getPriority()),
                                SkinTypeMasks.isSpecialKind(userDefineSkin.getPriority()));
                    }
                    break;
                }
            }
        }
    }

    /**
     * 将资源组与{@link SkinHandler#MSG_GROUP_LOCAL_RESULT},
     * {@link SkinHandler#MSG_GROUP_REMOTE_RESULT}中的对应起来。
     *
     * @param typeGroup 资源组
     */
    static int toMessageGroup(int typeGroup) {
        // Type group 256 maps to 0x010 and 512 maps to 0x100, which itself equals 256. Any other
        // group gives -1, which turns a combined what into -1.
        switch (typeGroup) {
            case 256:
                return SkinHandler.MSG_GROUP_LOCAL_RESULT;
            case 512:
                return SkinHandler.MSG_GROUP_REMOTE_RESULT;
        }
        return -1;
    }

}
