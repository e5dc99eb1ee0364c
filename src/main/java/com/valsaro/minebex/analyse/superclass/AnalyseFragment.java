/*
 * Reports fragment visibility to MineBexAnalyzer and raises lazy appear and disappear callbacks
 * for subclasses. Visibility changes arrive by three paths: resume and pause, setUserVisibleHint
 * and onHiddenChanged. Each path feeds two guarded pairs. onFragmentAppear and onFragmentDisappear
 * drive pageAnalyse and so the analyzer's create, start, stop and destroy calls.
 * onLazyFragmentAppear and onLazyFragmentDisappear call onPageAppear, onPageDisappear and the
 * once-per-view onFirstLoadData. Three-state fields turn repeated signals from different paths
 * into no-ops, and onViewCreated and onDestroyView open and close the view-bound state, so an
 * appear only takes effect once a view exists.
 */
package com.valsaro.minebex.analyse.superclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.analyse.LazyLoadListener;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageComponentsProvider;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoCenter;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageListenerProvider;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.click.OnTrackListener;

import java.util.List;
import java.util.Map;

public class AnalyseFragment extends Fragment implements LazyLoadListener, PageComponentsProvider, PageListenerProvider, OnTrackListener {
    @Deprecated
    public final static String AnalyseTarget = "analyse_target";
    public final static String  AnalyseRouter= "analyse_target";

    private static final int UNKNOW = -1;
    private static final int APPEAR = 1;
    private static final int DISAPPEAR = 0;
    private String mTab;
    /**
     * Both states start at UNKNOW, so the first appear and the first disappear both go through;
     * after that, a repeat of the current state returns early.
     */
    private int mIsAppear = UNKNOW;
    private int mIsLazyAppear = UNKNOW;
    private boolean mHasFirstRequestData;
    private boolean isViewCreated;
    /**
     * Holds the last value passed to setUserVisibleHint. It starts false, so the lazy path in
     * onResume stays closed until a hint of true has arrived, and onDestroyView resets it.
     */
    private boolean mIsLastVisibleToUser = false;
    /**
     * Records whether the analyzer currently has this page created and started; pageAnalyse uses
     * it so that create/start and stop/destroy alternate and never repeat.
     */
    private boolean mPageCreated;


    protected void analyse(String action) {
        analyse(action, null);
    }

    protected void analyse(String action, Map params) {
        analyse(this, action, params);
    }

    protected void analyse(Object target, String action, Map params) {
        MineBexAnalyzer.getInstance().onClick(target, action, params);
    }

    private void onFragmentAppear() {
        if (mIsAppear == APPEAR) {
            return;
        }
        // Before onViewCreated the state stays UNKNOW, so a later signal can still make the
        // fragment appear. If onViewCreated already created the page, pageAnalyse(true) only
        // records the state.
        if (isViewCreated) {
            mIsAppear = APPEAR;
            pageAnalyse(isViewCreated);
        }

    }

    /**
     * There is no view check here; pageAnalyse(false) reaches the analyzer only when a page is
     * created.
     */
    private void onFragmentDisappear() {
        if (mIsAppear == DISAPPEAR) {
            return;
        } else {
            mIsAppear = DISAPPEAR;
            pageAnalyse(false);
        }
    }

    @Override
    public void onFirstLoadData() {
    }

    private void onLazyFragmentAppear() {
        if (mIsLazyAppear == APPEAR) {
            return;
        }
        if (isViewCreated) {
            mIsLazyAppear = APPEAR;
            onPageAppear();
            // onFirstLoadData runs once per view, because mHasFirstRequestData is cleared in both
            // onViewCreated and onDestroyView, so a recreated view loads again.
            if (!mHasFirstRequestData) {
                onFirstLoadData();
                mHasFirstRequestData = true;
            }
        }
    }

    private void onLazyFragmentDisappear() {
        if (mIsLazyAppear == DISAPPEAR) {//避免到后台之后,pause 多次执行
            return;
        }
        mIsLazyAppear = DISAPPEAR;
        onPageDisappear();
    }


    @Override
    public void onPageAppear() {
    }

