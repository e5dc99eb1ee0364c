/*
 * Singleton registry of lifecycle listeners for each PageInfo, held in a WeakHashMap so lists drop
 * once their PageInfo is collected. startPage and stopPage notify each registered listener in the
 * order it was added, and do nothing for a page with no listeners.
 */
package com.valsaro.minebex.analyse;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 对页面的PageInfo 添加 {@link PageLifeCycleListener} 监听器的管理
 * 页面开始和结束的时候通知 Listener
 */

public class PageListenerCenter {
    private static PageListenerCenter instance;

    static {
        instance = new PageListenerCenter();
    }

    Map<PageInfo, List<PageLifeCycleListener>> map = new WeakHashMap<>();

    private PageListenerCenter() {
    }

    public static PageListenerCenter getInstance() {
        return instance;
    }

    /**
     * Appends without checking for duplicates, so a listener added twice is notified twice.
     */
    public void addListener(PageInfo pageInfo, PageLifeCycleListener listener) {
        List<PageLifeCycleListener> list = map.get(pageInfo);
        if (list == null) {
            list = new LinkedList<>();
        }
        list.add(listener);
        map.put(pageInfo, list);
    }

    /**
     * Drops every listener of the page; a null page is ignored.
     */
    public void clearLister(PageInfo pageinfo) {
        if (pageinfo == null) {
            return;
        }
        map.remove(pageinfo);
    }

    public void startPage(PageInfo pageinfo) {
        List<PageLifeCycleListener> list = map.get(pageinfo);
        if (list == null) {
            return;
        }
        for (PageLifeCycleListener listener: list) {
            listener.onPageStart(pageinfo);
        }
    }

    /**
     * Stop callbacks such as ListShowListener's list_show report run here, in registration order.
     */
    public void stopPage(PageInfo pageinfo) {
        List<PageLifeCycleListener> list = map.get(pageinfo);
        if (list == null) {
            return;
        }
        for (PageLifeCycleListener listener: list) {
            listener.onPageStop(pageinfo);
        }
    }

}
