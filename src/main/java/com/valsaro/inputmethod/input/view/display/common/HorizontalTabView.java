/*
 * Shows a horizontally scrolling strip of tabs, each an icon button or a text label, built in bulk
 * by setHorizontalTabDatas or one at a time by addTab. Tabs and invisible separator views
 * alternate inside one LinearLayout, so tab n lives at child index 2n, and toChildIndex,
 * getTabSize and setSelectedTab all rely on that arrangement. A click only reports the tab index
 * to the TabChangeListener; highlighting and scrolling happen when setSelectedTab is called. After
 * tabs are rebuilt, the scroll to the selected tab waits for onLayout, when child positions are
 * known. A separate Scroller path, driven by the public scrolling flag, runs through computeScroll
 * and blocks touches until it ends.
 */
package com.valsaro.inputmethod.input.view.display.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.display.emoticon.listener.TabChangeListener;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTabView extends HorizontalScrollView {
    /**
     * When hasIcon is set, iconUrl is loaded into an image button and title is not shown;
     * otherwise title becomes the tab's text.
     */
    public static final class TabItem {
        public boolean hasIcon;
        public String title;
        public String iconUrl;

        public TabItem() {
            hasIcon = false;
        }
    };

    /**
     * computeScroll follows this Scroller only while scrolling is true.
     */
    public Scroller scroller;
    public LinearLayout tabLayout;
    /**
     * Index of the selected tab, or -1 when there is none; setSelectedTab clamps it into range.
     */
    private int selectedTab;

    private List<TabItem> tabs;

    public interface ScrollFinishListener {
        void onScrollFinished();
    }

    /**
     * Called each time computeScroll sees the Scroller finish while scrolling is true.
     */
    public ScrollFinishListener scrollFinishListener;

    private boolean darkTheme;
    private TabChangeListener tabChangeListener;

    /**
     * While true, computeScroll moves the view from scroller and dispatchTouchEvent swallows every
     * touch.
     */
    public boolean scrolling;
    /**
     * Set after tabs are rebuilt, so setSelectedTab skips its animated scroll and onLayout does a
     * direct scroll once views have positions.
     */
    private boolean pendingSelectOnLayout;

    // 标签和分隔视图交替排列，标签位于偶数位置
    public static int toChildIndex(int tabIndex) {
        // Tab 3 maps to child 6, and tab -1 maps to -2, which getChildAt answers with null, so
        // callers can probe neighbours past either end.
        return (tabIndex + 1) * 2 - 2;
    }

    /*
        目前只支持横向滚动
     */
    public HorizontalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public HorizontalTabView(Context context) {
        super(context);
        init();
    }

    /**
     * The tab row is the scroll view's single child, as HorizontalScrollView allows only one.
     */
    private void init() {
        scrolling = false;
        scroller = new Scroller(getContext());
        tabLayout = new LinearLayout(getContext());
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);

        addView(tabLayout);
        selectedTab = 0;
        darkTheme = false;
    }

    private void onTabClick(int tab_index, View v) {
        notifyTabChanged(tab_index);
    }


    /*
        调整横向滚动视图，使选中的标签及其相邻标签可见
     */
    private void scrollToTab(int tab_index, boolean animated) {
        // Neighbour lookups past either end return null; a missing neighbour falls back to the
        // selected tab, and a missing selected tab stops the scroll.
        View lastView = tabLayout.getChildAt(toChildIndex(tab_index - 1));
        View selView = tabLayout.getChildAt(toChildIndex(tab_index));
        View nextView = tabLayout.getChildAt(toChildIndex(tab_index + 1));
        if (lastView == null)
            lastView = selView;
        if (nextView == null)
            nextView = selView;
        if (selView == null)
            return;
        // A positive dx means the previous tab's left edge lies left of the viewport, so the view
        // scrolls to that edge. Otherwise a negative dw means the next tab reaches past the right
        // edge: scrollX 0, width 300 and a next tab at left 280 with width 60 give dw = 300 - 340
        // = -40, a 40-pixel scroll right.
        int dx = this.getScrollX() - lastView.getLeft();
        int dw = (this.getScrollX() + getWidth()) - (nextView.getLeft() + nextView.getWidth());
        if (dx > 0) {
            if (animated) {
                smoothScrollTo(lastView.getLeft(), 0);
            } else
                scrollTo(lastView.getLeft(), 0);
        } else if (dw < 0) {
            if (animated)
                smoothScrollBy(-dw, 0);
            else
                scrollBy(-dw, 0);
        }
    }

    /**
     * TabItem does not override equals, so indexOf finds the tab by identity, and an instance
     * added twice reports its first index.
     */
    private void onTabItemClick(TabItem tab, View v) {
        notifyTabChanged(tabs.indexOf(tab));
    }

    private void notifyTabChanged(int tab) {
        if (null != tabChangeListener) {
            tabChangeListener.onTabChanged(tab);
        }
    }

    private void onTabTap(final int tab_index, View v) {
        notifyTabChanged(tab_index);
    }

    private void onTabItemTap(TabItem tab, View v) {
        notifyTabChanged(tabs.indexOf(tab));
    }

    /*
        添加一个标签，并在其后添加一个分隔视图
     */
    public final void addTab(TabItem tab) {
        // The list is created here only when none has been set.
        if (tabs == null)
            tabs = new ArrayList<TabItem>();
        tabs.add(tab);
        Resources res = getResources();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                res.getDimensionPixelOffset(R.dimen.emoticon_tab_text_width),
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        lp.setMargins(0, 0, 0, 0);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams((int) res.getDimension(R.dimen.DIP_55),
                (int) res.getDimension(R.dimen.DIP_55),
                Gravity.CENTER);
        iconLp.setMargins(0, 0, 0, 0);
        int padding = (int) res.getDimension(R.dimen.DIP_12);
        // An odd child count means the row ends with a tab and no trailing separator, as
        // setHorizontalTabDatas leaves it, so one is added first to keep tabs at even indices; 3
        // tabs give 5 children, and this adds a sixth before the new tab.
        if (tabLayout.getChildCount() % 2 != 0) {
            ImageView sepView = new ImageView(getContext());
            sepView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            sepView.setPadding(0, 0, 0, 0);
            sepView.setImageResource(R.color.gray_f5f5f5);
            sepView.setScaleType(ScaleType.CENTER);
            sepView.setVisibility(View.INVISIBLE);
            tabLayout.addView(sepView);
        }
        if(tab.hasIcon){
            ImageButton btn = new ImageButton(getContext());
            btn.setScaleType(ScaleType.CENTER_INSIDE);
            btn.setLayoutParams(iconLp);
            btn.setBackgroundResource(darkTheme?R.drawable.btn_emoticon_tab_black:R.drawable.btn_emoticon_tab);
            // This listener looks the tab up in tabs at click time instead of capturing an index.
            btn.setOnClickListener(v -> onTabItemTap(tab, v));
            // The icon is requested at DIP_55 less DIP_12 on each side, leaving that margin inside
            // the button.
            ImageLoadHelper.loadImageResized(getContext(), btn, tab.iconUrl, (int)res.getDimension(R.dimen.DIP_55)-2*padding, (int)res.getDimension(R.dimen.DIP_55)-2*padding);
            tabLayout.addView(btn);
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 0, 0, 0);
            text.setBackgroundResource(darkTheme?R.drawable.btn_emoticon_tab_black:R.drawable.btn_emoticon_tab);
            text.setTextColor(res.getColor(darkTheme?R.color.emoticon_cand_text_normal_black_color:R.color.emoticon_tab_text_normal_color));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.emoticon_tab_text_size));
            text.setText(tab.title);
            text.setLayoutParams(lp);
            text.setOnClickListener(v -> onTabItemClick(tab, v));
            tabLayout.addView(text);
        }
        /*
            invisible ImageView used as a separator after the tab
         */
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        lps.setMargins(0, 0, 0, 0);
        ImageView mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(lps);
        mImageView.setPadding(0, 0, 0, 0);
        mImageView.setImageResource(R.color.gray_f5f5f5);
        mImageView.setScaleType(ScaleType.CENTER);
        mImageView.setVisibility(View.INVISIBLE);
        // Every addTab ends with a separator, so the child count stays even and getTabSize's
        // (count + 1) / 2 still equals count / 2.
        tabLayout.addView(mImageView);

        // The scroll waits for onLayout; setSelectedTab then only refreshes the highlight and
        // clamps the stored index.
        pendingSelectOnLayout = true;
        setSelectedTab(selectedTab);
    }

    public void computeScroll() {
        if (scrolling) {
            // While the Scroller runs, each frame moves to its current position and invalidate
            // leads to the next computeScroll call; once it stops, the flag clears and the finish
            // listener fires.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            } else {
                scrolling = false;
                if (scrollFinishListener != null)
                    scrollFinishListener.onScrollFinished();
            }
        } else
            super.computeScroll();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrolling) {
            // Returning true claims every touch, so taps cannot reach the tabs during a scroll.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getTabSize() {
        // With n tabs built in bulk there are 2n - 1 children and (2n - 1 + 1) / 2 = n; after
        // addTab there are 2n children, and integer division still gives n.
        return (tabLayout.getChildCount() + 1) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is cleared first so this runs once per rebuild, and the scroll here is not
        // animated.
        if (pendingSelectOnLayout) {
            pendingSelectOnLayout = false;
            scrollToTab(selectedTab, false);
        }
    }

    public void setDarkTheme(boolean theme) {
        if (darkTheme == theme)
            return;
        darkTheme = theme;
        // Tab children, at even indices, get the new background and text colour here; the
        // selected tab keeps its highlight.
        final int count = tabLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i += 2) {
                View child = tabLayout.getChildAt(i);
                if (i == toChildIndex(selectedTab)) {
                    child.setBackgroundColor(getResources().getColor(R.color.gray_f5f5f5));
                } else {
                    child.setBackgroundResource(darkTheme ? R.drawable.btn_emoticon_tab_black : R.drawable.btn_emoticon_tab);
                }
                // ImageButton tabs are not TextViews, so only text tabs get the new colour.
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(getResources().getColor(darkTheme ? R.color.emoticon_cand_text_normal_black_color : R.color.emoticon_tab_text_normal_color));
                }
            }
        }
    }

    /*
        Rebuilds all tabs from the given list,
        using an icon button or a text view for each tab
        and an invisible separator between tabs
    */
    public void setHorizontalTabDatas(List<TabItem> tabs) {
        // The caller's list is kept itself, not copied, and addTab later appends to it. A null or
        // empty list is stored, and the existing views are removed before the method returns.
        this.tabs = tabs;
        if (null == this.tabs || this.tabs.size() <= 0) {
            tabLayout.removeAllViews();
            return;
        }
        // removeAllViewsInLayout does not request a layout itself; the addView calls that follow
        // do.
        tabLayout.removeAllViewsInLayout();

        Resources res = this.getResources();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                res.getDimensionPixelOffset(R.dimen.emoticon_tab_text_width), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        lp.setMargins(0, 0, 0, 0);

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        lps.setMargins(0, 0, 0, 0);
        /*
            set padding according to DIP_5
         */
        int padding = (int) res.getDimension(R.dimen.DIP_5);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams((int) res.getDimension(R.dimen.DIP_55),
                (int) res.getDimension(R.dimen.DIP_55), Gravity.CENTER);
        iconLp.setMargins(0, 0, 0, 0);
        int i = 0;
        for (i = 0; i < this.tabs.size(); i++) {
            TabItem tab = this.tabs.get(i);
            // The index is captured per tab, so both kinds of listener report the position without
            // searching the list.
            final int tabIndex = i;
            View view;
            if (tab.hasIcon) {
                ImageButton btn = new ImageButton(getContext());
                view = btn;
                btn.setScaleType(ScaleType.CENTER);
                btn.setLayoutParams(iconLp);

                btn.setBackgroundResource(darkTheme ? R.drawable.btn_emoticon_tab_black : R.drawable.btn_emoticon_tab);
                btn.setOnClickListener(v -> onTabTap(tabIndex, v));
                ImageLoadHelper.loadImageResized(getContext(), btn, tab.iconUrl, (int)res.getDimension(R.dimen.DIP_55)-2*padding, (int)res.getDimension(R.dimen.DIP_55)-2*padding);

            } else {
                TextView text = new TextView(getContext());
                view = text;
                text.setGravity(Gravity.CENTER);
                text.setPadding(0, 0, 0, 0);
                text.setBackgroundResource(darkTheme ? R.drawable.btn_emoticon_tab_black : R.drawable.btn_emoticon_tab);
                text.setTextColor(res.getColor(darkTheme ? R.color.emoticon_cand_text_normal_black_color : R.color.emoticon_tab_text_normal_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.emoticon_tab_text_size));
                text.setText(tab.title);
                text.setLayoutParams(lp);
                text.setOnClickListener(v -> onTabClick(tabIndex, v));

            }
            tabLayout.addView(view);
            /*
                this ImageView will be added if it is not the last one
             */
            if (i != this.tabs.size() - 1) {
                ImageView mImageView = new ImageView(getContext());
                mImageView.setLayoutParams(lps);
                mImageView.setPadding(0, 0, 0, 0);
                mImageView.setImageResource(R.color.gray_f5f5f5);
                mImageView.setVisibility(View.INVISIBLE);
                mImageView.setScaleType(ScaleType.CENTER);
                tabLayout.addView(mImageView);
            }
        }
        // The stored selection is reapplied to the new views and clamped to the last tab if the
        // new list is shorter.
        pendingSelectOnLayout = true;
        setSelectedTab(selectedTab);
    }

    /*
        set Tab Listener
     */
    public void setOnTabChangeListener(TabChangeListener listener) {
        tabChangeListener = listener;
    }

    /*
        选中指定标签：恢复旧标签背景，高亮新标签，并滚动到可见位置
    */
    public void setSelectedTab(int itab) {
        Resources res = getResources();

        // The old tab's highlight is cleared before selectedTab changes; a selection of -1 maps to
        // child -2, which is null and skipped.
        View oldSelTabView = tabLayout.getChildAt(toChildIndex(selectedTab));
        if (oldSelTabView != null)
            oldSelTabView.setBackgroundColor(res.getColor(R.color.transparent));//旧选中标签恢复为透明
        View oldLastSepView = tabLayout.getChildAt(toChildIndex(selectedTab) - 1);
        if (oldLastSepView != null)
            oldLastSepView.setVisibility(View.INVISIBLE);//隐藏前一个分隔视图
        View oldNextSepView = tabLayout.getChildAt(toChildIndex(selectedTab) + 1);
        if (oldNextSepView != null)
            oldNextSepView.setVisibility(View.INVISIBLE);//隐藏后一个分隔视图
        // With 3 tabs, 7 becomes 2 and -5 becomes -1; with no tabs at all, 0 becomes -1.
        if (itab < 0)
            selectedTab = -1;
        else if (itab < getTabSize())
            selectedTab = itab;
        else
            selectedTab = getTabSize() - 1;

        View selTabView = tabLayout.getChildAt(toChildIndex(itab));
        if (selTabView != null)
            selTabView.setBackgroundColor(res.getColor(R.color.gray_f5f5f5));
        View lastSepView = tabLayout.getChildAt(toChildIndex(itab) - 1);
        View nextSepView = tabLayout.getChildAt(toChildIndex(itab) + 1);

        // During a rebuild onLayout performs the scroll instead; otherwise the view animates to
        // the clamped selection.
        if (!pendingSelectOnLayout)
            scrollToTab(selectedTab, true);
    }
}
