/*
 * Loads keyboard layout sections, preview widgets, popup styles and theme (skin) data for the
 * input method on background tasks run through TaskRunner with PanelType.eSkin, and hands results
 * back through postMessage so that dispatchMessage invokes the caller's callback or the registered
 * InputViewListener. Parsed layouts are cached in two SparseArrays, one for develop data and one
 * for normal data, both keyed by layoutKey. defaultLayout, portraitSkin and landscapeSkin hold the
 * size-matched skins that are sent along with each layout. setListener(ValueHolder) must be called
 * first: it stores the provider the loaders parse from and schedules the initial layout, theme,
 * candidate and symbol loads. Theme switches, whether requested through applySetting or triggered
 * by a finished download, go through applySkin, which clears the drawable caches, loads the theme,
 * rescales it to the layout size and lays out the cached normal layouts again.
 */
package com.valsaro.inputmethod.service.candidate;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.device.FontUtil;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.diagnostics.ImeLog;
import com.valsaro.inputmethod.input.mode.ModeCodec;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskDispatcher;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.core.AssistProvider;
import com.valsaro.inputmethod.service.aidl.CandidateService;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.aidl.InputViewListener;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.ItemCallback;
import com.valsaro.inputmethod.service.aidl.SettingsListener;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.ipc.AsyncLoader.CallbackResult;
import com.valsaro.inputmethod.service.ipc.AsyncLoader.CountResult;
import com.valsaro.inputmethod.service.ipc.AsyncLoader.PagedResult;
import com.valsaro.inputmethod.service.ipc.AsyncLoader.SingleResult;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.SymbolStore;
import com.valsaro.inputmethod.service.ipc.SymbolStoreTask;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.dao.SkinDao;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.element.PopupElement;
import com.valsaro.inputmethod.service.layout.data.KeyButtonStyle;
import com.valsaro.inputmethod.service.layout.data.LayoutDataSource;
import com.valsaro.inputmethod.service.layout.data.LayoutInfo;
import com.valsaro.inputmethod.service.layout.data.LayoutSectionData;
import com.valsaro.inputmethod.service.layout.data.PopupStyle;
import com.valsaro.inputmethod.service.layout.data.PreviewKeyDisplay;
import com.valsaro.inputmethod.service.layout.data.SkinDirectories;
import com.valsaro.inputmethod.service.layout.data.SkinPaths;
import com.valsaro.inputmethod.service.skin.SkinChangeRecord;
import com.valsaro.inputmethod.service.config.ThemeDataManager;
import com.valsaro.inputmethod.service.config.ThemeEntry;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.config.ThemeInstaller;
import com.valsaro.inputmethod.service.config.ThemeTable;
import com.valsaro.inputmethod.service.theme.ThemeManifestLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The interface methods take requests from callers, run the parsing and theme work on TaskRunner
 * tasks, and post results through postMessage; get() returns this instance itself.
 */
