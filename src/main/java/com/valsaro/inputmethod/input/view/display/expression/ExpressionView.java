/*
 * Builds the expression panel with three modes: emoji, emoticons and packages. Each mode is a
 * ViewPager with a matching HorizontalTabView, and expressionType picks which one is visible.
 * updateTabSelection checks the mode's radio button, hides the other two pagers and asks for that
 * mode's data, which arrives asynchronously: emoji data from the ResultCallback, emoticon configs
 * from the candidate manager, and packages from the phrases query through packageListener. Tab
 * clicks move the pager, and page changes move the tab selection back. Picks from the panels go to
 * the KeyActionSink as KeyAction objects, and the chosen mode is written back with
 * setCurrentEmojiClickType.
 */
package com.valsaro.inputmethod.input.view.display.expression;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.DialogHost;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.common.HorizontalTabView;
import com.valsaro.inputmethod.input.view.display.emoticon.grid.EmoticonPagerAdapter;
import com.valsaro.inputmethod.input.view.display.emoticon.listener.EmoticonPanelController;
import com.valsaro.inputmethod.input.view.display.pager.EmojiPagerAdapter;
import com.valsaro.inputmethod.input.view.display.pager.ExpressionPagerAdapter;
import com.valsaro.inputmethod.input.view.display.panel.EmojiPanel;
import com.valsaro.inputmethod.input.view.display.panel.ExpressionPanel;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.aidl.ResultCallback;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionSupport;
import com.valsaro.inputmethod.service.expression.NewEmojiPack;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.setting.view.splash.SplashActivity;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 */
public final class ExpressionView extends LinearLayout implements EmojiPanel.Callback, ExpressionPanel.Callback {
    // load states of the emoji, emoticon and package data
    private static final int LOAD_STATE_IDLE = 1;
    /**
     * A mode's data is requested only from IDLE, because LOADING and DATA_INITED both block a new
     * request. Failed or discarded emoji and emoticon results drop back to IDLE, so the next visit
     * asks again.
     */
    private static final int LOAD_STATE_LOADING = 2;
    private static final int LOAD_STATE_DATA_INITED = 3;

