/*
 * Models one page or tab as a node in a tree, holding per-page metric counters indexed by the
 * INDEX_ constants, id fields, extra fields and a router. getMap builds the tracking field map
 * from the root down, so a child's fields override its parent's. FpsModel and PageModel are
 * snapshots used when a session is reported. Building a PageModel copies the counters, then zeroes
 * them and empties the children set, so it drains the node.
 */
package com.valsaro.minebex.analyse;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PageInfo {


    /**
     * Slots of analyse and analyse_cache; SIZE must stay one more than the largest index.
     */
    public static final int INDEX_TIME = 0;

    public static final int INDEX_DATA_TX = 1;

    public static final int INDEX_DATA_RX = 2;

    public static final int INDEX_CREATE = 3;

    public static final int INDEX_USED_MEM = 4;

    public static final int INDEX_PAGE_SHOW = 5;

    public static final int INDEX_PAGE_RENDER_COUNT = 6;

    public static final int SIZE = 7;

    /**
     * 废弃的数据格式
     */
    @Deprecated
    public static final String[] PAGE_INFO_NAME = new String[]{"page", "tab", "subtab"};

    /**
     * 层级
     */
    public int level = 0;

    /**
     * 求值的变量
     */
    public long[] analyse;

    /**
     * Allocated and zeroed alongside analyse in init.
     */
    public long[] analyse_cache;

    /**
     * 字段
     */
    public Map<String, Object> ids = new HashMap<>();

    /**
     * 附加字段
     */
    public Map<String, Object> extMapInfo;
    /**
     * 访问次数
     */
    public int visit;

    /**
     * 零级为页面名 其余为tab名
     */
    public String name;

    public boolean source;

    public HashSet<PageInfo> children = new HashSet<>();

    public PageInfo parent;

    public String router;

    public PageInfo() {
        init();
    }

    /**
     * A child's level is its parent's plus one, so level 0 marks a page and anything higher a tab.
     */
    public PageInfo(PageInfo parent) {
        this.parent = parent;
        //注意 不要错开了 这里是递增的 0，1，2，3
        level = parent.level + 1;
        init();
    }

    private void init() {
        analyse = new long[SIZE];
        Arrays.fill(analyse, 0);

        analyse_cache = new long[SIZE];
        Arrays.fill(analyse_cache, 0);
        visit = 0;
    }

    public FpsModel getFpsModel() {
        return new FpsModel(this);
    }

    public Map<String, Object> getMap() {
        return getMap(true);
    }

    /**
     * Recursion stops at a node with no parent or with itself as parent. The parent's fields go in
     * first, then ids, extMapInfo, "page" and router, so later ones win; e.g. parent "home" with
     * router "r1" and child tab "hot" with no router gives page "hot", router "r1".
     */
    protected Map<String, Object> getMap(boolean withRouter) {
        boolean isTopParent = (this.parent == null || this.parent == this);
        Map<String, Object> map;
        if (isTopParent) {
            map = new HashMap<>();
        } else {
            // Each call builds a new map from the root, so changes here never reach the parent;
            // the parent is always asked with its router included.
            map = this.parent.getMap();
        }

        // With withRouter false, a non-root node drops the inherited router, and only its own
        // router, if set, is added back below.
        if (!isTopParent && !withRouter) {
            map.remove("router");
        }
        
        if (!this.ids.isEmpty()) {
            for (Map.Entry entry : this.ids.entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        if (this.extMapInfo != null) {
            //存在额外的附加字段信息
            map.putAll(this.extMapInfo);
        }
        map.put("page", this.name);
        if (!TextUtils.isEmpty(router)) {
            map.put("router", router);
        }
        return map;
    }

    public PageModel getPageModel() {
        return new PageModel(this);
    }

    /**
     * Walks up the parents to the level 0 node; returns null if the chain ends before one.
     */
    public String getPageName() {
        if (isPage()) {
            return this.name;
        }
        return this.parent != null ? this.parent.getPageName() : null;
    }

    public String getTabName() {
        if (isTab()) {
            return name;
        }
        return null;
    }

    public void incVisit() {
        ++this.visit;
    }

    public boolean isPage() {
        return level == 0;
    }

    public boolean isTab() {
        return level > 0;
    }

    @Keep
    public static class FpsModel {
        public long duration;
        public long frames;
        public long pv;
        public long pc;
        public Map id;

        /**
         * Reads the counters without resetting them.
         */
        public FpsModel(PageInfo pageInfo) {
            id = pageInfo.getMap();
            frames = pageInfo.analyse[INDEX_PAGE_RENDER_COUNT];
            duration = pageInfo.analyse[INDEX_TIME];
            pv = pageInfo.analyse[INDEX_PAGE_SHOW];
            pc = pageInfo.analyse[INDEX_CREATE];
        }
    }


    @Keep
    public static class PageModel {
        public long[] analyse = new long[SIZE];
        public Map id;
        public List<PageModel> children;

        /**
         * Children are snapshotted recursively before this node's counters are zeroed and its
         * children cleared, so a second PageModel of the same node has zero counters and no
         * children.
         */
        public PageModel(PageInfo pageInfo) {
            for (int i = 0; i < SIZE; ++i) {
                analyse[i] = pageInfo.analyse[i];
            }
            id = pageInfo.getMap();
            children = new ArrayList<>();
            for (PageInfo info : pageInfo.children) {
                children.add(info.getPageModel());
            }
            Arrays.fill(pageInfo.analyse, 0);
            pageInfo.children.clear();
        }
    }
}
