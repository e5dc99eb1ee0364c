/*
 * Backs the input panel's ActionCallback. Its getters expose the service host's settings,
 * preferences and suppliers, and its anonymous adapters forward panel requests to the host's
 * candidate, result, content and item services. Key layouts, icon drawables, grids and panels are
 * built asynchronously by the candidate service and cached per orientation in paired fields;
 * pending maps keep one callback per key until the result arrives. Scales derive from the keyboard
 * height ratio and are applied to new and cached views. It also builds the assistant-task key
 * configs that FeatureResultCallback inserts.
 */
package com.valsaro.inputmethod.input.controller;

import android.content.Context;
import android.util.SparseArray;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.input.controller.api.CandidateManager;
import com.valsaro.inputmethod.input.controller.api.ItemSource;
import com.valsaro.inputmethod.input.controller.api.ListProvider;
import com.valsaro.inputmethod.input.controller.api.PanelController;
import com.valsaro.inputmethod.input.controller.api.PhraseManager;
import com.valsaro.inputmethod.input.controller.api.ResultManager;
import com.valsaro.inputmethod.input.controller.api.SuperscriptController;
import com.valsaro.inputmethod.input.controller.api.SymbolProvider;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.view.display.impl.LayoutArea;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.input.view.grid.SelectableGrid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.aidl.CandidateService;
import com.valsaro.inputmethod.service.aidl.DrawableLoader;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.aidl.ItemCallback;
import com.valsaro.inputmethod.service.aidl.NameProvider;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.aidl.NamedProvider;
import com.valsaro.inputmethod.service.aidl.ResultCallback;
import com.valsaro.inputmethod.service.aidl.EmojiSource;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.Status;
import com.valsaro.inputmethod.service.aidl.PhraseDataCallback;
import com.valsaro.inputmethod.service.aidl.DataStore;
import com.valsaro.inputmethod.service.aidl.Fetcher;
import com.valsaro.inputmethod.service.aidl.ListLoader;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionGroup;
import com.valsaro.inputmethod.service.expression.NewEmojiPack;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.layout.data.KeyButtonStyle;
import com.valsaro.inputmethod.service.layout.data.LayoutSectionData;
import com.valsaro.inputmethod.service.layout.data.PopupStyle;
import com.valsaro.inputmethod.service.layout.data.PreviewKeyDisplay;
import com.valsaro.inputmethod.service.layout.data.StyleMarker;
import com.valsaro.inputmethod.service.menu.config.KeyConfig;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.MenuDataImpl;
import com.valsaro.inputmethod.service.ipc.MenuStyleImpl;
import com.valsaro.inputmethod.service.ipc.EntryLoader;
import com.valsaro.inputmethod.service.ipc.InputMoneyTask;
import com.valsaro.inputmethod.service.ipc.EmailLoader;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.candidate.SkinDataImpl;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

public final class InputPanelController implements ActionCallback {
    Context context;
    public AppComponents serviceHost;
    public Status inputStateProvider;
    public DecoderResult editorInfo;
    public PanelHost keyboardView;
    public ImeContext imeContext;
    public InputModeController inputState;
    public AssistClient assistClient;

    /**
     * Callbacks waiting for a key layout, keyed by SkinDataImpl.layoutKey. An entry exists only
     * between a request and the answer from layoutCallback.
     */
    public SparseArray<ItemCallback<ViewContainer>> pendingKeyLoads;
    /**
     * Built key layouts for portrait, keyed the same way as pendingKeyLoads; shiftedKeyViews holds
     * the landscape ones.
     */
    public SparseArray<LayoutArea> normalKeyViews;
    public SparseArray<LayoutArea> shiftedKeyViews;
    /**
     * Only the latest loadSymbolList request waiting on the candidate service is held here, so a
     * later request replaces it.
     */
    public IndexedFinishCallback<ItemView> pendingPanelCallback;

    /**
     * Matched by page index in pendingEmojiCallback; results for any other page are dropped.
     */
    public PendingRequest<SelectableGrid> pendingIconLoad;
    /**
     * Grid built for landscape results; secondaryPanel holds the portrait one.
     */
    public SelectableGrid primaryPanel;
    public SelectableGrid secondaryPanel;
    /**
     * Panel built for a landscape result; alternatePanelCache holds the portrait one.
     */
    public ItemView normalPanelCache;
    public ItemView alternatePanelCache;
    public ItemView normalPanelBackup;
    public ItemView alternatePanelBackup;
    /**
     * Callbacks waiting for an icon page, keyed by category id; pendingPreviewCallback answers
     * them and removes them.
     */
    public SparseArray<IndexedFinishCallback<TintableDrawable>> pendingIconCallbacks;
    /**
     * Icon drawables for portrait pages, while shiftedIconCache holds landscape ones; only
     * non-null drawables are stored.
     */
    public SparseArray<TintableDrawable> normalIconCache;
    public SparseArray<TintableDrawable> shiftedIconCache;

