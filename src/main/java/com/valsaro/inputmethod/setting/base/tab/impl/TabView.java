/*
 * A vertical container that shows one setting page at a time: the pages are stacked in a content
 * area, and a row of tab items sits in a bar below it. Each setEntry call appends the page to
 * mSubViews and the content area, and appends a matching tab item to mTabViewMatcher, mTabViews
 * and the title bar, so the three lists share indices. A click on a tab view is mapped back to
 * that index. setTabState then moves the selected state, swaps the visible page and updates
 * mCurrentSubIndex. pause, show and onPermissionResult are forwarded only to the page at
 * mCurrentSubIndex.
 */
package com.valsaro.inputmethod.setting.base.tab.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.base.tab.SettingTab;
import com.valsaro.inputmethod.setting.base.tab.TabContainer;
import com.valsaro.inputmethod.setting.base.tab.TabItem;
import com.valsaro.inputx.R;

import java.util.ArrayList;

public final class TabView extends LinearLayout implements View.OnClickListener, TabContainer {


    /**
     * Pages in the order they were added; an index here is the tab index used by the other lists,
     * and it matches the child order of mSubViewContainer.
     */
    protected ArrayList<SettingTab> mSubViews;
    /**
     * -1 means nothing is selected yet, so setTabState has no previous tab or page to clear.
     */
    protected int mCurrentSubIndex = -1;
    protected ViewGroup mSubViewContainer;
    protected LinearLayout mTitleBar;
    /**
     * Tab items parallel to mSubViews, used to set each tab's state.
     */
    protected ArrayList<TabItem> mTabViewMatcher;
    /**
     * The clickable view of each tab item, at the same index as its page, so onClick can turn a
     * clicked view into a tab index with indexOf.
     */
    protected ArrayList<View> mTabViews;
    protected Context mContext;
    private OnTabChangeListener tabChangeListener;
    /**
     * 1 builds a BaseTabItem, 2 a SelectedBgTab with separators between tabs, 3 a BottomMarginTab.
     */
    private int tabStyle = 1; // 默认tab风格

