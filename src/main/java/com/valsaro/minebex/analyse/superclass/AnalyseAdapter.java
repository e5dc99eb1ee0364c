/*
 * Base for BaseAdapter lists that report item clicks to MineBexAnalyzer. Every analyse,
 * analyseOnClick and analyseAdClick overload ends in doAnalyseEvent. That method adds the item's
 * position and, when the item implements IdAnalyse, its id under its own id name, then sends
 * onClick or adClick with a null target. The other public methods are hooks with default results
 * (null, -1, false) for subclasses, plus an optional Item2PageGetter that maps an item to a page
 * object.
 */
package com.valsaro.minebex.analyse.superclass;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.click.OnItemTrackListener;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyseAdapter extends BaseAdapter implements PageComponent, OnItemTrackListener {
    private final static int ONCLICK = 0;
    private final static int ADCLICK = 1;
    private Item2PageGetter mItem2PageGetter;

    private void doAnalyseEvent(int clickType, int itemPosition, String action, Map<String, Object> params) {
        // A null map is replaced by a new HashMap, but a map passed by the caller is written into
        // directly, so it gains "position" and possibly the id entry.
        if (params == null) {
            params = new HashMap<>();
        }
        // Example: analyseOnClick(3, "tap") sends {"position": 3}, plus {idName: id} when item 3
        // carries both values non-empty.
        params.put("position", itemPosition);
        // Any exception from getItem or the IdAnalyse getters, such as an out-of-range position,
        // is swallowed, so the event is still sent with only the position.
        try {
            putId(itemPosition, params);
        } catch (Exception e) {
        }
        if (clickType == ADCLICK) {
            MineBexAnalyzer.getInstance().adClick(null, action, params);
        } else if (clickType == ONCLICK) {
            MineBexAnalyzer.getInstance().onClick(null, action, params);
        }
    }

    private void putId(int itemPosition, Map<String, Object> data) {
        Object object = getItem(itemPosition);
        if (object != null && object instanceof IdAnalyse) {
            IdAnalyse idAnalyse = (IdAnalyse) object;
            String idName = idAnalyse.analyseIdName();
            String id = idAnalyse.analyseId();
            // If either string is null or empty no id is added. An idName of "position" would
            // overwrite the position entry.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(idName)) {
                data.put(idName, id);
            }
        }

    }

    protected void analyse(int itemPosition, String action) {
        analyse(itemPosition, action, null);
    }

    /**
     * The plain analyse overloads report the same event as analyseOnClick.
     */
    protected void analyse(int itemPosition, String action, Map params) {
        analyseOnClick(itemPosition, action, params);
    }

    protected void analyseAdClick(int itemPosition, String action) {
        analyseAdClick(itemPosition, action, null);
    }

    protected void analyseAdClick(int itemPosition, String action, Map params) {
        doAnalyseEvent(ADCLICK, itemPosition, action, params);
    }

    protected void analyseOnClick(int itemPosition, String action) {
        analyseOnClick(itemPosition, action, null);
    }

    protected void analyseOnClick(int itemPosition, String action, Map params) {
        doAnalyseEvent(ONCLICK, itemPosition, action, params);
    }

    @Override
    public void onTrack(View item, int position) {
    }

    public int getFirstVisiblePosition() {
        return -1;
    }

    public int getLastVisiblePosition() {
        return -1;
    }

    @Deprecated
    public abstract String getAnalyseIds(int itemPosition);

    public String getAnalyseIds(int itemPosition, int time) {
        return null;
    }


    public Object getAnalysePagedIds(int itemPosition, int position, Map<Object, Object> cachedSegment) {
        return null;
    }

    public String getAnalyseRecomIds(int itemPosition, int time) {
        return null;
    }

    public boolean overridePosition() {
        return false;
    }

    public Object getPageFromItem(Object item) {
        // With no getter set through setItem2PageGetter, every item maps to null.
        if (mItem2PageGetter != null) {
            return mItem2PageGetter.item2Page(item);
        }
        return null;
    }

    public void setItem2PageGetter(Item2PageGetter item2PageGetter) {
        mItem2PageGetter = item2PageGetter;
    }
}
