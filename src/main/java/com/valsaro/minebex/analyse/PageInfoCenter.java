/*
 * Singleton lookup from page objects and their components to PageInfo, held in a WeakHashMap so
 * entries drop once the key object is collected.
 */
package com.valsaro.minebex.analyse;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 页面对象与PageInfo 数据模型的映射表
 */

public class PageInfoCenter {

    private static PageInfoCenter instance;

    static {
        instance = new PageInfoCenter();
    }


    private Map<Object, PageInfo> mPageInfoMap;


    private PageInfoCenter() {
        this.mPageInfoMap = new WeakHashMap<>();
    }

    public static PageInfoCenter getInstance() {
        return instance;
    }

    public void clear() {
        this.mPageInfoMap.clear();
    }

    public PageInfo getPageInfo(Object o) {
        return this.mPageInfoMap.get(o);
    }

    /**
     * The mapping must exist before injection, because PageInjector.inject reads this page's
     * PageInfo back from the map.
     */
    public void put(Object pageObject, PageInfo pageInfo) {
        this.putPageInfo(pageObject, pageInfo); //尽快映射pageObject与pageInfo
        PageInjector.inject(pageObject);
    }

    /**
     * All components share the given PageInfo; a null or empty list or a null pageInfo does
     * nothing.
     */
    public void putAll(List pageComponents, PageInfo pageInfo) {
        if (pageComponents == null || pageComponents.isEmpty() || pageInfo == null) {
            return;
        }
        for (Object component : pageComponents) {
            putPageInfo(component, pageInfo);
        }
    }


    public void putPageInfo(Object pageObject, PageInfo pageInfo) {
        this.mPageInfoMap.put(pageObject, pageInfo);
    }

    protected PageInfo remove(Object pageObject) {
        return this.mPageInfoMap.remove(pageObject);
    }
}