    public StyleMarker clipboardSource;
    public IndexedFinishCallback<StyleMarker> pendingClipboardCallback;
    public SuperscriptProvider superscriptProvider;
    public ListProvider featureLoader;
   
    /**
     * Only context, featureLoader and superscriptProvider are set here. serviceHost, inputState,
     * assistClient, imeContext, keyboardView and inputStateProvider must be assigned before
     * the getters and callbacks run, because most of them dereference those fields without a null
     * check.
     */
    public InputPanelController(Context context) {
        this.context = context;
        this.featureLoader = new FeatureLoader(this);
        this.superscriptProvider = new SuperscriptProvider(context);
    }

    /**
     * 初始化键盘皮肤大小缩放比例, 初始值默认为1.0
     */
    float scale = 1.0f;

    /**
     * The style, when given, is applied before the text is set, so the label is drawn with the
     * applied style.
     */
    static TintableDrawable createTextDrawable(String text, KeyForegroundDrawable style) {
        KeyForegroundDrawable view = new KeyForegroundDrawable();
        if (style != null) {
            view.applyStyle(style, true);
        }
        view.setText(text);
        return view;
    }

    /**
     * code becomes keyCode and iconId is stored in width. The key's label comes from the task name
     * when drawn, and its pressed icon is loaded from iconUrl.
     */
    KeyConfig createAssistConfig(DownloadTask task, int iconId, String iconUrl, int code) {
        KeyConfig keyConfig = new KeyConfig();
        keyConfig.sticky = false;
        keyConfig.type = new MenuDataImpl.Payload(MenuDataImpl.ViewTypes.TYPE_SECOND, task);
        keyConfig.keyCode = code;
        keyConfig.width = iconId;
        // The NEW badge stays until prefs record this task key as clicked. Its drawable comes from
        // drawableLoader, which is superscriptProvider's default badge drawable.
        if (!serviceHost.preferences.isLogoMenuCommonClicked(task.getTitle())) {
            //添加 NEW 图标
            keyConfig.hidden = true;
            keyConfig.normalIcon = drawableLoader;
        } else {
            keyConfig.hidden = false;
        }
        keyConfig.layout = new PanelViewFactory(this, task);
        keyConfig.pressedIcon = new IconLoader(this, iconUrl);
        return keyConfig;
    }

    /**
     * Does nothing without a callback. Otherwise the bitmap loads asynchronously and
     * BitmapLoadCallback reports it under name.
     */
    void loadIcon(String name, String url, NamedFinishCallback callback) {
        if (callback != null) {
            ImageLoadHelper.loadBitmapWithCallback(context, url, new BitmapLoadCallback(this, callback, name));
        }
    }

    /**
     * Available only in portrait and only when input state 4 is not 3; the wide-screen check then
     * decides.
     */
    boolean isFunctionalKeyAvailable() {
        if (inputState.isLandscape()) {
            return false;
        }
        if (inputState.getState(4) == 3) {
            return false;
        }
        return ScreenUtils.isWideScreen(context);
    }

    /**
     * A missing stats API means no task counts as running.
     */
    boolean isTaskRunning(int taskType) {
        DownloadServiceClient api = assistClient.getStatsApi();
        if (api == null) {
            return false;
        }
        return api.isTaskRunning(taskType);
    }

    boolean hasTaskOfType(TaskQueue.TaskType taskType) {
        DownloadServiceClient api = assistClient.getStatsApi();
        if (api == null) {
            return false;
        }
        return api.hasTaskOfType(taskType);
    }

    /**
     * Only an int config of exactly 1 counts as enabled; 0 or any other value is off.
     */
    boolean isConfigEnabled(String key) {
        return assistClient.getIntConfig(key) == 1;
    }

    /**
     * Maps the height ratio setting for the orientation to 1 plus 3 percent per step, so a ratio
     * of 10 gives 1.3 and a ratio of 0 gives 1.0.
     */
    private float getBaseScale(boolean isLand) {
        return (isLand ? serviceHost.settings.landKeyboardHeightRatio : serviceHost.settings.keyboardHeightRatio)
                * 3 / 100.0F + 1.0F;
    }

