/*
 * Manages the candidate-bar configuration. It reads the per-screen-size candidate ini set, can
 * overlay the user's saved order from cand.ud, marks plugin-backed items invalid, and hands the
 * result to callbacks either directly or through handler messages. The current CandidateSet is
 * shared through synchronized accessors: loadList serves it when one exists and otherwise loads
 * one on a background task. updateConfig merges a new ordering into the current set and writes it
 * as JSON on a background task. The same object caches drawable views per type and builds two
 * keyboard skins from the screen size and the config's resource list.
 */
package com.valsaro.inputmethod.service.candidate;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.ThreadUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.ItemRepository;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.candidate.ini.CandidateIniLoader;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet.CandidateItem;
import com.valsaro.inputmethod.service.candidate.ini.ResourceConfig;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CustomCandManager implements ItemRepository, ExtendedViewCreator {
    private Context context;
    private Handler handler;
    /**
     * Queried on background tasks in loadList and on the caller's thread in updateConfig; when it
     * reports offline, updateConfig returns the current set unchanged.
     */
    OnlineChecker stateProvider;
    /**
     * Holds the flag the current config was last loaded with. saveConfig writes it on a loader
     * thread, while loadList's task and isOnline read it, hence volatile; the same value also
     * decides whether readConfig overlays cand.ud.
     */
    volatile boolean online;
    /**
     * open builds this skin and the one below, one per flag value; once set, each is returned
     * without being recomputed.
     */
    private KeyboardSkin defaultSkin;
    private KeyboardSkin cachedSkin;
    /**
     * Views keyed by the type argument of bindView; the whole cache is dropped on every
     * loadConfig.
     */
    private SparseArray<TintableDrawable> candidateViews;
    private CandidateIniLoader configReader;
    /**
     * Size folder chosen by readConfig: "720" unless the resource config matches another size.
     * formatPhrase builds its paths from it.
     */
    private String screenSize;
    private InputViewProvider resourceSource;
    /**
     * Guarded by this object's monitor through getCurrentConfig and setCurrentConfig.
     */
    private CandidateSet currentConfig;

    public CustomCandManager(Context context, OnlineChecker stateProvider, InputViewProvider resourceSource, Handler handler) {
        this.context = context;
        this.stateProvider = stateProvider;
        this.handler = handler;
        this.resourceSource = resourceSource;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int type) {
        // Type 1 depends on the resource source being ready; every other type is enabled.
        if (type == 1) {
            return resourceSource.isReady();
        }
        return true;
    }

    @Override
    public TintableDrawable createView(int type, int key, boolean disabled, int keyMode) {
        // Lookup is by type alone: key, disabled and keyMode play no part, and an empty or cleared
        // cache yields null.
        if (candidateViews == null || candidateViews.size() == 0) {
            return null;
        }
        return candidateViews.get(type);
    }

    @Override
    public void bindView(TintableDrawable view, int type, int key, boolean disabled, int keyMode) {
        if (view == null) {
            return;
        }
        if (candidateViews == null) {
            candidateViews = new SparseArray<>();
        }
        candidateViews.put(type, view);
    }

    final synchronized CandidateSet getCurrentConfig() {
        return currentConfig;
    }

    @Override
    public String formatPhrase(int key, int type) {
        if (type == 1) {
            return resourceSource.getLabel(key);
        }
        // Non-label types map two phrase kinds to asset folders. For SINGLE with screenSize "720"
        // and '/' as separator, the result is custom/cand/720/res/; any other kind gives null.
        if (key == PhraseFormatter.Kind.DOUBLE) {
            return "custom/cand/";
        } else if (key == PhraseFormatter.Kind.SINGLE) {
            final String skinFolder = screenSize + File.separator + "res";
            return "custom/cand/" + skinFolder + File.separator;
        }
        return null;
    }

    /**
     * Supplies the live network state that loadList compares against the stored online flag.
     */
    protected interface OnlineChecker {
        boolean isNetworkOnline();
    }

    @Override
    public void loadList(final SingleCallback<CandidateSet> callback) {
        // Captured on the calling thread, so a cached config is delivered directly when called
        // from the main thread and through the handler otherwise.
        final boolean UI = ThreadUtils.isMainThread();
        final CandidateSet config = getCurrentConfig();
        // Fast path: the cached set is re-resolved and re-checked on the calling thread, and it is
        // not stored again because it is already current.
        if (config != null) {
            config.resolveItems(context, this, false, resourceSource);
            checkPlugins(config);
            dispatch(config, false, callback, UI);
            return;
        }
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                // 读网络状态
                boolean online = stateProvider.isNetworkOnline();
                // 读配置
                CandidateSet config = getCurrentConfig();
                // The task re-reads the current set because another caller may have stored one
                // meanwhile; if the network state also still matches, no reload is done.
                if (online == CustomCandManager.this.online && config != null) {
                    dispatch(config, true, callback, false);
                    return;
                }

                // Otherwise a full reload runs with the live network state, which also decides
                // whether cand.ud is overlaid; dispatch then also posts message 15 with the new
                // set.
                config = loadConfig(online);
                checkPlugins(config);
                dispatch(config, true, callback, false);
            }
        }, PanelType.eSkin);
    }

    public synchronized void setCurrentConfig(CandidateSet config) {
        this.currentConfig = config;
    }

    public void updateConfig(final CandidateSet config, final SingleCallback<CandidateSet> callback) {
        final CandidateSet result;
        // 合并
        result = getCurrentConfig();
        // With no incoming set, or no network, the current set is reported unchanged and nothing
        // is written.
        if (config == null || !stateProvider.isNetworkOnline()) {
            if (callback != null) {
                callback.onFinish(result);
            }
            return;
        }

        if (config.isEmpty() || result == null || result.isEmpty()) {
            if (callback != null) {
                callback.onFinish(result);
            }
            return;
        }

        // Incoming order wins. Each incoming item with an itemId match in the current set is
        // replaced by the current item object, which keeps only the incoming select flag.
        List<CandidateItem> incomingItems = config.items;
        List<CandidateItem> currentItems = result.items;
        int currentCount = currentItems.size();
        int incomingCount = incomingItems.size();
        CandidateItem incomingItem, currentItem;
        int id;
        List<Integer> matchedIds = new ArrayList<>();
        for (int n = 0; n < incomingCount; n++) {
            incomingItem = incomingItems.get(n);
            id = incomingItem.itemId;
            currentItem = findItem(result, id);
            if (currentItem == null) {
                continue;
            }
            currentItem.select = incomingItem.select;
            incomingItems.set(n, currentItem);
            matchedIds.add(id);
        }
        // Current items missing from the incoming list go back in at their old index, or at the
        // end when that index is past it. Example: current [A1,B2,C3] and incoming [C3,A1] give
        // [C,A] after the first loop; B is then inserted at index 1, giving [C,B,A].
        for (int i = 0; i < currentCount; i++) {
            currentItem = currentItems.get(i);
            if (!matchedIds.contains(currentItem.itemId)) {
                incomingCount = incomingItems.size();
                if (i > incomingCount) {
                    incomingItems.add(incomingCount, currentItem);
                } else {
                    incomingItems.add(i, currentItem);
                }
            }
        }
        // The merged list replaces the items of the current set object itself, so the stored
        // config changes in place before the file is written.
        result.items = incomingItems;

        // Serialized on the caller's thread, so the task writes the order as it stood at this
        // point.
        final String json = result.toJson();
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                installCandFile(json, result, callback);
            }
        }, PanelType.eSkin);
    }

    private void installCandFile(String json, CandidateSet result, SingleCallback<CandidateSet> callback) {
        // Runs on a loader task. It recreates cand.ud in the custom folder from the JSON,
        // re-resolves the merged items, posts message 8, then reports the merged set.
        String dir = getCustomDir(context);
        if (!FileUtil.exists(dir)) {
            new File(dir).mkdirs();
        }
        String file = dir + "cand.ud";
        if (FileUtil.exists(file)) {
            FileUtil.delete(file);
        }
        FileUtil.copy(json, file);
        result.resolveItems(context, this, false, resourceSource);
        handler.obtainMessage(8).sendToTarget();
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    /**
     * The flag reaches loadConfig both as the stored online state and as the choice to overlay
     * cand.ud; a non-null result is posted as message 15.
     */
    public void reloadConfig(boolean async) {
        CandidateSet config = loadConfig(async);
        if (config != null) {
            handler.obtainMessage(15, config).sendToTarget();
        }
    }

    /** Drops the user's saved order (cand.ud) and reloads the shipped config. */
    @Override
    public boolean reset() {
        String file = getCustomDir(context) + "cand.ud";
        // Counts as removed when the file was absent or its deletion succeeded; the reload runs
        // either way, using the last stored online flag.
        boolean removed = !FileUtil.exists(file) || FileUtil.delete(file);
        reloadConfig(isOnline());
        return removed;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasItem(int key) {
        // True only when the current set holds a selected item whose keyCode matches; a missing or
        // empty set gives false.
        CandidateSet config = getCurrentConfig();
        if (config == null) {
            return false;
        }
        if (config.isEmpty()) {
            return false;
        }
        List<CandidateItem> list = config.items;
        for (CandidateItem item : list) {
            if (item.keyCode == key && item.select) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean tryAdd(CandidateSet config, final SingleCallback<CandidateSet> callback) {
        // The set and callback are only posted as message 14; the returned true does not reflect
        // how that message is handled.
        AsyncLoader.SingleResult<CandidateSet> result = new AsyncLoader.SingleResult<>();
        result.result = config;
        result.callback = callback;
        handler.obtainMessage(14, result).sendToTarget();
        return true;
    }

    /**
     * When sync is true, the callback runs on the current thread and a fresh load is stored
     * directly. Otherwise the pair is posted as message 7, and for a fresh load message 15 carries
     * the set.
     */
    private void dispatch(CandidateSet config, boolean async, SingleCallback<CandidateSet> callback, boolean sync) {
        if (sync) {
            callback.onFinish(config);
            if (async) {
                setCurrentConfig(config);
            }
        } else {
            AsyncLoader.SingleResult<CandidateSet> result = new AsyncLoader.SingleResult<>();
            result.result = config;
            result.callback = callback;
            handler.obtainMessage(7, result).sendToTarget();
            if (async) {
                handler.obtainMessage(15, config).sendToTarget();
            }
        }
    }

    public void checkPlugins(CandidateSet config) {
        if (config == null || config.isEmpty()) {
            return;
        }
        // Plugin items are always made invalid; selected ones are also deselected and flagged.
        // Item 4009 is invalidated and deselected on screens that ScreenUtils does not report as
        // wide.
        for (int i = config.getCount() - 1; i >= 0; i--) {
            CandidateSet.CandidateItem item = config.getItem(i);
            String plugin = item.pluginId;
            int key = item.itemId;
            if (!TextUtils.isEmpty(plugin)) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CustomCandManager", "checkPlugin 1: " + item.name + "  " + item.select + " " + item.pluginId + " " + item.valid + " " + item.flagged);
                }
                if (item.select) {
                    item.valid = false;
                    item.select = false;
                    item.flagged = true;
                } else {
                    item.valid = false;
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CustomCandManager", "checkPlugin 2: " + item.name + "  " + item.select + " " + item.pluginId + " " + item.valid + " " + item.flagged);
                }
            } else {
                if (key == 4009 && !ScreenUtils.isWideScreen(context)) {
                    item.valid = false;
                    item.select = false;
                }
            }
        }
    }

    private CandidateSet readConfig(boolean skinFile) {
        if (configReader == null) {
            configReader = new CandidateIniLoader(context);
        }

        // The CONFIG entry supplies the per-size resource table; without it the 720 folder is
        // used.
        ResourceConfig resourceConfig = (ResourceConfig) configReader.getValue(12, "CONFIG");
        screenSize = "720";
        if (resourceConfig != null) {
            int[] size = new int[2];
            DisplayUtils.getScreenSize(context, size);
            screenSize = resourceConfig.getResource(size[0], size[1]).matchedSize;
        }
        CandidateIniLoader reader = configReader;
        // The reader's path and its image and style ini keys are pointed at the chosen size folder
        // before the SUPPORT entry is read.
        reader.path = screenSize;
        reader.addKey(6, "custom/cand" + File.separator + reader.path + File.separator + "image.ini");
        reader.addKey(5, "custom/cand" + File.separator + reader.path + File.separator + "style.ini");

        CandidateSet result;
        result = (CandidateSet) reader.getValue(13, "SUPPORT");
        // An empty set is treated the same as a missing one.
        if (result != null && !result.isEmpty()) {
            result.config = resourceConfig;
        } else {
            result = null;
        }

        // Without the cand.ud overlay, the caller gets a new set with its own item list, though
        // the item objects are shared with the loader's set.
        if (!skinFile) {
            return result == null ? null : copyConfig(result);
        }
        String cacheFile = getCustomDir(context).concat("cand.ud");
        if (!FileUtil.exists(cacheFile)) {
            return result;
        }
        // 从文件读配置
        byte[] bytes = FileUtil.readBytes(cacheFile);
        if (bytes == null) {
            return result;
        }
        try {
            String json = new String(bytes, "utf-8");
            CandidateSet cache = new CandidateSet();
            cache.loadFromJson(json);
            cache.merge(result);
            cache.config = result.config;
            return cache;
        } catch (Exception e) {
            return result;
        }
    }

    CandidateSet loadConfig(boolean online) {
        // Cached views are dropped first, so views bound for the previous config are not handed
        // out.
        clearViews();
        CandidateSet config = readConfig(online);
        saveConfig(config, online);
        return config;
    }

    private void saveConfig(CandidateSet config, boolean online) {
        // Stores the flag the set was read with; loadList compares the live network state against
        // it.
        this.online = online;
        if (config != null) {
            config.resolveItems(context, this, false, resourceSource);
        }
    }

    /**
     * Shallow copy: the list is new, but the items and the resource config are shared.
     */
    private static CandidateSet copyConfig(CandidateSet config) {
        CandidateSet copy = new CandidateSet();
        copy.config = config.config;
        copy.items = new ArrayList<>();
        List<CandidateItem> src = config.items;
        Iterator<CandidateItem> iterator = src.iterator();
        CandidateItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            copy.items.add(item);
        }
        return copy;
    }

    private void clearViews() {
        if (candidateViews != null) {
            candidateViews.clear();
            candidateViews = null;
        }
    }

    @Override
    public KeyboardSkin open(boolean skinFile) {
        // Each variant is built once; later calls return the cached skin even if the config has
        // changed.
        KeyboardSkin skin = skinFile ? cachedSkin : defaultSkin;
        if (skin != null) {
            return skin;
        }
        CandidateSet config = getCurrentConfig();
        if (config == null) {
            return null;
        }

        int[] size = new int[2];
        DisplayUtils.getScreenSize(context, size);
        int land;
        int portrait;
        // Landscape takes the longer side and portrait the shorter, whatever the current
        // orientation; a 1080x2340 screen gives land 2340 and portrait 1080.
        if (size[0] > size[1]) {
            portrait = size[1];
            land = size[0];
        } else {
            portrait = size[0];
            land = size[1];
        }
        ResourceConfig resourceConfig = config.config;
        // Default size list, used when the set has no resource config.
        String[] array = new String[]{"1280", "720"};
        if (resourceConfig != null) {
            array = resourceConfig.resources;
        }
        if (skinFile) {
            skin = SkinFactory.computeSkin(land, portrait, null, array);
            // The skinFile variant copies its type from the default skin, taking one from the
            // resource config, or building it as the default path does without one, if none has
            // been built yet.
            if (defaultSkin == null) {
                defaultSkin = resourceConfig != null ? resourceConfig.getResource(portrait, land)
                        : SkinFactory.computeSkin(land, portrait, null, array);
            }
            skin.defaultScale = defaultSkin.defaultScale;
            cachedSkin = skin;
        } else {
            skin = SkinFactory.computeSkin(land, portrait, null, array);
            defaultSkin = skin;
        }
        return skin;
    }

    /**
     * Folder holding cand.ud: the app files dir plus custom/, with a trailing separator so file
     * names can be appended directly.
     */
    private static String getCustomDir(Context context) {
        return FileUtil.getFilesDir(context).getAbsolutePath() + File.separator +
                "custom" + File.separator;
    }

    /**
     * Returns the first item with the given itemId, or null; the search is linear in the item
     * count.
     */
    private static CandidateItem findItem(CandidateSet config, int key) {
        List<CandidateItem> list = config.items;
        for (CandidateItem item : list) {
            if (key == item.itemId) {
                return item;
            }
        }
        return null;
    }
}
