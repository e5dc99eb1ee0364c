/*
 * Tracks how long each ViewPager tab is shown. Setting the adapter, or selecting a page through
 * the listener installed by setOnPageChangeListener, runs analyseTab. That first closes the
 * previous tab with a "page_tab_end" event carrying its duration and then opens the new one with
 * "page_tab_start". The start map, which holds the tab title, start time, router, source page,
 * source tab and extra entries, is kept in mLastIndexMap until the next end reads it. Fragments
 * are found through the FragmentPagerAdapter's manager, read by reflection, or through
 * FragmentStatePagerAdapter.instantiateItem. ViewPageListener also calls the start and end reports
 * with a page info.
 */
package com.valsaro.minebex.analyse;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.minebex.common.analyse.AnalyseTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Customized ViewPager. Analyse ViewPager visibility for activity, support for both FragmentStateAdapter and FragmentPagerAdapter
 */

public class ViewPagerAnalyzer extends HackyViewPager {

    /**
     * current tab
     */
    public static String sTab;

    /**
     * fragment that belongs to viewPager
     */
    private Object pageBelong;

    /**
     * Copied into each start map last, so its entries override keys set earlier.
     */
    private Map mAdditionalMap;

    /**
     * don't tag this viewPager if true
     */
    private boolean disableAnalyseTab = false;

    /**
     * When true, setAdapter skips the initial report for position 0.
     */
    private boolean isThisViewPageAdapterBeforePageReady;

    /**
     * Disable analyse tab of this viewPager;
     *
     * @param disableAnalyseTab true if you want to disable
     */
    public void disableAnalyseTab(boolean disableAnalyseTab) {
        this.disableAnalyseTab = disableAnalyseTab;
    }

    /**
     * Bound to the thread that builds the view; used to schedule a redraw.
     */
    private Handler mHandler = new Handler();

    public ViewPagerAnalyzer(Context context) {
        super(context);
        setTag("view_Pager");
    }