    @Override
    public void onPageDisappear() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentDisappear();
            onLazyFragmentDisappear();
            // A hide is forwarded only to child AnalyseFragments that are non-null, have a true
            // user hint and report isVisible(); other children keep their state.
            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {
                List<Fragment> subRecords = getChildFragmentManager().getFragments();
                for (int i = 0; i < subRecords.size(); i++) {
                    Fragment record = subRecords.get(i);
                    if (record != null && record.getUserVisibleHint() && record.isVisible() && record instanceof AnalyseFragment) {
                        ((AnalyseFragment) record).onFragmentDisappear();
                        ((AnalyseFragment) record).onLazyFragmentDisappear();
                    }
                }
            }
        } else {
            onFragmentAppear();
            onLazyFragmentAppear();
            // A show uses the same filter, so only children that are visible with a true hint
            // appear again.
            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {
                List<Fragment> subRecords = getChildFragmentManager().getFragments();
                for (int i = 0; i < subRecords.size(); i++) {
                    Fragment record = subRecords.get(i);
                    if (record != null && record.getUserVisibleHint() && record.isVisible() && record instanceof AnalyseFragment) {
                        ((AnalyseFragment) record).onFragmentAppear();
                        ((AnalyseFragment) record).onLazyFragmentAppear();
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume count only when this fragment and its parent, if any, are not hidden
        // and have a true user hint. The lazy pair checks mIsLastVisibleToUser instead, which
        // stays false until setUserVisibleHint(true) is called.
        if (!isHidden() && getUserVisibleHint()) {
            Fragment pf = getParentFragment();
            if (pf == null || (!pf.isHidden() && pf.getUserVisibleHint())) {
                onFragmentDisappear();
            }
        }
        if (!isHidden() && mIsLastVisibleToUser) {
            Fragment pf = getParentFragment();
            if (pf == null || (!pf.isHidden() && pf.getUserVisibleHint())) {
                onLazyFragmentDisappear();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            Fragment pf = getParentFragment();
            if (pf == null || (!pf.isHidden() && pf.getUserVisibleHint())) {
                onFragmentAppear();
            }
        }
        if (!isHidden() && mIsLastVisibleToUser) {
            Fragment pf = getParentFragment();
            if (pf == null || (!pf.isHidden() && pf.getUserVisibleHint())) {
                onLazyFragmentAppear();
            }
        }

    }

    @Override
    public List<PageComponent> getPageComponents() {
        return null;
    }

    public String getPageName() {
        return MineBexAnalyzer.getInstance().getPageName(this);
    }

    @Override
    public void onTrack(View v) {

    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops and destroys the analyzer page if one is created, then resets the view flags so
        // the next onViewCreated starts fresh; mIsAppear and mIsLazyAppear keep their values.
        pageAnalyse(false);
        isViewCreated = false;
        mHasFirstRequestData = false;
        mIsLastVisibleToUser = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        mHasFirstRequestData = false;
        // The page is created and started as soon as the view exists, whatever the hint or hidden
        // state; a later disappear signal stops it.
        pageAnalyse(true);

    }

    /**
     * true acts only when no page is created (create then start), and false only when one is (stop
     * then destroy). Trace: onViewCreated creates and starts the page, onResume then does nothing
     * more, onPause stops and destroys it, and a new onResume finds DISAPPEAR, sets APPEAR and
     * creates and starts it again.
     */
    private void pageAnalyse(boolean appear) {
        if (mPageCreated && !appear) {
            MineBexAnalyzer.getInstance().stopPage(this);
            MineBexAnalyzer.getInstance().destroyPage(this);
        } else if (!mPageCreated && appear) {
            MineBexAnalyzer.getInstance().createPage(this);
            MineBexAnalyzer.getInstance().startPage(this);
        }
        mPageCreated = appear;
    }

    public String getTabName() {
        return MineBexAnalyzer.getInstance().getTabName(this);
    }

    public void setTab(String tab) {
        mTab = tab;
    }

    public String getTab() {
        return mTab;
    }

    /**
     * 当用户此时对这个Fragment是否可见
     *
     * @param isVisibleToUser true用户可见，false用户不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change of hint triggers anything; repeated equal values do nothing. A true hint
        // that arrives before the view exists records nothing, and onResume performs the appear
        // later.
        if (!isVisibleToUser && mIsLastVisibleToUser) {
            onFragmentDisappear();
            onLazyFragmentDisappear();
        } else if (isVisibleToUser && !mIsLastVisibleToUser) {
            onFragmentAppear();
            onLazyFragmentAppear();
        }
        mIsLastVisibleToUser = isVisibleToUser;
    }

    public void reFillIdTags() {
        if (!MineBexAnalyzer.isPage(this)) {
            return;
        }
        // The annotation is null when the subclass has no PageTag, and nothing changes when no
        // PageInfo is registered.
        PageTag tag = getClass().getAnnotation(PageTag.class);
        PageInfo pageInfo = PageInfoCenter.getInstance().getPageInfo(this);
        if (pageInfo != null) {
            MineBexAnalyzer.setPageIdIfNeed(this, pageInfo, tag);
        }
    }
}
