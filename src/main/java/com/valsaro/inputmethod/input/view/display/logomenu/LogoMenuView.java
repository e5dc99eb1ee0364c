/*
 * Builds the logo menu panel: a header row, a four-column grid of KeyConfig items inside a nested
 * scroll view, and a login prompt. The constructor sizes everything from ScreenInfo, then requests
 * data for the tab chosen from displayType, and the callback fills the adapter. Item and login
 * clicks become KeyAction objects for the sink set through setOnKeyActionListener, which must be
 * set before any click. updateLoginState locks or unlocks one overlay element in the theme grid.
 */
package com.valsaro.inputmethod.input.view.display.logomenu;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.controller.api.ListProvider;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.menu.config.KeyConfig;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class LogoMenuView extends LinearLayout {

    private final Context context;
    private final PopupHost popupHost;
    final FeatureHost dimens;
    final int displayType;
    private final ListProvider logoConfig;
    private final DialogHost iconProvider;
    private final ImeContext inputContext;
    private final ScreenInfo actionHandler;

    LogoMenuAdapter adapter;
    private KeyActionSink actionListener;
    private RecyclerView recyclerView;
    View loginParent;

    private int tabType;
    private IndexedFinishCallback<SparseArray<KeyConfigList>> dataListener = (type, sticky, datas) -> onDataLoaded(type, sticky, datas);

    public LogoMenuView(Context context, PopupHost popupHost, ImeContext imeContext, DialogHost dialogHost, ScreenInfo screenInfo, FeatureHost dimens, int displayType) {
        super(context);

        this.popupHost = popupHost;
        this.displayType = displayType;
        this.context = context;
        this.logoConfig = dimens.getEntries();
        this.dimens = dimens;
        this.actionHandler = screenInfo;
        this.iconProvider = dialogHost;
        this.inputContext = imeContext;

        // The width is the bar height and the height is the screen height plus one key height. The
        // inflated menu below gets an extra key gap on top of that.
        setLayoutParams(new FrameLayout.LayoutParams(this.actionHandler.getBarHeight(), this.actionHandler.getScreenHeight() + this.actionHandler.getKeyHeight()));
        View menuView = LayoutInflater.from(this.getContext()).inflate(R.layout.logo_menu, null);
        FrameLayout.LayoutParams mlayparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.actionHandler.getScreenHeight() + this.actionHandler
                .getKeyHeight() + this.actionHandler.getKeyGap());
        this.addView(menuView, mlayparams);

        View logoTopRow = findViewById(R.id.logo_top);
        // The header row spans one key height plus the top padding and the key gap.
        LayoutParams topRowParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.actionHandler.getKeyHeight() + this.actionHandler.getPaddingTop() + this
                .actionHandler.getKeyGap());
        logoTopRow.setLayoutParams(topRowParams);
        logoTopRow.setOnClickListener(v -> onLogoClick(v));

        adapter = new LogoMenuAdapter(context);
        recyclerView = (RecyclerView) this.findViewById(R.id.logo_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.listener = (v, pos) -> onItemClicked(v, pos);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.tv_login).setOnClickListener(v -> onLoginClick(v));

        NestedScrollView mNestedScrollView;
        mNestedScrollView = this.findViewById(R.id.logo_nestedscrollview);
        mNestedScrollView.setNestedScrollingEnabled(true);

        // With the grid's nested scrolling turned off, the outer NestedScrollView does the
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        this.loginParent = this.findViewById(R.id.login_parent);

        if (this.displayType == 2) {
            this.loginParent.setVisibility(GONE);
        }

        // Maps displayType 1 and 2 to the same tab type and any other value to 0. For example,
        // displayType 5 gives 0.
        this.tabType = this.displayType == 1 ? 1 : (this.displayType == 2 ? 2 : 0);
        this.logoConfig.loadSparseData(this.tabType, this.dataListener);
    }

    private void onDataLoaded(int type, boolean success, SparseArray<KeyConfigList> datas) {
        // Results for another tab are ignored. Only the list stored under key 1 is shown, and the
        // success flag is not consulted.
        if (this.tabType != type) {
            return;
        }
        KeyConfigList items = datas.get(1);
        this.adapter.data = items;
        this.adapter.notifyDataSetChanged();
    }

    private void onLoginClick(View v) {
        KeyAction action = new KeyAction((byte) 0);
        this.actionListener.onKeyAction(action);
    }

    private void onItemClicked(View v, int pos) {
        // A missing data set or item yields null, so the click is dropped instead of sending an
        // action.
        KeyConfig config = this.adapter.data == null ? null : this.adapter.data.getItem(pos);
        if (config == null) {
            return;
        }
        KeyAction action = new KeyAction();
        // The fields are copied across as type 14, flags from keyCode, keyCode from width and data
        // from type.
        action.type = 14;
        action.flags = config.keyCode;
        action.keyCode = config.width;
        action.data = config.type;
        this.actionListener.onKeyAction(action);
    }

    private void onCloseClick(View v) {
        // Closing only hides the login prompt.
        this.loginParent.setVisibility(GONE);
    }

    private void onLogoClick(View v) {
        this.popupHost.isFlagSet(this.displayType);
    }

    public final void setOnKeyActionListener(KeyActionSink actionListener) {
        this.actionListener = actionListener;
    }

    final void updateLoginState(boolean refreshing) {
        // Nothing happens when there is no theme, when the tab type is neither 1 nor 2, or when
        // the element is missing.
        Grid theme = this.actionHandler.getTheme();
        if (theme == null) {
            return;
        }
        int id = 0;
        // Each tab maps to a fixed element index in the theme grid: 4000 for tab 2 and 1229 for
        // tab 1.
        switch (this.tabType) {
            case 2:
                id = 4000;
                break;

            case 1:
                id = 1229;
                break;

            default:
                return;
        }

        Grid target = theme.findByIndex(id);
        if (target == null) {
            return;
        }

        // Only an OverlayView element is locked or unlocked; other Grid types are left unchanged.
        if (target instanceof OverlayView) {
            ((OverlayView) target).setLocked(refreshing);
        }
    }
}