    public ViewPagerAnalyzer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag("view_Pager");
    }

    public void setPageBelong(Object fragment) {
        pageBelong = fragment;
    }

    @Override
    public void draw(Canvas canvas) {
        // A StackOverflowError while drawing is caught, and a redraw is posted 5 ms later instead.
        try {
            super.draw(canvas);
        } catch (StackOverflowError e) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ViewPagerAnalyzer.this.invalidate();
                }
            }, 5);
        }
    }

    public void setAdditionMap(Map map) {
        mAdditionalMap = map;
    }

    public Fragment getCurrentFragment() {
        return getFragment(getCurrentItem(), false);
    }

    /**
     * Returns null when there is no adapter, when the adapter is neither fragment adapter type, or
     * on any exception, reflection failures included.
     */
    private Fragment getFragment(int position, boolean createIfMissing) {
        try {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                Fragment fragment = null;
                if (adapter instanceof FragmentPagerAdapter) {
                    // The manager field is private, so it is read by reflection; if the field is
                    // absent, the exception makes the method return null.
                    Field mFragmentManager = FragmentPagerAdapter.class.getDeclaredField("mFragmentManager");
                    mFragmentManager.setAccessible(true);
                    FragmentManager fragmentManager = (FragmentManager) mFragmentManager.get(adapter);
                    if (fragmentManager != null) {
                        fragment = fragmentManager.findFragmentByTag(makeFragmentName(getId(), position));
                    }
                } else if (adapter instanceof FragmentStatePagerAdapter) {
                    // The state adapter returns the fragment for this position and builds one if
                    // it has none.
                    fragment = (Fragment) adapter.instantiateItem(this, position);
                }
                // createIfMissing applies only to FragmentPagerAdapter, where getItem builds a new
                // fragment that is not added to the manager.
                return createIfMissing && fragment == null && adapter instanceof FragmentPagerAdapter ? ((FragmentPagerAdapter) adapter).getItem(position)
                        : fragment;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // skip the initial tab report when the adapter is set before the page is ready
        if (!isThisViewPageAdapterBeforePageReady) {
            analyseTab(0);
        }
    }

    /**
     * Follows the tag format FragmentPagerAdapter gives its fragments, with the position as item
     * id: pager id 2131 and position 3 give "android:switcher:2131:3".
     */
    private String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Forwards each callback to the caller's listener, then on selection reports the tab change if
     * an adapter is set.
     */
    private ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }

            if (getAdapter() != null) {
                analyseTab(position);
            }
        }
    };

    /**
     * Index of the last started tab, checked against the adapter count before an end is reported.
     */
    private int mLastIndex = 0;
    /**
     * Event map of the last started tab; after an end it holds only "tab", which the next start
     * reads as source_tab.
     */
    private HashMap<String, Object> mLastIndexMap;

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
        // Only the internal listener is registered with the pager; the caller's listener is
        // reached through it.
        super.setOnPageChangeListener(internalListener);
    }

    private void analyseTab(final int position) {
        if (disableAnalyseTab) {
            return;
        }
        try {
            // 撤销上一个tab
            reportPageTagEnd(position, null);

            // End must run before start: it reads the old map that start then replaces. Tab A
            // started at 1000 ms and B selected at 4000 ms gives an end with tp 3000, then a start
            // for B with source_tab A.
            reportPageTagStart(position, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void reportPageTagEnd(final int tabIndex, final PageInfo pageInfo) {
        // An end is sent only while a start is pending: after one end the map lacks
        // start_timestamp, so a repeated end sends nothing.
        if (mLastIndex >= 0 && mLastIndex < getAdapter().getCount() && mLastIndexMap != null
                && mLastIndexMap.containsKey("start_timestamp")) {
            mLastIndexMap.put("tp", System.currentTimeMillis() - (Long) mLastIndexMap.get("start_timestamp"));
            AnalyseTracker.getInstance().track("page_tab_end", mLastIndexMap);
            // Only the tab name is kept, for the next start's source_tab.
            HashMap<String, Object> endedMap = mLastIndexMap;
            mLastIndexMap = new HashMap<>();
            mLastIndexMap.put("tab", endedMap.get("tab"));
        }
    }

    protected void reportPageTagStart(final int tabIndex, final PageInfo pageInfo) {
        HashMap<String, Object> map = new HashMap<>();
        Fragment fragment = getFragment(tabIndex, true);
        // With no fragment, nothing is tracked and the previous tab's state is kept.
        if (fragment == null)
            return;
        // String.valueOf turns a null title into the text "null".
        String tab = String.valueOf(getAdapter().getPageTitle(tabIndex));
        map.put("tab", tab);
        sTab = tab;
        // Page info is the one passed in, else the one registered for the fragment, else the
        // current page.
        PageInfo leafPageInfo = pageInfo;
        if (leafPageInfo == null) {
            leafPageInfo = PageInfoCenter.getInstance().getPageInfo(fragment);
            if (leafPageInfo == null) {
                leafPageInfo = PageInfoRecordCenter.getInstance().getCurrentPageInfo();
            }
        }
        if (leafPageInfo != null) {
            leafPageInfo.ids.put("tab", tab);
        }

        map.put("start_timestamp", System.currentTimeMillis());

        PageInfo currentPageInfo = PageInfoRecordCenter.getInstance().getCurrentPageInfo();
        // Router and source page are added only when the current page info is a page.
        if (currentPageInfo != null && currentPageInfo.isPage()) {
            currentPageInfo.ids.put("tab", tab);
            map.put("router", currentPageInfo.router);
            MineBexAnalyzer.putSourcePageInfo(PageInfoRecordCenter.getInstance().getSourcePage(currentPageInfo), map);
        }

        if (mLastIndexMap != null) {
            map.put("source_tab", mLastIndexMap.get("tab"));
        }

        if (mAdditionalMap != null) {
            map.putAll(mAdditionalMap);
        }
        AnalyseTracker.getInstance().track("page_tab_start", map);
        // Kept for the next end report and as the next start's source tab.
        mLastIndexMap = map;
        mLastIndex = tabIndex;
    }

    public void setThisViewPageAdapterBeforePageReady(boolean isThisViewPageAdapterBeforePageReady) {
        this.isThisViewPageAdapterBeforePageReady = isThisViewPageAdapterBeforePageReady;
    }
}