    /**
     * Returns the first favorite of type 2005 whose task type is 1014. It returns null when there
     * is no such task or no stats API. Each list entry's type is read, so entries must be
     * non-null.
     */
    DownloadTask findFeedbackTask() {
        ArrayList<DownloadTask> tasks = queryAssistList(2005);
        if (tasks != null && !tasks.isEmpty()) {
            for (DownloadTask info : tasks) {
                if (info.getType() == 1014) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A non-zero display style shrinks the base by 0.9127; for example, 1.3 becomes about 1.1865.
     */
    public final float getScale(boolean isLand) {
        float base = getBaseScale(isLand);
        return serviceHost.settings.inputDisplayStyle != 0 ? base * 0.9127F : base;
    }

    /**
     * Returns null unless both minimum dimensions are positive. Spacing, padding, width and
     * visible-item count are the style values scaled and truncated; for example, a minWidth of 40
     * with widthScale 1.5 gives an itemWidth of 60.
     */
    protected final SelectableGrid createGrid(KeyButtonStyle style, float widthScale, float heightScale,
            float baseScale) {
        Context ctx = context;
        serviceHost.getInputViewProvider();
        SelectableGrid grid;
        if (style.minWidth > 0 && style.minHeight > 0) {
            grid = new SelectableGrid(ctx);
            grid.setDrawable(KeyButtonStyle.createKeyView(style.getStyle(), baseScale));
            grid.itemSpacing = (int) (style.spanX * widthScale);
            grid.itemPadding = (int) (style.spanY * heightScale);
            grid.itemWidth = (int) (style.minWidth * widthScale);
            grid.maxVisibleItems = (int) (style.minHeight * heightScale);
            // style.preview must produce a TextDrawable or null, otherwise the cast below
            // throws.
            TintableDrawable icon = grid.indicator = KeyButtonStyle.createKeyView(style.preview, 1.0F);
            grid.getAdapter().itemStyle = (TextDrawable) icon;
        } else {
            grid = null;
        }
        return grid;
    }

    @Override
    public UserSettings getKeyboard() {
        return serviceHost.settings;
    }

    /**
     * Applies the alpha to every cached key layout of both orientations; caches not yet created
     * are skipped.
     */
    @Override
    public void setState(int alpha) {
        if (normalKeyViews != null) {
            for (int i = 0; i < normalKeyViews.size(); ++i) {
                normalKeyViews.valueAt(i).setAlpha(alpha);
            }
        }
        if (shiftedKeyViews != null) {
            for (int i = 0; i < shiftedKeyViews.size(); ++i) {
                shiftedKeyViews.valueAt(i).setAlpha(alpha);
            }
        }
    }

    /**
     * The result is stored on every call, even with type 0, but only non-zero types reach the
     * keyboard view as events.
     */
    @Override
    public void onFeatureResult(int type, DecoderResult result) {
        editorInfo = result;
        if (type != 0) {
            PanelHost host = keyboardView;
            if (host != null) {
                host.onEvent(type, null);
            }
        }
    }

    @Override
    public InnerPreferences getCandidates() {
        return serviceHost.preferences;
    }

    /**
     * Returns null when the stats API is missing; callers check for null before walking the list.
     */
    final ArrayList<DownloadTask> queryAssistList(int type) {
        DownloadServiceClient api = assistClient.getStatsApi();
        if (api == null) {
            return null;
        }
        return api.getFavorites(type);
    }

    @Override
    public DecoderResult getInputService() {
        return editorInfo;
    }

    @Override
    public SymbolProvider getSymbols() {
        return symbolProvider;
    }

    @Override
    public PanelController getPanel() {
        return panelController;
    }

    @Override
    public AssistClient getExternalSource() {
        return assistClient;
    }

    @Override
    public ResultManager getResults() {
        return resultManager;
    }

    @Override
    public ResultCallback getSuggestions() {
        return resultCallback;
    }

    @Override
    public PhraseManager getPhrases() {
        return phraseManager;
    }

    @Override
    public CandidateManager getCandidateManager() {
        return candidateManager;
    }

    /**
     * Returns the editor's package name, or null when there is no editor info.
     */
    @Override
    public String getLocale() {
        if (imeContext.getEditorInfo() == null) {
            return null;
        }
        return imeContext.getEditorInfo().packageName;
    }

    @Override
    public ListProvider getEntries() {
        return featureLoader;
    }

    @Override
    public NameProvider getComposer() {
        return nameProvider;
    }

    /**
     * Reports whether the input state is landscape.
     */
    @Override
    public boolean isActive() {
        return inputState.isLandscape();
    }

    @Override
    public SuperscriptController getSuperscript() {
        return superscriptProvider;
    }

    /**
     * Any non-zero display style counts as compact, which is the same test getScale uses to pick
     * the reduced factor.
     */
    protected final boolean isCompact() {
        return serviceHost.settings.inputDisplayStyle != 0;
    }

    /**
     * Rescales cached views to the current settings. Portrait key layouts and the portrait grid
     * get the portrait scale, and landscape ones get the landscape scale. Each key layout keeps
     * its horizontal scale, while grids reset theirs to 1.
     */
    @Override
    public void release() {
        float portScale = getScale(false);
        float landScale = getScale(true);
        if (normalKeyViews != null) {
            for (int i = 0; i < normalKeyViews.size(); ++i) {
                normalKeyViews.valueAt(i).scaleBounds(normalKeyViews.valueAt(i).scaleX, portScale);
            }
        }
        if (shiftedKeyViews != null) {
            for (int i = 0; i < shiftedKeyViews.size(); ++i) {
                shiftedKeyViews.valueAt(i).scaleBounds(shiftedKeyViews.valueAt(i).scaleX, landScale);
            }
        }
        SelectableGrid primary = primaryPanel;
        if (primary != null) {
            primary.scaleBounds(1.0F, landScale);
        }
        SelectableGrid secondary = secondaryPanel;
        if (secondary != null) {
            secondary.scaleBounds(1.0F, portScale);
        }
    }

    @Override
    public float getScale() {
        return getScale(inputState.isLandscape());
    }

    @Override
    public EmojiSource getTheme() {
        return serviceHost.getEmojiSource();
    }

    @Override
    public PhraseDataCallback getConfig() {
        return serviceHost.getPhraseDataCallback();
    }

    @Override
    public DataStore getInput() {
        // Service slot 12 must hold an EntryLoader, otherwise the cast throws. An empty slot is
        // returned as null. The same rule applies to slots 13, 14 and 9 below.
        EntryLoader service = (EntryLoader) serviceHost.getSupplier(12);
        return service == null ? null : service;
    }

    @Override
    public Fetcher getPreferences() {
        InputMoneyTask service = (InputMoneyTask) serviceHost.getSupplier(13);
        return service == null ? null : service;
    }

    @Override
    public NamedProvider getRecord() {
        MenuStyleImpl service = (MenuStyleImpl) serviceHost.getSupplier(14);
        return service == null ? null : service;
    }

    @Override
    public ItemSource getItemSource() {
        return itemSource;
    }

    @Override
    public ListLoader getCorrection() {
        EmailLoader service = (EmailLoader) serviceHost.getSupplier(9);
        return service == null ? null : service;
    }

    /**
     * The theme's own alpha (the keyboard alpha dialog's start when none is saved). Returns -1
     * when there is no theme info. The candidate service itself must be non-null.
     */
    @Override
    public int getMode() {
        // The candidate service must be non-null, since it is used without a check.
        ThemeInfo info = serviceHost.getCandidateService().getModel();
        if (info != null) {
            return info.alpha;
        }
        return -1;
    }

    /**
     * Loads key layouts, icon pages, the skin and the panel for the current orientation. Cached
     * results are served directly, and otherwise the candidate service is asked with one of the
     * shared callbacks below.
     */
    private SymbolProvider symbolProvider = new SymbolProvider() {
        @Override
        public void loadSymbols(int groupId, int positionId, ItemCallback<ViewContainer> callback) {
            final boolean isLand = inputState.isLandscape();
            final SparseArray<LayoutArea> keyViews = isLand ? shiftedKeyViews : normalKeyViews;

            LayoutArea view = null;
            if (keyViews != null && keyViews.size() != 0) {
                view = keyViews.get(SkinDataImpl.layoutKey(groupId, positionId));
            }
            if (view != null) {
                // 从缓存中获取子布局
                KeyboardSkin s = view.theme;
                float factor = s.scale;
                float f = getScale(isLand);
                // The cached layout's skin scale is multiplied by the average of the current
                // keyboard scale and 1; for example, a skin scale of 1.0 and a keyboard scale of
                // 1.3 give 1.15.
                float newFactor = Float.floatToRawIntBits(f) != 1 ? factor * ((f + 1.0F) / 2.0F) : factor;

                view.onScale(newFactor);

                // Landscape compares against the long screen side and portrait against the short
                // one. When the side differs from areaWidth, the width is stretched by their ratio
                // (for example 1080 / 720 = 1.5), and that ratio is also remembered in scale.
                int screenSide = isLand ? DisplayUtils.getLongestSide(context) :
                        DisplayUtils.getShortestSide(context);
                if (screenSide != view.areaWidth) {
                    float newScale = (float) screenSide / view.areaWidth;
                    if (!SkinFactory.isUnitScale(newScale)) {
                        view.scaleBounds(newScale, view.scaleY);
                        scale = newScale;
                    }
                } else if (!SkinFactory.isUnitScale(view.scaleX)) {
                    view.scaleBounds(1.0f, view.scaleY);
                    scale = 1.0f;
                }
                // A reused layout is handed back disabled, while a freshly built one in
                // layoutCallback is enabled.
                view.enabled = false;
                callback.onItem(groupId, positionId, isLand, view, view.theme);
                return;
            }

            CandidateService p = serviceHost.getCandidateService();
            // Without a candidate service the request is answered at once with nulls and nothing
            // is queued.
            if (p == null) {
                callback.onItem(groupId, positionId, isLand, null, null);
                return;
            }

            if (pendingKeyLoads == null)pendingKeyLoads = new SparseArray<>();

            // While a load for the same key is pending, a new request returns without storing or
            // answering its callback, so only the first caller is answered.
            if (pendingKeyLoads.indexOfKey(SkinDataImpl.layoutKey(groupId, positionId)) >= 0)return;
            pendingKeyLoads.put(SkinDataImpl.layoutKey(groupId, positionId), callback);

            p.loadCandidates(groupId, positionId, isLand, layoutCallback);
        }

        @Override
        public void loadSymbolViews(int categoryId, IndexedFinishCallback<TintableDrawable> callback) {
            final boolean isLand = inputState.isLandscape();
            CandidateService p = serviceHost.getCandidateService();

            TintableDrawable d = null;

            // The service check comes before the cache lookup, so without a candidate service even
            // a cached icon is answered as null.
            if (p == null) {
                callback.onFinish(categoryId, isLand, null);
                return;
            }

            SparseArray<TintableDrawable> views = isLand ? shiftedIconCache : normalIconCache;
            if (views != null) {
                d = views.get(categoryId);
            }
            if (d != null) {
                callback.onFinish(categoryId, isLand, d);
                return;
            }

            if (pendingIconCallbacks == null)
                pendingIconCallbacks = new SparseArray<>();

            // As with key layouts, a repeated request for a pending category returns without
            // answering its callback.
            if (pendingIconCallbacks.indexOfKey(categoryId) != -1)return;
            pendingIconCallbacks.put(categoryId, callback);

            p.loadPage(isLand, categoryId, pendingPreviewCallback);
        }

        @Override
        public KeyboardSkin getSymbolSource() {
            final boolean isLand = inputState.isLandscape();

            int mode = inputState.getModeCode();
            // Needs a non-null candidate service, since its result is used without a check.
            return serviceHost.getCandidateService().createView(isLand, inputState.getFlags(), mode);
        }

        @Override
        public void loadSymbolList(IndexedFinishCallback<ItemView> callback) {
            final boolean isLand = inputState.isLandscape();
            CandidateService p = serviceHost.getCandidateService();

            ItemView view = null;

            if (p == null) {
                callback.onFinish(-1, isLand, null);
                return;
            }

            // The portrait panel is preferred over the landscape one, whatever the current
            // orientation.
            if (alternatePanelCache != null) {
                view = alternatePanelCache;
            } else if (normalPanelCache != null) {
                view = normalPanelCache;
            }

            if (view != null) {
                callback.onFinish(-1, isLand, view);
                return;
            }

            // Only one panel request is tracked; a second call before the result arrives replaces
            // the first callback.
            pendingPanelCallback = callback;
            p.loadAll(isLand, pendingDrawableCallback);
        }
    };

    IndexedFinishCallback<PopupStyle> pendingDrawableCallback = new IndexedFinishCallback<PopupStyle>() {
        @Override
        public void onFinish(int index, boolean isLand, PopupStyle d) {
            // Results with no waiting request are dropped, and a null style is passed on as null.
            if (pendingPanelCallback == null) return;
            if (d == null) {
                pendingPanelCallback.onFinish(index, isLand, null);
                return;
            }
            int mode = inputState.getModeCode();
            KeyboardSkin s = serviceHost.getCandidateService()
                    .createView(isLand, inputState.getFlags(), mode);
            ItemView view;
            if (s == null) {
                // Without a skin the panel is built at scale 1.0.
                view = d.createView(context, 1.0f, isLand, serviceHost.getInputViewProvider());
            } else {
                view = d.createView(context, s.scale, isLand, serviceHost.getInputViewProvider());
            }
            // Landscape panels go to normalPanelCache and portrait ones to alternatePanelCache.
            if (isLand) {
                normalPanelCache = view;
            } else {
                alternatePanelCache = view;
            }
            pendingPanelCallback.onFinish(index, isLand, view);
        }
    };

    private IndexedFinishCallback<KeyButtonStyle> pendingEmojiCallback = new IndexedFinishCallback<KeyButtonStyle>() {

        @Override
        public void onFinish(int pageIndex, boolean isLand, KeyButtonStyle cl) {
            // Only the result for the page recorded in pendingIconLoad is used; other pages and a
            // missing callback are ignored.
            if (pendingIconLoad == null || pendingIconLoad.index != pageIndex) return;

            IndexedFinishCallback<SelectableGrid> cb = pendingIconLoad.callback;
            if (cb == null) return;

            if (cl == null) {
                cb.onFinish(pageIndex, isLand, null);
                return;
            }
            int mode = inputState.getModeCode();
            // The skin is always requested for portrait, whatever the result's orientation, and
            // its scales size the grid.
            KeyboardSkin s = serviceHost.getCandidateService()
                    .createView(false, inputState.getFlags(), mode);

            SelectableGrid v;
            if (s == null) {
                v = createGrid(cl, 1.0f, 1.0f, 1.0f);
            } else {
                v = createGrid(cl, s.scaleX, s.scaleY, s.scale);
            }
            if (isLand) {
                primaryPanel = v;
            } else {
                secondaryPanel = v;
            }

            cb.onFinish(pageIndex, isLand, v);
        }
    };

    private IndexedFinishCallback<PreviewKeyDisplay> pendingPreviewCallback = new IndexedFinishCallback<PreviewKeyDisplay>() {
        @Override
        public void onFinish(int pageIndex, boolean isLand, PreviewKeyDisplay cl) {
            // Ignores pages that have no waiting callback.
            if (pendingIconCallbacks == null || pendingIconCallbacks.get(pageIndex) == null) return;

            if (cl == null) {
                pendingIconCallbacks.get(pageIndex).onFinish(pageIndex, isLand, null);
            } else {
                int mode = inputState.getModeCode();
                KeyboardSkin s = serviceHost.getCandidateService()
                        .createView(isLand, inputState.getFlags(), mode);
                // Falls back to the portrait skin, and then to a scale of 1.0 when that is missing
                // too.
                if (s == null) {
                    s = serviceHost.getCandidateService()
                            .createView(false, inputState.getFlags(), mode);
                }

                final TintableDrawable d = cl.createDisplay(s == null ? 1.0f : s.scale, isLand);
                // Only a non-null drawable is cached, so a failed page is requested again next
                // time.
                if (d != null) {
                    SparseArray<TintableDrawable> v;
                    if (isLand) {
                        if (shiftedIconCache == null) {
                            shiftedIconCache = new SparseArray<>();
                        }
                        v = shiftedIconCache;
                    } else {
                        if (normalIconCache == null) {
                            normalIconCache = new SparseArray<>();
                        }
                        v = normalIconCache;
                    }
                    v.put(pageIndex, d);
                }
                pendingIconCallbacks.get(pageIndex).onFinish(pageIndex, isLand, d);
            }

            // Removing the entry after answering lets the next request for this page start a new
            // load.
            pendingIconCallbacks.remove(pageIndex);
        }
    };

    ItemCallback<LayoutSectionData> layoutCallback = new ItemCallback<LayoutSectionData>() {
        @Override
        public void onItem(int groupId, int positionId, boolean isLand, LayoutSectionData cl,
                KeyboardSkin skin) {
            // loadSymbols creates pendingKeyLoads before any request, so it is non-null here; a
            // result with no waiting callback is ignored.
            ItemCallback<ViewContainer> c = pendingKeyLoads.get(SkinDataImpl.layoutKey(groupId, positionId));
            if (c == null) return;
            // A null layout is answered with nulls and its pending entry is cleared, so the key
            // can be requested again.
            if (cl == null) {
                c.onItem(groupId, positionId, isLand, null, null);
                pendingKeyLoads.remove(SkinDataImpl.layoutKey(groupId, positionId));
                return;
            }

            final float f = getScale(isLand);
            // The skin must be non-null here, since its scales and width size the layout.
            final LayoutArea v = cl.createView(context, skin.scaleX,skin.scaleY, skin.scale, skin.width, f, isLand, serviceHost.getInputViewProvider());
            v.theme = skin;

            // The same stretch to the screen side as for cached layouts in loadSymbols, updating
            // scale the same way.
            int screenSide = isLand ? DisplayUtils.getLongestSide(context) :
                    DisplayUtils.getShortestSide(context);
            if (screenSide != v.areaWidth) {
                float newScale = (float) screenSide / v.areaWidth;
                if (!SkinFactory.isUnitScale(newScale)) {
                    v.scaleBounds(newScale, v.scaleY);
                    scale = newScale;
                }
            } else if (!SkinFactory.isUnitScale(v.scaleX)) {
                v.scaleBounds(1.0f, v.scaleY);
                scale = 1.0f;
            }

            UserSettings userSettings = serviceHost.settings;
            // Alpha comes from the saved value for the current theme.
            v.setAlpha(userSettings.getThemeAlpha(userSettings.themeId));
            v.enabled = true;
            // The candidate service is told about the layout before it is cached and delivered.
            serviceHost.getCandidateService().updateCandidates(groupId, positionId, isLand);
            
            SparseArray<LayoutArea> keyViews;
            if (isLand) {
                if (shiftedKeyViews == null)
                    shiftedKeyViews = new SparseArray<>();
                keyViews = shiftedKeyViews;
            } else {
                if (normalKeyViews == null)
                    normalKeyViews = new SparseArray<>();
                keyViews = normalKeyViews;
            }
            keyViews.put(
                    SkinDataImpl.layoutKey(groupId, positionId),
                    v);
            c.onItem(groupId, positionId, isLand, v,v.theme);
            // The pending entry is cleared only after the callback returns, so requests for the
            // same key made during the callback are still dropped.
            pendingKeyLoads.remove(SkinDataImpl.layoutKey(groupId, positionId));
        }
    };

    private PanelController panelController = new PanelController() {
        @Override
        public boolean isEnabled() {
            return serviceHost.getItemRepository().isOnline();
        }

        @Override
        public float getScale() {
            final boolean isLand = inputState.isLandscape();
            KeyboardSkin s = serviceHost.getItemRepository().open(isLand);
            // The item repository must return a skin for the orientation. The result is its scale
            // times the keyboard view's density; for example, 1.2 at density 2.0 gives 2.4.
            float baseScale = s.scale;
            baseScale = baseScale * (keyboardView.getDensity());
            return baseScale;
        }

        @Override
        public void setListener(SingleCallback<CandidateSet> l) {
            serviceHost.getItemRepository().loadList(l);
        }
    };

    /**
     * Forwards each call to the candidate listener, adding the current orientation when loading
     * results.
     */
    private ResultManager resultManager = new ResultManager() {
        @Override
        public int getResultCount() {
            return serviceHost.getCandidateListener().getCount();
        }

        @Override
        public void setIndex(int index) {
            serviceHost.getCandidateListener().onCountChanged(index);
        }

        @Override
        public void loadResults(FinishCallback<ArrayList<SymbolConfig>> callback) {
            serviceHost.getCandidateListener().loadBatch(inputState.isLandscape(), callback);
        }

        @Override
        public void addResult(String text, int pinyinposition) {
            serviceHost.getCandidateListener().onNamedChanged(text, pinyinposition);
        }
    };

    /**
     * Forwards each call unchanged to the service host's result callback.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onDataReady(SingleCallback<NewEmojiPack> callback) {
            serviceHost.getResultCallback().onDataReady(callback);
        }

        @Override
        public void onItemsReady(String path, SingleCallback<ExpressionGroup> callback) {
            serviceHost.getResultCallback().onItemsReady(path, callback);
        }

        @Override
        public void onItemUpdated(String prefix, Expression emoji) {
            serviceHost.getResultCallback().onItemUpdated(prefix, emoji);
        }

        @Override
        public String getKey() {
            return serviceHost.getResultCallback().getKey();
        }
    };

    private PhraseManager phraseManager = new PhraseManager() {
        // Unchecked forward that lets the lambda in searchEntries pass the raw list on as the
        // callback's typed result.
        private void deliverResult(NamedFinishCallback callback, String key, boolean isLand, List cl) {
            callback.onFinish(key, isLand, cl);
        }

        @Override
        public void clear() {
            serviceHost.getContentManager().clear();
        }

        @Override
        public void loadEntry(EmojiPack value) {
            serviceHost.getContentManager().select(value);
        }

        @Override
        public void queryWord(String word, EmojiUpdateListener listener) {
            serviceHost.getContentManager().addListener(word, listener);
        }

        @Override
        public void addEntry(String key, Expression val) {
            serviceHost.getContentManager().addItem(key, val);
        }

        @Override
        public void searchEntries(String category, String filter, NamedFinishCallback<List<Expression>> callback) {
            // Results arrive from the content manager for the current orientation and reach the
            // caller through deliverResult.
            serviceHost.getContentManager().queryItems(category, filter, inputState.isLandscape(), (key, isLand, cl) -> deliverResult(callback, key, isLand, cl));
        }

        @Override
        public String getLanguage() {
            return serviceHost.getContentManager().getName();
        }
    };

    /**
     * Forwards selection, loading and editing of candidates to the candidate controller.
     */
    private CandidateManager candidateManager = new CandidateManager() {
        @Override
        public void selectCandidate(int index) {
            serviceHost.getCandidateController().setIndex(index);
        }

        @Override
        public void loadCandidates(FinishCallback<ArrayList<SymbolConfig>> callback) {
            serviceHost.getCandidateController().loadBatch(callback);
        }

        @Override
        public void addCandidate(String text, int pinyinposition) {
            serviceHost.getCandidateController().setNamedIndex(text, pinyinposition);
        }

        @Override
        public void verifyWord(String word, SingleCallback<Boolean> callback) {
            serviceHost.getCandidateController().removeNamed(word, callback);
        }

        @Override
        public boolean isReady() {
            int mode = inputState.getState(8);
            int type = inputState.getState(16);
            final int displayStyle = serviceHost.settings.inputDisplayStyle;
            final boolean isLand = inputState.isLandscape();
            // False when state 8 is 0 and state 16 is 4; otherwise true only in portrait with
            // display style 0. For example, state 8 at 1 with style 0 in portrait gives true.
            return (mode != 0 || type != 4) && displayStyle == 0 && !isLand;
        }

        @Override
        public void removeCandidate(int index) {
            serviceHost.getCandidateController().removeAt(index);
        }

        // Once the emoticon guide has been shown this always gives false. Otherwise it is true only
        // in portrait with display style 0, after an emoticon commit and before any custom use.
        @Override
        public boolean isEmpty() {
            if (serviceHost.preferences.emoticonHasShowGuideView) return false;

            final boolean isLand = inputState.isLandscape();
            int displayMode = serviceHost.settings.inputDisplayStyle;
            return !isLand && displayMode == 0 &&
                    serviceHost.preferences.emoticonHasCommitOperation &&
                    !serviceHost.preferences.emoticonHasUseCustomOperation;
        }

        @Override
        public boolean hasNext() {
            return serviceHost.getCandidateController().isEmpty();
        }

        @Override
        public int getCount() {
            return serviceHost.getCandidateController().getSize();
        }

        @Override
        public int getIndex() {
            return serviceHost.getCandidateController().getIndex();
        }
    };

    private NameProvider nameProvider = new NameProvider() {
        @Override
        public String getName() {
            // When the clipboard state is clear, the label is the from-clipboard resource string.
            // Otherwise it is the spell text of the last decoder result, which onFeatureResult
            // must have stored.
            if (inputStateProvider.isClipboardStateClear()) {
                return context.getResources().getString(R.string.from_clipboard);
            }

            return editorInfo.getSpellText();
        }

        @Override
        public boolean isEnabled() {
            // The text pair must hold a non-null Boolean, or unboxing throws. Beyond that flag,
            // either bit 0 of the editor options or a ready input state is required.
            return keyboardView != null &&
                    keyboardView.getTextPair().first &&
                    (((editorInfo.getOptions() & 1) == 1) || inputStateProvider.isClipboardStateClear());
        }
    };

    /**
     * Ignores the key and answers with the superscript provider's default drawable; it serves as
     * the badge icon for keys that have hidden set.
     */
    DrawableLoader drawableLoader = new DrawableLoader() {
        @Override
        public void loadDrawable(String key, boolean isLand,
                NamedFinishCallback<TintableDrawable> callback) {
            if (callback != null) {
                callback.onFinish(key, isLand, superscriptProvider.getDefaultDrawable());
            }
        }
    };

    private ItemSource itemSource = new ItemSource() {
        @Override
        public CustomSymbolStore getCurrentItem() {
            return serviceHost.getCandidateHolder().getResult();
        }

        @Override
        public boolean hasItems() {
            // True only when input state 8 is 0.
            return inputState.getState(8) == 0;
        }
    };
}