    public TabView(Context context) {
        super(context);

        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // 1 Tab列表
        mTitleBar = new LinearLayout(getContext());
        LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.setting_common_tab_bottom_title_height));
        mTitleBar.setLayoutParams(titleBarParams);

        mTitleBar.setOrientation(LinearLayout.HORIZONTAL);
        mTitleBar.setBackgroundResource(R.color.white);

        // 2view Content
        mSubViewContainer = new LinearLayout(getContext());
        LayoutParams containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the content area whatever height the fixed-height title bar and the
        // divider leave.
        containerParams.weight = 1;
        mSubViewContainer.setLayoutParams(containerParams);
        mSubViewContainer.setBackgroundColor(getContext().getResources()
                .getColor(R.color.gray_f5f5f5));
        addView(mSubViewContainer);
        View div = new View(mContext);
        div.setBackgroundColor(mContext.getResources().getColor(
                R.color.tab_divider_color));
        // A one-pixel line between the content and the tab bar.
        addView(div, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, 1));

        // Added last, so the tab bar sits below the content.
        addView(mTitleBar);
    }

    /**
     * Gives VISIBLE only to the container child at index and GONE to the rest, then calls collapse
     * on that page; this relies on the container's children being in mSubViews order.
     */
    private void showSubView(int index) {
        int count = mSubViewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mSubViewContainer.getChildAt(i);
            if (i == index) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        mSubViews.get(index).collapse();
    }


    /**
     * True when setEntry has never run, because the list is still null, or when reset has emptied
     * the list. The lifecycle methods use it to return early.
     */
    private boolean isSubViewEmpty() {
        if (mSubViews == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "isSubViewEmpty: mSubViews == null");
            }
            return true;
        }
        if (mSubViews.isEmpty()) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "isSubViewEmpty: mSubViews.isEmpty()");
            }
            return true;
        }
        return false;
    }

    /**
     * Ignores any index outside 0..size-1, and any call made before the first setEntry. For a
     * valid index it gives the old tab state 0 and calls expand on the old page. It then records
     * the new index, gives the new tab state 16 and shows the new page. Reselecting the current
     * index still runs every step.
     */
    @Override
    public final void setTabState(int index) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug("TabView", "switchToSubView from :" + mCurrentSubIndex + " to :index: " + index);
        }
        boolean isCheckOk = false;
        //  check index
        if (mSubViews == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "checkIndex: mSubViews == null");
            }
        } else if (index >= 0 && index < mSubViews.size()) {
            isCheckOk = true;
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "checkIndex: index: " + index + "is ok");
            }
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "checkIndex: index out of bound");
            }
        }
        if (!isCheckOk) {
            return;
        }
        // 1, unselect subView
        if (mCurrentSubIndex != -1) {
            // Skipped on the first selection, while mCurrentSubIndex is still -1.
            mTabViewMatcher.get(mCurrentSubIndex).setState(0);
        }

        // 2, hide subView
        if (mCurrentSubIndex != -1) {
            mSubViews.get(mCurrentSubIndex).expand();
        }

        // 3, select subView
        mCurrentSubIndex = index;
        mTabViewMatcher.get(index).setState(16);

        // 4, show subView
        showSubView(index);

    }

    /**
     * Does nothing when there are no pages or nothing is selected yet; otherwise only the selected
     * page receives the result.
     */
    @Override
    public final void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("TabView", "resume");
        }
        if (isSubViewEmpty()) {
            return;
        }
        if (mCurrentSubIndex != -1) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "resume" + " subIndex" + mCurrentSubIndex);
            }
            mSubViews.get(mCurrentSubIndex).onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns early when there are no pages; otherwise pages are initialized in the order they
     * were added.
     */
    @Override
    public final void initialize(Intent intent) {
        if (isSubViewEmpty()) {
            return;
        }

        // Unlike pause, show and onPermissionResult, initialize and destroy reach every page, not
        // just the selected one.
        for (SettingTab subPage : mSubViews) {
            subPage.initialize(intent);
        }

    }

    /**
     * Appends a page and its tab. The tab item's kind comes from tabStyle as it is at this call,
     * and its title comes from the page's title data.
     */
    @Override
    public final void setEntry(SettingTab page) {
        if (mSubViews == null) {
            mSubViews = new ArrayList<SettingTab>();
        }
        mSubViews.add(page);
        mSubViewContainer.addView(page.getView());


        if (mTabViewMatcher == null) {
            mTabViewMatcher = new ArrayList<TabItem>();
        }

        BaseTabItem type = null;
        TabItem tabItem = null;
        switch (tabStyle) {
            case 1:
                type = new BaseTabItem(getContext());
                break;
            case 2:
                type = new SelectedBgTab(getContext());
                break;
            case 3:
                type = new BottomMarginTab(getContext());
                break;
            default:
                break;
        }
        // set title data
        type.setTitleData(page.getTitleData());
        tabItem = type;
        // Clicks on the tab's view reach onClick, which looks the view up in mTabViews.
        tabItem.getView().setOnClickListener(this);


        // position in mTabViewMatcher and mTabViews
        int tabIndex = 0;
        // position of the title view inside mTitleBar
        int titleIndex = -1;
        int sepratorIndex = -1;
        View seprator = null;
        // The first tab goes at index 0 of every list and gets no separator.
        if (mTabViewMatcher.size() == 0) {
            sepratorIndex = -1;
            titleIndex = 0;
        } else {
            Context context = getContext();
            int sepratorHeight;
            int sepratorW;

            // Only style 2 draws separators, one before every tab except the first.
            if (tabStyle == 2) {
                // 1, create seprator
                Drawable sepratorDrawable = context.getResources().getDrawable(R.drawable.setting_list_separate);
                sepratorW = (int) context.getResources().getDimension(R.dimen.setting_common_list_divider_height);
                sepratorHeight = (int) context.getResources().getDimension(R.dimen.setting_tab_top_title_divider_height);
                seprator = new ImageView(context);
                LinearLayout.LayoutParams separatorLineParams = new LinearLayout
                        .LayoutParams(sepratorW, sepratorHeight);
                separatorLineParams.gravity = Gravity.CENTER;
                seprator.setLayoutParams(separatorLineParams);
                seprator.setBackgroundDrawable(sepratorDrawable);
            }
            // With separators the bar alternates tab, separator, tab. With n existing tabs, the
            // new separator goes at 2(n-1)+1 and the new tab at 2(n-1)+2. For n = 2 the bar holds
            // tab, sep, tab, and gets the separator at 3 and the tab at 4. Without separators the
            // bar index equals n.
            if (seprator != null) {
                tabIndex = mTabViewMatcher.size();
                sepratorIndex = (mTabViewMatcher.size() - 1) * 2 + 1;
                titleIndex = (mTabViewMatcher.size() - 1) * 2 + 2;
            } else {
                tabIndex = mTabViewMatcher.size();
                sepratorIndex = -1;
                titleIndex = mTabViewMatcher.size();
            }


        }
        if (tabIndex != -1) {
            mTabViewMatcher.add(tabIndex, tabItem);
        }
        // The separator has to go in before the tab view: index 2(n-1)+2 exists in the bar only
        // after the separator at 2(n-1)+1 has been added.
        if (sepratorIndex != -1) {
            if (seprator != null) {
                mTitleBar.addView(seprator, sepratorIndex);
            }
        }
        if (titleIndex != -1) {
            mTitleBar.addView(tabItem.getView(), titleIndex);
            if (mTabViews == null) {
                mTabViews = new ArrayList<View>();
            }
            // Created on first use; gets the view at the same index as the tab item.
            mTabViews.add(tabIndex, tabItem.getView());
        }
    }

    /**
     * Calls destroy on every page in add order; the lists and child views are left in place.
     */
    @Override
    public final void destroy() {

        if (isSubViewEmpty()) {
            return;
        }

        for (SettingTab subPage : mSubViews) {
            subPage.destroy();
        }
    }

    @Override
    public final void handleNewIntent(Intent intent) {
    }

    /**
     * Empties the tab items, title bar, pages and content area, and sets mCurrentSubIndex back to
     * -1 so the next setTabState has no previous tab to clear. The null checks cover lists that
     * are created only by the first setEntry.
     */
    @Override
    public final void reset() {
        if (mTabViewMatcher != null) {
            mTabViewMatcher.clear();
        }
        if (mTitleBar != null) {
            mTitleBar.removeAllViews();
        }
        if (mSubViews != null) {
            mSubViews.clear();
        }
        if (mSubViewContainer != null) {
            mSubViewContainer.removeAllViews();
        }
        mCurrentSubIndex = -1;
    }

    /**
     * Forwards the intent only to the selected page, if there is one.
     */
    @Override
    public final void show(Intent intent) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("TabView", "resume");
        }
        if (isSubViewEmpty()) {
            return;
        }
        if (mCurrentSubIndex != -1) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "resume" + " subIndex" + mCurrentSubIndex);
            }
            mSubViews.get(mCurrentSubIndex).show(intent);
        }
    }

    /**************************************************************************
     *
     * 实现TabContainer接口
     *
     ***************************************************************************/

    @Override
    public final View getTabView() {
        return this;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final int getViewType() {
        return 0;
    }

    @Override
    public final void onClick(View v) {
        // 通过TabItam的View点击事件，来切换页面状态。
        int index = mTabViews.indexOf(v);
        // Clicks on the already selected tab are ignored. Otherwise the tab is selected first and
        // the listener is told afterwards, so it sees the switched state.
        if (index != mCurrentSubIndex) {
            setTabState(index);
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(index);
            }
        }
    }


    /**************************************************************************
     *
     * TabContiner方法
     *
     ***************************************************************************/
    @Override
    public final void pause() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("TabView", "hide");
        }
        if (isSubViewEmpty()) {
            return;
        }
        // Only the selected page is paused; with no selection this does nothing.
        if (mCurrentSubIndex != -1) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TabView", "hide" + " subIndex" + mCurrentSubIndex);
            }
            mSubViews.get(mCurrentSubIndex).pause();
        }
    }

    /**************************************************************************
     *
     * 调用方法
     *
     ***************************************************************************/
    public final void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Takes effect only for tabs created by later setEntry calls.
     */
    public final void setTabTitleStyle(int style) {
        this.tabStyle = style;
    }


    /**
     * Notified from onClick after a click switches tabs; a direct setTabState call does not notify
     * it.
     */
    public interface OnTabChangeListener {
        void onTabChanged(int tabIndex);
    }
}
