/*
 * Reports which items of a pull-to-refresh RecyclerView were seen, as a "list_show" event, for a
 * BaseRecyclerAdapter. On page stop or reportListShow, analyseIds reads the first and last visible
 * positions from the layout manager and shifts them by one when the adapter has a header. It then
 * widens the range with the one kept in a LastRecord shared per view through a static map, and
 * puts the adapter's id strings into the page's map. The event is tracked only when ids were
 * found.
 */
package com.valsaro.minebex.analyse;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseTracker;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.recyclerview.BaseRecyclerAdapter;
import com.valsaro.minebex.recyclerview.position.LayoutPositions;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * RecyclerView List Show Analyse Tool
 * attach this to make RecyclerView like ListView, together with BaseRecyclerAdapter
 */
@Deprecated
public class RecyclerListShowListener implements PageLifeCycleListener {


    private WeakReference<PullToRefreshRecyclerView> refreshListViewReference;

    private Map mAdditionalList;

    private LastRecord mLocationRecord;
    /**
     * Keyed by the view object itself, so every listener on the same view shares one record while
     * the view is reachable.
     */
    private static WeakHashMap<PullToRefreshRecyclerView, LastRecord> sLocationRecord = new WeakHashMap<>();

    public RecyclerListShowListener(PullToRefreshRecyclerView listView) {
        refreshListViewReference = new WeakReference<>(listView);
        if (sLocationRecord.get(listView) == null) {
            sLocationRecord.put(listView, new LastRecord());
        }
        mLocationRecord = sLocationRecord.get(listView);
    }

    public void setAdditionalList(Map list) {
        mAdditionalList = list;
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // Exceptions are not caught here, so any failure reaches the caller of onPageStop.
        analyseListShow(pageInfo);
    }

    public void reportListShow() {
        analyseListShow(PageInfoRecordCenter.getInstance().getCurrentPageInfo());
    }

    public void analyseListShow(PageInfo pageInfo) {
        if (refreshListViewReference.get() == null) {
            return;
        }

        Map map = pageInfo.getMap();

        boolean isParamValid = analyseIds(map);

        if (mAdditionalList != null) {
            // Extra entries go in after the ids and replace any same-named keys.
            map.putAll(mAdditionalList);
        }
        if (isParamValid) {
            AnalyseTracker.getInstance().track("list_show", map);
        }

    }

    /**
     * Returns true only when the adapter gave a non-empty id string; other adapter types return
     * false.
     */
    private boolean analyseIds(Map map) {
        RecyclerView recyclerView = refreshListViewReference.get().getRefreshableView();
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
            recyclerView.getLayoutManager();

            int lastLVPos = LayoutPositions.lastVisiblePosition(recyclerView.getLayoutManager());
            // A header counts as one row: with a header and visible positions 0..4, the range
            // becomes -1..3, then 0..3 after the clamp below.
            if (adapter.hasHeader()) {
                lastLVPos+=-1;
            }
            int firstLVPos = LayoutPositions.firstVisiblePosition(recyclerView.getLayoutManager());
            if (adapter.hasHeader()) {
                firstLVPos+=-1;
            }
            if (lastLVPos >= 0) {
                firstLVPos = Math.max(0, firstLVPos);
            }
            String ids = "";
            String recom_ids;
            // Unchanged range is reported as is; a forward move reports old first to new last
            // (0..4 then 3..8 gives 0..8); otherwise new first to old last (5..9 then 2..6 gives
            // 2..9).
            if (mLocationRecord.mLLV == lastLVPos && mLocationRecord.mLFV == firstLVPos) {
                ids = adapter.getAnalyseIdsRange(firstLVPos, lastLVPos);
                recom_ids = adapter.getAnalyseRecomIdsRange(firstLVPos, lastLVPos);
            } else if (firstLVPos > mLocationRecord.mLFV || lastLVPos > mLocationRecord.mLLV) {
                ids = adapter.getAnalyseIdsRange(mLocationRecord.mLFV, lastLVPos);
                recom_ids = adapter.getAnalyseRecomIdsRange(mLocationRecord.mLFV, lastLVPos);
            } else {
                ids = adapter.getAnalyseIdsRange(firstLVPos, mLocationRecord.mLLV);
                recom_ids = adapter.getAnalyseRecomIdsRange(firstLVPos, mLocationRecord.mLLV);
            }
            // Stored even when ids are empty, so the next report widens from this range.
            mLocationRecord.mLLV = lastLVPos;
            mLocationRecord.mLFV = firstLVPos;

            boolean idValid = true;

            if (!TextUtils.isEmpty(ids)) {
                map.put("ids", ids);
            } else {
                idValid = false;
            }
            if (!TextUtils.isEmpty(recom_ids)) {
                try {
                    // A string of only commas splits into an empty array; the index throws and
                    // only recom_ids is set.
                    map.put("recom_id", recom_ids.split(",")[0]);
                } catch (Exception e) {

                }
                map.put("recom_ids", recom_ids);
            }
            return idValid;


        }
        return false;

    }
}
