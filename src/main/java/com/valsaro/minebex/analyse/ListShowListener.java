/*
 * Reports which list rows were on screen as a "list_show" tracking event. The constructor binds
 * the listener to a list view and, through a static weak map, shares one position record among all
 * listeners built for that same view. On page stop, or when reportListShow is called,
 * analyseListShow takes the page's field map and fills in row ids through analyseIds. It then
 * merges any extra fields and a router fallback, and sends the event only when ids were found. The
 * stored first and last positions let each report cover the range seen since the previous one.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minebex.common.analyse.AnalyseTracker;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * list_show 数据埋点
 *
 */
public class ListShowListener implements PageLifeCycleListener {
    /**
     * Keyed weakly by list view, so a record lasts as long as its view, and a second listener for
     * the same view continues from the same positions.
     */
    private static WeakHashMap<AutoLoadMoreListView, LastRecord> sLocationRecord = new WeakHashMap<>();
    protected WeakReference<AutoLoadMoreListView> refreshListViewReference;

    private LastRecord mLocationRecord;
    private Map mAdditionalList;

    public ListShowListener(AutoLoadMoreListView listView) {
        refreshListViewReference = new WeakReference<>(listView);

        // Only the first listener for a view creates a record; later ones reuse it.
        if (sLocationRecord.get(listView) == null) {
            sLocationRecord.put(listView, new LastRecord());
        }
        mLocationRecord = sLocationRecord.get(listView);
    }

    /**
     * Writes "ids" into map and, when present, "recom_ids" plus "recom_id" (the first
     * comma-separated entry); returns true only when ids is non-empty.
     */
    protected boolean analyseIds(Map map) {
        ListView listView = refreshListViewReference.get().getRefreshableView();
        ListAdapter adapater = listView.getAdapter();
        if (null == listView || adapater == null) {
            return false;
        }
        if (adapater instanceof HeaderViewListAdapter) {
            adapater = ((HeaderViewListAdapter) adapater).getWrappedAdapter();
        }
        if (!(adapater instanceof AnalyseAdapter)) {
            return false;
        }
        AnalyseAdapter analyseAdapter = (AnalyseAdapter) adapater;
        // Positions are shifted by the header count so they index the wrapped adapter, e.g. with 1
        // header and visible rows 0..5 this gives LFV -1 and LLV 4, and LFV is then clamped to 0.
        int LLV = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        int LFV = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (LLV >= 0) {
            LFV = Math.max(0, LFV);
        }
        // When the last visible row lies past the adapter's data, such as a footer, LLV is clamped
        // to the adapter's last index but never below LFV.
        if (LFV < analyseAdapter.getCount() && LLV >= analyseAdapter.getCount()) {
            LLV = Math.max(LFV, analyseAdapter.getCount() - 1);
        }
        String ids = null;
        String recomIds = null;

        // An unchanged window is reported as is; if neither end grew, the range runs from the new
        // first to the old last, otherwise from the old first to the new last, e.g. old 3..8 and
        // new 6..11 gives ids for 3..11.
        if (mLocationRecord.mLLV == LLV && mLocationRecord.mLFV == LFV) {
            ids = analyseAdapter.getAnalyseIds(LFV, LLV);
            recomIds = analyseAdapter.getAnalyseRecomIds(LFV, LLV);
        } else {
            if (LFV <= mLocationRecord.mLFV && LLV <= mLocationRecord.mLLV) {
                ids = analyseAdapter.getAnalyseIds(LFV, mLocationRecord.mLLV);
                recomIds = analyseAdapter.getAnalyseRecomIds(LFV, mLocationRecord.mLLV);
            } else {
                ids = analyseAdapter.getAnalyseIds(mLocationRecord.mLFV, LLV);
                recomIds = analyseAdapter.getAnalyseRecomIds(mLocationRecord.mLFV, LLV);
            }
        }
        // The window is stored even when no ids come back, so the next report is measured from
        // here.
        mLocationRecord.mLLV = LLV;
        mLocationRecord.mLFV = LFV;

        boolean isValidated = true;

        if (!TextUtils.isEmpty(ids)) {
            map.put("ids", ids);
        } else {
            isValidated = false;
        }
        if (!TextUtils.isEmpty(recomIds)) {
            try {
                map.put("recom_id", recomIds.split(",")[0]);
            } catch (Exception ignored) {
            }
            map.put("recom_ids", recomIds);
        }
        return isValidated;
    }


    /**
     * Does nothing once the list view has been garbage collected.
     */
    public void analyseListShow(PageInfo pageInfo) {
        if (refreshListViewReference.get() == null) {
            return;
        }


        Map map = pageInfo.getMap();
        boolean isValidated = analyseIds(map);

        if (mAdditionalList != null) {
            map.putAll(mAdditionalList);
        }

        // A missing or empty router falls back to the router of the current page in
        // PageInfoRecordCenter.
        if (map.get("router") == null || (map.get("router") instanceof String && TextUtils.isEmpty((String) map.get("router")))) {
            map.put("router", PageInfoRecordCenter.getInstance().getCurrentPageInfo().router);
        }

        // Extra fields and the router are already merged at this point, so map is changed even
        // when no event is sent.
        if (!isValidated) {
            return;
        }
        AnalyseTracker.getInstance().track("list_show", map);
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // Reporting on stop makes the event cover the rows seen while the page was shown.
        analyseListShow(pageInfo);
    }

    /**
     * 主动触发list_show 上报
     */
    public void reportListShow() {
        analyseListShow(PageInfoRecordCenter.getInstance().getCurrentPageInfo());
    }

    /**
     * The given map is kept by reference and merged into every later event.
     */
    public void setAdditionalList(Map additionalList) {
        this.mAdditionalList = additionalList;
    }
}
