/*
 * Wires a page object into the analytics after PageInfoCenter has mapped it. Its components are
 * mapped to the same PageInfo, and list-show listeners are registered for it with
 * PageListenerCenter. Each step tries the provider interface first, and falls back to scanning the
 * page class's declared fields by reflection only when the interface is absent or returns null. It
 * must run after the page object is in PageInfoCenter, since inject reads its PageInfo from there.
 */
package com.valsaro.minebex.analyse;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 依赖注入工具，主要是为了自动填充
 */

public class PageInjector {

    public static void inject(Object pageObject) {
        // Null when the page object was never mapped; the null is passed on unchanged.
        PageInfo pageInfo = PageInfoCenter.getInstance().getPageInfo(pageObject);
        injectComponents(pageObject, pageInfo);
        injectListener(pageObject, pageInfo);
    }

    /**
     * 通过反射查找 PageComponent 类型的字段填充
     */
    private static void injectComponentByReflect(Object pageObject, PageInfo pageInfo) {
        // getDeclaredFields covers only the page's own class, so fields inherited from
        // superclasses are not scanned.
        Field[] fields = pageObject.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Matches by declared field type, so a component stored in a field of a broader type
            // is not found.
            if (PageComponent.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                // An access failure is printed and skipped, so the remaining fields are still
                // scanned.
                try {
                    Object fo = field.get(pageObject);
                    if (fo != null) {
                        PageInfoCenter.getInstance().putPageInfo(fo, pageInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void injectComponents(Object pageObject, PageInfo pageInfo) {
        boolean usePlatform = injectComponentsByInterface(pageObject, pageInfo);
        if (!usePlatform) {
            injectComponentByReflect(pageObject, pageInfo);
        }
    }

    /**
     * Returns true whenever the provider gives a non-null list, even an empty one, which also
     * skips the reflection fallback.
     */
    private static boolean injectComponentsByInterface(Object pageObject, PageInfo pageInfo) {
        if (pageObject instanceof PageComponentsProvider) {
            PageComponentsProvider pageComponentsProvider = (PageComponentsProvider) pageObject;
            List<PageComponent> pageComponents = pageComponentsProvider.getPageComponents();
            if (pageComponents != null) {
                PageInfoCenter.getInstance().putAll(pageComponents, pageInfo);
                return true;
            }
            return false;
        }
        return false;
    }

    private static void injectListener(Object pageObject, PageInfo pageInfo) {
        if (!injectListenerByInterface(pageObject, pageInfo)) {
            injectListenerByReflect(pageObject, pageInfo);
        }
    }

    /**
     * Returns true for any non-null listener list, so an empty list also skips the reflection
     * fallback.
     */
    private static boolean injectListenerByInterface(Object pageObject, PageInfo pageInfo) {
        if (!(pageObject instanceof PageListenerProvider)) {
            return false;
        }
        PageListenerProvider listenerProvider = (PageListenerProvider) pageObject;
        List<PageLifeCycleListener> listeners = listenerProvider.getPageListener();

        if (listeners == null) {
            return false;
        }
        for (PageLifeCycleListener cycleListener : listeners) {
            PageListenerCenter.getInstance().addListener(pageInfo, cycleListener);
        }

        return true;
    }

    /**
     * Each AutoLoadMoreListView field gets a ListShowListener and each PullToRefreshRecyclerView
     * field a RecyclerListShowListener; a second inject of the same page adds them again, since
     * registration appends.
     */
    private static void injectListenerByReflect(Object pageObject, PageInfo pageInfo) {
        Field[] fields = pageObject.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (AutoLoadMoreListView.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);

                Object fo = null;
                try {
                    fo = field.get(pageObject);
                    if (fo != null) {
                        PageListenerCenter.getInstance().addListener(pageInfo, new ListShowListener((AutoLoadMoreListView) fo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (PullToRefreshRecyclerView.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);

                Object fo = null;
                try {
                    fo = field.get(pageObject);
                    if (fo != null) {
                        PageListenerCenter.getInstance().addListener(pageInfo, new RecyclerListShowListener((PullToRefreshRecyclerView) fo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
