/*
 * Receives query results; QueryTask passes null for empty results and fromNetwork as false.
 */
package com.valsaro.cache.task;

import java.util.List;

public interface DataLoadListener<T> {

    public void onDataLoaded(List<T> list, boolean fromNetwork);
}
