/*
 * Hooks the activity's lifecycle into the MineBexAnalyzer singleton. onStart creates the page,
 * onResume starts it, onPause stops it and onStop destroys it, so a page can be started and
 * stopped several times between one create and one destroy. Every analyse overload ends in a
 * single onClick call, with the activity as the default target and null params when none are
 * given.
 */
package com.valsaro.minebex.analyse.superclass;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageComponentsProvider;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoCenter;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageListenerProvider;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.click.OnTrackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity that reports its page lifecycle to MineBexAnalyzer. The provider methods return
 * null until a subclass overrides them.
 */
public class AnalyseActivity extends AppCompatActivity implements PageComponentsProvider, PageListenerProvider, OnTrackListener {

    protected void analyse(String action) {
        analyse(action, null);
    }

    protected void analyse(String action, Map params) {
        analyse(this, action, params);
    }

    protected void analyse(Object target, String action, Map params) {
        MineBexAnalyzer.getInstance().onClick(target, action, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analyzer call comes after super.onResume(), while the stop and destroy calls in
        // onPause and onStop come before their super calls. The analyzer therefore sees the start
        // after the framework's work and the stop and destroy before it.
        MineBexAnalyzer.getInstance().startPage(this);
    }

    @Override
    public void onStop() {
        MineBexAnalyzer.getInstance().destroyPage(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        MineBexAnalyzer.getInstance().stopPage(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        MineBexAnalyzer.getInstance().createPage(this);
    }

    @Override
    public void onTrack(View v) {

    }

    @Override
    public List<PageComponent> getPageComponents() {
        return null;
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        return null;
    }

    public HashMap<String, Object> getExtMapInfo() {
        return null;
    }

    public String getPageName() {
        return MineBexAnalyzer.getInstance().getPageName(this);
    }

    public String getRouter(List<String> listRouter, int itemPosition) {
        // There is no bounds check: an itemPosition outside 0..size-1 throws
        // IndexOutOfBoundsException from List.get, and a null list throws NullPointerException.
        return listRouter.get(itemPosition);
    }

    public void reFillIdTags() {
        // Only a class MineBexAnalyzer counts as a page gets its ids re-filled. With no PageInfo,
        // nothing changes.
        if (!MineBexAnalyzer.isPage(this)) {
            return;
        }
        // The annotation is null when the subclass carries no PageTag, and it is passed on to
        // setPageIdIfNeed as is.
        PageTag tag = getClass().getAnnotation(PageTag.class);
        PageInfo pageInfo = PageInfoCenter.getInstance().getPageInfo(this);
        if (pageInfo != null) {
            MineBexAnalyzer.setPageIdIfNeed(this, pageInfo, tag);
        }
    }
}
