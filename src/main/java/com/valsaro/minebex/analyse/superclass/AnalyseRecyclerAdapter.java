/*
 * Reports RecyclerView item clicks to MineBexAnalyzer in the same way as AnalyseAdapter.
 * Subclasses supply getItem so that every analyse, analyseOnClick and analyseAdClick overload can
 * reach doAnalyseEvent. That method adds the position and the item's IdAnalyse id to the params
 * and sends onClick or adClick with a null target.
 */
package com.valsaro.minebex.analyse.superclass;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.click.OnItemTrackListener;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyseRecyclerAdapter extends RecyclerView.Adapter implements PageComponent, OnItemTrackListener {
    private final static int ONCLICK = 0;
    private final static int ADCLICK = 1;
    private Item2PageGetter mItem2PageGetter;


    /**
     * This is abstract because RecyclerView.Adapter has no item accessor. putId relies on it
     * returning the object at a position, or null to skip the id.
     */
    public abstract Object getItem(int position);

    @Override
    public void onTrack(View item, int position) {

    }

    public Object getAnalysePagedIds(int position, int index, Map<Object, Object> cachedSegment) {
        return null;
    }

    public abstract String getAnalyseIds(int itemPosition);

    private void doAnalyseEvent(int clickType, int itemPosition, String action, Map<String, Object> params) {
        // Null params get a new map; a map passed in is modified in place.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("position", itemPosition);
        // Exceptions from getItem or the IdAnalyse getters are caught and ignored, so an
        // out-of-range position still yields an event carrying only "position".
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
            // Both values must be non-empty. Example: idName "goods_id" and id "42" add
            // goods_id=42 beside position.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(idName)) {
                data.put(idName, id);
            }
        }

    }

    protected void analyse(int itemPosition, String action) {
        analyse(itemPosition, action, null);
    }

    /**
     * The plain analyse overloads send onClick events.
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

    public Object getPageFromItem(Object item) {
        // With no getter set, every item maps to null.
        if (mItem2PageGetter != null) {
            return mItem2PageGetter.item2Page(item);
        }
        return null;
    }

    public void setItem2PageGetter(Item2PageGetter item2PageGetter) {
        mItem2PageGetter = item2PageGetter;
    }

}
