/*
 * Reports which rows of a pull-to-refresh ListView have come into view, sending a list_show event
 * through AnalyseTracker when the page stops or when reportListShow is called. Each report starts
 * from a stored next-unreported row position, so rows before it are not sent again. That position
 * and an item-to-token map live in static weak maps keyed by the view and a token, so listeners
 * built for the same view and token share them. Two paths run side by side: analyseIds asks an
 * AnalyseAdapter for the ids, while nezhaAnalyseIds builds them from a map stored as a view tag
 * and keeps its own counter. LimitRange narrows the reported window through adjustStart, adjustEnd
 * and interceptAnalyse.
 */
package com.valsaro.minebex.analyse;

import com.valsaro.inputx.R;
import android.text.TextUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minebex.common.analyse.AnalyseTracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 页面listView列表数据上报
 *
 * 上报可以手动，见{@link #reportListShow()}。也可以在页面被关闭时自动被调用
 */
public class PageTrackListShowListener implements PageLifeCycleListener {
    private static final String defaultToken = "one";
    /**
     * The outer map is keyed by the list view and the inner map by token. The MyInteger is the
     * next row index not yet reported, and it is shared by reference, so every listener made for
     * the same view and token advances the same counter. An entry goes away once the view is no
     * longer strongly reachable.
     */
    private static WeakHashMap<Object, HashMap<Object, MyInteger>> sLocationRecord = new WeakHashMap();     //listview 对当前的pull-to-refresh listview位置进行记录，根据token区分是那个list
    /**
     * Uses the same view-then-token keying as sLocationRecord. The inner map is the item-to-token
     * map passed to the adapter, so recordPage on one listener is seen by every listener sharing
     * that view and token.
     */
    private static WeakHashMap<Object, HashMap<Object, HashMap>> sItem2PageTrackMapRecord = new WeakHashMap();    //item与page_track_data的映射关系

    protected WeakReference<PullToRefreshListView> refreshListViewReference;
    protected MyInteger mLocationRecord;
    /**
     * Counter for the tag-map path. It is copied from the shared counter at construction and is
     * not stored in the static map, so each new listener starts it again from the shared value.
     */
    protected MyInteger mNeZhaLocationRecord;
    private HashMap<Object, Object> mItem2PageTrackMap;
    private Map mAdditionalList; //传给神策的额外参数,所有list_show都会携带
    /**
     * Multiplier that nezhaAnalyseIds uses to turn row positions into id positions. With the
     * default of 1, positions pass through unchanged.
     */
    private int rowCount = 1;

    public PageTrackListShowListener(PullToRefreshListView refreshListView) {
        this(refreshListView, defaultToken);
    }

    public PageTrackListShowListener(PullToRefreshListView refreshListView, String token) {
        refreshListViewReference = new WeakReference(refreshListView);
        // Entries are created lazily. The first listener for a view and token starts at row 0 with
        // an empty map, and later listeners pick up the stored position and map.
        if (sLocationRecord.get(refreshListView) == null) {
            sLocationRecord.put(refreshListView, new HashMap<Object, MyInteger>());
        }
        if (sLocationRecord.get(refreshListView).get(token) == null) {
            sLocationRecord.get(refreshListView).put(token, new MyInteger(0));
        }
        mLocationRecord = sLocationRecord.get(refreshListView).get(token);
        mNeZhaLocationRecord = new MyInteger(mLocationRecord.v);
        if (sItem2PageTrackMapRecord.get(refreshListView) == null) {
            sItem2PageTrackMapRecord.put(refreshListView, new HashMap<Object, HashMap>());
        }
        if (sItem2PageTrackMapRecord.get(refreshListView).get(token) == null) {
            sItem2PageTrackMapRecord.get(refreshListView).put(token, new HashMap<Object, Object>());
        }
        mItem2PageTrackMap = sItem2PageTrackMapRecord.get(refreshListView).get(token);
    }


    @Override
    public void onPageStart(PageInfo pageInfo) {

    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // Both reports share one try, so an exception in analyseListShow also skips nezheListshow.
        // Errors are swallowed here and never reach the page lifecycle.
        try {
            analyseListShow(pageInfo);
            nezheListshow(pageInfo);
        } catch (Exception e) {
        }
    }

    /** 调用此方法手动上报数据 */
    public void reportListShow() {
        try {
            // Only the adapter path is reported here. The tag-map path runs only from onPageStop.
            PageInfo pageInfo = PageInfoRecordCenter.getInstance().getCurrentPageInfo();
            analyseListShow(pageInfo);
        } catch (Exception e) {
        }
    }

    /**
     * 参数collection为新传入的元素
     * reset为true时，该listView重置后按新设置的collection集合上报。设置元素与page_track_data映射,由于弱引用的原因，不用自己清除
     */
    public void recordPage(boolean reset, String token, List collection) {
        // Reset clears the shared map and both counters, so the next report starts at row 0.
        // Without reset, entries are only added, and an item already present gets its token
        // replaced.
        if (reset) {
            mItem2PageTrackMap.clear();
            mLocationRecord.set(0);
            mNeZhaLocationRecord.set(0);
        }
        for (Object item:collection) {
            mItem2PageTrackMap.put(item, token);
        }
    }

    public void setRowCount(int newRowCount){
        rowCount = newRowCount;
    }

    /** 获得item对应的page_track_data值 */
    public Object getPageTrackData(Object item) {
        return mItem2PageTrackMap.get(item);
    }

    protected int adjustStart(int start) {
        return start;
    }

    protected int adjustEnd(int end) {
        return end;
    }

    /**
     * Hook run on the visible range before adjustStart and adjustEnd. Returning true ends the
     * report with no event and leaves the counter unchanged.
     */
    protected boolean interceptAnalyse(int start, int end) {
        return false;
    }

    protected boolean analyseIds(Map pageInfoMap) {
        boolean shouldUpload = false;
        ListView listView = refreshListViewReference.get().getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (listView != null && adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof AnalyseAdapter) {
                AnalyseAdapter analyseAdapter = (AnalyseAdapter)adapter;
                // Header rows are subtracted to turn list rows into adapter indexes. start can go
                // negative while a header is the first visible row.
                int end = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                int start = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                // start is clamped to 0 only when end is above 0. For example, first visible -1
                // and last visible 4 gives the range 0..4.
                if (end > 0) {
                    start = Math.max(0, start);
                }
                int nowCount = analyseAdapter.getCount();
                // Pulls end back to the last adapter index when it runs past the data, as long as
                // start is inside the data. For example, 10 items with end 12 gives end 9.
                if (start < nowCount && end >= nowCount) {
                    end = Math.max(start, nowCount - 1);
                }
                if (interceptAnalyse(start, end)) return shouldUpload;
                start = adjustStart(start);
                end = adjustEnd(end);
                // The visible start is replaced by the stored counter, also run through
                // adjustStart, so reporting resumes after the last reported row. With counter 5
                // and visible rows 3..9, the range is 5..9 and the counter then becomes 10.
                start = Math.max(adjustStart(mLocationRecord.v), mLocationRecord.v);
                // Nothing new has come into view. Returning here keeps the counter as it was.
                if (end < start) return false;
                end = Math.max(end, start);

                // The adapter turns the index range into the list payload using the item-to-token
                // map. A null result sends no event.
                Object list = ((AnalyseAdapter) adapter).getAnalysePagedIds(start, end, mItem2PageTrackMap);
                if (list != null) {
                    boolean inTestMode = AnalyseTracker.getInstance().getDebugListener() != null;
                    if (inTestMode) {
                        pageInfoMap.put("_dump_position", String.format("%d~%d", new Object[]{start, end}));
                    }
                    pageInfoMap.put("list", list);
                    shouldUpload = true;
                }
                // The counter advances even when the adapter returned null, so the same range is
                // not asked for again.
                mLocationRecord.set(end + 1);
            }
        }
        return shouldUpload;
    }

    /**
     * Uses the same window logic as analyseIds but with its own counter. The ids come from the
     * view's tag map through generateList instead of from the adapter.
     */
    protected boolean nezhaAnalyseIds(Map pageInfoMap) {
        boolean shouldUpload = false;
        ListView listView = refreshListViewReference.get().getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (listView != null && adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof AnalyseAdapter) {
                AnalyseAdapter analyseAdapter = (AnalyseAdapter)adapter;
                int end = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                int start = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                if (end > 0) {
                    start = Math.max(0, start);
                }
                int nowCount = analyseAdapter.getCount();
                if (start < nowCount && end >= nowCount) {
                    end = Math.max(start, nowCount - 1);
                }
                if (interceptAnalyse(start, end)) return shouldUpload;
                start = adjustStart(start);
                end = adjustEnd(end);

                start = Math.max(adjustStart(mNeZhaLocationRecord.v), mNeZhaLocationRecord.v);

                if (end < start) return false;
                end = Math.max(end, start);

                // The row range is scaled to id positions by rowCount. With rowCount 2 and rows
                // 3..5, ids 5..10 are requested. Math.max keeps row 0 at id 0.
                Object list = generateList(Math.max(0, start*rowCount-(rowCount-1)), end*rowCount, pageInfoMap);
                if (list != null) {
                    boolean inTestMode = AnalyseTracker.getInstance().getDebugListener() != null;
                    if (inTestMode) {
                        pageInfoMap.put("_dump_position", String.format("%d~%d", new Object[]{start, end}));
                    }
                    pageInfoMap.put("list", list);
                    shouldUpload = true;
                }
                // Advances even when generateList returned null because the view was released or
                // the range was invalid.
                mNeZhaLocationRecord.set(end + 1);
            }
        }
        return shouldUpload;
    }

    /**
     * Walks the tag map in its iteration order. idPosition counts ids across all entries, including
     * skipped accounting_position ids, so positions are global. Only the first entry's JSON fields
     * are merged into pageInfoMap. Each entry adds one result, even with empty ids, because break
     * leaves only the inner loop. An empty tag map still gives a non-null empty list.
     */
    private Object generateList(int startPosition, int endPosition, Map pageInfoMap){
        // Returns null when the view has been released or the range is negative or reversed.
        // nezhaAnalyseIds treats null as nothing to send.
        if (refreshListViewReference.get() == null) {
            return null;
        }
        if ((startPosition > endPosition) || (startPosition < 0) || (endPosition < 0)){
            return null;
        }
        List resultList = new ArrayList();
        int idPosition = 0;
        // Keys must be lists of id strings and values JsonObjects holding page_track_data.
        // Anything else fails a cast or the get below, and the exception is caught in onPageStop.
        Map trackPageMap = (Map) refreshListViewReference.get().getTag(R.id.hb_analyse_nezha_page_infos);
        if((null != trackPageMap) && (trackPageMap.size() > 0)){
            JsonObject pageInfoJsonObject;
            boolean needToPutParam = true;
            for (Object obj: trackPageMap.entrySet()){
                List ids = (List) ((Map.Entry) obj).getKey();
                pageInfoJsonObject = (JsonObject) ((Map.Entry) obj).getValue();
                if(needToPutParam){
                    pageInfoMap.putAll(transfer(pageInfoJsonObject));
                    needToPutParam = false;
                }
                StringBuilder ids_string = new StringBuilder();
                for (String id: (List<String>) ids){
                    // Android排除accounting_position
                    if (!"accounting_position".equals(id) && idPosition >= startPosition){
                        if (idPosition > endPosition){
                            break;
                        }
                        // Ids are joined with a trailing comma. For example, [a,
                        // accounting_position, b] inside the range gives "a,b,".
                        ids_string.append(id);
                        ids_string.append(",");
                    }
                    idPosition++;
                }
                Map resultPageInfoMap = new HashMap();
                resultPageInfoMap.put("ids", ids_string.toString());
                resultPageInfoMap.put("track_data", pageInfoJsonObject.get("page_track_data").getAsString());
                resultList.add(resultPageInfoMap);
            }
        }
        return resultList;
    }

    /** list_show神策上报 */
    public void analyseListShow(PageInfo info) {
        if (refreshListViewReference.get() == null) {
            return;
        }
        // The page's map is the base of the event. analyseIds writes list into it, and
        // _dump_position too when a debug listener is set, before the extra parameters are added.
        Map pageInfoMap = info.getMap();
        boolean shouldUpload = analyseIds(pageInfoMap);
        // Extra parameters are added after list is written, so any key they share with it replaces
        // it.
        if (mAdditionalList != null) {
            pageInfoMap.putAll(mAdditionalList);
        }
        // router falls back to the current page's router when it is missing or an empty string.
        if (pageInfoMap.get("router") == null || (pageInfoMap.get("router") instanceof String && TextUtils.isEmpty((String) pageInfoMap.get("router")))) {
            pageInfoMap.put("router" , PageInfoRecordCenter.getInstance().getCurrentPageInfo().router);
        }
        // The event is sent only when a non-null list was produced. The map may still have been
        // changed above.
        if(shouldUpload){
            AnalyseTracker.getInstance().onEvent("list_show", pageInfoMap);
        }
    }

    public void nezheListshow(PageInfo info) {
        // Without the tag map on the view, generateList has nothing to read, so the method returns
        // with no event and no counter change.
        if (refreshListViewReference.get() == null || refreshListViewReference.get().getTag(R.id.hb_analyse_nezha_page_infos) == null) {
            return;
        }
        Map pageInfoMap = info.getMap();
        boolean shouldUpload = nezhaAnalyseIds(pageInfoMap);
        if (mAdditionalList != null) {
            pageInfoMap.putAll(mAdditionalList);
        }
        if (pageInfoMap.get("router") == null || (pageInfoMap.get("router") instanceof String && TextUtils.isEmpty((String) pageInfoMap.get("router")))) {
            pageInfoMap.put("router" , PageInfoRecordCenter.getInstance().getCurrentPageInfo().router);
        }
        if(shouldUpload){
            AnalyseTracker.getInstance().onEvent("list_show", pageInfoMap);
        }
    }

    public void setAdditionalList(Map hashmap) {
        mAdditionalList = hashmap;
    }

    /**
     * Copies each member of the JSON object into a plain map keyed by member name. Values stay as
     * JsonElement rather than Java primitives, and null input gives an empty map.
     */
    static private Map<String, Object> transfer(JsonObject pageInfoJsonObject) {
        Map<String, Object> resultMap = new HashMap();
        if (pageInfoJsonObject != null) {
            Iterator iterator = pageInfoJsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                JsonElement value = (JsonElement) (entry.getValue());
                resultMap.put((String) entry.getKey(), value);
            }
        }

        return resultMap;
    }
    /**
     * Restricts reporting to rows mStart..mEnd as set by setRange. Both are 0 until setRange is
     * called, so every position is squeezed to 0.
     */
    public static class LimitRange extends PageTrackListShowListener {
        private int mStart;
        private int mEnd;

        public LimitRange(PullToRefreshListView listView) {
            super(listView);
        }

        public LimitRange(PullToRefreshListView listview, String token) {
            super(listview, token);
        }

        @Override
        protected int adjustEnd(int end) {
            // Clamps into [mStart, mEnd]. With range 2..6, an end of 9 becomes 6 and an end of 1
            // becomes 2.
            end = Math.max(end, mStart);
            end = Math.min(end, mEnd);
            return end;
        }

        @Override
        protected int adjustStart(int start) {
            // The parent also applies this to the stored counter. With range 2..6 and counter 7,
            // this gives 6, but the parent keeps 7 while end is at most 6, so once the range is
            // done nothing more is reported.
            start = Math.max(start, mStart);
            start = Math.min(start, mEnd);
            return start;
        }

        @Override
        protected boolean interceptAnalyse(int start, int end) {
            // Skips the report when the whole visible range lies before the limited range, for
            // example rows 0..1 with mStart 2.
            if (start < mStart && end < mStart) {
                return true;
            }
            return false;

        }

        /**
         * Does not reset the stored counter. If it already passed mEnd, the new range reports
         * nothing until recordPage resets it.
         */
        public void setRange(int start, int end) {
            mStart = start;
            mEnd = end;
        }
    }
}
