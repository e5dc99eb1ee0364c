/*
 * Reports which rows of a pull-to-refresh list were seen, as a "list_show" tracking event. When a
 * page stops, or when reportListShow is called, analyseListShow fills the page's parameter map. It
 * does this through analyseIds, which turns the visible rows into adapter positions, widens that
 * range with the range kept from the previous report, and asks the adapter for id strings. The
 * previous range lives in a LastRecord found through a static map keyed by the list's hash code
 * plus a token, so listeners built for the same list and token continue one range. The event is
 * sent only when a non-empty id string was found.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minebex.common.analyse.AnalyseTracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

@Deprecated
public class PullToRefreshListShowListener implements PageLifeCycleListener {

    protected WeakReference<PullToRefreshListView> refreshListViewReference;
    private final static String defaultToken = "one";

    /**
     * Extra entries merged into the event map after the ids, so a key here replaces "ids" or
     * "recom_ids" of the same name.
     */
    private Map mAdditionalList;
    private LastRecord mLocationRecord;
    private String mRecordKey;
    /**
     * Records are found by key equality; an entry stays while its key string is strongly held, as
     * mRecordKey holds it.
     */
    private static WeakHashMap<Object, LastRecord> sLocationRecord = new WeakHashMap<>();

    public PullToRefreshListShowListener(PullToRefreshListView listView) {
        this(listView, defaultToken);
    }

    /**
     * Reporter for a single pull to refresh list
     *
     * @param listView the listview which should be reported
     * @param token    the token which will associated with the listView as the tag for different report
     */
    public PullToRefreshListShowListener(PullToRefreshListView listView, String token) {
        refreshListViewReference = new WeakReference<>(listView);
        // The token lets one list keep separate ranges: a list with hash code 123 and the default
        // token gets the key "123one".
        mRecordKey = listView.hashCode() + token;
        if (sLocationRecord.get(mRecordKey) == null) {
            sLocationRecord.put(mRecordKey, new LastRecord());
        }
        mLocationRecord = sLocationRecord.get(mRecordKey);
    }

    public void setAdditionalList(Map list) {
        mAdditionalList = list;
    }

    /**
     * Hook called with the header-shifted, clamped range; returning true drops this report and
     * leaves the stored range unchanged.
     */
    protected boolean interceptAnalyse(int start, int end) {
        return false;
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        try {
            // Exceptions from the analysis are swallowed, so a failed report does not reach the
            // page-stop caller.
            analyseListShow(pageInfo);
        } catch (Exception e) {

        }

    }

    public void reportListShow() {
        try {
            // Uses the page recorded as current instead of one passed in by a lifecycle callback.
            analyseListShow(PageInfoRecordCenter.getInstance().getCurrentPageInfo());
        } catch (Exception e) {
        }
    }

    public void analyseListShow(PageInfo pageInfo) {
        if (refreshListViewReference.get() == null) {
            return;
        }

        Map map = pageInfo.getMap();

        // Ids are gathered before extra entries and the router are added, and the event is sent on
        // this result alone.
        boolean isParamValid = analyseIds(map);

        if (mAdditionalList != null) {
            map.putAll(mAdditionalList);
        }
        // A missing router, or an empty string router, is filled in from the current page.
        if (map.get("router") == null || (map.get("router") instanceof String && TextUtils.isEmpty((String)map.get("router")))) {
            PageInfo currentPageInfo = PageInfoRecordCenter.getInstance().getCurrentPageInfo();
            map.put("router", currentPageInfo.router);
        }
        if (isParamValid) {
            AnalyseTracker.getInstance().track("list_show", map);
        }

    }


    /**
     * Returns true only when the adapter gave a non-empty id string; a non-AnalyseAdapter adapter,
     * an intercepted range or empty ids all return false.
     */
    protected boolean analyseIds(Map map) {
        ListView listView = refreshListViewReference.get().getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (listView == null || adapter == null) {
            return false;
        }
        // Unwrapping drops header and footer rows, so positions count only the wrapped adapter's
        // items.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof AnalyseAdapter) {
            AnalyseAdapter analyseAdapter = (AnalyseAdapter) adapter;
            int lastVisiblePosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
            int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            // With 2 headers showing rows 1..5, the range becomes -1..3 and then 0..3. When the
            // last position is below 0, a negative first position is left as is.
            if (lastVisiblePosition >= 0) {
                firstVisiblePosition = Math.max(0, firstVisiblePosition);
            }
            // clamp the last position to the adapter's last item, e.g. when a footer is visible
            if (firstVisiblePosition < analyseAdapter.getCount() && lastVisiblePosition >= analyseAdapter.getCount()) {
                // With 10 items and visible positions 7..10, the last becomes 9; the max keeps it
                // from falling below the first.
                lastVisiblePosition = Math.max(firstVisiblePosition, analyseAdapter.getCount() - 1);
            }
            if (interceptAnalyse(firstVisiblePosition, lastVisiblePosition)) {
                return false;
            }
            // The adjusted values, not the raw ones, are compared with the record and stored in
            // it.
            firstVisiblePosition = adjustStart(firstVisiblePosition);
            lastVisiblePosition = adjustEnd(lastVisiblePosition);

            String ids;
            String recom_ids;
            // If the range is unchanged, it is reported as is. If it moved forward, the report
            // runs from the old first to the new last: previous 0..4, now 3..8, report 0..8.
            // Otherwise it runs from the new first to the old last: previous 5..9, now 2..6,
            // report 2..9.
            if (mLocationRecord.mLLV == lastVisiblePosition && mLocationRecord.mLFV == firstVisiblePosition) {
                ids = analyseAdapter.getAnalyseIds(firstVisiblePosition, lastVisiblePosition);
                recom_ids = analyseAdapter.getAnalyseRecomIds(firstVisiblePosition, lastVisiblePosition);
            } else if (firstVisiblePosition > mLocationRecord.mLFV || lastVisiblePosition > mLocationRecord.mLLV) {
                ids = analyseAdapter.getAnalyseIds(mLocationRecord.mLFV, lastVisiblePosition);
                recom_ids = analyseAdapter.getAnalyseRecomIds(mLocationRecord.mLFV, lastVisiblePosition);
            } else {
                ids = analyseAdapter.getAnalyseIds(firstVisiblePosition, mLocationRecord.mLLV);
                recom_ids = analyseAdapter.getAnalyseRecomIds(firstVisiblePosition, mLocationRecord.mLLV);
            }
            // Stored even when the ids turn out empty, so the next report widens from this range.
            mLocationRecord.mLLV = lastVisiblePosition;
            mLocationRecord.mLFV = firstVisiblePosition;

            boolean idValid = true;

            if (!TextUtils.isEmpty(ids)) {
                map.put("ids", ids);
            } else {
                idValid = false;
            }
            if (!TextUtils.isEmpty(recom_ids)) {
                try {
                    // recom_id is the first comma-separated entry; a string of only commas splits
                    // into an empty array, the index throws, and only recom_ids is set.
                    map.put("recom_id", recom_ids.split(",")[0]);
                } catch (Exception e) {

                }
                map.put("recom_ids", recom_ids);
            }
            return idValid;
        }
        return false;

    }

    /**
     * Identity by default; a subclass can move the start before it is compared and stored.
     */
    protected int adjustStart(int lastFV) {
        return lastFV;
    }

    protected int adjustEnd(int lastLV) {
        return lastLV;
    }
}
