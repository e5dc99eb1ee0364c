/*
 * Collects page analytics for Activities and Fragments marked with PageTag, TabTag or
 * ComponentTag. createPage builds a PageInfo for each marked object and registers it in
 * PageInfoCenter. startPage and stopPage only act on registered objects, so createPage must run
 * first. They update timing, traffic, frame and memory counters on the PageInfo and send
 * page_start and page_end through AnalyseTracker. The click and event methods merge the page's map
 * into the event data before tracking.
 */
package com.valsaro.minebex.analyse;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.minebex.router.core.RouteTable;
import com.minebex.common.analyse.AnalyseTracker;
import com.valsaro.minebex.analyse.annotations.ComponentTag;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.minebex.analyse.monitor.FrameSkipMonitor;
import com.valsaro.minebex.analyse.superclass.AnalyseActivity;
import com.valsaro.minebex.analyse.superclass.AnalyseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineBexAnalyzer {

    /**
     * Created eagerly, and its constructor takes the shared instances of the three page centres.
     */
    private static MineBexAnalyzer instance = new MineBexAnalyzer();
    private PageInfoCenter mPageInfoCenter;
    private PageListenerCenter mPageListenerCenter;
    private PageInfoRecordCenter mPageInfoRecordCenter;
    private PageLifeCycleListener mPageLifeCycleListener;

    private MineBexAnalyzer() {
        mPageInfoCenter = PageInfoCenter.getInstance();
        mPageListenerCenter = PageListenerCenter.getInstance();
        mPageInfoRecordCenter = PageInfoRecordCenter.getInstance();
    }

    public static MineBexAnalyzer getInstance() {
        return instance;
    }

    /**
     * A component gets no info of its own. The parent page's PageInfo is registered under the
     * fragment. Without a registered parent, nothing is stored, and later start or stop calls on
     * this fragment do nothing.
     */
    private void createComponent(Fragment fragment) {
        PageInfo pageInfo = getParentPageInfo(fragment);
        if (pageInfo == null)
            return;
        //组件继承父参数
        mPageInfoCenter.put(fragment, pageInfo);
    }

    public boolean isComponent(Object object) {
        Class<?> clz = object.getClass();
        return clz.isAnnotationPresent(ComponentTag.class);
    }
    /**
     * Runs only when the PageTag's id() flag is set. Only fields declared on the object's own
     * class are read; superclass fields are not. Each IdTag field is stored under the annotation's
     * value as String.valueOf, so a null field is stored as the text "null". A field that fails to
     * read is logged and skipped.
     */
    public static void setPageIdIfNeed(Object pageObject, PageInfo pageInfo, PageTag pageTag) {
        //设置id
        if (pageTag.id()) {
            Field[] fields = pageObject.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(IdTag.class)) {
                    field.setAccessible(true);
                    try {
                        String key = field.getAnnotation(IdTag.class).value();
                        String value = String.valueOf(field.get(pageObject));
                        pageInfo.ids.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Callers check isPage first, so pageTag is non-null here. An existing PageInfo is updated
     * rather than replaced. The router comes from the first route annotation for an
     * AnalyseActivity, or from a non-empty "analyse_target" argument for an AnalyseFragment.
     */
    private void createPageInfo(Object pageObject) {

        PageInfo pageInfo = mPageInfoCenter.getPageInfo(pageObject);
        if (pageInfo == null)
            pageInfo = new PageInfo();

        PageTag pageTag = pageObject.getClass().getAnnotation(PageTag.class);
        pageInfo.name = pageTag.value();
        pageInfo.source = pageTag.source();

        try {
            if (pageObject instanceof AnalyseActivity) {
                List<String> routerAnnotations = RouteTable.getRouters(pageObject);
                if (routerAnnotations != null && routerAnnotations.size() > 0) {
                    pageInfo.router = ((AnalyseActivity) pageObject).getRouter(routerAnnotations, 0);
                }
                pageInfo.extMapInfo = ((AnalyseActivity) pageObject).getExtMapInfo();
            } else if (pageObject instanceof AnalyseFragment) {
                Bundle bundle = ((AnalyseFragment) pageObject).getArguments();
                if (bundle != null) {
                    String analyseTarget = bundle.getString("analyse_target", null);
                    if (!TextUtils.isEmpty(analyseTarget))
                        pageInfo.router = analyseTarget;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置id
        setPageIdIfNeed(pageObject, pageInfo, pageTag);

        mPageInfoCenter.put(pageObject, pageInfo);
    }

    /**
     * A tab without its own info copies the parent's info through the copy constructor and then
     * takes the tab's name. With no parent info, it is skipped.
     */
    private void createTabInfo(Fragment fragment) {
        PageInfo pageInfo = mPageInfoCenter.getPageInfo(fragment);
        if (pageInfo == null) {
            PageInfo parentPageInfo = getParentPageInfo(fragment);
            if(parentPageInfo == null)
                return;
            pageInfo = new PageInfo(parentPageInfo);
        }
        setPageInfoTab(fragment, pageInfo);
        //管理存储对象映射关系
        mPageInfoCenter.put(fragment, pageInfo);
    }

    public void destroyPage(Object object) {

        PageInfo pageInfo = mPageInfoCenter.getPageInfo(object);
        // The info may be null here when the object was never registered.
        mPageListenerCenter.clearLister(pageInfo);

    }

    public String getPageName(Object object) {
        if (mPageInfoCenter.getPageInfo(object) != null)
            return mPageInfoCenter.getPageInfo(object).getPageName();
        return null;
    }

    /**
     * A parent fragment takes priority over the activity. The result is also null when the parent
     * has no registered info.
     */
    public PageInfo getParentPageInfo(Fragment fragment) {
        PageInfo pageInfo;
        if (fragment.getParentFragment() != null) {
            pageInfo = mPageInfoCenter.getPageInfo(fragment.getParentFragment());
        } else if (fragment.getActivity() != null) {
            pageInfo = mPageInfoCenter.getPageInfo(fragment.getActivity());
        } else {
            return null;
        }
        return pageInfo;
    }

    public String getTabName(Object object) {
        if (mPageInfoCenter.getPageInfo(object) != null)
            return mPageInfoCenter.getPageInfo(object).getTabName();
        return null;
    }

    public static boolean isPage(Object object) {
        Class<?> clz = object.getClass();
        return clz.isAnnotationPresent(PageTag.class);
    }

    public static boolean isPageOrTab(Object object) {
        return isPage(object) || isTab(object);
    }

    public static boolean isTab(Object object) {
        Class<?> clz = object.getClass();
        return clz.isAnnotationPresent(TabTag.class);
    }

    /**
     * A null object means the page currently recorded by PageInfoRecordCenter. putAll lets page
     * fields overwrite keys of the same name in the caller's map, and that map is changed in
     * place.
     */
    public void onClick(Object object, String eventName, Map eventInfo) {
        PageInfo pageInfo;
        if (object == null) {
            pageInfo = mPageInfoRecordCenter.getCurrentPageInfo();
        } else {
            pageInfo = mPageInfoCenter.getPageInfo(object);
        }
        if (eventInfo == null) {
            eventInfo = new HashMap<>();
        }
        if (pageInfo != null) {
            eventInfo.putAll(pageInfo.getMap());
        }
        //sdk统计
        AnalyseTracker.getInstance().track(eventName, eventInfo);
    }

    public void onClick(String event, Map eventInfo) {
        onClick(null, event, eventInfo);
    }

    public static void putSourcePageInfo(PageInfo sourcePageInfo, Map<String, Object> map) {
        if(sourcePageInfo != null){
            // The source page's fields are nested under one "source_kv" key instead of being
            // merged.
            map.put("source_kv", sourcePageInfo.getMap());
        }
    }

    /**
     * Steps run in this order: the lifecycle listener, start timing, baseline snapshots, visit
     * counting, the page_start event, then the component listeners. The snapshots store
     * transmitted bytes in analyse_cache[1], received bytes in [2], and the render count in [6]
     * above JELLY_BEAN, for onPageStop to subtract. On the first visit only, analyse[3] becomes 1
     * and analyse[4] records used heap.
     */
    private void onPageStart(PageInfo pageInfo, boolean isPageOrTab) {
        if (mPageLifeCycleListener != null) {
            mPageLifeCycleListener.onPageStart(pageInfo);
        }
        if (isPageOrTab) {
            //开始计时
            long timeCount = mPageInfoRecordCenter.startPage(pageInfo);

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                pageInfo.analyse_cache[6] = FrameSkipMonitor.getRenderCount();
            }
            pageInfo.analyse_cache[1] = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            pageInfo.analyse_cache[2] = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            // The count is read before incVisit, so the first start reports __count 0 and the
            // second reports 1.
            int num = pageInfo.visit;
            if (pageInfo.visit == 0) {
                pageInfo.analyse[3] = 1;
                pageInfo.analyse[4] = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            }
            //增量
            pageInfo.analyse[5] += 1;

            //访问次数加1
            pageInfo.incVisit();

            if (pageInfo.isPage()) {
                Map<String, Object> pageMap = pageInfo.getMap(false);

                //上一业务页面
                PageInfo sourcePageInfo = PageInfoRecordCenter.getInstance().getSourcePage(pageInfo);
                putSourcePageInfo(sourcePageInfo, pageMap);

                // A result of -1 from startPage means there is no time to report, so "tc" is left
                // out.
                if (timeCount != -1)
                    pageMap.put("tc", timeCount);
                pageMap.put("__count", num);
                //sdk  page_start
                AnalyseTracker.getInstance().track("page_start", pageMap);
            }
        }
        //开始组件
        mPageListenerCenter.startPage(pageInfo);
    }

    /**
     * Component listeners stop before the page's own figures are closed. The source page is read
     * before stopPage ends the timing.
     */
    private void onPageStop(PageInfo pageInfo, boolean isPageOrTab) {
        if (mPageLifeCycleListener != null) {
            mPageLifeCycleListener.onPageStop(pageInfo);
        }

        //组件参数管理
        mPageListenerCenter.stopPage(pageInfo);

        if (isPageOrTab) {
            //对应的恢复页面
            PageInfo sourcePageInfo = PageInfoRecordCenter.getInstance().getSourcePage(pageInfo);

            //结束计时
            long timeCount = mPageInfoRecordCenter.stopPage(pageInfo);

            pageInfo.analyse[0] += timeCount;
            // Each stop adds only this visit's traffic. For example, 1000 bytes sent at start and
            // 1500 at stop add 500 to analyse[1].
            pageInfo.analyse[1] += (TrafficStats.getUidTxBytes(android.os.Process.myUid()) - pageInfo.analyse_cache[1]);
            pageInfo.analyse[2] += (TrafficStats.getUidRxBytes(android.os.Process.myUid()) - pageInfo.analyse_cache[2]);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                pageInfo.analyse[6] += (FrameSkipMonitor.getRenderCount() - pageInfo.analyse_cache[6]);
            }
            Map<String, Object> pageMap = pageInfo.getMap(false);
            if (pageInfo.isPage()) {
                // "tp" is sent only for a positive duration.
                if (timeCount > 0)
                    pageMap.put("tp", timeCount);
                putSourcePageInfo(sourcePageInfo, pageMap);
                //发送page_end事件
                AnalyseTracker.getInstance().track("page_end", pageMap);
            }
        }
    }

    /**
     * Behaves like onClick with a null object: it always uses the current page.
     */
    public void setEvent(String event, Map<String, Object> eventMap) {
        PageInfo pageInfo = mPageInfoRecordCenter.getCurrentPageInfo();
        if (eventMap == null) {
            eventMap = new HashMap<>();
        }
        if (pageInfo != null) {
            eventMap.putAll(pageInfo.getMap());
        }
        //sdk统计
        AnalyseTracker.getInstance().track(event, eventMap);
    }

    private void setPageInfoTab(Fragment object, PageInfo pageInfo) {
        // Every TabTag fragment must be an AnalyseFragment, or this cast throws. An empty tab
        // falls back to "unknow_tab".
        String tab = ((AnalyseFragment) object).getTab();
        if (!TextUtils.isEmpty(tab))
            pageInfo.name = tab;
        else
            pageInfo.name = "unknow_tab";
    }

    public void setPageLifeCycleListener(PageLifeCycleListener listener) {
        mPageLifeCycleListener = listener;
    }

    public void startPage(Object object) {
        //获取当前页面信息
        PageInfo pageInfo = mPageInfoCenter.getPageInfo(object);
        if (pageInfo == null)
            return;
        onPageStart(pageInfo, isPageOrTab(object));
    }

    public void stopPage(Object object) {
        //获取当前页面信息
        PageInfo pageInfo = mPageInfoCenter.getPageInfo(object);
        if (pageInfo == null)
            return;
        onPageStop(pageInfo, isPageOrTab(object));
    }

    public void createPage(Activity activity) {
        if (!isPage(activity))
            return;
        //创建对应的PageInfo
        createPageInfo(activity);
    }

    /**
     * The order sets the priority when several tags are present: PageTag first, then TabTag, then
     * ComponentTag.
     */
    public void createPage(Fragment object) {
        if (isPage(object)) {
            //创建页面
            createPageInfo(object);
        } else if (isTab(object)) {
            createTabInfo(object);
        } else if(isComponent(object)){
            //组件
            createComponent(object);
        }
    }

    /**
     * Unlike onClick, keys already in the caller's map win over page fields. "e_name" defaults to
     * eventName, and the event is always sent as "ad_click".
     */
    public void adClick(Object object, String eventName, Map eventMap) {
        PageInfo pageInfo;
        if (object == null) {
            pageInfo = mPageInfoRecordCenter.getCurrentPageInfo();
        } else {
            pageInfo = mPageInfoCenter.getPageInfo(object);
        }
        if (eventMap == null) {
            eventMap = new HashMap<>();
        }
        if (pageInfo != null) {
            Map map = pageInfo.getMap();
            for (Object key : map.keySet()) {
                if (!eventMap.containsKey(key)) {
                    eventMap.put(key, map.get(key));
                }
            }
        }
        if (!eventMap.containsKey("e_name"))
            eventMap.put("e_name", eventName);

        AnalyseTracker.getInstance().track("ad_click", eventMap);

    }

}
