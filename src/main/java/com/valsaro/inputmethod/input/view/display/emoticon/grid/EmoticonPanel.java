package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputmethod.input.view.display.emoticon.listener.EmoticonPanelController;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The kaomoji popup: a strip of group tabs over a scrollable grid of the selected group's
 * emoticons. Tapping a tab asks the listener to select it, tapping an emoticon sends it, a long
 * press hands the entry on (to delete it).
 */
public final class EmoticonPanel extends LinearLayout {
    private final LinearLayout tabStrip;
    private final EmoticonGridView grid;
    public final EmoticonTipScrollView contentView;

    private EmoticonPanelController listener;
    private ArrayList<SymbolConfig> emoticons;
    private int selectedTab = -1;
    private boolean nightMode;
    private boolean darkTheme;
    private boolean showTip;
    private boolean customVisible = true;
    private boolean fullscreen;
    private boolean interceptTouch;

    public EmoticonPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        Resources res = getResources();

        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabScroll.addView(tabStrip);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = new EmoticonTipScrollView(context);
        grid = new EmoticonGridView(context);
        contentView.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setBackgroundColor(res.getColor(R.color.custom_listview_content_bg_color));
    }

    /** Moves the grid back to its top, after a layout. */
    public final class ResetScrollTask implements Runnable {
        @Override
        public void run() {
            contentView.scrollTo(0, 0);
        }
    }

    public void setCandidates(InnerPreferences preferences) {
        contentView.settings = preferences;
    }

    public void setOnEmoticonListener(EmoticonPanelController listener) {
        this.listener = listener;
    }

    public List<SymbolConfig> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(ArrayList<SymbolConfig> emoticons) {
        this.emoticons = emoticons;
        rebuildTabs();
        int tab = selectedTab >= 0 && emoticons != null && selectedTab < emoticons.size() ? selectedTab : 0;
        selectedTab = -1;
        setSelectedTab(tab);
    }

    /** Shows the group at the index; the listener hears the user's choice of tab. */
    public void setSelectedTab(int index) {
        if (emoticons == null || index < 0 || index >= emoticons.size() || index == selectedTab) {
            return;
        }
        selectedTab = index;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == index);
        }
        grid.setGrids(EmoticonPagerAdapter.createCells(getContext(), emoticons.get(index), listener));
        contentView.setEmoticonSize(index);
        contentView.post(new ResetScrollTask());
    }

    public void refresh() {
        grid.invalidate();
    }

    /** Shows the selected group again, with its current entries. */
    public void reload() {
        if (emoticons != null && selectedTab >= 0 && selectedTab < emoticons.size()) {
            int tab = selectedTab;
            selectedTab = -1;
            setSelectedTab(tab);
        }
    }

    public void reloadCustomItems() {
        reload();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        applyTheme();
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        applyTheme();
    }

    private void applyTheme() {
        boolean dark = nightMode || darkTheme;
        grid.setDarkTheme(dark);
        contentView.setDarkTheme(dark);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundResource(dark ? R.drawable.btn_emoticon_tab_black : R.drawable.btn_emoticon_tab);
        }
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
        contentView.setShowTip(showTip && customVisible);
    }

    public void setCustomVisiable(boolean visible) {
        this.customVisible = visible;
        contentView.setShowTip(showTip && customVisible);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        grid.setTailAlign(fullscreen);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouch = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }

    private void rebuildTabs() {
        tabStrip.removeAllViews();
        if (emoticons == null) {
            return;
        }
        Resources res = getResources();
        for (int i = 0; i < emoticons.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(emoticons.get(i).name);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(res.getColor(R.color.emoticon_tab_text_normal_color));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.emoticon_tab_text_size));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.selectTab(index);
                    }
                    setSelectedTab(index);
                }
            });
            tabStrip.addView(tab, new LayoutParams(res.getDimensionPixelSize(R.dimen.emoticon_tab_text_width),
                    res.getDimensionPixelSize(R.dimen.emoticon_cand_height)));
        }
        applyTheme();
    }
}
