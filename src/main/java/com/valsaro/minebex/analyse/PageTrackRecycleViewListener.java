/*
 * Reports which items of a pull-to-refresh RecyclerView have come into view, sending a list_show
 * event through AnalyseTracker when the page stops or when reportListShow runs both reports. Each
 * report starts from a stored next-unreported position. That position and an item-to-token map are
 * held in static weak maps keyed by the view and a token, so listeners for the same view and token
 * share them. analyseIds asks a BaseRecyclerAdapter for the ids, while nezhaAnalyseIds builds them
 * from a map stored as a view tag and keeps its own counter. Header and footer items are kept out
 * of the range, and LimitRange narrows it further through the adjust and intercept hooks.
 */
package com.valsaro.minebex.analyse;

import com.valsaro.inputx.R;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseTracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.recyclerview.BaseRecyclerAdapter;
import com.valsaro.minebex.recyclerview.position.LayoutPositions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 页面recycle列表数据上报
 *
 * 上报可以手动，见{@link #reportListShow()}。也可以在页面被关闭时自动被调用
 */
public class PageTrackRecycleViewListener implements PageLifeCycleListener {
    private static final String defaultToken = "one";
    /**
     * Maps the recycler view, then the token, to a shared next-unreported position. Every listener
     * for that pair advances the same MyInteger, and the entry drops once the view is no longer
     * strongly reachable.
     */
    private static WeakHashMap<Object, HashMap<Object, MyInteger>> sLocationRecord = new WeakHashMap();
    /**
     * Per view and token, holds the item-to-token map handed to the adapter. It is shared the same
     * way as the position counter.
     */
    private static WeakHashMap<Object, HashMap<Object, HashMap>> sItem2PageTrackMapRecord = new WeakHashMap();

    protected WeakReference<PullToRefreshRecyclerView> refreshListViewReference;
    private MyInteger mLocationRecord;
    /**
     * Counter for the tag-map path. It starts from the shared counter's value but is a separate
     * object kept only by this listener.
     */
    protected MyInteger mNeZhaLocationRecord;
    private HashMap<Object, Object> mItem2PageTrackMap;
    private Map mAdditionalList; //传给神策的额外参数,所有list_show都会携带
    /**
     * Scales row positions to id positions in nezhaAnalyseIds. A value of 1 leaves them as they
     * are.
     */
    private int rowCount = 1;

    public PageTrackRecycleViewListener(PullToRefreshRecyclerView refreshListView) {
        this(refreshListView, defaultToken);
    }

    public PageTrackRecycleViewListener(PullToRefreshRecyclerView refreshListView, String token) {
        refreshListViewReference = new WeakReference(refreshListView);

        // Created on first use, so a new view and token start at position 0 with an empty item
        // map.
        if (sLocationRecord.get(refreshListView) == null) {
            sLocationRecord.put(refreshListView , new HashMap<Object, MyInteger>());
        }
        if (sLocationRecord.get(refreshListView).get(token) == null) {
            sLocationRecord.get(refreshListView).put(token , new MyInteger(0));
        }
        mLocationRecord = sLocationRecord.get(refreshListView).get(token);
        mNeZhaLocationRecord = new MyInteger(mLocationRecord.v);

        if (sItem2PageTrackMapRecord.get(refreshListView) == null) {
            sItem2PageTrackMapRecord.put(refreshListView , new HashMap<Object, HashMap>());
        }
        if (sItem2PageTrackMapRecord.get(refreshListView).get(token) == null) {
            sItem2PageTrackMapRecord.get(refreshListView).put(token , new HashMap<Object, Object>());
        }
        mItem2PageTrackMap = sItem2PageTrackMapRecord.get(refreshListView).get(token);
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {

    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // One try covers both reports, so a failure in the first skips the second. Exceptions are
        // dropped.
        try {
            analyseListShow(pageInfo);
            nezheListshow(pageInfo);
        } catch (Exception e) {
        }
    }

    /** 调用此方法手动上报数据 */
    public void reportListShow() {
        try {
            PageInfo pageInfo = PageInfoRecordCenter.getInstance().getCurrentPageInfo();
            analyseListShow(pageInfo);
            // Runs both reports, unlike the ListView listener's reportListShow. An exception in
            // the first skips the second.
            nezheListshow(PageInfoRecordCenter.getInstance().getCurrentPageInfo());
        } catch (Exception e) {
        }
    }

    /**
     * 参数collection为新传入的元素
     * reset为true时，该RecycleView重置后按新设置的collection集合上报。设置元素与page_track_data映射,由于弱引用的原因，不用自己清除
     */
    public void recordPage(boolean reset, String token, List collection) {
        // Reset empties the shared item map and zeroes both counters so reporting restarts at item
        // 0. Otherwise items are added, and a repeated item takes the newer token.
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
     * Returning true stops the report before adjustment. No event is sent and the counter keeps
     * its value.
     */
    protected boolean interceptAnalyse(int start, int end) {
        return false;
    }

    protected boolean analyseIds(Map pageInfoMap) {
        boolean shouldUpload = false;
        RecyclerView recyclerView = refreshListViewReference.get().getRefreshableView();

        // Only a BaseRecyclerAdapter is handled. With any other adapter, nothing is reported and
        // the counter is untouched.
        if (recyclerView != null && recyclerView.getAdapter() != null
                && recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();

            // A header counts as one position, so it is subtracted to get data indexes. With a
            // header first on screen, start becomes -1.
            int end = LayoutPositions.lastVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            int start = LayoutPositions.firstVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            // start is raised to 0 only when end is positive. For example, visible -1..5 becomes
            // 0..5.
            if (end > 0) {
                start = Math.max(0, start);
            }
            int nowCount = adapter.getItemCount();
            // nowCount includes header and footer items, so end is only pulled back to
            // getItemCount()-1. The footer check below trims it further.
            if (start < nowCount && end >= nowCount) {
                end = Math.max(start, nowCount - 1);
            }
            if (interceptAnalyse(start, end)) return shouldUpload;
            start = adjustStart(start);
            end = adjustEnd(end);
            // Reporting resumes from the stored counter rather than the first visible item. With
            // counter 4 and visible 2..8, the range is 4..8 and the counter becomes 9.
            start = Math.max(adjustStart(mLocationRecord.v), mLocationRecord.v);
            if (end < start) return false;
            end = Math.max(end, start);

            // With a header, a footer and 12 adapter items (data at 0..9), a visible footer gives
            // end 10 after the header shift. That equals 12-1-1, so end drops to 9 and the footer
            // is not requested.
            if (adapter.hasFooter()
                    && adapter.getItemCount()
                    - (adapter.hasHeader() ? 1 : 0)
                    - (adapter.hasFooter() ? 1 : 0)
                    == end) {
                end--;
            }

            // The adapter builds the payload from the range and the item-to-token map. A null
            // result means no event.
            Object list = adapter.getAnalysePagedIds(start, end, mItem2PageTrackMap);
            if (list != null) {
                boolean inTestMode = AnalyseTracker.getInstance().getDebugListener() != null;
                if (inTestMode) {
                    pageInfoMap.put("_dump_position", String.format("%d~%d", new Object[]{start, end}));
                }
                pageInfoMap.put("list", list);
                shouldUpload = true;
            }
            // The counter moves past end even when the adapter returned null.
            mLocationRecord.set(end + 1);
        }

        return shouldUpload;
    }

    protected boolean nezhaAnalyseIds(Map pageInfoMap) {
        boolean shouldUpload = false;
        RecyclerView recyclerView = refreshListViewReference.get().getRefreshableView();

        if (recyclerView != null && recyclerView.getAdapter() != null
                && recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();

            // Unlike analyseIds, no footer trimming is applied on this path.
            int end = LayoutPositions.lastVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            int start = LayoutPositions.firstVisiblePosition(recyclerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            if (end > 0) {
                start = Math.max(0, start);
            }
            int nowCount = adapter.getItemCount();
            if (start < nowCount && end >= nowCount) {
                end = Math.max(start, nowCount - 1);
            }
            if (interceptAnalyse(start, end)) return shouldUpload;
            start = adjustStart(start);
            end = adjustEnd(end);
            // Resumes from this path's own counter, passed through adjustStart as in analyseIds.
            start = Math.max(adjustStart(mNeZhaLocationRecord.v), mNeZhaLocationRecord.v);
            // Uses <, so a range of one position (end == start) is reported here too.
            if (end < start) return false;
            end = Math.max(end, start);

            // Maps rows to id positions with rowCount. For rowCount 3 and rows 2..4, ids 4..12 are
            // requested. Row 0 stays at id 0.
            Object list = generateList(Math.max(0, start*rowCount-(rowCount-1)), end*rowCount, pageInfoMap);
            if (list != null) {
                boolean inTestMode = AnalyseTracker.getInstance().getDebugListener() != null;
                if (inTestMode) {
                    pageInfoMap.put("_dump_position", String.format("%d~%d", new Object[]{start, end}));
                }
                pageInfoMap.put("list", list);
                shouldUpload = true;
            }
            // Advances past end even when generateList gave null.
            mNeZhaLocationRecord.set(end + 1);
        }

        return shouldUpload;
    }

    /**
     * idPosition is a global index over ids of every entry, in map order, and counts accounting_position
     * ids too. Only the first entry's fields reach pageInfoMap. Every entry adds one result, even
     * with empty ids.
     */
    private Object generateList(int startPosition, int endPosition, Map pageInfoMap){
        // A released view or a negative or reversed range yields null, and the caller then sends
        // no event.
        if (refreshListViewReference.get() == null) {
            return null;
        }
        if ((startPosition > endPosition) || (startPosition < 0) || (endPosition < 0)){
            return null;
        }
        List resultList = new ArrayList();
        int idPosition = 0;
        // Expects list-of-string keys and JsonObject values. A different shape throws, and the
        // exception is swallowed by the caller's catch.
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
                        // Ids are joined with a trailing comma. For example, [x, y] inside the
                        // range gives "x,y,".
                        ids_string.append(id);
                        ids_string.append(",");
                    }
                    idPosition++;
                }
                Map resultPageInfoMap = new HashMap();
                resultPageInfoMap.put("ids", ids_string.toString());
                // If page_track_data is missing, get returns null and this line throws, ending the
                // report.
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
        // analyseIds writes list, and _dump_position in debug mode, into the page's map, and the
        // extra parameters are added afterward.
        Map pageInfoMap = info.getMap();
        boolean shouldUpload = analyseIds(pageInfoMap);
        // Extra parameters are added last, so a shared key overrides what analyseIds wrote.
        if (mAdditionalList != null) {
            pageInfoMap.putAll(mAdditionalList);
        }
        // router is missing or an empty string, so the current page's router is used.
        if (pageInfoMap.get("router") == null || (pageInfoMap.get("router") instanceof String && TextUtils.isEmpty((String) pageInfoMap.get("router")))) {
            pageInfoMap.put("router" , PageInfoRecordCenter.getInstance().getCurrentPageInfo().router);
        }
        if(shouldUpload){
            AnalyseTracker.getInstance().onEvent("list_show", pageInfoMap);
        }
    }

    public void nezheListshow(PageInfo info) {
        // No tag map on the view means no ids to build, so the report is skipped and its counter
        // is unchanged.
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
     * Turns the JSON object's members into a map keyed by member name, keeping each value as a
     * JsonElement. A null object gives an empty map.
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
     * Limits reporting to positions mStart..mEnd from setRange. Until setRange is called, both are
     * 0.
     */
    public static class LimitRange extends PageTrackRecycleViewListener {
        private int mStart;
        private int mEnd;

        public LimitRange(PullToRefreshRecyclerView listView) {
            super(listView);
        }

        public LimitRange(PullToRefreshRecyclerView listview, String token) {
            super(listview, token);
        }

        @Override
        protected int adjustEnd(int end) {
            // Keeps end inside [mStart, mEnd]. With range 3..8, end 10 becomes 8 and end 1 becomes
            // 3.
            end = Math.max(end, mStart);
            end = Math.min(end, mEnd);
            return end;
        }

        @Override
        protected int adjustStart(int start) {
            // Also applied to the parent's stored counter. With range 3..8 and counter 9, this
            // gives 8, but the parent keeps 9, so once the range is covered nothing more is
            // reported.
            start = Math.max(start, mStart);
            start = Math.min(start, mEnd);
            return start;
        }

        @Override
        protected boolean interceptAnalyse(int start, int end) {
            // The report is skipped when all visible items come before mStart, for example items
            // 0..2 with mStart 3.
            if (start < mStart && end < mStart) {
                return true;
            }
            return false;
        }

        /**
         * Leaves the stored counter as is. A counter already past the new mEnd stops reporting
         * until recordPage resets it.
         */
        public void setRange(int start, int end) {
            mStart = start;
            mEnd = end;
        }
    }
}
