package com.valsaro.a.a.task;

import java.util.List;

public interface DataLoadListener<T> {

    public void onDataLoaded(List<T> list, boolean fromNetwork);
}
