/*
 * Loads menu panel data for the service: it builds key config groups per layout type from the
 * MenuProvider held in menuProvider, resolves menu icons into TintableDrawables, and caches both.
 * Building and icon resolution run on TaskRunner at menu priority, and their results come back
 * through postMessage to dispatchMessage, which fills the caches before calling the caller's
 * callback. styleGroups, drawableCache and groupCache are read and written from more than one
 * thread and are guarded by locking on this object. setListener must supply the provider holder
 * before groups can be built, and reset calls into it without a null check.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.drawable.StateColorDrawable;
import com.valsaro.inputmethod.input.view.drawable.SwitchDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.DrawableLoader;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.FlushableLoader;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.menu.config.KeyConfig;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;
import com.valsaro.inputmethod.service.menu.config.LayoutGroup;
import com.valsaro.inputmethod.service.menu.config.MenuItemConfig;
import com.valsaro.inputmethod.service.menu.config.MenuPlaceholder;
import com.valsaro.inputmethod.service.menu.config.MenuProvider;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 服务端面板数据加载
 */
public final class MenuDataImpl extends AsyncLoader implements ExtendedViewCreator,
        FlushableLoader {

    /**
     * 按布局类型保存的布局组
     */
    SparseArray<SparseArray<LayoutGroup>> styleGroups;
    
    /**
     * 当前键盘样式
     */
    StateColorDrawable styleConfig;
    
    /**
     * 缓存的组
     */
    private SparseArray<SparseArray<KeyConfigList>> groupCache;

    /**
     * 缓存的布局
     */
    private SparseArray<MenuPlaceholder> layoutCache;

    /**
     * 资源加载器
     */
    private InputViewProvider resourceLoader;

    /**
     * 用户设置
     */
    private UserSettings settings;
    
    /**
     * Supplies the absolute screen width and height used when the base loader reports a size of 0.
     */
    private InnerPreferences defaults;

    /**
     * 缓存的资源
     */
    private HashMap<String, TintableDrawable> drawableCache;

    /**
     * Emptied by reset together with the other caches.
     */
    private SparseArray<Object> extraCache;

    /**
     * 实际存放布局信息
     */
    ValueHolder<MenuProvider> menuProvider;

    /**
     * Loader, settings and preferences are taken once from the service context; menuProvider stays
     * null until setListener is called.
     */
    public MenuDataImpl(Context context, ServiceContext serviceContext) {
        super(context, serviceContext);

        resourceLoader = serviceContext.getInputViewProvider();
        settings = serviceContext.getSettings();
        defaults = serviceContext.getPreferences();
    }

    /**
     * 消息:1 布局, 2 组, 3 图标, 4 样式
     */
    @Override
    protected void dispatchMessage(int what, Message msg) {
        // Each case casts msg.obj to the wrapper its sender built: case 2 comes from sendGroups
        // and case 3 from postDrawable. The cache is updated before the callback runs, so a
        // callback that asks again already finds the entry.
        switch (what) {
            case 1:
                CountResult<MenuPlaceholder> result = (CountResult<MenuPlaceholder>) msg.obj;
                int count = result.count;
                MenuPlaceholder groups = result.result;
                if (layoutCache == null) {
                    layoutCache = new SparseArray<MenuPlaceholder>();
                }
                // The layout is cached under the count carried by the result.
                layoutCache.put(count, groups);
                result.callback.onFinish(result.count, result.success, result.result);
                break;
            case 2:
                CountResult<SparseArray<KeyConfigList>> cgroup = (CountResult<SparseArray<KeyConfigList>>) msg.obj;
                // cacheGroups skips null or empty groups, so a failed build is tried again on the
                // next request while the callback still gets the null.
                cacheGroups(cgroup.count, cgroup.result);
                cgroup.callback.onFinish(cgroup.count, cgroup.success, cgroup.result);
                break;
            case 3:
                ListResult<TintableDrawable> skin = (ListResult<TintableDrawable>) msg.obj;
                
                // The drawable is cached under its style tag even when null; getCachedDrawable
                // then returns null for that tag and the next request resolves it again.
                cacheDrawable((String) skin.tag, skin.value);
                
                if (skin.value != null) {
                    // The menu id travels as a string and is parsed to pick the switch state, so a
                    // freshly resolved icon already matches the current settings.
                    applyScale(NumberUtils.parseInt(skin.message), skin.value);
                }

                skin.callback.onFinish(skin.message, skin.success, skin.value);
                break;
            case 4:
                // Once set, its state colors tint icons resolved afterwards, and loadSparse
                // answers cached groups directly instead of going through a message.
                styleConfig = (StateColorDrawable)msg.obj;
                break;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isEnabled(int source) {
        // Source 1 depends on the resource loader being ready; every other source counts as
        // available.
        if (source == 1) {
            return resourceLoader.isReady();
        }
        return true;
    }

    
    @Override
    public void reset() {
        // Icons, extras, style and layouts are dropped and the provider is reloaded; groupCache,
        // styleGroups and scaleInfo are kept.
        if (drawableCache != null) {
            drawableCache.clear();
        }
        if (extraCache != null) {
            extraCache.clear();
        }
        styleConfig = null;
        if (layoutCache != null) {
            layoutCache.clear();
        }
        // Needs menuProvider set through setListener first.
        menuProvider.getItem().reload();
    }

    @Override
    public int getMaxSize() {
        int maxSize = super.getMaxSize();
        // A size of 0 from the base loader falls back to the screen width from preferences;
        // getMinSize does the same with the height.
        return maxSize == 0 ? defaults.absScreenWidth : maxSize;
    }

    @Override
    public int getMinSize() {
        int minSize = super.getMinSize();
        return minSize == 0 ? defaults.absScreenHeight : minSize;
    }

    private KeyboardSkin scaleInfo;

    /**
     * Computed on the first call only; later calls return the same object even if the screen size
     * changes.
     */
    public final KeyboardSkin getScaleInfo() {
        if (scaleInfo == null) {
            scaleInfo = new KeyboardSkin();
        }
        else {
            return scaleInfo;
        }
        int w = getMaxSize();
        int h = getMinSize();
        // The short side is compared with 720 and the long side with 1280 whatever the
        // orientation; e.g. 1080 by 2340 gives scaleX 1.5, scaleY 1.828125 and scale 1.6640625.
        int landWidth = w > h ? h : w;
        int landHeight = w <= h ? h : w;
        // 短边按720,长边按1280计算比例
        scaleInfo.scaleX = landWidth / 720.0f;
        scaleInfo.scaleY = landHeight / (1280.0f);
        // 再计算出一个平均值
        scaleInfo.scale = (scaleInfo.scaleX + scaleInfo.scaleY) / 2.0f;

        // Factors within 0.005 of 1 are snapped to exactly 1: 722/720 is about 1.0028 and becomes
        // 1, while 724/720 is about 1.0056 and is kept.
        if (Math.abs(scaleInfo.scaleX - 1) < 0.005f) {
            scaleInfo.scaleX = 1;
        }
        if (Math.abs(scaleInfo.scaleY - 1) < 0.005f) {
            scaleInfo.scaleY = 1;
        }
        if (Math.abs(scaleInfo.scale - 1) < 0.005f) {
            scaleInfo.scale = 1;
        }
        return scaleInfo;
    }

    @Override
    public Object get() {
        return this;
    }

    /**
     * 获取资源目录
     * @param kind 资源类型
     * @param source 为1时由资源加载器提供
     */
    @Override
    public String formatPhrase(int kind, int source) {
        // Source 1 delegates to the resource loader; otherwise the kind picks a fixed relative
        // folder, and any other kind gives null.
        if (source == 1) {
            return resourceLoader.getLabel(kind);
        }
        if (kind == PhraseFormatter.Kind.DOUBLE) {
            return "menu/";
        }
        if (kind == PhraseFormatter.Kind.SINGLE) {
            return "menu/res/";
        }
        return null;
    }
    
    /**
     * 按用户设置切换双态图标
     * @param type 菜单项id
     * @param drawable 图标
     */
    final void applyScale(int type, TintableDrawable drawable) {
        // Only ids 1034, 1035 and 1064 change the icon, and for them it must be a SwitchDrawable
        // or the cast fails; any other id leaves it alone. For 1034 and 1035 the first half shows
        // while the setting is off, for 1064 while it is on.
        switch(type) {
            case 1034:
                if (!settings.traditionalChinese) {
                    ((SwitchDrawable)drawable).selectFirst();
                }
                else {
                    ((SwitchDrawable)drawable).selectSecond();
                }
                break;
            case 1035:
                if (!settings.nightMode) {
                    ((SwitchDrawable)drawable).selectFirst();
                }
                else {
                    ((SwitchDrawable)drawable).selectSecond();
                }
                break;
            case 1064:
                if (settings.keyGoldSwitch) {
                    ((SwitchDrawable)drawable).selectFirst();
                }
                else {
                    ((SwitchDrawable)drawable).selectSecond();
                }
                break;
        }
    }

    @Override
    public void loadSparse(int type, boolean hasCached,
            IndexedFinishCallback<SparseArray<KeyConfigList>> callback) {
        // Cached groups with a known style are answered at once on the caller's thread. Cached
        // groups without a style still go through the task runner and message 2, so the callback
        // arrives on the message thread. Missing groups with no provider are answered null at
        // once; otherwise they are built in the background.
        SparseArray<SparseArray<KeyConfigList>> cache = groupCache;
        SparseArray<KeyConfigList> groups;
        if (cache != null && cache.size() != 0) {
            groups = groupCache.get(type);
        }
        else {
            groups = null;
        }
        Runnable runnable = null;
        if (groups != null) {
            if (styleConfig != null) {
                callback.onFinish(type, hasCached, groups);
                return;
            }
            final SparseArray<KeyConfigList> configs = groups;
            final IndexedFinishCallback<SparseArray<KeyConfigList>> cb = callback;
            final boolean hasLoaded = hasCached;
            final int layoutType = type;
            runnable = new Runnable() {
                @Override
                public void run() {
                    finishGroups(layoutType, configs, hasLoaded, cb);
                }
            };
        }
        else {
            // Without a provider nothing can be built, so the callback gets null right away
            // instead of a task.
            if (menuProvider == null) {
                callback.onFinish(type, hasCached, null);
                return;
            }
            final int layoutType = type;
            final boolean hasLoaded = hasCached;
            final IndexedFinishCallback<SparseArray<KeyConfigList>> cb = callback;
            runnable = new Runnable() {
                @Override
                public void run() {
                    loadGroups(layoutType, hasLoaded, cb);
                }
            };
        }
        // Either task ends in sendGroups, so the callback is delivered later through
        // dispatchMessage.
        TaskRunner.executeWithPriority(runnable, PanelType.eMenu);
    }

    /**
     * 加载组布局信息
     * @param type 布局类型
     * @param hasLoaded 回调中的标记
     * @param callback 数据回调
     */
    private void loadGroups(int type, boolean hasLoaded, IndexedFinishCallback<SparseArray<KeyConfigList>> callback) {
        // Runs on the task runner. The layouts are stored in styleGroups under the lock because
        // loadDrawable searches them from other threads to find an item's icon tag.
        SparseArray<LayoutGroup> layouts = menuProvider.getItem().getLayouts(type);
        SparseArray<KeyConfigList> groups = null;
        if (layouts != null && layouts.size() != 0) {
            synchronized (this) {
                if (styleGroups == null) {
                    styleGroups = new SparseArray<SparseArray<LayoutGroup>>();
                }
                styleGroups.put(type, layouts);
            }
            // Each layout type is built into a list; layouts with no items give null and are left
            // out, so groups stays null when none has items.
            for (int i = 0; i < layouts.size(); i++) {
                int lt_type = layouts.keyAt(i);
                LayoutGroup lts = layouts.valueAt(i);
                KeyConfigList group = buildGroup(lts);
                if (group != null) {
                    if (groups == null) {
                        groups = new SparseArray<KeyConfigList>();
                    }
                    groups.put(lt_type, group);
                }
            }
        }
        // Null groups are sent as well, so the callback always fires; cacheGroups then leaves them
        // out of the cache.
        if (groups == null) {
            sendGroups(type, groups, hasLoaded, callback);
        }
        else {
            sendGroups(type, groups, hasLoaded, callback);
        }
    }

    /**
     * 发送已缓存的组
     * @param type 组类型
     * @param groups 组数据
     * @param hasLoaded 回调中的标记
     * @param callback 数据回调
     */
    private void finishGroups(int type, SparseArray<KeyConfigList> groups, boolean hasLoaded, IndexedFinishCallback<SparseArray<KeyConfigList>> callback) {
        // Delivers groups that were already built through the same message path as freshly built
        // ones.
        sendGroups(type, groups, hasLoaded, callback);
    }

    /**
     * 生成对应组
     * @param layouts 未生成的布局组
     * @return 完整的布局组,无菜单项时为空
     */
    private KeyConfigList buildGroup(LayoutGroup layouts) {
        // Null entries in the item list are skipped. Each key gets the item id as keyCode, the
        // item code as width, and a loader that fetches its icon only when asked.
        final int groupId = layouts.type;
        ArrayList<MenuItemConfig> group = layouts.items;
        if (group != null && !group.isEmpty()) {
            final KeyConfigList result = new KeyConfigList(groupId);
            for (MenuItemConfig item : group) {
                if (item != null) {
                    final int id = item.id;
                    KeyConfig kc = new KeyConfig();
                    kc.keyCode = id;
                    kc.width = item.code;
                    kc.pressedIcon = new DrawableLoader() {
                        
                        // Runs on the task runner. The cache is checked again since another
                        // request may have filled it. The tag is split on unescaped '|': one part
                        // gives a single icon, more parts give a SwitchDrawable from the first
                        // two, and either half may be null.
                        private void resolveDrawable(final String styletag, final String menuId, final NamedFinishCallback<TintableDrawable> callback, final boolean hasLoad) {
                            TintableDrawable convert = getCachedDrawable(styletag);
                            if (convert == null) {
                                //未解析过
                                String[] rawValues = StringUtil.splitEscaped(styletag, '|');
                                // When the split gives nothing, no icon is made and null is posted
                                // at the end.
                                if (rawValues != null && rawValues.length != 0) {
                                    if (rawValues.length == 1) {
                                        BaseElement element = menuProvider.getItem().loadResult(rawValues[0]);
                                        if (element == null) {
                                            // A single-part tag with no matching element posts
                                            // null at once and stops.
                                            postDrawable(styletag, menuId, null, callback, hasLoad);
                                            return;
                                        }
                                        // This loader is passed as the view creator, so nested
                                        // resources go through createView and bindView of this
                                        // class.
                                        convert = element.createView(context, MenuDataImpl.this, false, false, 1.0f);
                                    }
                                    else {
                                        //有两种资源
                                        BaseElement element = menuProvider.getItem().loadResult(rawValues[0]);
                                        TintableDrawable first = null;
                                        if (element != null) {
                                            first = element.createView(context, MenuDataImpl.this, false, false, 1.0f);
                                        } 
                                        element = menuProvider.getItem().loadResult(rawValues[1]);
                                        TintableDrawable second = null;
                                        if (element != null) {
                                            second = element.createView(context, MenuDataImpl.this, false, false, 1.0f);
                                        }
                                        convert = new SwitchDrawable(first, second);
                                    }
                                    if (convert != null) {
                                        // Every new icon is sized by the averaged screen factor
                                        // from getScaleInfo.
                                        convert.setLevel(getScaleInfo().scale);
                                        if (styleConfig != null) {
                                            if (DebugLog.isEnabled()) {
                                                DebugLog.debug("MenuDataImpl", "convert != null" + menuId + " " + styletag);
                                            }
                                            SparseIntArray stateColors = styleConfig.stateColors;
                                            if (stateColors != null && stateColors.size() > 0) {
                                                // State colors are applied only when the current
                                                // style has at least one.
                                                convert.setStates(stateColors);
                                            }
                                        }
                                    }
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.debug("MenuDataImpl", "id|styletag in runnable: " + menuId + " " + styletag);
                                    }
                                }
                            }
                            // Every path that reaches here posts message 3, so dispatchMessage
                            // caches the result, applies the switch state and calls the callback.
                            postDrawable(styletag, menuId, convert, callback, hasLoad);
                        }

                        /**
                         * 获取指定的图标
                         * 
                         * @param menuId 菜单项id
                         * @param hasLoad 回调中的标记
                         * @param callback 图标回调
                         */
                        @Override
                        public final void loadDrawable(final String menuId, final boolean hasLoad,
                                final NamedFinishCallback<TintableDrawable> callback) {
                            if (callback == null) {
                                // With no callback nothing could receive the icon, so nothing is
                                // loaded.
                                return;
                            }
                            final int itemId = NumberUtils.parseInt(menuId);
                            MenuItemConfig findItem = null;
                            // The lookup goes by menuId, not by the item this loader was built
                            // for. It walks every layout type and group in key order under the
                            // lock; the first item with that id wins.
                            synchronized (MenuDataImpl.this) {
                            if (styleGroups != null && styleGroups.size() != 0) {
                                final int layouts = styleGroups.size();
                                //在所有布局中找第一个对应的菜单项
                                do_item_find:
                                for (int i = 0; i < layouts; i++) {
                                    SparseArray<LayoutGroup> layoutGroups = styleGroups.valueAt(i);
                                    if (layoutGroups == null || layoutGroups.size() == 0) {
                                        continue;
                                    }
                                    final int groups = layoutGroups.size();
                                    for (int j = 0; j < groups; j++) {
                                        final LayoutGroup lines = layoutGroups.valueAt(j);
                                        if (lines == null) {
                                            continue;
                                        }
                                        if (lines.items == null || lines.items.isEmpty()) {
                                            continue;
                                        }
                                        Iterator<MenuItemConfig> items = lines.items.iterator();
                                        while (items.hasNext()) {
                                            MenuItemConfig itemSearch = items.next();
                                            if (itemSearch.id == itemId) {
                                                findItem = itemSearch;
                                                break do_item_find;
                                            }
                                        }
                                    }
                                }
                            }
                            }
                            // The item's image is its style tag; a missing item or empty tag
                            // answers null at once.
                            final String styletag = findItem != null ? findItem.image : null;
                            if (TextUtils.isEmpty(styletag)) {
                                callback.onFinish(menuId, hasLoad, null);
                                return;
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("MenuDataImpl", "id|styletag: " + menuId + " " + styletag);
                            }
                            // A cache hit is answered on the caller's thread with the switch state
                            // reapplied; a miss is resolved on the task runner and answered later
                            // through message 3.
                            TintableDrawable convert = getCachedDrawable(styletag);
                            if (convert != null) {
                                applyScale(itemId, convert);
                                callback.onFinish(menuId, hasLoad, convert);
                            }
                            else {
                                TaskRunner.executeWithPriority(new Runnable() {

                                    @Override
                                    public void run() {
                                        resolveDrawable(styletag, menuId, callback, hasLoad);
                                    }
                                }, PanelType.eMenu);
                            }
                            return;
                        }
                    };
                    String itemText = item.text;
                    // The label text is split on '|'; a single part becomes the text, for id 1064
                    // the setting picks a half, e.g. "A|B" gives "A" when keyGoldSwitch is on, and
                    // other multi-part ids leave text unset.
                    String[] rawValues = StringUtil.splitEscaped(itemText, '|');
                    kc.labels = rawValues;
                    if (rawValues.length == 1) {
                        kc.text = itemText;
                    }
                    else {
                        if (id == 1064) {
                            if (settings.keyGoldSwitch) {
                                kc.text = rawValues[0];
                            }
                            else {
                                kc.text = rawValues[1];
                            }
                        }
                    }
                    result.addItem(kc);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 获取图标
     * @param type 
     * @param resid
     * @param styled
     * @param external 为1时由资源加载器提供,否则取自缓存
     * @return
     */
    @Override
    public TintableDrawable createView(int type, int resid, boolean styled, int external) {
        // With external other than 1 the icon comes from the cache keyed by resid as a decimal
        // string, or null if not cached.
        if (external == 1) {
            return resourceLoader.createView(type, resid, styled);
        }
        return getCachedDrawable(String.valueOf(resid));
    }

    /**
     * 保存图标,external为1时交给资源加载器,否则放入缓存
     */
    @Override
    public void bindView(TintableDrawable view, int type, int resid, boolean styled, int external) {
        // Null views are ignored; a cached view uses the same key as createView, so the same resid
        // finds it again.
        if (view != null) {
            if (external == 1) {
                resourceLoader.bindView(view, type, resid, styled);
            }
            else {
                cacheDrawable(String.valueOf(resid), view);
            }
        }
        return;
    }

    @Override
    public void setListener(ValueHolder holder) {
        // The holder may be null, in which case loadSparse answers null.
        menuProvider = holder;
        if (menuProvider == null) {
        }
    }

    /**
     * 缓存指定皮肤图片
     */
    synchronized private void cacheDrawable(String styletag, TintableDrawable view) {
        // Locked because icons are cached from message handling and read from the task runner and
        // callers.
        if (drawableCache == null) {
            drawableCache = new HashMap<String, TintableDrawable>();
        }
        drawableCache.put(styletag, view);
    }

    /**
     * 缓存非空的组
     */
    private synchronized void cacheGroups(int type, SparseArray<KeyConfigList> groups) {
        // Empty results are not stored, so the next loadSparse for that type builds again.
        if (groups == null || groups.size() == 0) {
            return;
        }
        if (groupCache == null) {
            groupCache = new SparseArray<SparseArray<KeyConfigList>>(4);
        }
        groupCache.put(type, groups);
   }

    /**
     * 获取皮肤缓存
     */
    final synchronized TintableDrawable getCachedDrawable(String styletag) {
        // Gives null when the cache is empty, the tag is missing, or the stored value is null.
        return drawableCache == null || drawableCache.size() == 0 ? null : drawableCache.get(styletag);
    }


    private void sendGroups(int type, SparseArray<KeyConfigList> groups, boolean hasLoaded,
            IndexedFinishCallback<SparseArray<KeyConfigList>> callback) {
        // The layout type rides in count and the flag in success, which dispatchMessage hands back
        // to the callback unchanged.
        CountResult<SparseArray<KeyConfigList>> result = new CountResult<SparseArray<KeyConfigList>>();
        result.callback = callback;
        result.success = hasLoaded;
        result.result = groups;
        result.count = type;
        postMessage(2, result);
    }

    private void postDrawable(String styletag, String menuId, TintableDrawable drawable,
            NamedFinishCallback<TintableDrawable> callback, boolean success) {
        // The menu id goes in message and the style tag in tag, so dispatchMessage can cache by
        // tag and pick the switch state by id.
        ListResult<TintableDrawable> result = new ListResult<TintableDrawable>();
        result.value = drawable;
        result.message = menuId;
        result.success = success;
        result.tag = styletag;
        result.callback = callback;
        postMessage(3, result);
    }

    /**
     * Two view type constants, 1 and 2, also listed together in TYPE_VALUES.
     */
    public static final class ViewTypes {
        public static final int TYPE_FIRST = 1;
        
        public static final int TYPE_SECOND = 2;

        private static final int[] TYPE_VALUES = new int[] {
                TYPE_FIRST, TYPE_SECOND
        };

        protected ViewTypes() {
        }
    }

    /**
     * Pairs an int type with any object in public fields that can be changed after construction.
     */
    public static final class Payload {
        public int type;
        public Object payload;

        public Payload(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }
}
