package com.valsaro.minebex.analyse;

import java.util.List;

/**
 * A page that names its components; null lets PageInjector find them by reflection.
 */
public interface PageComponentsProvider {

    List<PageComponent> getPageComponents();
}
