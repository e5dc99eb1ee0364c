package com.valsaro.minebex.analyse;

import java.util.List;

/**
 * A page that names its lifecycle listeners; null lets PageInjector find them by reflection.
 */
public interface PageListenerProvider {

    List<PageLifeCycleListener> getPageListener();
}
