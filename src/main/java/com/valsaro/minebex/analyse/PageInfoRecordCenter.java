/*
 * Tracks the page sequence of a session. startPage either adds a page to the session set and a
 * bounded history, or attaches it as a child of the current page, and returns the gap since the
 * last stop. stopPage returns how long the page was shown. Calls need to pair startPage then
 * stopPage for the same PageInfo, since the timing record sits in a weak map between them.
 * reportSession ships the session's page trees as a "session" event plus frame data, only for
 * sampled users or after setTargetMatched.
 */
package com.valsaro.minebex.analyse;

import android.os.Build;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseExecutor;
import com.minebex.common.analyse.AnalyseTracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 记录一个session 所有的页面信息
 *
 */
public class PageInfoRecordCenter {
    /**
     * Sentinel for "no earlier stop time" and for a stopPage without a matching start.
     */
    public static final int FIRST_PAGE_START = -1;

    /**
     * Probability, checked once in the constructor, that this process records sessions.
     */
    private static final double PAGE_FRAME_REPORT_PERCENT = 0.01;

    /**
     * At most this many earlier pages stay in mPagesRecord; the oldest is dropped first.
     */
    private static final int PAGE_RECORD_LIMIT = 10;

    private static PageInfoRecordCenter instance = new PageInfoRecordCenter();

    //是否需要记录
    private boolean mNeedRecord = false;

    //是否匹配了目标记录
    private boolean mIsTargetRecord = false;

    //当前session
    private Set<PageInfo> mSession = new HashSet<>();

    //最后上次记录的时间戳
    private long lastTimestamp = -1;

    //最后访问的页面
    private LinkedList<PageInfo> mPagesRecord = new LinkedList<>();

    private PageInfo mCurrentPage = null;

    //维护PageInfo与记录信息之间的链接关系，生命周期与PageInfo对齐
    private WeakHashMap<PageInfo, PageInfoRecord> mPageInfoRecordsMap;

    /**
     * Start and stop timestamps for one showing of a page.
     */
    static class PageInfoRecord {

        long startTime;

        long stopTime;

        PageInfo mPageInfo;

        PageInfoRecord(PageInfo pageInfo) {
            mPageInfo = pageInfo;
        }

        public String getPageInfoName() {
            return mPageInfo.name;
        }

        /**
         * stopTime starts at 0, so this is true from start until a stop at or after the start
         * time.
         */
        public boolean isAlive() {
            return startTime > stopTime;
        }

        /**
         * True for a sibling: same parent object but a different name.
         */
        public boolean withSameParent(PageInfo pageInfo) {
            return mPageInfo.parent == pageInfo.parent && !mPageInfo.name.equals(pageInfo.name);
        }
    }

    private PageInfoRecordCenter() {

        mPageInfoRecordsMap = new WeakHashMap<>();

        //抽取用户, 随机后分配是否需要记录
        if (Math.random() <= PAGE_FRAME_REPORT_PERCENT) {
            mNeedRecord = true;
        }
    }

    /**
     * Depth-first search by identity; returns pageInfo when it is parent or in its subtree,
     * otherwise null.
     */
    private PageInfo findPage(PageInfo parent, PageInfo pageInfo) {
        if (parent == pageInfo) {
            return parent;
        }
        PageInfo result = null;
        for (PageInfo info : parent.children) {
            result = findPage(info, pageInfo);
            if (result != null) {
                break;
            }
        }
        return result;

    }

    public static synchronized PageInfoRecordCenter getInstance() {
        return instance;
    }

    /**
     * A null pageToPush leaves the history unchanged and a null curPage keeps the current page.
     */
    private void pushPage(PageInfo pageToPush, PageInfo curPage) {
        if (pageToPush != null) {
            mPagesRecord.addLast(pageToPush);
            if (mPagesRecord.size() > PAGE_RECORD_LIMIT) {
                mPagesRecord.removeFirst();
            }
        }
        if (curPage != null) {
            mCurrentPage = curPage;
        }
    }


    /**
     * Returns a copy and empties the set so the next session starts fresh.
     */
    public List<PageInfo> clearSession() {
        ArrayList<PageInfo> pages = new ArrayList<>();
        for (PageInfo info : this.mSession) {
            pages.add(info);
        }
        this.mSession.clear();
        return pages;
    }

    public PageInfo getCurrentPageInfo() {
        return mCurrentPage;
    }