    private final Context context;
    private final FeatureHost session;
    private final DialogHost callback;
    private final ImeContext inputController;
    private final UiHost launcher;
    private final PopupHost displayConfig;
    /**
     * Supplies the emoji data, the remembered emoji group key and item updates; it is taken from
     * getSuggestions() in the constructor.
     */
    private ResultCallback service;
    private final KeyActionSink eventSender;
    private RadioButton emojiRadio;
    private RadioButton emoticonRadio;
    private RadioButton packageRadio;
    private int emojiLoadState;
    private ViewPager emoticonPager;
    private HorizontalTabView emoticonTabs;
    private EmoticonPagerAdapter emoticonAdapter;
    private int emoticonLoadState;
    private RadioGroup tabGroup;
    private ImageButton backButton;
    private HorizontalTabView emojiTabs;
    private ViewPager emojiPager;
    private EmojiPagerAdapter emojiAdapter;
    private int expressionLoadState;
    private HorizontalTabView expressionTabs;
    private ViewPager expressionPager;
    private ExpressionPagerAdapter expressionAdapter;
    /**
     * Index of the last config with mode 10 in the emoticon list, which is passed to the emoticon
     * adapter. It keeps its previous value, 0 at first, when no config has that mode.
     */
    private int emojiTabIndex;
    /**
     * Emoticon page that showEmoticons opens; it keeps the previous value when no config matches
     * the current mode.
     */
    private int emoticonTabIndex;
    /**
     * Packs in the order onAdd received them. Pack i owns tab and page i + 1, because position 0
     * holds the common page.
     */
    private List<EmojiPack> packages;
    /**
     * Package page to open, 1 (the first pack) by default; onReset moves it to the pack whose id
     * equals the phrases language.
     */
    private int packagePageIndex;
    /**
     * Cached emoticon configs that loadEmoticons reuses once the data is loaded or still loading;
     * null until the first result arrives.
     */
    private List<SymbolConfig> emoticons;
    /**
     * Receives the package query. onAdd builds the tab strip one pack at a time, and onReset then
     * builds the pack pages and opens the chosen one.
     */
    private final EmojiUpdateListener packageListener = new EmojiUpdateListener() {
        @Override
        public void onAdd(EmojiPack pack) {
            if(pack != null) {
                if(packages == null) {
                    packages = new ArrayList<>();
                }
                // The first pack also creates the common tab and page at position 0, so pack tabs
                // start at 1. Only the common page is added here; the pack pages wait for onReset.
                if(packages.isEmpty()) {
                    HorizontalTabView.TabItem commontab = new HorizontalTabView.TabItem();
                    commontab.iconUrl = "file:///android_asset/emoji/res/preview0.png";
                    commontab.hasIcon = true;
                    expressionTabs.addTab(commontab);

                    ExpressionPanel commonPanel = new ExpressionPanel(context, "common",
                            session, ExpressionView.this);
                    expressionAdapter.addPage(commonPanel);

                    expressionAdapter.notifyDataSetChanged();
                }
                packages.add(pack);

                HorizontalTabView.TabItem groupTab = new HorizontalTabView.TabItem();
                groupTab.hasIcon = true;
                groupTab.iconUrl = pack.preview;
                expressionTabs.addTab(groupTab);
            }
        }

        @Override
        public void onRemove(EmojiPack pack) {
        }

        @Override
        public void onUpdate(String packageId, int state) {
        }

        @Override
        public void onReset() {
            // Marks the package data as loaded (3 equals LOAD_STATE_DATA_INITED), so loadPackages
            // never queries again.
            expressionLoadState = 3;
            String key = session.getPhrases().getLanguage();
            // This local shadows the field. Pages follow the list order, so each page number
            // matches the tab that onAdd created for the same pack.
            List<EmojiPack> packages = ExpressionView.this.packages;
            if((packages != null) && !packages.isEmpty()) {
                // Counting starts at 1 to skip the common page. Example: packs [x, y] with
                // language y get pages 1 and 2, and packagePageIndex becomes 2.
                int pager = 1;
                for(EmojiPack pi : packages)  {
                    ExpressionPanel panel = new ExpressionPanel(context, pi.emojiId, session, ExpressionView.this);
                    expressionAdapter.addPage(panel);
                    if(!TextUtils.isEmpty(key) && key.equals(pi.emojiId)) {
                        packagePageIndex = pager;
                    }
                    pager ++;
                }

                expressionAdapter.notifyDataSetChanged();
            }
            // This runs even when no packs arrived; the pager then gets the default index 1 with
            // only the pages it already holds.
            expressionPager.setCurrentItem(packagePageIndex);
        }
    };
    /**
     * When an emoji page becomes current, its load() is called and the tab strip follows. The page
     * that the constructor or onEmojiDataLoaded opens also reaches this listener when
     * setCurrentItem changes the page.
     */
    private ViewPager.OnPageChangeListener emojiPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            emojiAdapter.pages.get(position).load();
            emojiTabs.setSelectedTab(position);
        }
    };
    private ViewPager.OnPageChangeListener expressionPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            expressionAdapter.pages.get(position).load();
            expressionTabs.setSelectedTab(position);
        }
    };
    /**
     * Emoticon pages get no load() call on selection; only the tab follows.
     */
    private ViewPager.OnPageChangeListener emoticonPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            emoticonTabs.setSelectedTab(position);
        }
    };
    /**
     * Current mode, one of the TabType values. OTHER matches no branch of updateTabSelection, so
     * with it no view is switched and nothing loads.
     */
    private int expressionType;
    /**
     * Emoji page to open after loading, 1 by default, which is the first group after the common
     * page.
     */
    private int emojiPageIndex;
    /**
     * Connects the emoticon grid to the key pipeline; only the first three callbacks act.
     */
    private final EmoticonPanelController emoticonListener = new EmoticonPanelController() {
        @Override
        public void bindEmoticon(SymbolConfig config, SymbolConfig.SymbolEntry entry) {
            // Each KeyAction is recycled right after dispatch, so it is not touched past
            // onKeyAction. After dispatch, EMOTICON is stored as the next mode (stored value 1),
            // and the candidate manager selects the config's mode.
            KeyAction action = KeyAction.obtain(11, 4, config.mode, entry);
            eventSender.onKeyAction(action);
            action.recycle();
            selectEmoticonPageSetting(TabType.EMOTICON);

            session.getCandidateManager().selectCandidate(config.mode);
        }

        @Override
        public void setOnEmoticonListener(SymbolConfig.SymbolEntry entry) {
            KeyAction action = KeyAction.obtain(12, 2, 0, entry);
            eventSender.onKeyAction(action);
            action.recycle();
        }

        @Override
        public void hide() {
            // A hide request from the grid goes out as a key action rather than hiding this view
            // directly.
            KeyAction action = KeyAction.obtain(12, 3);
            eventSender.onKeyAction(action);
            action.recycle();
        }

        @Override
        public void selectTab(int index) {
        }

        @Override
        public void show() {
        }

        @Override
        public void reset() {
        }

        @Override
        public void setLoading(boolean isLoading) {
        }
    };

    /**
     * Reads the stored mode, inflates expression_menu into this view, and wires each pager to its
     * adapter and tab view. It ends with updateTabSelection, which must come last because it shows
     * and loads through all three pagers set up here.
     */
    public ExpressionView(Context context, PopupHost dc, ImeContext ic, DialogHost dh, ScreenInfo size,
                          FeatureHost as, UiHost la, KeyActionSink cs) {
        super(context);

        this.context = context;
        session = as;
        service = as.getSuggestions();
        callback = dh;
        inputController = ic;
        launcher = la;
        displayConfig = dc;
        eventSender = cs;

        // The stored value is a zero-based index into TabType.values(), so the range is 0 to 3.
        // For example, 0 gives EMOJI (1) and 2 gives PACKAGE (3).
        expressionType = TabType.values()[session.getCandidates().currentEmojiClickType];
        // Both default to page 1, the first entry after the common page at 0.
        emojiPageIndex = 1;
        packagePageIndex = 1;
        FrameLayout.LayoutParams panelParam = new FrameLayout.LayoutParams(size.getBarHeight(), size.getScreenHeight());
        setLayoutParams(panelParam);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View expressionParentLayout = inflater.inflate(R.layout.expression_menu, null);
        FrameLayout.LayoutParams parentParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        expressionParentLayout.setLayoutParams(parentParam);
        this.addView(expressionParentLayout);

        tabGroup = findViewById(R.id.exp_title_parent);
        backButton = findViewById(R.id.expression_btn_back);
        backButton.setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.more_expression).setOnClickListener(v -> onMoreClick(v));

        tabGroup.setOnCheckedChangeListener((group, checkType) -> onTabChecked(group, checkType));

        emojiRadio = findViewById(R.id.exp_emoji);
        emoticonRadio = findViewById(R.id.exp_emoticon);
        packageRadio = findViewById(R.id.exp_package);

        emojiLoadState = LOAD_STATE_IDLE;
        emoticonPager = findViewById(R.id.emoticon_viewpager);
        emoticonTabs  = findViewById(R.id.emoticon_tab_view);
        emoticonAdapter = new EmoticonPagerAdapter(context);
        emoticonPager.setAdapter(emoticonAdapter);
        emoticonPager.addOnPageChangeListener(emoticonPageListener);
        // Tab clicks move the pager, and the page listener moves the tab back, so both stay in
        // step in either direction.
        emoticonTabs.setOnTabChangeListener(index -> selectEmoticonPage(index));
        // Picks in the emoticon grid reach emoticonListener through this adapter field.
        emoticonAdapter.listener = emoticonListener;
        emoticonLoadState = LOAD_STATE_IDLE;

        emojiTabs = findViewById(R.id.emoji_tab_view);

        emojiPager = findViewById(R.id.emoji_viewpager);
        emojiAdapter = new EmojiPagerAdapter();
        emojiPager.setAdapter(emojiAdapter);
        emojiPager.addOnPageChangeListener(emojiPageListener);
        emojiTabs.setOnTabChangeListener(index -> selectEmojiPage(index));

        expressionLoadState = LOAD_STATE_IDLE;
        expressionTabs = findViewById(R.id.expression_tab_view);
        expressionPager = findViewById(R.id.expression_viewpager);
        ExpressionPagerAdapter myPagerAdapter = new ExpressionPagerAdapter();
        expressionAdapter = myPagerAdapter;
        expressionPager.setAdapter(myPagerAdapter);
        expressionPager.addOnPageChangeListener(expressionPageListener);
        expressionTabs.setOnTabChangeListener(index -> selectExpressionPage(index));

        updateTabSelection();
    }

    /**
     * Stores a TabType as its array index. EMOTICON (2) is stored as 1, which TabType.values()[1]
     * maps back to 2 when the constructor reads it.
     */
    private void selectEmoticonPageSetting(int index) {
        session.getCandidates().setCurrentEmojiClickType(index - 1);
    }

    /**
     * The intent goes to the UiHost to start, not to this view's context.
     */
    private void onMoreClick(View v) {
        Intent i = new Intent();
        i.setClass(context, SplashActivity.class);
        i.putExtra("launch_view_type", 1856);
        launcher.launchActivity(i);
    }

    /**
     * Each radio button sends its own label to EventTracker before the mode switches. An unknown
     * id leaves expressionType unchanged but still reruns updateTabSelection.
     */
    private void onTabChecked(RadioGroup group, int radioButtonId) {
        if(radioButtonId == R.id.exp_emoji) {
            EventTracker.trackClick(new EventParams().setEventName("输入法面板_表情包icon点击")
                    .setParam("label", "1"));
            expressionType = TabType.EMOJI;
        }else if(radioButtonId == R.id.exp_emoticon) {
            EventTracker.trackClick(new EventParams().setEventName("输入法面板_表情包icon点击")
                    .setParam("label", "2"));
            expressionType = TabType.EMOTICON;
        }else if(radioButtonId == R.id.exp_package) {
            EventTracker.trackClick(new EventParams().setEventName("输入法面板_表情包icon点击")
                    .setParam("label", "3"));
            expressionType = TabType.PACKAGE;
        }
        updateTabSelection();
    }

    /**
     * Receives the result of service.onDataReady. A null pack returns the state to IDLE, and so
     * does a pack that arrives when the emoji mode is no longer current or the feature is off; the
     * data is then dropped and requested again on the next visit. Otherwise the common tab and
     * page take position 0, and each group adds one tab and page after it.
     */
    private void onEmojiDataLoaded(NewEmojiPack pack) {
        if(pack == null) {
            emojiLoadState = LOAD_STATE_IDLE;
        } else {
            if(expressionType == TabType.EMOJI && isFeatureEnabled()) {
                emojiLoadState = LOAD_STATE_DATA_INITED;
                String key = service.getKey();
                String[] titles = pack.groupTitles;
                String[] groupIds = pack.groups;

                //common
                HorizontalTabView.TabItem commontab = new HorizontalTabView.TabItem();
                commontab.iconUrl = "file:///android_asset/emoji/res/preview0.png";
                commontab.hasIcon = true;

                emojiTabs.addTab(commontab);

                EmojiPanel commonPanel = new EmojiPanel(context, "common",
                        session, service, this);
                emojiAdapter.addPage(commonPanel);

                // titles and groups are parallel arrays, so groupIds needs at least titles.length
                // entries. Example: groups [a, b, c] with key b set emojiPageIndex to 2, since the
                // common page is 0.
                for(int i = 0; i < titles.length; i++) {
                    String title = titles[i];
                    HorizontalTabView.TabItem groupTab = new HorizontalTabView.TabItem();
                    groupTab.title = title;
                    groupTab.hasIcon = false;

                    EmojiPanel panel = new EmojiPanel(context, groupIds[i], session, service, this);
                    emojiAdapter.addPage(panel);

                    emojiTabs.addTab(groupTab);

                    if(!TextUtils.isEmpty(key) && key.equals(groupIds[i])) {
                        emojiPageIndex = i + 1;
                    }
                }

                emojiAdapter.notifyDataSetChanged();
                // Opens the remembered group, or page 1 when the key matches no group.
                emojiPager.setCurrentItem(emojiPageIndex);
            }else {
                emojiLoadState = LOAD_STATE_IDLE;
            }
        }
    }

    /**
     * Installs the configs, then picks the page for the candidate manager's current mode. A
     * negative mode takes the first config of mode 2 or 11; any other mode takes the first config
     * with exactly that mode. Example: modes [10, 2, 11] with a negative mode select index 1.
     */
    private void showEmoticons(List<SymbolConfig> symbols) {
        setEmoticons(symbols);
        if(symbols != null) {
            int mode = session.getCandidateManager().getCount();
            for(int i = 0; i < symbols.size(); i++) {
                byte type = symbols.get(i).mode;
                if(mode < 0 ? (type == 2 || type == 11) : symbols.get(i).mode == mode) {
                    emoticonTabs.setSelectedTab(i);
                    emoticonTabIndex = i;
                    break;
                }
            }
        }
        // This also runs with a null list or no match, reapplying the previous emoticonTabIndex.
        emoticonPager.setCurrentItem(emoticonTabIndex);
    }

    /**
     * A non-empty list is marked loaded. It is shown at once when the emoticon mode is current and
     * enabled, or cached for loadEmoticons otherwise. A null or empty list returns the state to
     * IDLE, so the next visit reloads.
     */
    private void onEmoticonsLoaded(boolean succ, ArrayList<SymbolConfig> configs, Object params) {
        if(configs != null && !configs.isEmpty()) {
            if(expressionType == TabType.EMOTICON && isFeatureEnabled()) {
                emoticonLoadState = LOAD_STATE_DATA_INITED;
                showEmoticons(configs);
            }else {
                emoticons = configs;
                emoticonLoadState = LOAD_STATE_DATA_INITED;
            }
        }else {
            emoticonLoadState = LOAD_STATE_IDLE;
        }
    }

    private void selectExpressionPage(int pos) {
        expressionPager.setCurrentItem(pos);
    }

    private void onBackClick(View v) {
        displayConfig.isFlagSet(20);
    }

    /**
     * Checking the radio keeps the RadioGroup in step when the mode is set from code, as in the
     * constructor.
     */
    private void updateTabSelection() {
        if(expressionType == TabType.EMOJI) {
            emojiRadio.setChecked(true);
            showEmojiView();
            loadEmoji();
        }else if(expressionType == TabType.EMOTICON) {
            emoticonRadio.setChecked(true);
            showEmoticonView();
            loadEmoticons();
        }else if(expressionType == TabType.PACKAGE) {
            packageRadio.setChecked(true);
            showPackageView();
            loadPackages();
        }
    }

    private void selectEmojiPage(int pos) {
        emojiPager.setCurrentItem(pos);
    }

    private void showPackageView() {
        emojiPager.setVisibility(GONE);
        emojiTabs.setVisibility(GONE);

        emoticonPager.setVisibility(GONE);
        emoticonTabs.setVisibility(GONE);

        expressionPager.setVisibility(VISIBLE);
        expressionTabs.setVisibility(VISIBLE);
    }

    private void selectEmoticonPage(int pos) {
        emoticonPager.setCurrentItem(pos);
    }

    private void showEmojiView() {
        emojiPager.setVisibility(VISIBLE);
        emojiTabs.setVisibility(VISIBLE);

        emoticonPager.setVisibility(GONE);
        emoticonTabs.setVisibility(GONE);

        expressionPager.setVisibility(GONE);
        expressionTabs.setVisibility(GONE);
    }

    private void showEmoticonView() {
        emojiPager.setVisibility(GONE);
        emojiTabs.setVisibility(GONE);

        emoticonPager.setVisibility(VISIBLE);
        emoticonTabs.setVisibility(VISIBLE);

        expressionPager.setVisibility(GONE);
        expressionTabs.setVisibility(GONE);
    }

    /**
     * Only the first request runs the query. Once the state is LOADING or DATA_INITED, later
     * visits reuse the pages that packageListener built.
     */
    private void loadPackages() {
        if(expressionLoadState != LOAD_STATE_LOADING &&
                expressionLoadState != LOAD_STATE_DATA_INITED) {
            expressionLoadState = LOAD_STATE_LOADING;

            session.getPhrases().queryWord(session.getLocale(), packageListener);
        }
    }

    /**
     * While the data is loaded or still loading, the cached list is shown again. During loading it
     * may still be null, in which case only the pager position is reapplied.
     */
    private void loadEmoticons() {
        if(emoticonLoadState == LOAD_STATE_DATA_INITED || emoticonLoadState == LOAD_STATE_LOADING) {
            showEmoticons(emoticons);
        }else {
            emoticonLoadState = LOAD_STATE_LOADING;
            session.getCandidateManager().loadCandidates(this::onEmoticonsLoaded);
        }
    }

    /**
     * Nothing is requested while loading or loaded, since the pages built by onEmojiDataLoaded
     * stay in the adapter.
     */
    private void loadEmoji() {
        if(emojiLoadState != LOAD_STATE_DATA_INITED && emojiLoadState != LOAD_STATE_LOADING) {
            emojiLoadState = LOAD_STATE_LOADING;
            service.onDataReady(this::onEmojiDataLoaded);
        }
    }

    /**
     * Checked when async data arrives; emoji and emoticon results received while it is false are
     * not shown.
     */
    private boolean isFeatureEnabled() {
        return displayConfig.isEnabled();
    }

    /**
     * Only the phrases store is cleared; the pages already in the pagers are left as they are.
     */
    public final void refresh() {
        session.getPhrases().clear();
    }

    @Override
    public void onExpressionSelected(String groupId, Expression expression) {
        // Commits the chosen package expression with its own commitType as flags. It is then
        // recorded under groupId in the phrases store, and PACKAGE is stored as the next mode
        // (stored value 2).
        KeyAction action = KeyAction.obtain(7, -10000);
        action.data = expression;
        action.flags = expression.commitType;
        eventSender.onKeyAction(action);
        action.recycle();

        session.getPhrases().addEntry(groupId, expression);
        selectEmoticonPageSetting(TabType.PACKAGE);
    }

    @Override
    public void onDelete() {
        KeyAction action = KeyAction.obtain(3, -1007);
        eventSender.onKeyAction(action);
        action.recycle();
    }

    @Override
    public void onEmojiSelected(String emojiId, Expression emoji) {
        // Emoji take their flags from the locale's support code instead of a commitType. asserts
        // and checked are set before dispatch, because the action carries this same object as
        // data. The emoji is then reported to the service, and EMOJI is stored as the next mode
        // (stored value 0).
        String locale = session.getLocale();
        emoji.asserts = true;
        emoji.checked = true;
        KeyAction action = KeyAction.obtain(7, -10000);
        action.data = emoji;
        action.flags = ExpressionSupport.getSupportCode(locale);
        eventSender.onKeyAction(action);
        action.recycle();
        service.onItemUpdated(emojiId, emoji);
        selectEmoticonPageSetting(TabType.EMOJI);
    }

    /**
     * Also used by showEmoticons; a null list leaves all state untouched.
     */
    public final void setEmoticons(List<SymbolConfig> symbols) {
        if(symbols == null) {
            return;
        }
        emoticons = symbols;
        // Scanning from the end lets the last config of mode 10 win: modes [2, 10, 10] give
        // emojiTabIndex 2.
        for (int i = symbols.size() - 1; i >= 0; i--) {
            if(symbols.get(i).mode == 10) {
                emojiTabIndex = i;
                break;
            }
        }
        // An empty list keeps the old tab strip but is still passed to the adapter.
        if(symbols != null && !symbols.isEmpty()) {
            List<HorizontalTabView.TabItem> tabs = new ArrayList<>();
            for(SymbolConfig s : symbols) {
                HorizontalTabView.TabItem tab = new HorizontalTabView.TabItem();
                tab.title = s.name;
                tabs.add(tab);
            }
            emoticonTabs.setHorizontalTabDatas(tabs);
        }
        emoticonAdapter.setData(symbols, emojiTabIndex);
    }

    /**
     * Mode ids are 1-based while the stored setting is 0-based; VALUES maps one to the other.
     */
    static final class TabType {
        public final static int EMOJI = 1;
        public final static int EMOTICON = 2;
        public final static int PACKAGE = 3;
        public final static int OTHER = 4;
        private static final int[] VALUES = {EMOJI, EMOTICON, PACKAGE, OTHER};

        // indexed by the stored tab setting
        public static int[] values() {
            // Returns a copy, so callers cannot change VALUES.
            return VALUES.clone();
        }
    }
}