public final class SkinDataImpl extends AsyncLoader
        implements CandidateService, ExtendedViewCreator, CustomCandManager.OnlineChecker {

    /**
     * Message codes for postMessage; each is a case in dispatchMessage, which casts msg.obj
     * according to the code, so the values must stay distinct and each code must be posted with
     * the object type its case expects.
     */
    private static final int SEND_LAYOUT = 1;
    private static final int SEND_LAYOUT_INFO = 2;
    private static final int SET_COMPOSING_DATA = 3;
    private static final int GET_COMPOSING_DATA = 4;
    private static final int INSTALL_THEME = 5;
    private static final int SWITCH_LAYOUT = 6;
    private static final int FINISH_RESULT = 7;
    private static final int SHOW = 8;
    private static final int EMPTY_RESULT = 9;
    private static final int MOVENAV = 10;
    private static final int GET_WIDGET_DATA = 11;
    private static final int IGNORE = 12;
    private static final int RETURN_THEME_RESULT = 13;
    private static final int REFRESH_COMPOSING = 14;
    private static final int REFRESH_COMPOSING_SKIN = 15;

    /**
     * Shared theme state: the current ThemeInfo (themeConfig), the loaded layout and its scale,
     * the icon maps and the loaders live here, are read by every layout pass and are rebuilt by
     * applySkin.
     */
    public ThemeDataManager skinManager;
    /**
     * Built with skinManager and the handler, so skinManager must exist first; reloadConfig is
     * called after each theme load with the theme's visible flag.
     */
    public CustomCandManager keyboardController;
    /**
     * Filled by the SymbolStoreTask scheduled in setListener(ValueHolder).
     */
    public SymbolStore dataLoader;
    /**
     * May be null; then no download listener is registered and downloaded theme archives are not
     * handled by this class.
     */
    private DownloadTaskService downloadService;
    /** 下载器返回的结果监听 */
    private DownloadTaskDispatcher inputEventListener = new DownloadTaskDispatcher() {
        @Override
        public void onFinished(DownloadTaskInfo downloadTaskInfo) {
        }

        @Override
        public void onStatusChanged(DownloadTaskInfo downloadTaskInfo) {
            // A null info is ignored.
            if (downloadTaskInfo == null) {
                return;
            }
            int status = downloadTaskInfo.status;
            // Only status 8 is acted on; every other status change is ignored.
            if (status == 8) {
                final String path = downloadTaskInfo.filePath;
                // Reading the archive and writing the record happen on a skin task, not on the
                // thread that reported the status.
                TaskRunner.executeWithPriority(new Runnable() {
                    @Override
                    public void run() {
                        ThemeInfo themeInfo = ThemeInfo.loadFromArchive(path);
                        // An archive that cannot be parsed or needs compat mode gets no record. A
                        // waiting pendingCallback is answered FALSE only while skinChangeEnabled
                        // is false, and the flag is then set, so one pending request is answered
                        // at most once until the flag is cleared elsewhere.
                        if (themeInfo == null || themeInfo.needsCompatMode()) {
                            if (pendingCallback != null && !closed) {
                                if (!stateHolder.skinChangeEnabled) {
                                    postCallback(Boolean.FALSE, pendingCallback, null);
                                }
                                stateHolder.setSkinChangeEnabled(true);
                            }
                            // Compat-mode themes are still announced by path; archives that failed
                            // to parse are not.
                            if (themeInfo != null && themeInfo.needsCompatMode()) {
                                sendAddSkinBroadcast(path);
                            }
                            return;
                        }
                        // Records are keyed by archive path, so a second download to the same path
                        // reuses the first record instead of inserting another row.
                        if (skinCache == null) {
                            skinCache = new HashMap<String, SkinChangeRecord>();
                        }
                        SkinChangeRecord item;
                        if (!skinCache.containsKey(path)) {
                            // A new record starts disabled, non-local, with enableTime 0, and is
                            // persisted through skinStore before it can be enabled.
                            item = new SkinChangeRecord();
                            item.enabled = false;
                            item.enableTime = 0L;
                            item.settings = themeInfo;
                            item.skinFileName = path;
                            item.local = false;
                            item.skinId = themeInfo.themeId;
                            skinCache.put(path, item);
                            skinStore.insert(item);
                        } else {
                            item = skinCache.get(path);
                        }
                        // Same once-only rule as above: enableSkin applies the theme and answers
                        // pendingCallback itself, then the flag is set.
                        if (pendingCallback != null && !closed) {
                            if (!stateHolder.skinChangeEnabled) {
                                enableSkin(item, pendingCallback);
                            }
                            stateHolder.setSkinChangeEnabled(true);
                        }
                        // Announced for both new and already known paths.
                        sendAddSkinBroadcast(path);
                    }
                }, PanelType.eSkin);
            }
        }
    };
    /**
     * Download records by archive path; created on the first successful download.
     */
    HashMap<String, SkinChangeRecord> skinCache;
    /**
     * Orders records by enableTime, newest first: with left.enableTime 1000 and right.enableTime
     * 2000 it returns 1000, so left sorts after right.
     */
    private Comparator<SkinChangeRecord> skinComparator = new Comparator<SkinChangeRecord>() {
        @Override
        public int compare(SkinChangeRecord left, SkinChangeRecord right) {
            return (int) (right.enableTime - left.enableTime);
        }
    };
    /**
     * Set by setListener(ValueHolder) and null before it; the background loaders call getItem() on
     * it without a null check, so that call must come first.
     */
    ValueHolder<LayoutDataSource> skinProvider;
    private InputViewListener layoutListener;
    /**
     * True once the constructor has started the download task.
     */
    private boolean loading;

    /** 当前布局 */
    LayoutInfo layoutInfo;
    /**
     * Cache for layouts built with the develop flag; secondaryLayouts holds the normal ones. Both
     * are keyed by layoutKey and are read or written under this object's lock by cacheLayout,
     * getLayoutData and clearCachedLayouts.
     */
    private SparseArray<LayoutSectionData> primaryLayouts;
    private SparseArray<LayoutSectionData> secondaryLayouts;
    /**
     * Skin matched with the screen sizes in (max, min) order; its matchedSize selects which layout
     * resources each parse reads, so it has to be resolved before parsing.
     */
    KeyboardSkin defaultLayout;
    /**
     * Stored by the SET_COMPOSING_DATA case and laid out again by applySkin after a theme change.
     */
    private KeyButtonStyle composingData;
    /**
     * A MOVENAV element that arrived before any view listener was set; setViewListener replays it
     * and clears it.
     */
    private PopupElement pendingTheme;
    /**
     * Preview widgets parsed once per theme; clearCaches releases them and sets this to null so
     * loadPage parses them again.
     */
    private SparseArray<PreviewKeyDisplay> widgetData;
    /**
     * Layout keys whose data was parsed with the develop flag and paired with portraitSkin;
     * createView(boolean, int, int) uses it to choose between portraitSkin and landscapeSkin. add
     * is unconditional, so a key can appear more than once, and the removal in loadCandidates
     * drops a single occurrence.
     */
    ArrayList<Integer> pendingKeys;
    /**
     * Resource folder name for formatPhrase, computed on the first SINGLE request and reused after
     * that.
     */
    private String layoutFolder;

    private AssistProvider host;

    /**
     * Record of the last skin that enableSkin applied successfully.
     */
    SkinChangeRecord currentSkin;

    SkinDao skinStore;

    /**
     * The download listener answers this only while it is non-null and closed is false.
     */
    FinishCallback<Boolean> pendingCallback;
    boolean closed;

    /**
     * Persisted state shared with the download listener: saved screen sizes, the current layout id
     * and type, and the skinChangeEnabled flag.
     */
    InnerPreferences stateHolder;
    private UserSettings settings;
    /**
     * Drawable caches filled by bindView when skinType is not 1: enable true goes to globalViews
     * and groupedViews, false to the Alt pair; groupId -1 is stored flat by viewId, any other
     * groupId in a nested array keyed by groupId and then viewId.
     */
    private SparseArray<TintableDrawable> globalViews;
    private SparseArray<SparseArray<TintableDrawable>> groupedViews;
    private SparseArray<TintableDrawable> globalViewsAlt;
    private SparseArray<SparseArray<TintableDrawable>> groupedViewsAlt;

    /**
     * Landscape-mode skins built by resolveLayout; each one's scaleY is derived from the other
     * when the other already exists.
     */
    private KeyboardSkin portraitSkin;
    private KeyboardSkin landscapeSkin;

    /**
     * Creates the collaborators in dependency order (skinManager before keyboardController, which
     * receives it) and registers the download listener only when the host provides a download
     * service.
     */
    public SkinDataImpl(
            Context context,
            ServiceContext config,
            AssistProvider host,
            SkinDao skinStore
    ) {
        super(context, config);
        this.skinStore = skinStore;
        settings = config.getSettings();
        stateHolder = config.getPreferences();
        skinManager = new ThemeDataManager(this.context, stateHolder);
        keyboardController = new CustomCandManager(this.context, this, skinManager, getHandler());
        dataLoader = new SymbolStore(this.context);
        pendingKeys = new ArrayList<Integer>();
        this.host = host;
        loading = false;
        downloadService = host.getDownloadService();
        if (downloadService != null) {
            loading = true;
            downloadService.startTask(20, inputEventListener);
        }
        closed = false;
    }

    @Override
    public Object get() {
        return this;
    }

    /**
     * Returns one of three cached skins. land false gives defaultLayout, matched with the sizes in
     * (max, min) order. land true with createView false gives portraitSkin, matched the same way
     * but with its scales reworked; land true with createView true gives landscapeSkin, matched
     * with the sizes swapped. Each is computed on first request and reused; setLayoutInfo replaces
     * defaultLayout, while portraitSkin and landscapeSkin are kept.
     */
    private KeyboardSkin resolveLayout(boolean land, boolean createView) {
        if (!land) {
            if (defaultLayout == null) {
                defaultLayout = getLayout().findLayout(getMaxSize(), getMinSize());
            }
            return defaultLayout;
        } else {
            if (!createView) {
                if (portraitSkin == null) {
                    portraitSkin = getLayout().findLayout(getMaxSize(), getMinSize());
                    // scaleX takes the old scaleY. Without a landscapeSkin, scaleY takes the old
                    // scaleX, so the two swap: scaleX 1.0 and scaleY 1.2 become 1.2 and 1.0.
                    float heightScale = portraitSkin.scaleX;
                    portraitSkin.scaleX = portraitSkin.scaleY;
                    if (landscapeSkin != null) {
                        // Otherwise scaleY follows the landscape skin: landscape scaleY 1.0 gives
                        // 1.0 * 550 / 460, about 1.196.
                        portraitSkin.scaleY = landscapeSkin.scaleY * 550.0F / 460.0F;
                    } else {
                        portraitSkin.scaleY = heightScale;
                    }
                    // scale is the mean of the two axes, e.g. 1.2 and 1.0 give 1.1; width is then
                    // set to the smaller screen size.
                    portraitSkin.scale = (portraitSkin.scaleX + portraitSkin.scaleY) / 2.0F;
                    portraitSkin.width = getMinSize();
                }
                return portraitSkin;
            } else {
                if (landscapeSkin == null) {
                    KeyboardSkin portrait = getLayout().findLayout(getMaxSize(), getMinSize());
                    // The sizes are passed in (min, max) order here, so this match differs from
                    // the portrait one fetched just above, which only serves as a source for scale
                    // and scaleY.
                    landscapeSkin = getLayout().findLayout(getMinSize(), getMaxSize());
                    if (portraitSkin != null) {
                        // Inverse of the portrait ratio: portrait scaleY 1.196 gives about 1.0.
                        landscapeSkin.scaleY = portraitSkin.scaleY * 460.0F / 550.0F;
                    } else {
                        // Without a portraitSkin the factor depends on the matched size: "480"
                        // gives 0.804, "720" gives 0.838, anything else 1.0; portrait scaleY 1.2
                        // with "720" gives about 1.006.
                        landscapeSkin.scaleY = portrait.scaleY * (landscapeSkin.matchedSize.equalsIgnoreCase("480") ? 0.804f : landscapeSkin.matchedSize.equalsIgnoreCase("720") ? 0.838f : 1.0f);
                    }
                    landscapeSkin.scale = portrait.scale;
                }
                return landscapeSkin;
            }
        }
    }

    /**
     * Wraps one layout result for the SEND_LAYOUT case, which calls callback.onItem with the skin
     * carried in tag and then notifies the view listener with onShow.
     */
    private void sendLayoutData(LayoutSectionData data, ItemCallback<LayoutSectionData> callback, boolean success,
            int offset, int limit, KeyboardSkin skin) {
        PagedResult result = new PagedResult<>();
        result.success = success;
        result.offset = offset;
        result.limit = limit;
        result.callback = callback;
        result.result = data;
        result.tag = skin;
        postMessage(SEND_LAYOUT, result);
    }

    /**
     * Sends the path as a one-element list under key_local_add_skin_paths with the addskin.local
     * action.
     */
    private void sendAddSkinBroadcast(String path) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        Intent intent = new Intent("com.valsaro.inputmethod.addskin.local");
        intent.putExtra("key_local_add_skin_paths", paths);
        context.sendBroadcast(intent);
    }

    /**
     * Layout types that are always loaded as portrait data but shown with the landscape size.
     */
    static boolean isSpecialLayout(int limit) {
        // For example, 22 is special and 23 is not; loadCandidates forces the develop flag off for
        // these types and pairs them with landscapeSkin.
        return limit == 6 || limit == 22 || limit == 39;
    }

    /**
     * Delivers layout data for keyboard type offset and layout type limit. A null callback throws
     * at once on the calling thread; the work runs on a skin task and ends in SEND_LAYOUT, with
     * success carrying the caller's develop value. It tries the cache, then a fresh parse, and for
     * develop requests falls back to normal data laid out with the develop flag; a non-develop
     * request that yields no data throws.
     */
    @Override
    public void loadCandidates(final int offset, final int limit, final boolean develop, final ItemCallback<LayoutSectionData> callback) {
        if (callback == null) {
            throw new NullPointerException("getSkinData listener is null");
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // hook is the develop flag actually used for lookup and parsing; special layout
                // types always use normal data.
                boolean hook = develop;
                if (isSpecialLayout(limit)) {
                    hook = false;
                }
                LayoutSectionData data = getLayoutData(offset, limit, hook);
                if (data != null) {
                    // On a cache hit the skin depends on the flags: hook true with the key in
                    // pendingKeys gives portraitSkin, hook true otherwise gives landscapeSkin, a
                    // special type gives landscapeSkin, and any other normal type gives
                    // defaultLayout, since resolveLayout ignores createView when land is false.
                    KeyboardSkin skin = hook && pendingKeys.contains(layoutKey(offset, limit))
                            ? resolveLayout(hook, false)
                            : resolveLayout(isSpecialLayout(limit) ? true : hook, true);
                    sendLayoutData(data, callback, develop, offset, limit, skin);
                    return;
                }
                // parseLayout needs defaultLayout.matchedSize, so the default skin is resolved
                // here if no earlier task has done it.
                int style = getLayout().currentStyle;
                if (defaultLayout == null) {
                    resolveLayout(false, false);
                }
                data = skinProvider.getItem().parseLayout(
                        offset, style, limit, hook, defaultLayout.matchedSize
                );
                // Data missing its padding counts as a failed parse.
                if (data != null && !data.isPaddingMissing()) {
                    KeyboardSkin skin;
                    if (hook) {
                        // Marking the key makes later cache hits and createView pair it with
                        // portraitSkin. This freshly parsed data is sent without being stored in
                        // either cache.
                        pendingKeys.add(layoutKey(offset, limit));
                        skin = resolveLayout(true, false);
                    } else {
                        skin = resolveLayout(isSpecialLayout(limit), true);
                    }
                    data.layoutChildren(context, SkinDataImpl.this,
                            hook,
                            skinManager,
                            isVisibleMode(skinManager, limit),
                            skinManager.layout.scale
                    );
                    sendLayoutData(data, callback, develop, offset, limit, skin);
                    return;
                }
                // Non-develop requests have no further fallback and throw with the request
                // details.
                if (!develop) {
                    throw new RuntimeException("Layout data null" + ","
                            + "land" + develop + ","
                            + "layouttype:" + limit + ","
                            + "keyboardtype:" + offset
                            + ", LayoutSet:" + style
                            + ", Res:" + defaultLayout.matchedSize);
                }
                // Develop fallback: reuse or parse the normal data for the same key, throwing if
                // that also fails, then lay it out with the develop flag set.
                data = getLayoutData(offset, limit, false);
                if (data == null) {
                    data = skinProvider.getItem().parseLayout(
                            offset,
                            style,
                            limit,
                            false,
                            defaultLayout.matchedSize
                    );
                    if (data == null || data.isPaddingMissing()) {
                        throw new RuntimeException("Layout data null" + ","
                                + "land" + develop + ","
                                + "layouttype:" + limit + ","
                                + "keyboardtype:" + offset
                        );
                    }
                }

                data.layoutChildren(context, SkinDataImpl.this,
                        true,
                        skinManager,
                        isVisibleMode(skinManager, limit),
                        skinManager.layout.scale
                );
                // The fallback is always paired with landscapeSkin, and one occurrence of its key
                // is removed from pendingKeys.
                KeyboardSkin skin = resolveLayout(true, true);
                int index = pendingKeys.indexOf(layoutKey(offset, limit));
                if (index != -1) {
                    pendingKeys.remove(index);
                }
                sendLayoutData(data, callback, develop, offset, limit, skin);
            }
        };
        TaskRunner.executeWithPriority(runnable, PanelType.eSkin);
    }

    /**
     * skinType 1 delegates to skinManager.getLabel. Otherwise DOUBLE gives the layout folder
     * prefix and SINGLE adds the matched size and res, e.g. "layout/720/res/" with matchedSize
     * "720" and a "/" separator; any other type gives null.
     */
    @Override
    public String formatPhrase(int type, int skinType) {
        if (skinType == 1) {
            return skinManager.getLabel(type);
        }
        if (type == PhraseFormatter.Kind.DOUBLE) {
            return "layout" + File.separator;
        }
        if (type == PhraseFormatter.Kind.SINGLE) {
            StringBuilder builder = new StringBuilder("layout").append(File.separator);
            if (layoutFolder == null) {
                layoutFolder = getLayout().findLayout(getMaxSize(), getMinSize()).matchedSize;
            }
            return builder.append(layoutFolder).append(File.separator).append("res").append(File.separator).toString();
        }
        return null;
    }

    /**
     * Switches the keyboard to layout style offset. SWITCH_LAYOUT is posted first so the view
     * listener hears onLayoutSwitching; the rest runs on a skin task, which rebuilds the current
     * layout for the new style and reports through listener.onSkinChanged.
     */
    @Override
    public void setListener(int offset, final SettingsListener listener) {
        postMessage(SWITCH_LAYOUT, null);
        final int finalOffset = offset;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                int previous = config.getPreferences().currentLayoutId;
                int previousOffset = config.getPreferences().currentLayoutType;
                // The current layout type is remapped only when the style changes and style 2 is
                // involved: into 2, 16 becomes 18 and 0 becomes 2; out of 2, 18 becomes 16 and 2
                // becomes 0. E.g. style 1 with type 16 switching to 2 parses type 18. The remapped
                // type is not written back to preferences.
                if (previous != finalOffset) {
                    if (finalOffset == 2) {
                        if (previousOffset == 16) {
                            previousOffset = 18;
                        } else if (previousOffset == 0) {
                            previousOffset = 2;
                        }
                    } else if (previous == 2) {
                        if (previousOffset == 18) {
                            previousOffset = 16;
                        } else if (previousOffset == 2) {
                            previousOffset = 0;
                        }
                    }
                }
                // Drops cached layouts whose type has no sub-mode so they are rebuilt for the new
                // style.
                clearCachedLayouts();
                if (defaultLayout == null) {
                    resolveLayout(false, false);
                }
                LayoutSectionData data = skinProvider.getItem().parseLayout(
                        0,
                        finalOffset,
                        previousOffset,
                        false,
                        defaultLayout.matchedSize
                );
                // Only complete data is cached, under keyboard type 0 as normal data.
                if (data != null && !data.isPaddingMissing()) {
                    data.layoutChildren(context, SkinDataImpl.this,
                            false,
                            skinManager,
                            isVisibleMode(skinManager, previousOffset),
                            skinManager.layout.scale
                    );
                    cacheLayout(0, previousOffset, false, data);
                }
                // Success depends only on data being non-null, so data missing its padding still
                // switches the style without being cached. A successful switch saves the style,
                // clears EnDictOn, updates layoutInfo and posts it so the view listener gets the
                // new positions; a failure reports the previous style id.
                if (data != null) {
                    config.getPreferences().setCurrentLayoutId(finalOffset);
                    config.getSettings().setEnDictOn(false);
                    layoutInfo.currentStyle = finalOffset;
                    sendLayout(layoutInfo);
                    listener.onSkinChanged(true, finalOffset);
                } else {
                    listener.onSkinChanged(false, previous);
                }
            }
        };
        TaskRunner.executeWithPriority(runnable, PanelType.eSkin);
    }

    /**
     * Binds the layout provider and starts loading. A null provider returns without scheduling
     * anything. Screen sizes are saved only when both are positive, so getMaxSize and getMinSize
     * can fall back to them when the base class later reports 0. Six skin tasks follow: default
     * layout, theme data, candidate config, plugin views, symbols and the current layout;
     * loadThemeData and loadLayout read layoutInfo, which loadDefaultLayout sets.
     */
    @Override
    public void setListener(ValueHolder listener) {
        skinProvider = listener;
        if (skinProvider == null) {
            return;
        }
        if (CrashReporter.isInitialized()) {
            CrashReporter.logDebug("SkinDataImpl", "Init skin data, current process id is " + Process.myPid() + ", SkinDataImpl's hashcode is " + hashCode());
        }
        int absScreenWidth = super.getMaxSize();
        int absScreenHeight = super.getMinSize();
        if (absScreenWidth > 0 && absScreenHeight > 0) {
            stateHolder.setAbsScreenWidth(absScreenWidth);
            stateHolder.setAbsScreenHeight(absScreenHeight);
        }
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                loadDefaultLayout();
            }
        }, PanelType.eSkin);
        if (CrashReporter.isInitialized()) {
            CrashReporter.logDebug("SkinDataImpl", "Call load theme data runnable, SkinDataImpl's hashcode is" + hashCode() + ", Current Thread ID is:" + Thread.currentThread().getId());
        }
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                loadThemeData();
            }
        }, PanelType.eSkin);
        if (CrashReporter.isInitialized()) {
            CrashReporter.logDebug("SkinDataImpl", "Call load custom cand data runnable, SkinDataImpl's hashcode is" + hashCode() + ", Current Thread ID is:" + Thread.currentThread().getId());
        }
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                updateComposing();
            }
        }, PanelType.eSkin);
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                flushEntries();
            }
        }, PanelType.eSkin);
        TaskRunner.executeWithPriority(new SymbolStoreTask(dataLoader), PanelType.eSkin);
        // The layout type is read now, on the calling thread, not when the task runs.
        final int limit = config.getPreferences().currentLayoutType;
        if (CrashReporter.isInitialized()) {
            CrashReporter.logDebug("SkinDataImpl", "Call load layout data runnable, SkinDataImpl's hashcode is" + hashCode() + ", Current Thread ID is:" + Thread.currentThread().getId());
        }
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                // Fills the normal cache for keyboard type 0 ahead of the first request.
                loadLayout(0, limit, false);
            }
        }, PanelType.eSkin);
    }

    /**
     * Reports whether a file exists at the given path through listener.onModeChanged, called
     * directly from the skin task rather than through the handler.
     */
    @Override
    public void setListener(final String className, final SettingsListener listener) {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                boolean installed = FileUtil.exists(className);
                listener.onModeChanged(installed);
            }
        }, PanelType.eSkin);
    }

    /**
     * Installs the theme at path into dest under the theme directory on a skin task; installTheme
     * reports to callback.
     */
    @Override
    public void applyAssist(final String path, final String dest, final UpdateCallback callback) {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                ThemeInstaller.installTheme(path, dest, SkinPaths.getThemeDirectory(), callback);
            }
        }, PanelType.eSkin);
    }

    /**
     * Queues a theme switch for the INSTALL_THEME case. The arguments are stored under different
     * names: path in skinPath, dest in skinName, third in local and keep in force; that case then
     * passes skinPath as the skin id, skinName as the archive path and force as the dark flag of
     * applySkin.
     */
    @Override
    public void applySetting(final String path, final String dest, final boolean third, final boolean keep, final SettingsListener callback) {
        SkinRequest request = new SkinRequest();
        request.skinPath = path;
        request.skinName = dest;
        request.local = third;
        request.force = keep;
        request.callback = callback;
        postMessage(INSTALL_THEME, request);
    }

    /**
     * Delivers the preview widget at position. When widgets are already cached, listener.onFinish
     * runs synchronously on the calling thread; otherwise a skin task checks the cache again,
     * parses and prepares the widgets, caches them and posts the result through GET_WIDGET_DATA. A
     * null listener throws.
     */
    @Override
    public void loadPage(final boolean develop, final int position, final IndexedFinishCallback<PreviewKeyDisplay> listener) {
        if (listener == null) {
            throw new NullPointerException("getWidgetData listener is null");
        }
        SparseArray<PreviewKeyDisplay> data = getWidgets();
        if (data != null) {
            listener.onFinish(position, develop, data.get(position));
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SparseArray<PreviewKeyDisplay> data = getWidgets();
                if (data != null) {
                    listener.onFinish(position, develop, data.get(position));
                    return;
                }
                // Needs defaultLayout for the matched size.
                data = skinProvider.getItem().getWidgets(defaultLayout.matchedSize);
                if (data != null) {
                    for (int i = 0; i < data.size(); ++i) {
                        // Each widget is applied to keys before it is cached, so cached widgets
                        // need no further setup.
                        data.valueAt(i).applyToKeys(context, SkinDataImpl.this, skinManager);
                    }
                    setWidgetData(data);
                    postWidgetResult(position, develop, data.get(position), listener);
                } else {
                    // A failed parse is reported as null and nothing is cached, so the next
                    // request parses again.
                    postWidgetResult(position, develop, null, listener);
                }
            }
        };
        TaskRunner.executeWithPriority(runnable, PanelType.eSkin);
    }

    /**
     * Builds the popup style for the default skin's size on every call, with no caching, and posts
     * it through GET_COMPOSING_DATA, which calls onFinish with index -1; a missing style is posted
     * as null.
     */
    @Override
    public void loadAll(final boolean develop, final IndexedFinishCallback<PopupStyle> listener) {
        if (listener == null) {
            throw new NullPointerException("getComposingData listener is null");
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PopupStyle style = skinProvider.getItem().getComponent(defaultLayout.matchedSize);
                if (style == null) {
                    postComposingResult(develop, null, listener);
                    return;
                }
                style.layoutKey(context, SkinDataImpl.this, skinManager);
                postComposingResult(develop, style, listener);
            }
        };
        TaskRunner.executeWithPriority(runnable, PanelType.eSkin);
    }

    /**
     * 加载默认输入排版
     */
    private void loadDefaultLayout() {
        // The provider's current style is overwritten with the saved layout id. setLayoutInfo also
        // resolves defaultLayout, so the resolveLayout call only repeats the lookup if that gave
        // null; the info is then posted for the view listener.
        LayoutInfo info = skinProvider.getItem().getLayoutInfo();
        info.currentStyle = config.getPreferences().currentLayoutId;
        setLayoutInfo(info);
        resolveLayout(false, false);
        sendLayout(info);
    }

    /**
     * 加载主题基础UI
     */
    private void loadThemeData() {
        // The manifest loader is created once, and the manifest is reread on every call. A saved
        // theme id found in the table is loaded directly from its path; an unknown or missing id
        // goes through loadSkinPack. With no table, the theme skinManager already holds is used as
        // is.
        if (skinManager.cache == null) {
            skinManager.cache = new ThemeManifestLoader(skinManager.context);
        }
        skinManager.resources = skinManager.cache.loadManifest();
        ThemeTable table = skinManager.resources;
        String selectedThemeId = config.getSettings().themeId;
        if (table != null) {
            if (selectedThemeId != null) {
                ThemeEntry entry = table.getThemeByName(selectedThemeId);
                if (entry != null) {
                    skinManager.setTheme(true, entry.path);
                    skinManager.loadTheme(getMaxSize(), getMinSize());
                } else {
                    loadSkinPack(table);
                }
            } else {
                loadSkinPack(table);
            }
        }

        ThemeInfo themeInfo = skinManager.themeConfig;
        if (CrashReporter.isInitialized()) {
            CrashReporter.logDebug("SkinDataImpl", "parse theme data in runnable, " + "Current Thread ID is:" + Thread.currentThread().getId() + ", Current Theme ID is " + themeInfo.themeId);
        }
        ImeLog.logSkinState(themeInfo.themeId, true);

        KeyboardSkin size =
                themeInfo.createKeyboardSkin(getMaxSize(), getMinSize());
        KeyboardSkin layout =
                layoutInfo.findLayout(getMaxSize(), getMinSize());
        int keyboardWidth = NumberUtils.parseInt(size.matchedSize);
        int layoutWidth = NumberUtils.parseInt(layout.matchedSize);
        // Width scale is layout size over theme size, e.g. layout "1080" and theme "720" give 1.5;
        // if either parsed value is not positive it stays 1.
        float widthScale = 1;
        if (keyboardWidth > 0 && layoutWidth > 0) {
            widthScale = (float) layoutWidth / keyboardWidth;
        }
        skinManager.scaleLayout(widthScale, size.scale);
        final String id = themeInfo.themeId;
        settings.setThemeId(id);
        // The theme's own alpha is stored only when getThemeAlpha returns -1, so a value already
        // saved for this id is kept.
        if (config.getSettings().getThemeAlpha(id) == -1) {
            config.getSettings().putThemeAlpha(id, themeInfo.alpha);
        }

        // The switch-hand preview for the layout size yields the element posted through MOVENAV.
        PreviewKeyDisplay display = skinProvider.getItem().getSwitchHand(layout.matchedSize);
        if (display != null) {
            sendTheme(display.resolveNext(skinManager));
        }
    }

    /**
     * 加载主题基础UI
     */
    private void loadSkinPack(ThemeTable table) {
        // Loads a theme with setTheme(false, null). If its layout loaded, the table's default
        // theme replaces it when its id is in the table, or when it is a legacy theme with scale
        // below 1 and version below 7.0, e.g. scale 0.9 and version 6.5; that legacy case also
        // marks a forced skin update. If no layout loaded at all, the default theme is loaded.
        skinManager.setTheme(false, null);
        skinManager.loadTheme(getMaxSize(), getMinSize());

        ThemeInfo themeInfo = skinManager.themeConfig;
        boolean installing = false;
        if (skinManager.layout != null) {
            if (themeInfo.scale < 1 && themeInfo.version < 7.0 && themeInfo.isLegacy) {
                installing = true;
            }
            if (table.getThemeByName(themeInfo.themeId) != null || installing) {
                skinManager.canLoadTheme();
                skinManager.setTheme(true, table.findDefaultTheme().path);
                skinManager.loadTheme(getMaxSize(), getMinSize());
            }
            if (installing) {
                stateHolder.markSkinForceUpdated();
            }
        }
        if (skinManager.layout == null) {
            skinManager.canLoadTheme();
            skinManager.setTheme(true, table.findDefaultTheme().path);
            skinManager.loadTheme(getMaxSize(), getMinSize());
        }
    }

    /**
     * Parses and caches one layout for the given keys. layoutInfo must be set or this throws; with
     * no defaultLayout, or with data missing its padding, it returns without caching anything.
     */
    private void loadLayout(int offset, int limit, boolean develop) {
        LayoutInfo info = getLayout();
        if (info == null) {
            throw new NullPointerException("layout info is null...");
        }
        if (CrashReporter.isInitialized()) {
            CrashReporter.logDebug("SkinDataImpl", "Parse and load data in runnable, " + "Current thread id is:" + Thread.currentThread().getId() + ", Current Theme ID is " + skinManager.themeConfig.themeId);
        }
        int style = info.currentStyle;
        LayoutSectionData result = null;
        if (defaultLayout != null) {
            result = skinProvider.getItem().parseLayout(offset, style, limit, develop, defaultLayout.matchedSize);
        }
        if (result == null || result.isPaddingMissing()) {
            return;
        }

        result.layoutChildren(context, SkinDataImpl.this,
                develop,
                skinManager,
                isVisibleMode(skinManager, limit),
                skinManager.layout.scale
        );
        cacheLayout(offset, limit, develop, result);
    }

    /**
     * Reloads the candidate config with the theme's visible flag, using false when no theme is
     * loaded yet.
     */
    private void updateComposing() {
        ThemeInfo info = skinManager.themeConfig;
        boolean online = false;
        if (info != null) {
            online = info.visible;
        }
        keyboardController.reloadConfig(online);
    }

    /**
     * Loads plugin views through the theme's source watcher.
     */
    private void flushEntries() {
        skinManager.sourceWatcher.loadPluginView();
    }

    /**
     * Null data is ignored; the develop flag picks the cache, and an existing entry for the same
     * key is replaced.
     */
    final synchronized void cacheLayout(int offset, int limit, boolean develop, LayoutSectionData data) {
        if (data == null) {
            return;
        }
        if (develop) {
            if (primaryLayouts == null) {
                primaryLayouts = new SparseArray<LayoutSectionData>();
            }
            primaryLayouts.put(layoutKey(offset, limit), data);
        } else {
            if (secondaryLayouts == null) {
                secondaryLayouts = new SparseArray<LayoutSectionData>();
            }
            secondaryLayouts.put(layoutKey(offset, limit), data);
        }
    }

    /**
     * Posts for GET_COMPOSING_DATA; develop travels in success.
     */
    protected final void postComposingResult(boolean develop, PopupStyle data, IndexedFinishCallback<PopupStyle> listener) {
        CountResult result = new CountResult<>();
        result.result = data;
        result.callback = listener;
        result.success = develop;
        postMessage(GET_COMPOSING_DATA, result);
    }

    /**
     * Posts for SEND_LAYOUT_INFO, where the view listener, if set, gets the current style's sizes
     * or null.
     */
    final void sendLayout(LayoutInfo string) {
        SingleResult result = new SingleResult<>();
        result.tag = string;
        result.result = string;
        postMessage(SEND_LAYOUT_INFO, result);
    }

    /**
     * Null is ignored. The MOVENAV case passes the element's gap and text size to onMove, or parks
     * the element in pendingTheme until a view listener is set.
     */
    private void sendTheme(PopupElement background) {
        if (background != null) {
            SingleResult result = new SingleResult<>();
            result.result = background;
            postMessage(MOVENAV, result);
        }
    }

    /**
     * Applies a downloaded skin record. Settings missing on the record are loaded from the archive
     * and stored back. Unreadable or compat-mode themes are answered FALSE. Otherwise
     * INSTALL_THEME is posted with no request, which only hides the view, and the archive is
     * applied as a non-local, non-dark skin; on success the record is stamped with the current
     * time, marked enabled, made currentSkin, persisted and announced by broadcast.
     */
    private boolean enableSkin(SkinChangeRecord item, FinishCallback<Boolean> callback) {
        String skinFileName = item.skinFileName;
        ThemeInfo theme = item.settings;
        if (theme == null) {
            theme = ThemeInfo.loadFromArchive(skinFileName);
            item.settings = theme;
        }
        if (theme != null && !theme.needsCompatMode()) {
            postMessage(INSTALL_THEME, null);
            // applySkin returns false when it had to load the default theme instead, so that case
            // leaves the record unchanged and reports false.
            boolean loaded = applySkin(theme.themeId, skinFileName, false, false);
            if (loaded) {
                item.enableTime = System.currentTimeMillis();
                item.enabled = true;
                currentSkin = item;
                skinStore.update(item);
            }
            postCallback(loaded, callback, theme);
            if (loaded) {
                Intent intent = new Intent("com.valsaro.inputmethod.enableskin.local");
                intent.putExtra("key_local_enable_skin_id", theme.themeId);
                context.sendBroadcast(intent);
            }
            return loaded;
        }
        postCallback(Boolean.FALSE, callback, theme);
        return false;
    }

    /**
     * Switches to the theme at path and rebuilds what depends on it; returns false when the
     * default theme had to be loaded instead. Caches are cleared first because the cached
     * drawables, icons and widgets belong to the old theme. For non-local skins the layout is
     * extracted from the archive: ids listed in themeIdsParserD pass "layout_default" as the
     * fourth argument, other non-dark skins pass "layout" as the third, dark ones "layout_dianhua"
     * as the fourth.
     */
    private boolean applySkin(String skinId, String path, boolean local, boolean dark) {
        clearCaches();
        FontUtil.clearFileCache();
        if (!local) {
            String defaultSkinPath = SkinDirectories.getSkinDirectory(skinManager.context);
            if (ThemeDataManager.containsIgnoreCase(skinId, ThemeDataManager.themeIdsParserD)) {
                ThemeInstaller.extractThemeLayout(path, defaultSkinPath, null, "layout_default");
            } else if (!dark) {
                ThemeInstaller.extractThemeLayout(path, defaultSkinPath, "layout", (String) null);
            } else {
                ThemeInstaller.extractThemeLayout(path, defaultSkinPath, null, "layout_dianhua");
            }
        }
        skinManager.setTheme(local, path);
        skinManager.loadTheme(getMaxSize(), getMinSize());
        boolean fallback = true;
        // A theme whose layout did not load is replaced by the default theme from the loaded
        // manifest, so loadThemeData must have run before.
        if (skinManager.layout == null) {
            fallback = false;
            skinManager.setTheme(true, skinManager.resources.findDefaultTheme().path);
            skinManager.loadTheme(getMaxSize(), getMinSize());
        }

        ThemeInfo info = skinManager.themeConfig;
        ImeLog.logSkinState(info.themeId, false);

        KeyboardSkin size =
                info.createKeyboardSkin(getMaxSize(), getMinSize());
        KeyboardSkin layout =
                layoutInfo.findLayout(getMaxSize(), getMinSize());
        // Same width scale as in loadThemeData, e.g. "1080" over "720" gives 1.5.
        float widthScale = (float) Integer.valueOf(layout.matchedSize).intValue()
                / Integer.valueOf(size.matchedSize).intValue();
        skinManager.scaleLayout(widthScale, size.scale);
        config.getSettings().setThemeId(info.themeId);
        if (config.getSettings().getThemeAlpha(info.themeId) == -1) {
            config.getSettings().putThemeAlpha(info.themeId, info.alpha);
        }
        PreviewKeyDisplay display = skinProvider.getItem().getSwitchHand(layout.matchedSize);
        if (display != null) {
            sendTheme(display.resolveNext(skinManager));
        }

        int layoutType = stateHolder.currentLayoutType;

        // Each cached normal layout is released and laid out again against the new theme, all
        // using the visible mode of the current layout type; develop layouts are left as they are.
        if (secondaryLayouts != null) {
            for (int i = 0; i < secondaryLayouts.size(); ++i) {
                LayoutSectionData data = secondaryLayouts.valueAt(i);
                data.release();
                data.layoutChildren(
                        context,
                        SkinDataImpl.this,
                        false,
                        skinManager,
                        isVisibleMode(skinManager, layoutType),
                        skinManager.layout.scale
                );
            }
        }
        // Ensures the current layout is cached even when it was not cached before the switch.
        LayoutSectionData data = getLayoutData(0, layoutType, false);
        if (data == null) {
            if (defaultLayout == null) {
                resolveLayout(false, false);
            }
            data = skinProvider.getItem().parseLayout(
                    0,
                    stateHolder.currentLayoutId,
                    stateHolder.currentLayoutType,
                    false,
                    defaultLayout.matchedSize
            );
            if (data != null) {
                data.layoutChildren(
                        context,
                        SkinDataImpl.this,
                        false,
                        skinManager,
                        isVisibleMode(skinManager, layoutType),
                        skinManager.layout.scale
                );
                cacheLayout(0, stateHolder.currentLayoutType, false, data);
            }
        }

        KeyButtonStyle composingData = this.composingData;
        // The composing style, if one was received, is laid out again for the new theme.
        if (composingData != null) {
            composingData.layoutKey(context, SkinDataImpl.this, skinManager);
        }
        boolean visible = skinManager.themeConfig.visible;
        // Candidate config and plugin views are reloaded last, once the new theme is fully in
        // place.
        keyboardController.reloadConfig(visible);

        skinManager.sourceWatcher.loadPluginView();
        return fallback;
    }

    /**
     * True only for a non-null, visible provider and a mode that ModeCodec accepts.
     */
    static boolean isVisibleMode(InputViewProvider provider, int mode) {
        return provider != null && provider.isVisible() && ModeCodec.isValidMode(mode);
    }

    /**
     * A null callback is skipped. RETURN_THEME_RESULT calls onFinish with success false, the
     * processed value and the theme.
     */
    protected final void postCallback(Boolean processed, FinishCallback<Boolean> callback, ThemeInfo theme) {
        if (callback != null) {
            CallbackResult result = new CallbackResult<>();
            result.callback = callback;
            result.result = processed;
            result.success = false;
            result.tag = theme;
            postMessage(RETURN_THEME_RESULT, result);
        }
    }

    /**
     * Posts for GET_WIDGET_DATA; position travels in count and develop in success.
     */
    protected final void postWidgetResult(int position, boolean develop, PreviewKeyDisplay debug, IndexedFinishCallback<PreviewKeyDisplay> listener) {
        CountResult result = new CountResult<>();
        result.callback = listener;
        result.result = debug;
        result.count = position;
        result.success = develop;
        postMessage(GET_WIDGET_DATA, result);
    }

    /**
     * Null when the selected cache is absent or empty, or has no entry for the key.
     */
    final synchronized LayoutSectionData getLayoutData(int offset, int limit, boolean develop) {
        SparseArray<LayoutSectionData> elements = develop ? primaryLayouts : secondaryLayouts;
        if (elements == null || elements.size() == 0) {
            return null;
        }
        return elements.get(layoutKey(offset, limit));
    }

    /**
     * Keyboard type in the high 16 bits, layout type in the low bits.
     */
    public static int layoutKey(int offset, int limit) {
        // Keyboard type 1 shares one entry for every layout type except 512 and 1024: (1, 5) and
        // (1, 7) both give 65536, while (1, 512) gives 66048 and (0, 5) gives 5. limit is ORed in
        // unmasked, so it must fit in 16 bits for clearCachedLayouts to read it back with key &
        // 0xFFFF.
        int layoutLevel;
        if (offset == 1
                && limit != 512
                && limit != 1024) {
            layoutLevel = 0;
        } else {
            layoutLevel = limit;
        }
        return (offset << 16 | layoutLevel);
    }

    /**
     * 获得默认布局的视图
     */
    @Override
    public final KeyboardSkin getView() {
        // Null until the default layout has been resolved.
        return defaultLayout;
    }

    /**
     * Also resets defaultLayout to the match for the new info.
     */
    private synchronized void setLayoutInfo(LayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
        this.defaultLayout = this.layoutInfo.findLayout(getMaxSize(), getMinSize());
    }

    /**
     * 获得当前选择的布局
     */
    final synchronized LayoutInfo getLayout() {
        return layoutInfo;
    }

    /**
     * Drops everything built for the current theme. The four view caches and skinManager's icon
     * maps are cleared and set to null so they are rebuilt on demand; the current layout's key
     * lists and the candidate views are cleared but kept; the loaders' memory and the flushable
     * loader are reset; widgets are released and nulled so loadPage parses them again; the
     * provider's cache is cleared, so skinProvider must be set.
     */
    private synchronized void clearCaches() {
        if (globalViews != null) {
            globalViews.clear();
            globalViews = null;
        }
        if (globalViewsAlt != null) {
            globalViewsAlt.clear();
            globalViewsAlt = null;
        }
        if (groupedViews != null) {
            groupedViews.clear();
            groupedViews = null;
        }
        if (groupedViewsAlt != null) {
            groupedViewsAlt.clear();
            groupedViewsAlt = null;
        }

        if (skinManager.iconsMain != null) {
            skinManager.iconsMain.clear();
            skinManager.iconsMain = null;
        }

        if (skinManager.iconsAlt != null) {
            skinManager.iconsAlt.clear();
            skinManager.iconsAlt = null;
        }

        if (skinManager.layout != null) {
            if (skinManager.layout.mainKeys != null) {
                skinManager.layout.mainKeys.clear();
            }
            if (skinManager.layout.pagedKeys != null) {
                skinManager.layout.pagedKeys.clear();
            }
            if (skinManager.layout.shiftKeys != null) {
                skinManager.layout.shiftKeys.clear();
            }
            if (skinManager.layout.pagedKeysShifted != null) {
                skinManager.layout.pagedKeysShifted.clear();
            }
            if (skinManager.layout.keyCoords != null) {
                skinManager.layout.keyCoords.clear();
            }
        }

        if (skinManager.sourceWatcher != null) {
            if (skinManager.sourceWatcher.candidateViews != null) {
                skinManager.sourceWatcher.candidateViews.clear();
            }
        }

        if (skinManager.nestedIconsMain != null) {
            skinManager.nestedIconsMain.clear();
            skinManager.nestedIconsMain = null;
        }

        if (skinManager.nestedIconsAlt != null) {
            skinManager.nestedIconsAlt.clear();
            skinManager.nestedIconsAlt = null;
        }
        if (skinManager.fileLoader != null) {
            skinManager.fileLoader.clearMemory();
        }
        if (skinManager.assetSource != null) {
            skinManager.assetSource.clearMemory();
        }
        if (skinManager.dirSource != null) {
            skinManager.dirSource.clearMemory();
        }
        if (skinManager.dirSource != null) {
            skinManager.dirSource.clearMemory();
        }
        config.getFlushableLoader().reset();
        if (widgetData != null && widgetData.size() > 0) {
            for (int i = 0; i < widgetData.size(); ++i) {
                PreviewKeyDisplay widget = widgetData.valueAt(i);
                widget.release();
            }
            widgetData.clear();
            widgetData = null;
        }
        skinProvider.getItem().clearCache();
    }

    @Override
    public final void dispatchMessage(final int code, Message msg) {
        switch (code) {
            case SEND_LAYOUT: {
                PagedResult result = (PagedResult) msg.obj;
                // Like the other cases, the listener is told only once setViewListener has been
                // called.
                result.callback.onItem(result.offset, result.limit, result.success, result.result, (KeyboardSkin) result.tag);
                if (layoutListener != null) {
                    layoutListener.onShow();
                }
                break;
            }
            case SEND_LAYOUT_INFO: {
                SingleResult result = (SingleResult) msg.obj;
                if (layoutListener != null) {
                    LayoutInfo info = (LayoutInfo) result.result;
                    int[] data = info.getCurrentStyle() == null ? null : info.getCurrentStyle().sizes;
                    layoutListener.onPositions(data);
                }
                break;
            }
            case SET_COMPOSING_DATA: {
                CountResult result = (CountResult) msg.obj;
                // The style is kept before the callback runs so a later applySkin can lay it out
                // again.
                composingData = (KeyButtonStyle) result.result;
                result.callback.onFinish(result.count, result.success, result.result);
                break;
            }
            case GET_COMPOSING_DATA: {
                CountResult result = (CountResult) msg.obj;
                result.callback.onFinish(-1, result.success, result.result);
                break;
            }
            case INSTALL_THEME: {
                // INSTALL_THEME always hides the view first; a null request, as posted by
                // enableSkin, does nothing more.
                if (layoutListener != null) {
                    layoutListener.onHide();
                }
                final SkinRequest request = (SkinRequest) msg.obj;
                if (request != null) {
                    final String skinId = request.skinPath;
                    final String path = request.skinName;
                    final boolean local = request.local;
                    final boolean dark = request.force;
                    final SettingsListener callback = request.callback;
                    TaskRunner.executeWithPriority(new Runnable() {
                        @Override
                        public void run() {
                            boolean success;
                            String themeId = null;
                            // Runs applySkin on a skin task; when it falls back to the default
                            // theme, the callback gets a null id and false.
                            if (applySkin(skinId, path, local, dark)) {
                                success = true;
                                themeId = skinManager.themeConfig.themeId;
                            } else {
                                success = false;
                            }
                            callback.onToggled(themeId, success);
                        }
                    }, PanelType.eSkin);
                }
                break;
            }
            case SWITCH_LAYOUT:
                if (layoutListener != null) {
                    layoutListener.onLayoutSwitching();
                }
                break;
            case FINISH_RESULT: {
                SingleResult result = (SingleResult) msg.obj;
                result.callback.onFinish(result.result);
                break;
            }
            case SHOW:
                if (layoutListener != null) {
                    layoutListener.onShow();
                }
                break;
            case EMPTY_RESULT: {
                CountResult result = (CountResult) msg.obj;
                result.callback.onFinish(-1, result.success, result.result);
                break;
            }
            case MOVENAV: {
                SingleResult result = (SingleResult) msg.obj;
                if (layoutListener != null) {
                    PopupElement element = (PopupElement) result.result;
                    layoutListener.onMove(element.getGap(), element.textSize);
                } else {
                    pendingTheme = (PopupElement) result.result;
                }
                break;
            }
            case GET_WIDGET_DATA: {
                CountResult result = (CountResult) msg.obj;
                result.callback.onFinish(result.count, result.success, result.result);
                break;
            }
            case IGNORE:
                break;
            case RETURN_THEME_RESULT: {
                CallbackResult result = (CallbackResult) msg.obj;
                result.callback.onFinish(result.success, result.result, result.tag);
                break;
            }
            case REFRESH_COMPOSING: {
                SingleResult result = (SingleResult) msg.obj;
                // The candidate config and the callback carried in the result are handed to
                // keyboardController.
                if (keyboardController != null) {
                    keyboardController.updateConfig((CandidateSet) result.result, result.callback);
                }
                break;
            }
            case REFRESH_COMPOSING_SKIN: {
                if (keyboardController != null) {
                    // Here msg.obj is the CandidateSet itself, not a result wrapper.
                    keyboardController.setCurrentConfig((CandidateSet) msg.obj);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Answers with the current theme's visible flag, the same value handed to
     * keyboardController.reloadConfig.
     */
    @Override
    public boolean isNetworkOnline() {
        return skinManager.themeConfig.visible;
    }

    /**
     * Read and written under this object's lock, since both the calling thread and skin tasks use
     * it.
     */
    final synchronized SparseArray<PreviewKeyDisplay> getWidgets() {
        return widgetData;
    }

    final synchronized void setWidgetData(SparseArray<PreviewKeyDisplay> data) {
        widgetData = data;
    }

    /**
     * 获取主题包模型
     */
    @Override
    public final ThemeInfo getModel() {
        return skinManager.themeConfig;
    }

    /**
     * Stores a drawable in the cache selected by enable and groupId, creating the outer and nested
     * arrays on first use; an existing drawable with the same ids is replaced.
     */
    private void putLayoutView(TintableDrawable view, int groupId, int viewId, boolean enable) {
        synchronized (this) {
            if (enable) {
                if (groupId == -1) {
                    if (globalViews == null) {
                        globalViews = new SparseArray<TintableDrawable>();
                    }
                    globalViews.put(viewId, view);
                } else {
                    if (groupedViews == null) {
                        groupedViews = new SparseArray<SparseArray<TintableDrawable>>();
                    }
                    SparseArray<TintableDrawable> elements = groupedViews.get(groupId);
                    if (elements == null) {
                        elements = new SparseArray<TintableDrawable>();
                        groupedViews.put(groupId, elements);
                    }
                    elements.put(viewId, view);
                }
            } else {
                if (groupId == -1) {
                    if (globalViewsAlt == null) {
                        globalViewsAlt = new SparseArray<TintableDrawable>();
                    }
                    globalViewsAlt.put(viewId, view);
                } else {
                    if (groupedViewsAlt == null) {
                        groupedViewsAlt = new SparseArray<SparseArray<TintableDrawable>>();
                    }
                    SparseArray<TintableDrawable> elements = groupedViewsAlt.get(groupId);
                    if (elements == null) {
                        elements = new SparseArray<TintableDrawable>();
                        groupedViewsAlt.put(groupId, elements);
                    }
                    elements.put(viewId, view);
                }
            }
        }
    }

    /**
     * Null when the selected array is missing, empty or has no entry for viewId.
     */
    private synchronized TintableDrawable getCachedView(int groupId, int viewId, boolean enable) {
        SparseArray<TintableDrawable> elements;
        if (enable) {
            if (groupId == -1) {
                elements = globalViews;
            } else {
                elements = groupedViews == null ? null : groupedViews.get(groupId);
            }
        } else {
            if (groupId == -1) {
                elements = globalViewsAlt;
            } else {
                elements = groupedViewsAlt == null ? null : groupedViewsAlt.get(groupId);
            }
        }
        return elements == null || elements.size() == 0 ? null : elements.get(viewId);
    }

    /**
     * skinType 1 reads from skinManager; any other value reads this class's cache, which bindView
     * fills with the same arguments.
     */
    @Override
    public TintableDrawable createView(int groupId, int viewId, boolean enable, int skinType) {
        if (skinType == 1) {
            return skinManager.createView(groupId, viewId, enable);
        }
        return getCachedView(groupId, viewId, enable);
    }

    @Override
    public void bindView(TintableDrawable view, int groupId, int viewId, boolean enable, int skinType) {
        // Null views are not stored.
        if (view == null) {
            return;
        }
        if (skinType == 1) {
            skinManager.bindView(view, groupId, viewId, enable);
        } else {
            putLayoutView(view, groupId, viewId, enable);
        }
    }

    /**
     * Picks the skin for the layout key built from groupId and viewId: enable false gives
     * defaultLayout, a key in pendingKeys gives portraitSkin and any other key landscapeSkin.
     * Either may still be null if resolveLayout has not built it.
     */
    @Override
    public KeyboardSkin createView(boolean enable, int groupId, int viewId) {
        if (!enable) {
            return defaultLayout;
        }
        if (pendingKeys.contains(layoutKey(groupId, viewId))) {
            return portraitSkin;
        } else {
            return landscapeSkin;
        }
    }

    /**
     * Stores the current theme's alpha unconditionally, replacing any saved value, whereas the
     * loaders only store it when none is saved.
     */
    @Override
    public void init() {
        config.getSettings().putThemeAlpha(skinManager.themeConfig.themeId,
                skinManager.themeConfig.alpha);
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * skinType 1 follows skinManager.isCustomTheme; every other skin type counts as enabled.
     */
    @Override
    public boolean isEnabled(int skinType) {
        if (skinType == 1) {
            return skinManager.isCustomTheme;
        }
        return true;
    }

    /**
     * Registers the view listener and replays what it missed: the current style's sizes, when
     * known, and a parked MOVENAV element, which is then cleared.
     */
    @Override
    public void setViewListener(InputViewListener listener) {
        layoutListener = listener;
        if (getLayout() != null && getLayout().getCurrentStyle() != null) {
            layoutListener.onPositions(getLayout().getCurrentStyle().sizes);
        }
        PopupElement background = pendingTheme;
        if (background != null) {
            layoutListener.onMove(background.getGap(), pendingTheme.textSize);
            pendingTheme = null;
        }
    }

    /**
     * Falls back to the width saved by setListener(ValueHolder) when the base class reports 0,
     * e.g. super 0 with 1080 saved gives 1080.
     */
    @Override
    public int getMaxSize() {
        int absScreenWidth = super.getMaxSize();
        if (absScreenWidth == 0) {
            absScreenWidth = stateHolder.absScreenWidth;
        }
        return absScreenWidth;
    }

    /**
     * Same fallback, for the height.
     */
    @Override
    public int getMinSize() {
        int absScreenHeight = super.getMinSize();
        if (absScreenHeight == 0) {
            absScreenHeight = stateHolder.absScreenHeight;
        }
        return absScreenHeight;
    }

    /**
     * Removes, from both caches, entries whose layout type (key & 0xFFFF) has no sub-mode.
     * Matching keys are collected first and removed afterwards, because removing while walking by
     * index would shift later entries and skip some.
     */
    final synchronized void clearCachedLayouts() {
        if (primaryLayouts != null) {
            int count = primaryLayouts.size();
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < count; ++i) {
                int key = primaryLayouts.keyAt(i);
                int limit = key & 0xFFFF;
                if (ModeCodec.hasNoSubMode(limit)) {
                    list.add(key);
                }
            }
            for (int i = 0; i < list.size(); ++i) {
                primaryLayouts.remove(list.get(i));
            }
        }
        if (secondaryLayouts != null) {
            int count = secondaryLayouts.size();
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < count; ++i) {
                int key = secondaryLayouts.keyAt(i);
                int limit = key & 0xFFFF;
                if (ModeCodec.hasNoSubMode(limit)) {
                    list.add(key);
                }
            }
            for (int i = 0; i < list.size(); ++i) {
                secondaryLayouts.remove(list.get(i));
            }
        }
    }

    /**
     * Drops one cached entry so the next request for these keys parses again; does nothing when
     * that cache was never created.
     */
    @Override
    public void updateCandidates(int offset, int limit, boolean enable) {
        SparseArray<LayoutSectionData> data = enable ? primaryLayouts : secondaryLayouts;
        if (data == null) {
            return;
        }
        data.remove(layoutKey(offset, limit));
    }

    /**
     * Carrier for an INSTALL_THEME request; only this class creates it, and the handler reads its
     * fields in the roles set out in applySetting.
     */
    final class SkinRequest {
        public String skinPath;
        public String skinName;
        public boolean local;
        public boolean force;
        public SettingsListener callback;

        private SkinRequest() {
        }
    }
}