    /**
     * The most recently pushed page, i.e. the page shown before the current one.
     */
    public PageInfo getSourcePage() {
        return this.mPagesRecord.size() > 0 ?
                this.mPagesRecord.get(this.mPagesRecord.size() - 1) : null;
    }

    public PageInfo getSourcePage(PageInfo pageInfo) {
        if (mCurrentPage == null || this.mPagesRecord.size() <= 0) {
            return null;
        }

        // findPage returns either pageInfo or null, so this passes when pageInfo is the
        // current page or a page registered under it.
        if (findPage(mCurrentPage, pageInfo) == null) {
            return null;
        }
        return this.mPagesRecord.get(this.mPagesRecord.size() - 1);
    }

    public boolean isNeedRecord() {
        return mNeedRecord;
    }

    /*
    上报当前session的页面信息
     */
    public void reportSession() {
        // Runs only for sampled users or after a target match; the target flag is reset so each
        // match yields one report.
        if (!(this.mNeedRecord || this.mIsTargetRecord)) {
            return;
        }
        this.resetTargetRecord();
        // Taken on the calling thread before posting, so the task owns its own list and later
        // pages go to the next session.
        final List<PageInfo> pageInfos = this.clearSession();
        Runnable task = new Runnable() {
            List<PageInfo> pages = pageInfos;

            @Override
            public void run() {
                if (this.pages != null && this.pages.size() > 0) {
                    List<PageInfo.PageModel> pageModels = new ArrayList<>();
                    List<PageInfo.FpsModel> fpsModels = new ArrayList<>();

                    for (PageInfo pageInfo : this.pages) {
                        // The FpsModel is built before the PageModel because building a PageModel
                        // zeroes the node's counters; the reverse order would send zeros in the
                        // frame data.
                        PageInfo.FpsModel fpsModel = pageInfo.getFpsModel();
                        if (fpsModel != null) {
                            fpsModels.add(fpsModel);
                        }

                        PageInfo.PageModel pageModel = pageInfo.getPageModel();
                        if (pageModel != null) {
                            pageModels.add(pageModel);
                        }
                    }

                    Map<String, Object> map = new HashMap<>();
                    map.put("sesssion", pageModels);
                    map.put("maxmem", Runtime.getRuntime().maxMemory());
                    AnalyseTracker.getInstance().track("session", map, "big_data_2");
                    // Frame data goes out only on API levels above JELLY_BEAN.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        XLogReporter.getInstance().report("FpsInfo", (new Gson()).toJson(fpsModels));
                    }

                }
            }
        };
        AnalyseExecutor.getInstance().post(task);
    }

    //重置上次记录的时间戳
    public void resetLastTimeStamp() {
        // Makes the next startPage return FIRST_PAGE_START instead of a gap.
        this.lastTimestamp = FIRST_PAGE_START;
    }


    public void resetTargetRecord() {
        mIsTargetRecord = false;
    }

    public void setTargetMatched() {
        mIsTargetRecord = true;
    }

    /**
     * Returns ms since the last stopPage, e.g. a stop at 1000 and a start at 1500 gives 500, or
     * FIRST_PAGE_START when there was none.
     */
    public long startPage(PageInfo pageInfo) {

        PageInfoRecord record = new PageInfoRecord(pageInfo);

        record.startTime = System.currentTimeMillis();

        long result = record.startTime - this.lastTimestamp;

        if (this.lastTimestamp == FIRST_PAGE_START) {
            result = FIRST_PAGE_START;
        }

        //session 跟踪
        if (mCurrentPage == null || !TextUtils.isEmpty(pageInfo.router) || pageInfo == this.mCurrentPage) {
            this.mSession.add(pageInfo);
            this.pushPage(this.mCurrentPage, pageInfo);   //上一页面压栈，并记录这一页
        } else {
            this.mCurrentPage.children.add(pageInfo);
            pageInfo.parent = this.mCurrentPage;
        }

        // Replaces any earlier record for this page, so only the latest start is timed.
        this.mPageInfoRecordsMap.put(pageInfo, record);

        return result;
    }

    public long stopPage(PageInfo pageInfo) {
        // Removing the record means a second stop for one start returns FIRST_PAGE_START and
        // leaves lastTimestamp unchanged.
        PageInfoRecord record = this.mPageInfoRecordsMap.remove(pageInfo);
        if (record == null) {
            return FIRST_PAGE_START;
        }
        record.stopTime = System.currentTimeMillis();
        this.lastTimestamp = record.stopTime;

        return record.stopTime - record.startTime;
    }

}
